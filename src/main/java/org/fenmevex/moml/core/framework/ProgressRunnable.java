/*
 * Applies a captured progress value to the web view's loading progress bar when run. It does
 * nothing if getLoadingProgress returns null.
 */
package org.fenmevex.moml.core.framework;

import org.fenmevex.moml.framework.pub.ui.MOMLUIWebView;
import org.fenmevex.moml.framework.pub.ui.MOMLWebViewLoadingProgress;

public final class ProgressRunnable implements Runnable {
	public ProgressRunnable(MOMLUIWebView webView, int newProgress) {
		lc_webView = webView;
		
		lc_progress = newProgress;
	}
	
	@Override public final void run() {
		MOMLWebViewLoadingProgress loadingProgress = lc_webView.getLoadingProgress();
		
		if (loadingProgress != null) {
			loadingProgress.setProgress(lc_progress);
		}
	}
	
	
	private MOMLUIWebView lc_webView;
	
	private final int lc_progress;
}
