/*
 * On the UI thread, wraps a CaptionTracker's latest caption in a small centred HTML page with
 * white, shadowed text and loads it into the web view from MOMLUIVideo.webViewOf.
 */
package org.fenmevex.moml.core.framework;

import org.fenmevex.moml.framework.pub.ui.MOMLUIVideo;

final class CaptionHtmlRunnable implements Runnable {
	CaptionHtmlRunnable(CaptionTracker tracker) {
		lc_tracker = tracker;
	}
	
	@Override public final void run() {
		String captionHtml = "";
		captionHtml += "<html>";
		captionHtml += "<head>";
		captionHtml += "<style>";
		captionHtml += "body{text-shadow:0px 0px 2px #000000;color:#ffffff;}";
		captionHtml += "</style>";
		captionHtml += "</head>";
		captionHtml += "<body>";
		captionHtml += "<center>";
		// The caption is read when the runnable runs, so it may be newer than the one that
		// triggered the post. It is added to the markup without escaping.
		captionHtml += lc_tracker.lc_lastCaption;
		captionHtml += "</center>";
		captionHtml += "</body>";
		captionHtml += "</html>";
		
		MOMLUIVideo.webViewOf(lc_tracker.lc_video).loadDataWithBaseURL(
				null,
				captionHtml,
				"text/html",
				"utf-8",
				null
				);
	}
	
	
	private CaptionTracker lc_tracker;
}
