package org.fenmevex.moml.core.framework;

import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.widget.FrameLayout;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * GL renderer whose setup and resize callbacks do nothing.
 */
final class SurfaceRedrawRenderer implements GLSurfaceView.Renderer {
   private FrameLayout frameLayout;
   private GLSurfaceView glView;
   private Handler handler;

   public SurfaceRedrawRenderer(Handler handler, FrameLayout container, GLSurfaceView surface) {
      this.handler = handler;
      this.frameLayout = container;
      this.glView = surface;
   }

   public final void onSurfaceCreated(GL10 gl, EGLConfig config) {
   }

   /**
    * Sets the clear colour to opaque black without clearing. Because this runs each frame, every
    * drawn frame posts a new GlSurfaceStarter runnable built from the surface and container,
    * delayed by 100 ms on the handler.
    */
   public final void onDrawFrame(GL10 gl) {
      gl.glClearColor(0.0F, 0.0F, 0.0F, 1.0F);
      this.handler.postDelayed(new GlSurfaceStarter().create(this.glView, this.frameLayout), 100L);
   }

   public final void onSurfaceChanged(GL10 gl, int width, int height) {
   }
}
