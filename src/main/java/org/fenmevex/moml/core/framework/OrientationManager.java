/*
 * Tracks the display orientation of a MOML view and decides how its layout reacts when that
 * orientation changes. update ignores a repeated value. Otherwise it normalises the requested
 * mode, picks a handler on first use, measures the top inset of the visible window area and calls
 * the handler's prepare. applyHandler then lets the handler finish. Handlers use relayout, which
 * resizes the root container to the view and notifies it with onOrientationChanged. The resizing
 * and rotating flags are shared with the handlers and make isBusy report an ongoing change.
 */
package org.fenmevex.moml.core.framework;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

import org.fenmevex.moml.framework.pub.core.MOMLView;
import org.fenmevex.moml.framework.pub.ui.MOMLUIContainer;

public final class OrientationManager {
    /**
     * Static, so one flag is shared by every manager; it is true only while relayout runs, and
     * isInProgress exposes it.
     */
    private static boolean inProgress = false;
    private ViewCore host;
    private OrientationHandler handler;
    private String mode;
    int designWidth = 800;
    /**
     * RotateResizeOrientationHandler uses designHeight as the rotation animation length, 600 ms by
     * default.
     */
    int designHeight = 600;
    /**
     * Last known orientation; the constructor replaces the -1 with the display's current value.
     */
    int orientation = -1;
    /**
     * Top edge of the window's visible display frame in pixels, refreshed on each update and used
     * to offset rotation pivots.
     */
    int topInset;
    
    boolean resizing = false;
    boolean rotating = false;
    
    final MOMLView getView() {
        return this.host.getView();
    }
    
    final MOMLUIContainer getContainer() {
        return this.host.getContainer();
    }
    
    public OrientationManager(ViewCore momlViewInternal) {
        this.host = momlViewInternal;
        Display display = ((WindowManager)this.getView().getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        this.orientation = display.getOrientation();
    }

    /**
     * Maps the requested mode to one of four values. "resize", "rotate" and "rotate|resize" are
     * kept, "resize|rotate" becomes "rotate|resize", and null or anything else becomes "none".
     */
    private void setMode(String mode) {
        this.mode = "none";
        
        if (mode != null) {
            if (mode.equals("resize") || mode.equals("rotate") || mode.equals("rotate|resize")) {
                this.mode = mode;
            } else if (mode.equals("resize|rotate")) {
                this.mode = "rotate|resize";
            }
        }
    }
    
    /**
     * The handler is chosen only once, on the first real update. Later modes still go through
     * setMode but never replace the handler.
     */
    private void chooseHandler() {
        if (handler != null) {
            return;
        }
        
        // some device models only support rotation handling in a limited way
        if ("rotate".equals(this.host.getContainer().getMomlContext().getDeviceInfo().getOrientationChangedEffect(Build.MODEL))) {
            // When the device info reports "rotate" for this model, the rotate part is dropped:
            // "rotate|resize" falls back to "resize" and "rotate" falls back to "none".
            if ("rotate|resize".equals(this.mode)) {
                this.mode = "resize";
            } else if ("rotate".equals(this.mode)) {
                this.mode = "none";
            }
        }
        
        if (this.mode.equals("resize")) {
            handler = new ResizeOrientationHandler(this);
        } else if (this.mode.equals("rotate")) {
            handler = new RotationOverlay(this);
        } else if (this.mode.equals("rotate|resize")) {
            handler = new RotateResizeOrientationHandler(this);
        } else {
            handler = new NoOpOrientationHandler(this);
        }
    }
    
    public final void update(String mode, int newOrientation) {
        // A repeated orientation is ignored, so prepare runs only on a real change. The stored
        // value is replaced after prepare, which lets a handler compare the old orientation with
        // the new one.
        if (newOrientation == this.orientation) {
            return;
        }
        
        setMode(mode);
        chooseHandler();
        updateTopInset();
        handler.prepare(newOrientation);
        
        this.orientation = newOrientation;
    }
    
    public final boolean isBusy() {
        if (!resizing && !rotating) {
            return false;
        }
        return true;
    }
    
    public final void applyHandler() {
        this.handler.apply();
    }
    
    public static boolean isInProgress() {
        return inProgress;
    }
    
    /**
     * Steps run in this order: size the container to the view, reload child containers between
     * beginUpdate and endUpdate, and drop its pending layout. Then it runs the initial update,
     * reapplies visibility and finally notifies onOrientationChanged. A 480x800 view gives the
     * layout value "0,0,480,800". The finally block clears inProgress even on the early return or
     * an exception.
     */
    public final void relayout() {
        inProgress = true;
        try {
            MOMLUIContainer container = this.getContainer();
            
            if (container == null) {
                return;
            }
            
            container.setLayoutValue(String.format("0,0,%d,%d", new Object[]{Integer.valueOf(getView().getWidth()), Integer.valueOf(getView().getHeight())}));
            UIFrameManager uiFrameManager = container.getMomlContext().getUIManager();
            uiFrameManager.beginUpdate();
            container.loadContainers(container);
            uiFrameManager.removePendingLayout(container);
            uiFrameManager.endUpdate();
            container.initialUpdate();
            container.setPreVisibility(container, container.getVisibility(), container.getVisibility(), container.getVisibility());
            container.notifyContainers(false, container, "onOrientationChanged");
        } finally {
            inProgress = false;
        }
    }
    
    private void updateTopInset() {
        Rect frameRect = new Rect();
        // Casts the view's context to Activity, so the view must live in an Activity or this
        // throws ClassCastException.
        Window window = ((Activity)this.getView().getContext()).getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(frameRect);
        topInset = frameRect.top;
    }

}
