/*
 * Animates the layout from its old geometry to the new one after an orientation change. prepare
 * records the container's current values in a new animation and sets resizing. apply relayouts
 * and, if resizing is still set, swaps the flags to rotating and starts the animation from the
 * recorded values. A prepare that arrives while exactly one flag is set clears both flags, so the
 * next apply only relayouts; with both flags set it changes nothing.
 */
package org.fenmevex.moml.core.framework;

import android.view.animation.Animation;

import org.fenmevex.moml.framework.pub.core.MOMLInterpolationAnimation;

class ResizeOrientationHandler implements OrientationHandler {
    OrientationManager manager;
    private MOMLInterpolationAnimation animation;
    private Animation.AnimationListener animationListener;
    
    ResizeOrientationHandler(OrientationManager orientationManager) {
        this.manager = orientationManager;
        this.animationListener = new ResizeAnimationListener(this);
    }

    @Override
    public void prepare(int newOrientation) {
            if (!this.manager.rotating && !this.manager.resizing) {
                this.animation = new MOMLInterpolationAnimation();
                this.animation.setOldValues(this.manager.getContainer());
                this.manager.resizing = true;
            } else{
                if (this.manager.resizing && !this.manager.rotating) {
                    resetFlags();
                } else if (!this.manager.resizing && this.manager.rotating) {
                    resetFlags();
                }
            }
    }

    private void resetFlags() {
        this.manager.resizing = false;
        this.manager.rotating = false;
    }

    @Override
    public void apply() {
        this.manager.relayout();
        
        if (this.manager.resizing) {
            this.manager.resizing = false;
            // Rotating is set before the animation starts, so isBusy keeps reporting true once the
            // resize flag is cleared.
            this.manager.rotating = true;
            this.animation.initAnimation(this.manager.getContainer(), this.animationListener);
            this.animation.startAnimation();
        }
    }

}
