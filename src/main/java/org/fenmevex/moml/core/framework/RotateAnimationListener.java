package org.fenmevex.moml.core.framework;

import android.view.animation.Animation;

/**
 * When the rotation animation ends, posts the handler's deferred resize (RotationEndRunnable).
 */
final class RotateAnimationListener implements Animation.AnimationListener {
    final RotateResizeOrientationHandler handler;

    RotateAnimationListener(RotateResizeOrientationHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        // posted: the container may not be laid out again inside its own animation callback
        this.handler.manager.getContainer().post(new RotationEndRunnable(this));
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }
}
