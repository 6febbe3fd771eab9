/*
 * Runs the blocking MOMLUIWebView.callDownloadFile off the UI thread, then posts a
 * DownloadCompleteRunnable to the context's main handler.
 */
package org.fenmevex.moml.core.framework;

import org.fenmevex.moml.framework.pub.ui.MOMLUIWebView;

final class DownloadThread extends Thread {
	DownloadThread(DownloadStartListener listener, String url, String path, String mimetype) {
		super();
		
		lc_listener = listener;
		lc_url = url;
		lc_path = path;
		lc_mimetype = mimetype;
	}
	
	@Override public final void run() {
		MOMLUIWebView.callDownloadFile(lc_listener.lc_webView, lc_url, lc_path);
		
		// Posted whenever callDownloadFile returns normally; the outcome is not inspected here.
		lc_listener.lc_webView.getMomlContext().mainUIHandler.post(
				new DownloadCompleteRunnable(this, lc_url, lc_path, lc_mimetype)
				);
	}
	
	
	DownloadStartListener lc_listener;
	
	private final String lc_url;
	private final String lc_path;
	private final String lc_mimetype;
}
