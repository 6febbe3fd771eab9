/*
 * OpenGL surface view that draws through the given renderer on a translucent surface with eight
 * bits per channel and a 16-bit depth buffer. Touch down, move and up are forwarded to the
 * renderer as named events with integer pixel coordinates, and each is followed by a render
 * request. Resume proceeds only while the renderer's control view is visible. If the context's
 * surface manager reports its state as false, resume first sets up the surface view. Pause puts
 * black behind the surface.
 */
package org.fenmevex.moml.core.framework;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import org.fenmevex.moml.framework.util.MOMLMisc;

public final class GameSurfaceView extends GLSurfaceView {
    private MOMLGLRenderer renderer;
    public GameSurfaceView(Context context, MOMLGLRenderer rndr) {
        super(context);
        renderer = rndr;
        // An alpha channel together with the translucent holder format lets content behind the
        // view show through.
        setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        setBackgroundColor(Color.TRANSPARENT);
        setRenderer(renderer);
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
    }
    /**
     * Trackball events are consumed and only trigger a redraw.
     */
    public final boolean onTrackballEvent(MotionEvent e) {
        requestRender();
        return true;
    }
    
    @Override
    public final void onResume() {
        // While the control is hidden, super.onResume is skipped, so the GL thread is not resumed.
        if(MOMLMisc.isViewVisible(renderer.control)) {
            if(!renderer.control.getMomlContext().surfaceManager.getSurfaceViewState()) {
                renderer.control.setupSurfaceView();
            }
            // The state is marked true before the GL thread resumes, so a later resume skips the
            // setup.
            renderer.control.getMomlContext().surfaceManager.setSurfaceViewState(true);
            super.onResume();
            setBackgroundColor(Color.TRANSPARENT);
        }
    }
    
    @Override
    public final void onPause() {
        super.onPause();
        // Black replaces the transparent background while rendering is paused, and resume clears
        // it again.
        setBackgroundColor(Color.BLACK);
    }
    @Override
    public final void surfaceCreated(SurfaceHolder holder) {
        super.surfaceCreated(holder);
        requestRender();
    }
    @Override
    public final void surfaceDestroyed(SurfaceHolder holder) {
        super.surfaceDestroyed(holder);
    }
    @Override
    public final boolean onTouchEvent(final MotionEvent m) {
        final float x = m.getX();
        final float y = m.getY();
        switch (m.getAction()) {
        case MotionEvent.ACTION_MOVE:
            renderer.forwardTouchEvent("touchMoved", (int)x, (int)y);
            requestRender();
            break;
        case MotionEvent.ACTION_DOWN:
            renderer.forwardTouchEvent("touchBegan", (int)x, (int)y);
            requestRender();
            break;
        case MotionEvent.ACTION_UP:
            renderer.forwardTouchEvent("touchEnded", (int)x, (int)y);
            requestRender();
            break;
        }
        // Every action is reported as handled, so the rest of the gesture keeps arriving; cancel
        // and other actions are ignored.
        return true;
    }
}
