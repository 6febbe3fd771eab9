package org.fenmevex.moml.core.framework;

import android.view.animation.Animation;

/**
 * Ends the rotating state of the orientation manager once the resize animation is over.
 */
final class ResizeAnimationListener implements Animation.AnimationListener {
    private ResizeOrientationHandler handler;

    ResizeAnimationListener(ResizeOrientationHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        this.handler.manager.rotating = false;
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }
}
