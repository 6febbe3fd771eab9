/*
 * Click handler that calls refresh on the wrapped web view on each click.
 */
package org.fenmevex.moml.core.framework;

import android.view.View;

import org.fenmevex.moml.framework.pub.ui.MOMLUIWebView;

public final class RefreshClickListener implements View.OnClickListener {
	public RefreshClickListener(MOMLUIWebView webView) {
		lc_webView = webView;
	}
	
	@Override public final void onClick(View v) {
		lc_webView.refresh();
	}
	
	
	private MOMLUIWebView lc_webView;
}
