/*
 * Click handler that steps the wrapped web view back one page with back(), then calls its
 * backForward method.
 */
package org.fenmevex.moml.core.framework;

import android.view.View;

import org.fenmevex.moml.framework.pub.ui.MOMLUIWebView;

public final class BackClickListener implements View.OnClickListener {
	public BackClickListener(MOMLUIWebView webView) {
		lc_webView = webView;
	}
	
	@Override public final void onClick(View v) {
		lc_webView.back();
		lc_webView.backForward();
	}
	
	
	private MOMLUIWebView lc_webView;
}
