/*
 * Runnable that calls MOMLUIVideo.updateVideoLayoutOf for its video on whatever thread runs it.
 */
package org.fenmevex.moml.core.framework;

import org.fenmevex.moml.framework.pub.ui.MOMLUIVideo;

public final class VideoUpdateRunnable implements Runnable {
	public VideoUpdateRunnable(MOMLUIVideo video) {
		lc_video = video;
	}
	
	@Override public final void run() {
		MOMLUIVideo.updateVideoLayoutOf(lc_video);
	}
	
	
	private MOMLUIVideo lc_video;
}
