/*
 * Covers an orientation change with a rotated snapshot of the host view. prepare captures the
 * view, rotates the bitmap by the angle between the old and new orientation states, and shows it
 * in an ImageView on a black backdrop layer added over the host view. apply then relayouts the
 * host and posts RotateEndTask and RecycleTask. The calls are meant to run as prepare then apply,
 * and they coordinate through the host's resizing and rotating flags: prepare sets resizing, apply
 * swaps it for rotating, and RecycleTask clears rotating.
 */
package org.fenmevex.moml.core.framework;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

/** 화면 회전 시 이전 정보를 그리는 class.
 *	 
 */
final class RotationOverlay implements OrientationHandler {
    /**
     * Package-visible, like the layer fields below, because RotateEndTask and RecycleTask read
     * them directly.
     */
    OrientationManager host;
    private int delayMillis;

    FrameLayout backdropLayer;
    FrameLayout contentLayer;
    ImageView imageView;
    /**
     * Held as text because RotateEndTask concatenates it into the transition parameter string.
     */
    String rotationAngle;

    RotationOverlay(OrientationManager host) {
        this.host = host;
        this.delayMillis = 100;
        this.rotationAngle = "0";
    }

    @Override
    public final void prepare(int newOrientationState) {
        // While an earlier rotation is still pending, no new snapshot is taken. If exactly one
        // flag is set the overlay is torn down; if both are set the method only returns.
        if (host.rotating || host.resizing) {
            if (host.resizing && !host.rotating) {
                restoreView();   
            } else if (!host.resizing && host.rotating) {
                restoreView();
            }
            return;
        }
        host.resizing = true;
        int backViewLayoutWidth = host.getView().getWidth();
        int backViewLayoutHeight = host.getView().getHeight();
        FrameLayout.LayoutParams backViewLayoutParam = new FrameLayout.LayoutParams(host.getView().getLayoutParams());
        backViewLayoutParam.gravity = Gravity.TOP|Gravity.LEFT;
        rotationAngle = "0";
        // States differ by quarter turns, and a negative state leaves the angle at 0. For example,
        // 3 to 0 gives -3, so "90". 1 to 3 gives a difference of 2, so "180". 2 to 1 gives -1, so
        // "270".
        if (host.orientation >= 0 && newOrientationState >= 0) {
            if (Math.abs(host.orientation - newOrientationState) == 2) {
                rotationAngle = "180";
            } 
            else if ((newOrientationState - host.orientation == 1) || (newOrientationState - host.orientation == -3)) {
                rotationAngle = "90";
            } else if ((newOrientationState - host.orientation == -1) || (newOrientationState - host.orientation == 3)) {
                rotationAngle = "270";
            } else {
                rotationAngle = "0";
            }
        }
        // A quarter turn swaps the image box's sides, so a 480 by 800 view gets a box 800 wide and
        // 480 high.
        if (rotationAngle.equals("90") || rotationAngle.equals("270")) {
            backViewLayoutParam.height = backViewLayoutWidth;
            backViewLayoutParam.width = backViewLayoutHeight;
        } else {
            backViewLayoutParam.height = backViewLayoutHeight;
            backViewLayoutParam.width = backViewLayoutWidth;
        }
        if (rotationAngle.equals("90")) {
            backViewLayoutParam.gravity = Gravity.BOTTOM|Gravity.RIGHT;
        } else if (rotationAngle.equals("270")) {
            backViewLayoutParam.gravity = Gravity.BOTTOM|Gravity.LEFT;   
        }
        // The capture uses the view's current width and height, which the later createBitmap call
        // crops to exactly.
        Bitmap bitmap = TransitionManager.captureView(host.getView(), host.getView().getWidth(), host.getView().getHeight());
        if (contentLayer == null) {
            contentLayer = new FrameLayout(host.getView().getContext());
            FrameLayout.LayoutParams contentLayoutParam = new FrameLayout.LayoutParams(host.getView().getLayoutParams());
            contentLayoutParam.gravity = Gravity.TOP|Gravity.LEFT;;
            contentLayoutParam.height = FrameLayout.LayoutParams.FILL_PARENT;
            contentLayoutParam.width = FrameLayout.LayoutParams.FILL_PARENT;
            host.getView().addView(contentLayer, contentLayoutParam);
        }
        // On later calls the existing backdrop is removed and added again, which puts it back as
        // the last child, on top of the host's other children.
        if (backdropLayer == null) {
            backdropLayer = new FrameLayout(host.getView().getContext());
            FrameLayout.LayoutParams backdropLayoutParam = new FrameLayout.LayoutParams(host.getView().getLayoutParams());
            backdropLayoutParam.gravity = Gravity.TOP|Gravity.LEFT;;
            backdropLayoutParam.height = FrameLayout.LayoutParams.FILL_PARENT;
            backdropLayoutParam.width = FrameLayout.LayoutParams.FILL_PARENT;
            backdropLayer.setBackgroundColor(Color.BLACK);
            imageView = new ImageView(host.getView().getContext());
            backdropLayer.addView(imageView, backViewLayoutParam);   
            host.getView().addView(backdropLayer, backdropLayoutParam);
        } else {
            host.getView().removeView(backdropLayer);
            imageView.setLayoutParams(backViewLayoutParam);
            host.getView().addView(backdropLayer);
            backdropLayer.setVisibility(View.VISIBLE);   
        }
        Matrix matrix = new Matrix();
        // The bitmap turns opposite to the label for quarter turns: "90" rotates by -90 and "270"
        // by +90.
        if (rotationAngle.equals("90")) {
            matrix.postRotate(-90);
        } else if (rotationAngle.equals("270")) {
            matrix.postRotate(90);
        } else if (rotationAngle.equals("180")) {
            matrix.postRotate(180);
        }
        Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, backViewLayoutWidth, backViewLayoutHeight, matrix, true);
        BitmapDrawable drawable = new BitmapDrawable(newBitmap);
        imageView.setImageDrawable(drawable);
    }
    
    /**
     * Clears both flags, hides the backdrop and detaches contentLayer from the host.
     */
    private void restoreView() {
        host.resizing = false;
        host.rotating = false;
        if (backdropLayer != null) {
            backdropLayer.setVisibility(View.INVISIBLE); 
            host.getView().removeView(contentLayer);
        }
    }

    @Override
    public final void apply() {
        host.relayout();
        // Tasks are scheduled only after a prepare that set resizing. For example, with
        // delayMillis 100 and designWidth 300, RotateEndTask runs at 100 ms and RecycleTask at 400
        // ms, after the transition that RotateEndTask starts with duration designWidth.
        if (backdropLayer != null && host.resizing) {
            host.resizing = false;
            // rotating stays true until RecycleTask runs, so a prepare in the meantime tears the
            // overlay down instead of taking a new snapshot.
            host.rotating = true;
            RotateEndTask rotateEndTask = new RotateEndTask(this);
            Handler handler = new Handler();
            handler.postDelayed(rotateEndTask, delayMillis);
            handler = new Handler();
            RecycleTask recycleTask = new RecycleTask(this);
            handler.postDelayed(recycleTask, delayMillis + host.designWidth);
        }   
    }
}
