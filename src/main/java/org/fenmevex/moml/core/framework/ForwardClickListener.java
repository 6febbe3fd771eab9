/*
 * Click handler that steps the wrapped web view forward with forward(), then calls backForward, in
 * the same order as BackClickListener.
 */
package org.fenmevex.moml.core.framework;

import android.view.View;

import org.fenmevex.moml.framework.pub.ui.MOMLUIWebView;

public final class ForwardClickListener implements View.OnClickListener {
	public ForwardClickListener(MOMLUIWebView webView) {
		lc_webView = webView;
	}
	
	@Override public final void onClick(View v) {
		lc_webView.forward();
		lc_webView.backForward();
	}
	
	
	private MOMLUIWebView lc_webView;
}
