package org.fenmevex.moml.core.framework;

import android.opengl.GLSurfaceView;
import android.widget.FrameLayout;

/**
 * Posted once after the warm-up GL surface has drawn its first frame: takes that 1x1 surface
 * out of its layout again.
 */
final class GlSurfaceStarter implements Runnable {
	private GLSurfaceView surfaceView;
	private FrameLayout layout;

	public final Runnable create(GLSurfaceView surfaceView, FrameLayout layout) {
		this.surfaceView = surfaceView;
		this.layout = layout;
		return this;
	}

	@Override
	public final void run() {
		layout.removeView(surfaceView);
	}
}
