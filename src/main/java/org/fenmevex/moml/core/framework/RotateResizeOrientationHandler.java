/*
 * Adds a rotation animation in front of the inherited resize animation. prepare runs the inherited
 * prepare first. If that left resizing set, it marks rotating and attaches a decelerating rotation
 * to the container. apply is empty, and the inherited relayout-and-animate step runs through
 * applyResize, which RotationEndRunnable calls. The old orientation is read from the manager
 * before update stores the new one.
 */
package org.fenmevex.moml.core.framework;

import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;

final class RotateResizeOrientationHandler extends ResizeOrientationHandler {
    /**
     * Refers to the same manager as the inherited field, kept under its own name for use in this
     * class.
     */
    private OrientationManager manager2;

    RotateResizeOrientationHandler(OrientationManager orientationManager) {
        super(orientationManager);
        this.manager2 = orientationManager;
    }

    @Override
    public final void prepare(int newOrientation) {
        super.prepare(newOrientation);
        startRotation(newOrientation);
    }

    private void startRotation(int newOrientation) {
        // Rotation is attached only when the inherited prepare started a resize; when that prepare
        // cleared the flags, no animation is set.
        if (this.manager2.resizing) {
            this.manager2.rotating = true;

            int fromDegrees;
            int toDegrees;
            int pivotX;
            int pivotY;
            // Each case picks the start angle and pivot from the old and new orientation values;
            // every case ends at 0 degrees except the fallback, which turns from 0 to 90. Example
            // for 0 to 1 with width 480 and topInset 25: start at -90 with pivot (240, 215).
            if (this.manager2.orientation == 0 && newOrientation == 1) {
                fromDegrees = -90;
                toDegrees = 0;
                pivotX = this.manager2.getContainer().getWidth() / 2;
                pivotY = this.manager2.getContainer().getWidth() / 2 - this.manager2.topInset;
            } else if (this.manager2.orientation == 0 && newOrientation == 3) {
                fromDegrees = 90;
                toDegrees = 0;
                pivotX = this.manager2.getContainer().getHeight() / 2;
                pivotY = this.manager2.getContainer().getHeight() / 2;
            } else if (this.manager2.orientation == 1 && newOrientation == 0) {
                fromDegrees = 90;
                toDegrees = 0;
                // Integer division applies at each step: height 800 and topInset 25 give pivotX
                // 825/2 = 412 and pivotY (800 - 12)/2 = 394.
                pivotX = (this.manager2.getContainer().getHeight() + this.manager2.topInset) / 2;
                pivotY = (this.manager2.getContainer().getHeight() - this.manager2.topInset / 2) / 2;
            } else if (this.manager2.orientation == 3 && newOrientation == 0) {
                fromDegrees = -90;
                toDegrees = 0;
                pivotX = this.manager2.getContainer().getWidth() / 2;
                pivotY = this.manager2.getContainer().getWidth() / 2;
            } else {
                fromDegrees = 0;
                toDegrees = 90;
                pivotX = this.manager2.getContainer().getWidth() / 2;
                pivotY = this.manager2.getContainer().getWidth() / 2;
            }

            // AnimationSet(true) makes its children share the set's interpolator, so the rotation
            // decelerates.
            AnimationSet animationSet = new AnimationSet(true);
            RotateAnimation rotateAnimation = new RotateAnimation(fromDegrees, toDegrees, pivotX, pivotY);
            animationSet.setInterpolator(new DecelerateInterpolator());
            animationSet.addAnimation(rotateAnimation);
            // Duration is taken from designHeight, so the rotation lasts 600 ms unless that field
            // is changed.
            animationSet.setDuration(this.manager2.designHeight);
            rotateAnimation.setAnimationListener(new RotateAnimationListener(this));
            this.manager2.getContainer().setAnimation(animationSet);
        }
    }

    /**
     * Left empty, so applyHandler does nothing in this mode; the resize step runs only through
     * applyResize.
     */
    @Override
    public final void apply() {
    }

    // Runs the inherited resize step once the rotation animation has ended.
    final void applyResize() {
        super.apply();
    }

}
