/*
 * GLSurfaceView renderer that animates between two views. Both views are captured to bitmaps at
 * construction and uploaded as two textures when the surface first gets a size. A native or Java
 * effect then draws them, driven by elapsed time. state runs 0 (clock held), 1 (running, set by
 * FirstFrameRunnable) and 2 (finished), and the package-private fields are shared with those
 * handler-side runnables. GLSurfaceView calls onSurfaceChanged before the first onDrawFrame, so
 * the effect exists by the time drawing starts.
 */
package org.fenmevex.moml.core.framework;

import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.os.Handler;
import android.view.View;

import java.nio.IntBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.fenmevex.moml.framework.gl.MOMLTransitionNative;

public final class TransitionRenderer implements GLSurfaceView.Renderer {

	private String effectName;

	private String direction;

	View fromView;

	View toView;

	Handler handler;

	GLSurfaceView glView;

	private IntBuffer textureIds = null;

	private Bitmap fromBitmap = null;

	private Bitmap toBitmap = null;

	long startTime;

	private long durationMs;

	int state;

	private MOMLTransitionNative transition = null;

	private static boolean useNative = true;

	TransitionListener listener = null;

	private float progress = 0;

	private int frameCount = 0;

	/**
	 * Milliseconds between the first drawn frame and hiding the source view.
	 */
	private static int firstFrameDelay = 50;

	public TransitionRenderer(String effectName, String direction,
			Handler handler, TransitionListener listener, GLSurfaceView view,
			View fromView, View toView) {
		this.effectName = effectName;
		this.direction = direction;
		this.fromView = fromView;
		this.toView = toView;

		this.handler = handler;
		this.glView = view;

		// Both captures use the source view's size, so the two textures match.
		int w = fromView.getWidth();
		int h = fromView.getHeight();

		fromBitmap = BitmapUtils.drawToPowerOfTwoBitmap(fromView, w, h);
		toBitmap = BitmapUtils.drawToPowerOfTwoBitmap(toView, w, h);

		this.listener = listener;
	}

	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// Enable Smooth Shading, default not really needed.
		gl.glShadeModel(GL10.GL_SMOOTH);

		gl.glClearColor(0, 0, 0, 0);

		gl.glClearDepthf(1.0f);

		// Enables Depth Testing
		gl.glEnable(GL10.GL_DEPTH_TEST);
		// The Type Of Depth Testing To Do
		gl.glDepthFunc(GL10.GL_LEQUAL);

		gl.glEnable(GL10.GL_CULL_FACE);
		gl.glCullFace(GL10.GL_BACK);

		// Really Nice Perspective Calculations
		gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);

	}

	/**
	 * A duration of 0 means the default 1000 ms. The start time set here is overwritten on every
	 * frame while state is 0.
	 */
	public void startAnimation(int durationMs) {
		state = 0;
		if (durationMs == 0) {
			durationMs = 1000;
		}

		this.durationMs = durationMs;
		startTime = System.currentTimeMillis() + 100;
	}

	private void updateProgress() {
		// Example: 250 ms elapsed of 1000 gives 0.25. Time before the start clamps to 0 and
		// overruns clamp to 1.
		progress = (float) (System.currentTimeMillis() - startTime) / durationMs;
		progress = Math.max(progress, 0);
		progress = Math.min(progress, 1.0f);
	}

	public void onDrawFrame(GL10 gl) {
		gl.glClearColor(0, 0, 0, 0);

		frameCount++;

		// While state is 0 the clock is pinned to now and frames draw at progress 0. The animation
		// therefore starts only once the source view has been hidden.
		if (state == 0) {
			startTime = System.currentTimeMillis();
			progress = 0;
		} else {
			updateProgress();
		}

		transition.setProgress(progress);

		transition.draw();

		// frameCount reaches 1 just once, so only one FirstFrameRunnable is posted.
		if (frameCount == 1) {
			// hide the source view once the first frame is on screen
			handler.postDelayed(new FirstFrameRunnable(this),
					firstFrameDelay);
			firstFrameDelay = 50;
		}

		// Later frames keep drawing at progress 1; the state 2 check stops the finish runnable
		// from being posted again.
		if (progress >= 1.0f && state != 2) {
			state = 2;
			handler.post(new FinishAnimationRunnable(this));
		}
	}

	/**
	 * Called from CleanupRunnable on the handler after the surface has been removed from its
	 * parent.
	 */
	void release() {
		fromBitmap.recycle();
		fromBitmap = null;

		toBitmap.recycle();
		toBitmap = null;

		transition.dispose();
	}

	public void onSurfaceChanged(GL10 gl, int width, int height) {
		// textureIds doubles as the set-up flag: textures and the effect are created on the first
		// size change only.
		if (textureIds == null) {

			gl.glEnable(GL10.GL_TEXTURE_2D);
			textureIds = IntBuffer.allocate(2);
			// Generate 2 textures
			gl.glGenTextures(2, textureIds);
			
			gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds.get(0));

			gl.glTexParameterx(GL10.GL_TEXTURE_2D,
					GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
			gl.glTexParameterx(GL10.GL_TEXTURE_2D,
					GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);

			gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S,
					GL10.GL_CLAMP_TO_EDGE);

			gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T,
					GL10.GL_CLAMP_TO_EDGE);

			if (fromBitmap != null) {
				// Texture 0 holds the source view and texture 1 the target, the order both effects
				// receive.
				GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, fromBitmap, 0);
			}

			gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds.get(1));

			gl.glTexParameterx(GL10.GL_TEXTURE_2D,
					GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
			gl.glTexParameterx(GL10.GL_TEXTURE_2D,
					GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);

			gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S,
					GL10.GL_CLAMP_TO_EDGE);

			gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T,
					GL10.GL_CLAMP_TO_EDGE);

			if (toBitmap != null) {
				GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, toBitmap, 0);
			}

			// useNative is true and never changed in this class, so the native effect is chosen;
			// CubeTransition is the Java alternative.
			if (useNative) {
				transition = new MOMLTransitionNative();

				transition.init(effectName, direction, width, height,
						textureIds.get(0), textureIds.get(1));
			} else {
				CubeTransition cubeTransition = new CubeTransition();
				transition = cubeTransition;

				cubeTransition.setupGl(gl, width, height,
						textureIds.get(0), textureIds.get(1));
			}
		}
	}
}
