// Stand-in for the native GL control renderer (org.fenmevex.moml.framework.gl.MOMLUIGLControlNative),
// which is not served. It draws nothing. It reports itself ready after init, ignores textures and
// touches, and keeps the scroll offset read and written through callObjectFunction ("offset",
// "setOffset"), so GL controls run without a 3D scene.
package org.fenmevex.moml.framework.gl;

import android.opengl.GLES10;

import org.fenmevex.moml.framework.pub.core.FunctionHandler;
import org.fenmevex.moml.framework.pub.ui.MOMLUIGLControl;

public class MOMLUIGLControlNative {
	public MOMLUIGLControl control;

	private float offset = 0;

	public void create(MOMLUIGLControl control) {
		this.control = control;
	}

	/** Called on the GL thread after a size change. */
	public void init(int width, int height) {
		GLES10.glViewport(0, 0, width, height);
		if (control != null) {
			control.controlInitFinished();
		}
	}

	/** Runs on the GL thread: clears the surface to transparent. */
	public void render() {
		GLES10.glClearColor(0, 0, 0, 0);
		GLES10.glClear(GLES10.GL_COLOR_BUFFER_BIT | GLES10.GL_DEPTH_BUFFER_BIT);
	}

	/** data: callback, loaded flag, texture name, width, height. The stand-in frees the texture. */
	public void setTexture(int[] data) {
		if (data != null && data.length > 2 && data[1] == 1 && data[2] != 0) {
			GLES10.glDeleteTextures(1, new int[] { data[2] }, 0);
		}
	}

	public void onTouchEvent(String event, int x, int y) {
	}

	public void onDestroy() {
	}

	public boolean callObjectFunction(String name, FunctionHandler.Return returnValue, Object[] params) {
		if ("offset".equals(name)) {
			returnValue.value = Float.toString(offset);
			return true;
		}
		if ("setOffset".equals(name) && params != null && params.length > 0) {
			try {
				offset = Float.parseFloat(String.valueOf(params[0]));
			} catch (NumberFormatException e) {
				return false;
			}
			return true;
		}
		return false;
	}
}
