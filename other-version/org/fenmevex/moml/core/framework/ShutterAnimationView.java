/*
 * Image view that draws a six-blade camera shutter from two blade images and drives it from a
 * background thread. startAnimation sets the animating flag and posts ShutterStartRunnable, which
 * calls startThread after 100 ms on the main UI handler. animate instead clears the flag, stores a
 * frame task and starts the thread directly. startThread does nothing while animThread is
 * non-null, so repeated calls never start a second thread.
 */
package org.fenmevex.moml.core.framework;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.widget.ImageView;

import org.fenmevex.moml.framework.pub.ui.MOMLUICamera;

public final class ShutterAnimationView extends ImageView {
    Thread animThread;
    boolean animating;
    MOMLUICamera camera;
    Runnable frameTask;
    float rotation;
    private Bitmap shutterClosedBitmap;
    private Bitmap shutterOpenBitmap;

    public ShutterAnimationView(MOMLUICamera camera, Context param) {
        super(param);
        this.camera = camera;

        shutterOpenBitmap = camera.getImageResource("org_fenmevex_moml_framework/camera/shutter1.png");
        shutterClosedBitmap = camera.getImageResource("org_fenmevex_moml_framework/camera/shutter2.png");

        rotation = 0;
    }

    /**
     * Draws the bitmap six times, each copy turned a further 60 degrees about its lower-left
     * corner and then by the current rotation. The copies are scaled so the bitmap width spans the
     * view's larger side and are moved toward the view's centre. For example, a 300×200 view gives
     * radius 150 and scale 300.
     */
    private void drawBlades(Canvas canvas, Bitmap bitmap) {
        if (bitmap == null)
            return;

        int cy = getWidth();
        int cx = getHeight();
        int radius = Math.max(cy, cx) / 2;
        float scale = radius * 2;

        int bitmapWidth = bitmap.getWidth();

        for (int i = 0; i < 6; i++) {
            Matrix mtx = new Matrix();
            mtx.postRotate(60 * i, 0, bitmapWidth);

            // Pivot on a circle of radius √2 times the bitmap width, at 45 − 60·i degrees
            // converted to radians. For i = 0 and a width of 100, x = y = 100, so the pivot is
            // (100, 0).
            int x = (int) (Math.sqrt(2) * bitmapWidth * Math.cos((45 + (-60 * i)) * 3.141592653589793 / 180));
            int y = (int) (Math.sqrt(2) * bitmapWidth * Math.sin((45 + (-60 * i)) * 3.141592653589793 / 180));

            mtx.postRotate(rotation, x, bitmapWidth - y);
            mtx.postScale(scale / bitmapWidth, scale / bitmapWidth);
            mtx.postTranslate(cy / 2, cx / 2 - scale);
            canvas.drawBitmap(bitmap, mtx, null);
        }

        return;
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // shutterOpenBitmap is drawn first, so the blades of shutterClosedBitmap end up on top.
        drawBlades(canvas, shutterOpenBitmap);
        drawBlades(canvas, shutterClosedBitmap);
    }

    public final void startAnimation() {
        animating = true;
        // The thread start is delayed by 100 ms through the MOML context's main UI handler.
        camera.getMomlContext().mainUIHandler.postDelayed(new ShutterStartRunnable(this), 100);
    }

    final void startThread() {
        if (animThread != null) {
            return;
        }

        animThread = new Thread(new ShutterAnimationTask(this));
        animThread.start();
    }

    public final void animate(Runnable frameTask) {
        animating = false;
        this.frameTask = frameTask;
        startThread();
    }
}
