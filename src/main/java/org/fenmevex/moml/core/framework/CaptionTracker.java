/*
 * Polls a playing video every 200 ms on a background thread. When the caption for the current
 * position changes, it posts a CaptionHtmlRunnable to the main handler. The loop ends once
 * playback stops or captionThread is null, and then sets captionThread to null itself.
 */
package org.fenmevex.moml.core.framework;

import org.fenmevex.moml.framework.pub.ui.MOMLUIVideo;
import org.fenmevex.moml.framework.util.MOMLMisc;

public final class CaptionTracker implements Runnable {
	public CaptionTracker(MOMLUIVideo video) {
		super();
		
		lc_video = video;
		lc_lastCaption = "";
	}
	
	@Override public final void run() {
		while (lc_video.isPlay() && lc_video.captionThread != null) {
			int position = MOMLUIVideo.playerOf(lc_video).getCurrentPosition();
			
			String caption = "";
			
			// With the caption attribute off the text is empty, so switching it off mid-play posts
			// a single update that blanks the display.
			if (MOMLMisc.parseBooleanOrFalse(lc_video.getAttrValue("caption"))) {
				caption = MOMLUIVideo.captionTextOf(lc_video, position);
			}
			
			if (!lc_lastCaption.equals(caption)) {
				lc_lastCaption = caption;
				
				lc_video.getMomlContext().mainUIHandler.post(
						new CaptionHtmlRunnable(this)
						);
			}
			
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		lc_video.captionThread = null;
	}
	
	
	String lc_lastCaption;
	MOMLUIVideo lc_video;
}
