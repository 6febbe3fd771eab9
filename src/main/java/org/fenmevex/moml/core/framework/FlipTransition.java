/*
 * Draws two textured quads with GL10, flipping about the x axis. The first page rotates by angle;
 * the second rotates by angle plus 180, so it faces the viewer when the first faces away. Both are
 * pushed back by offset mid-flip. initSurface must run before draw, because it stores the GL
 * object, sets the projection and builds the buffers.
 */
package org.fenmevex.moml.core.framework;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

import org.fenmevex.moml.framework.gl.MOMLTransitionNative;

final class  FlipTransition extends MOMLTransitionNative {
    private FloatBuffer vertexBuffer;
    private FloatBuffer texCoordBuffer;
    private GL10 gl;

    private int texture1;
    private int texture2;

    private float scale = 2.5f;
    private float angle = 180.0f;
    private float offset = 0.0f;

    /**
     * The buffer is fixed at 32 bytes, so array may hold at most eight floats, which is exactly
     * what each quad supplies.
     */
    private static FloatBuffer toFloatBuffer(float[] array) {
        final ByteBuffer bb = ByteBuffer.allocateDirect(32);
        bb.order(ByteOrder.nativeOrder());
        
        final FloatBuffer buffer = bb.asFloatBuffer();
        buffer.put(array);
        buffer.position(0);
        
        return buffer;
    }

    public final void initSurface(GL10 gl, int screenWidth, int screenHeight, int textureId1, int textureId2) {
        this.gl = gl;
        this.texture1 = textureId1;
        this.texture2 = textureId2;

        final int height = (screenHeight == 0) ? 1 : screenHeight;

        gl.glViewport(0, 0, screenWidth, height);
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        gl.glFrustumf(-0.025F, 0.025F, -0.025F, 0.025F, 0.1F, 20.0F);

        // Worked example: width 480 pads to 512, giving u = 0.9375.
        float u = BitmapUtils.nextPowerOfTwo(screenWidth);
        float v = BitmapUtils.nextPowerOfTwo(height);

        // texture가 2의 제곱승으로 확장될때
        // 비어있는 부분을 할당으로부터 빼서 계산한다.
        u = screenWidth / u;
        v = height / v;

        vertexBuffer = toFloatBuffer(new float[] {
            -1.0f, -1.0f,
            1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, 1.0f,
        });

        // The bottom vertices sample the last used row and the top vertices the first row, so the
        // bitmap appears upright.
        texCoordBuffer = toFloatBuffer(new float[] {
            0.0f, v,
            u, v,
            0.0f, 0.0f,
            u, 0.0f,
        });
    }

    /**
     * Progress 0..1 maps angle to 0..180, while offset goes from 0 to -1 and back to 0. For
     * example, progress 0.5 gives a page seen edge-on at 90 degrees, pushed back one unit.
     */
    @Override
    public final void setProgress(float progress) {
        offset = -(float) Math.sin(progress * Math.PI);
        angle = 180.0f * progress;
    }

    @Override
    public final void draw() {
        gl.glClearColor(0, 0, 0, 0);
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);

        gl.glEnable(GL10.GL_TEXTURE_2D);

        // Point to our buffers
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

        // Point to our vertex buffer
        gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertexBuffer);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordBuffer);

        // front page
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();
        gl.glPushMatrix();
        gl.glBindTexture(GL10.GL_TEXTURE_2D, texture1);

        gl.glScalef(scale, scale, 1f);

        gl.glTranslatef(0, 0, -10 + offset);
        gl.glRotatef(angle, 1, 0, 0);
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
        gl.glPopMatrix();

        // back page
        gl.glPushMatrix();
        gl.glBindTexture(GL10.GL_TEXTURE_2D, texture2);

        gl.glTranslatef(0, 0, -10 + offset);

        gl.glScalef(scale, scale, 1f);

        gl.glRotatef(180 + angle, 1, 0, 0);
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
        gl.glPopMatrix();

        // Disable the client state before leaving
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
    }

    @Override
    public final void dispose() {
    }
}
