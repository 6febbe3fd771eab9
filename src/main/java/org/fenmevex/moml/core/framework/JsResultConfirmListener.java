/*
 * Dialog button handler that confirms a pending JavaScript result; BrowserChromeClient uses it for
 * the alert's OK button.
 */
package org.fenmevex.moml.core.framework;

import android.content.DialogInterface;
import android.webkit.JsResult;

final class JsResultConfirmListener implements DialogInterface.OnClickListener {
	JsResultConfirmListener(JsResult result) {
		lc_result = result;
	}
	
	public final void onClick(DialogInterface dialog, int which) {
		lc_result.confirm();
	}

	
	private final JsResult lc_result;
}
