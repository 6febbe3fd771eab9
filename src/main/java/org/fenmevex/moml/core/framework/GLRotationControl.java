/*
 * Native GL control that draws a cube, turned around the Y and X axes by touch drags. render needs
 * the public gl field, which the renderer fills when the surface changes, before it can draw.
 */
package org.fenmevex.moml.core.framework;

import javax.microedition.khronos.opengles.GL10;

import org.fenmevex.moml.framework.gl.MOMLUIGLControlNative;

final class GLRotationControl extends MOMLUIGLControlNative {
	private CubeMesh scene;
	/**
	 * Assigned from outside by MOMLGLRenderer.onSurfaceChanged; render uses it directly.
	 */
	public GL10 gl;
	
	private float rotationX;
	private float rotationY;
	private float lastX;
	private float lastY;

	public GLRotationControl() {
		this.scene = new CubeMesh();
	}

	@Override
	public void render() {
		this.gl.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
		this.gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		this.gl.glMatrixMode(GL10.GL_MODELVIEW);
		this.gl.glLoadIdentity();
		// Moves the cube 3 units away from the viewer before rotating, so it sits in front of the
		// camera. The Y turn is applied before the X turn.
		this.gl.glTranslatef(0.0f, 0.0f, -3.0f);
		this.gl.glRotatef(this.rotationY, 0.0f, 1.0f, 0.0f);
		this.gl.glRotatef(this.rotationX, 1.0f, 0.0f, 0.0f);
		this.gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		this.gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
		
		this.scene.draw(this.gl);
	}
	
	@Override
	public void onTouchEvent(final String Event, final int x, final int y) {
		// A touch-down resets the last point, so the first event of a drag adds no rotation.
		if (Event.equals("touchBegan")) {
			this.lastX = x;
			this.lastY = y;
		}
		float dx = x - lastX;
		float dy = y - lastY;
		// Each pixel of drag turns the cube 0.5625 degrees, so a 160-pixel drag turns it 90
		// degrees. Each drag measures from its own touch-down point.
		rotationX += dy * 0.5625f;
		rotationY += dx * 0.5625f;
		this.lastX = x;
		this.lastY = y;
	}
	
	@Override
	public void onDestroy() {
	}	
}
