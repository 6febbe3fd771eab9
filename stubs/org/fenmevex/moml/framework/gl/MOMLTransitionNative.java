// Stand-in for the native 3D transition renderer (org.fenmevex.moml.framework.gl.MOMLTransitionNative),
// which is not served. It draws no effect: each frame only clears the GL surface, so a 3D transition
// runs its timeline and ends like a plain one. evaluate() is a linear curve.
package org.fenmevex.moml.framework.gl;

import android.opengl.GLES10;

public class MOMLTransitionNative {
	private float progress;

	public void init(String effectName, String direction, int width, int height, int fromTexture, int toTexture) {
		progress = 0;
	}

	public void setProgress(float progress) {
		this.progress = progress;
	}

	/** Runs on the GL thread: clears the surface to transparent. */
	public void draw() {
		GLES10.glClearColor(0, 0, 0, 0);
		GLES10.glClear(GLES10.GL_COLOR_BUFFER_BIT | GLES10.GL_DEPTH_BUFFER_BIT);
	}

	public void dispose() {
	}

	/** Value of the named easing curve at time (0..1); the stand-in answers linearly. */
	public static float evaluate(float time, String transitionName) {
		return Math.max(0f, Math.min(1f, time));
	}
}
