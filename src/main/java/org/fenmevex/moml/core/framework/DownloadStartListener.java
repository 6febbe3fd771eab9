/*
 * Handles WebView download requests. Media that callTryOpenMedia accepts is handed off. Anything
 * else is announced in a toast and fetched on a new DownloadThread into the public Downloads
 * folder.
 */
package org.fenmevex.moml.core.framework;

import android.os.Environment;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.widget.Toast;

import java.io.File;

import org.fenmevex.moml.framework.pub.ui.MOMLUIWebView;
import org.fenmevex.moml.framework.util.MOMLMisc;

public final class DownloadStartListener implements DownloadListener {
	public DownloadStartListener(MOMLUIWebView webView) {
		lc_webView = webView;
	}
	
	@Override public final void onDownloadStart(String urlString, String userAgent, String contentDisposition, String mimetype, long contentLength) {
		// A true result means the URL was taken over and nothing is downloaded.
		if (MOMLUIWebView.callTryOpenMedia(lc_webView, urlString, mimetype)) {
			return;
		}
		
		String fileName = URLUtil.guessFileName(urlString, contentDisposition, mimetype);
		
		String toastMessage = "Starting download: \"";
		toastMessage += MOMLMisc.getFileName(fileName);
		toastMessage += "\"";
		
		Toast.makeText(lc_webView.getWindowContext(), toastMessage, Toast.LENGTH_SHORT).show();
		
		File downloadsDirectory = Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_DOWNLOADS
				);
		
		String urlStringFinal = urlString;
		
		// The file name is guessed from the URL, Content-Disposition and MIME type, then joined to
		// the Downloads path. The thread writes to whatever path MOMLUIWebView.uniqueFilePath
		// returns for it.
		String destinationPathFinal = downloadsDirectory + "/" + fileName;
		destinationPathFinal = MOMLUIWebView.uniqueFilePath(destinationPathFinal);
		
		new DownloadThread(
				this,
				urlStringFinal,
				destinationPathFinal,
				mimetype
				).start();
	}
	
	
	MOMLUIWebView lc_webView;
}
