/*
 * Runnable that calls MOMLUIVideo.loadCaptionsOf for its video on whatever thread runs it.
 */
package org.fenmevex.moml.core.framework;

import org.fenmevex.moml.framework.pub.ui.MOMLUIVideo;

public final class VideoPrepareRunnable implements Runnable {
	public VideoPrepareRunnable(MOMLUIVideo video) {
		lc_video = video;
	}
	
	@Override public final void run() {
		MOMLUIVideo.loadCaptionsOf(lc_video);
	}
	
	
	private MOMLUIVideo lc_video;
}
