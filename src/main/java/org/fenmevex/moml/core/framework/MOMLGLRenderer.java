/*
 * GLSurfaceView renderer that drives one MOMLUIGLControlNative. It creates the native control for
 * the given UI control, draws through it each frame and reinitialises it with the new size
 * whenever the surface changes. Bitmaps are uploaded as GL textures, and their texture ids are
 * handed to the native control. Touch events are forwarded only after the ready flag is set. Named
 * function calls are also delegated to the native control.
 */
package org.fenmevex.moml.core.framework;

import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;

import java.nio.IntBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.fenmevex.moml.framework.gl.MOMLUIGLControlNative;
import org.fenmevex.moml.framework.pub.core.FunctionHandler;
import org.fenmevex.moml.framework.pub.ui.MOMLUIGLControl;

public final class MOMLGLRenderer implements GLSurfaceView.Renderer, FunctionHandler {
	public MOMLUIGLControlNative nativeControl;
	/**
	 * Saved in onSurfaceCreated; loadTexture uses it, so textures can only load after the surface
	 * exists and on the thread that owns the GL context.
	 */
	private GL10 gl;
	MOMLUIGLControl control;
	/**
	 * Cleared on every surface change and set only through setReady; until then touches are
	 * dropped.
	 */
	private boolean ready = false;

	public MOMLGLRenderer(final MOMLUIGLControl control) {
		this.nativeControl = new MOMLUIGLControlNative();
		this.control = control;
		this.nativeControl.create(control);
	}

	@Override
	public void onDrawFrame(final GL10 gl) {
		this.nativeControl.render();
	}

	@Override
	public void onSurfaceChanged(final GL10 gl, final int width, final int height) {
		// A GLRotationControl cannot draw without the GL handle, so it receives one here before
		// init.
		if(this.nativeControl instanceof GLRotationControl) {
			((GLRotationControl) this.nativeControl).gl = gl;
		}

		new StringBuilder("onSurfaceChanged ").append(width).append(", ").append(height);

		gl.glDisable(GL10.GL_DITHER);
		gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_FASTEST);
		gl.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
		gl.glShadeModel(GL10.GL_SMOOTH);
		gl.glEnable(GL10.GL_DEPTH_TEST);

		// Marks the renderer not ready during reinitialisation and clears the UI control's pending
		// text-loading requests for the new surface.
		this.ready = false;
		this.nativeControl.init(width, height);
		this.control.clearTextLoadingRequest();
	}

	public boolean isReady() {
		return this.ready;
	}

	public void setReady() {
		this.ready = true;
	}

	/**
	 * Creates one linear-filtered, edge-clamped texture, uploads the bitmap resized to width by
	 * height, and passes the native control a five-int record: callback, 1, texture id, width and
	 * height. If the bitmap is null, the record stays all zeros. If GL returns texture id 0,
	 * nothing is passed.
	 */
	public void loadTexture(final int callback, final Bitmap bmTex, final int width, final int height) {
		IntBuffer texture = IntBuffer.allocate(1);

		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glGenTextures(1, texture);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, texture.get(0));

		if(texture.get(0) == 0) {
			return;
		}

		gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
		gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);

		int[] data = new int[5];

		synchronized (this) {
			if (bmTex != null) {
				Bitmap scaledBitmap = BitmapUtils.resizeBitmap(bmTex, width, height);
				GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, scaledBitmap, 0);

				data[0] = callback;
				data[1] = 1;
				data[2] = texture.get(0);
				data[3] = width;
				data[4] = height;

				// The scaled bitmap is recycled once its pixels have been uploaded to GL.
				scaledBitmap.recycle();
			}
		}
		this.nativeControl.setTexture(data);
	}

	public void forwardTouchEvent(final String Event, final int x, final int y) {
		if (this.ready == false) {
			return;
		}

		this.nativeControl.onTouchEvent(Event, x, y);
	}

	@Override
	public void onSurfaceCreated(final GL10 gl, final EGLConfig config) {
		this.gl = gl;
		gl.glDisable(GL10.GL_DITHER);
		gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_FASTEST);
		gl.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
		gl.glShadeModel(GL10.GL_SMOOTH);
		gl.glEnable(GL10.GL_DEPTH_TEST);
	}

	/**
	 * Function calls from the script layer are answered entirely by the native control.
	 */
	@Override
	public boolean callObjectFunction(String name, FunctionHandler.Return returnType, Object[] parameters) {
		return nativeControl.callObjectFunction(name, returnType, parameters);
	}	
}
