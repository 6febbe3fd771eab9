/*
 * Posted to the main thread by DownloadThread once the transfer call returns. It reports the URL,
 * saved path and MIME type through MOMLUIWebView.callOnDownloadComplete for the web view the
 * download came from.
 */
package org.fenmevex.moml.core.framework;

import org.fenmevex.moml.framework.pub.ui.MOMLUIWebView;

final class DownloadCompleteRunnable implements Runnable {
	DownloadCompleteRunnable(DownloadThread thread, String url, String path, String mimetype) {
		lc_thread = thread;
		lc_url = url;
		lc_path = path;
		lc_mimetype = mimetype;
	}
	
	@Override public final void run() {
		MOMLUIWebView.callOnDownloadComplete(
				lc_thread.lc_listener.lc_webView,
				lc_url,
				lc_path,
				lc_mimetype
				);
	}
	
	
	private DownloadThread lc_thread;
	
	private final String lc_url;
	private final String lc_path;
	private final String lc_mimetype;
}
