/*
 * Animates between two views on a GLSurfaceView. It captures both views as bitmaps when
 * constructed and uploads them as two textures once the surface has a size. On each frame it
 * passes progress to a MOMLTransitionNative, or to a FlipTransition when useNative is false. State
 * 0 holds progress at 0 until TransitionStartTask sets state 1. State 2 is set once progress
 * reaches 1 and posts a TransitionShowTask. TransitionCleanupTask calls release after removing the
 * GL view.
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
    private String fromUrl;
    private String toUrl;
    private IntBuffer textures = null;
    private Bitmap fromBitmap = null;
    private Bitmap toBitmap = null;
    View fromView;
    View toView;
    Handler handler;
    GLSurfaceView surfaceView;

    long startTime;

    private long duration;

    int state;

    private MOMLTransitionNative transition = null;
    private static boolean useNative = true;

    TransitionListener listener = null;
    private float progress = 0;
    private int frameCount = 0;

    /**
     * Both captures use fromView's size, so toView is captured at the source view's dimensions.
     */
    public TransitionRenderer(String stylePath, String effect, Handler handler, TransitionListener listener, GLSurfaceView view, View fromView, View toView) {
        this.fromUrl = stylePath;
        this.toUrl = effect;

        this.fromView = fromView;
        this.toView = toView;

        this.handler = handler;
        this.surfaceView = view;

        int width = fromView.getWidth();
        int height = fromView.getHeight();

        this.fromBitmap = BitmapUtil.captureView(fromView, width, height);
        this.toBitmap = BitmapUtil.captureView(toView, width, height);
        
        this.listener = listener;
    }

    public final void onSurfaceCreated(GL10 gl, EGLConfig config) {
        gl.glShadeModel(GL10.GL_SMOOTH);
        gl.glClearColor(0, 0, 0, 0);
        gl.glClearDepthf(1.0f);
        gl.glEnable(GL10.GL_DEPTH_TEST);
        gl.glDepthFunc(GL10.GL_LEQUAL);
        gl.glEnable(GL10.GL_CULL_FACE);
        gl.glCullFace(GL10.GL_BACK);
        gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);
    }

    /**
     * A duration of 0 means 1000 ms. startTime is only provisional, because onDrawFrame and
     * TransitionStartTask both reset it.
     */
    public final void start(int duration) {
        this.state = 0;
        this.duration = (duration == 0) ? 1000 : duration;
        this.startTime = System.currentTimeMillis() + 100;
    }

    /**
     * Fraction of the duration elapsed since startTime, clamped to 0..1. For example, 250 ms into
     * a 1000 ms run gives 0.25, and a time before startTime gives 0.
     */
    private void updateProgress() {
        this.progress = (float) (System.currentTimeMillis() - startTime) / duration;
        
        this.progress = Math.max(progress, 0);
        this.progress = Math.min(progress, 1);
    }
    
    private static int delayMs = 50;

    public final void onDrawFrame(GL10 gl) {
        gl.glClearColor(0, 0, 0, 0);

        ++frameCount;

        // While in state 0, startTime keeps following the frames, so the animation clock starts
        // only once the source view is hidden.
        if (state == 0) {
            this.startTime = System.currentTimeMillis();
            this.progress = 0;
        } else {
            updateProgress();
        }

        this.transition.calculate(progress);
        this.transition.render();
        
        // Posting only after the first frame lets the GL view show the starting image before the
        // source view is hidden. delayMs is static and reset to 50 after each use.
        if (frameCount == 1) {
            handler.postDelayed(new TransitionStartTask(this), delayMs);
            delayMs = 50;
        }
        
        // The state 2 check stops the show task being posted again while frames keep arriving.
        if (progress >= 1 && state != 2) {
            this.state = 2;
            handler.post(new TransitionShowTask(this));
        }
    }

    final void release() {
        this.fromBitmap.recycle();
        this.fromBitmap = null;
        this.toBitmap.recycle();
        this.toBitmap = null;

        this.transition.finish();
    }

    public final void onSurfaceChanged(GL10 gl, int width, int height) {
        // Runs only on the first size change, so later resizes keep the first width and height.
        // Texture 0 receives the source bitmap and texture 1 the target, both with linear
        // filtering and edge clamping.
        if (textures == null) {
            gl.glEnable(GL10.GL_TEXTURE_2D);
            this.textures = IntBuffer.allocate(2);
            gl.glGenTextures(textures.capacity(), textures);

            gl.glBindTexture(GL10.GL_TEXTURE_2D, textures.get(0));
            gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
            gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
            gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
            gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);

            if (fromBitmap != null) {
                GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, this.fromBitmap, 0);
            }

            gl.glBindTexture(GL10.GL_TEXTURE_2D, textures.get(1));
            gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
            gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
            gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
            gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);

            if (toBitmap != null) {
                GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, this.toBitmap, 0);
            }

            if (useNative) {
                this.transition = new MOMLTransitionNative();

                new StringBuilder("texturesBuffer.get(0), texturesBuffer.get(1)").append(textures.get(0)).append(" ")
                        .append(textures.get(1));
                transition.initialize(this.fromUrl, this.toUrl, width, height, textures.get(0), textures.get(1));
            } else {
                FlipTransition flipTransition = new FlipTransition();
                this.transition = flipTransition;

                new StringBuilder("texturesBuffer.get(0), texturesBuffer.get(1)").append(textures.get(0)).append(" ")
                        .append(textures.get(1));
                flipTransition.initSurface(gl, width, height, textures.get(0), textures.get(1));
            }
        }
    }
}
