/*
 * Dialog click listener that confirms its held JavaScript dialog result, whichever button index it
 * is attached to.
 */
package org.fenmevex.moml.core.framework;

import android.content.DialogInterface;
import android.webkit.JsResult;

final class JsConfirmClickListener implements DialogInterface.OnClickListener {
    private final JsResult result;
    /*package*/ JsConfirmClickListener(JsResult _result) {
        result = _result;
    }
    
    public final void onClick(DialogInterface dialog, int which) {
        result.confirm();
    }
}
