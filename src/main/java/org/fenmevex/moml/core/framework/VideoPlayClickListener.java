/*
 * Click handler that calls play on the wrapped MOMLUIVideo on every click of the view.
 */
package org.fenmevex.moml.core.framework;

import android.view.View;

import org.fenmevex.moml.framework.pub.ui.MOMLUIVideo;

public final class VideoPlayClickListener implements View.OnClickListener {
	public VideoPlayClickListener(MOMLUIVideo video) {
		lc_video = video;
	}
	
	@Override public final void onClick(View v) {
		lc_video.play();
	}
	
	
	private MOMLUIVideo lc_video;
}
