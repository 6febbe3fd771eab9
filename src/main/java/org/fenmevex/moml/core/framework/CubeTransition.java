/*
 * A Java transition effect using fixed-function OpenGL ES 1.x. The source and target textures go
 * on one square, drawn twice with rotations 180 degrees apart about the X axis, so the pair flips
 * like a card and sinks back mid-way. setupGl must run before draw: it stores the GL handle, sets
 * the projection and builds both client-array buffers. setProgress then sets the angle and depth
 * for each frame.
 */
package org.fenmevex.moml.core.framework;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

import org.fenmevex.moml.framework.gl.MOMLTransitionNative;

final class CubeTransition extends MOMLTransitionNative {

	private int frontTexture;

	private int backTexture;
	
	private GL10 gl;

	private float zoom = 2.5f;

	private float angle = 180.f;

	private float depthOffset = 0.f;

	private FloatBuffer vertexBuffer;

	private FloatBuffer texCoordBuffer;

	/**
	 * Copies the floats into a direct buffer in native byte order, 4 bytes per float, as GL client
	 * arrays need. The position is rewound to 0 so GL reads from the first element.
	 */
	private static FloatBuffer toFloatBuffer(float[] arr) {
		ByteBuffer vbb = ByteBuffer.allocateDirect(arr.length * 4);
		vbb.order(ByteOrder.nativeOrder());
		FloatBuffer vertexBuffer_ = vbb.asFloatBuffer();
		vertexBuffer_.put(arr);
		vertexBuffer_.position(0);
		return vertexBuffer_;
	}

	public void setupGl(GL10 gl, int width, int height, int texture1,
			int texture2) {

		this.gl = gl;
		this.frontTexture = texture1;
		this.backTexture = texture2;

		if (height == 0) {
			height = 1; // To prevent divide by zero
		}

		// Reset The Current Viewport
		gl.glViewport(0, 0, width, height);
		// Select The Projection Matrix
		gl.glMatrixMode(GL10.GL_PROJECTION);
		// Reset The Projection Matrix
		gl.glLoadIdentity();
		// At z = -10 the frustum half-width is 0.025 × 10 / 0.1 = 2.5. That matches the square
		// scaled by zoom 2.5, so the unrotated card exactly fills the viewport.
		float divide = 40.f;
		gl.glFrustumf(-1 / divide, 1 / divide, -1 / divide, 1 / divide, 0.1f,
				20.0f);

		// textures are padded to power-of-two sizes
		float u = width / (float) BitmapUtils.nextPowerOfTwo(width);
		// u and v are the share of each padded texture that holds the view image. For example, if
		// width 480 pads to 512, u = 0.9375, so sampling stops before the padding.
		float v = height / (float) BitmapUtils.nextPowerOfTwo(height);

		// Triangle-strip order: bottom-left, bottom-right, top-left, top-right of a square from -1
		// to 1.
		float[] vertices = {

		-1.0f, -1.0f, 1.0f, -1.0f, -1.0f, 1.0f,

		1.0f, 1.0f, };
		vertexBuffer = toFloatBuffer(vertices);

		// Top corners sample t = 0, the bitmap's first row, so the image is not drawn upside down.
		float[] texcoords = {
				// Mapping coordinates for the vertex array.
				0.0f, v, u, v,
				0.0f, 0.0f,
				u, 0.0f, };

		texCoordBuffer = toFloatBuffer(texcoords);
	}

	@Override
	public void setProgress(float progress) {
		// Progress 0 to 1 turns the card from 0 to 180 degrees. depthOffset is 0 at both ends and
		// -1 at 0.5, pushing the card one unit farther away mid-flip.
		depthOffset = -(float) Math.sin(progress * Math.PI);
		angle = 180.0f * progress;
	}

	@Override
	public void draw() {
		gl.glClearColor(0, 0, 0, 0);
		// clear Screen and Depth Buffer
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);

		// Enable Texture Mapping
		gl.glEnable(GL10.GL_TEXTURE_2D);

		// Enable the vertex and texture state
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

		// set the vertex and texture coordinate arrays
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertexBuffer);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordBuffer);

		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();

		// Drawing
		gl.glPushMatrix();
		// bind the texture
		gl.glBindTexture(GL10.GL_TEXTURE_2D, this.frontTexture);
		// Z scale is 1, so scaling before or after the translation places both faces at the same
		// depth.
		gl.glScalef(zoom, zoom, 1.0f);

		gl.glTranslatef(0.0f, 0.0f, -10.0f + depthOffset);
		gl.glRotatef(angle, 1.0f, 0.0f, 0.0f);

		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);

		gl.glPopMatrix();

		gl.glPushMatrix();
		gl.glBindTexture(GL10.GL_TEXTURE_2D, this.backTexture);
		gl.glTranslatef(0.0f, 0.0f, -10.0f + depthOffset);
		gl.glScalef(zoom, zoom, 1.0f);
		// The extra 180 degrees keeps the back face turned opposite the front. With the back-face
		// culling the renderer enables, only the face toward the camera shows.
		gl.glRotatef(180.0f + angle, 1.0f, 0.0f, 0.0f);

		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);

		gl.glPopMatrix();

		// Disable the client state before leaving
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
	}

	/**
	 * Nothing to free here; the textures are generated and owned by the renderer.
	 */
	@Override
	public void dispose() {
	}
}
