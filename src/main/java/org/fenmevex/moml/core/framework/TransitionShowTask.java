/*
 * Runs once progress reaches 1. It shows the target view and posts cleanup as a separate message,
 * so cleanup runs after this step.
 */
package org.fenmevex.moml.core.framework;

import android.view.View;

final class TransitionShowTask implements Runnable {
    TransitionShowTask(TransitionRenderer renderer) {
        this.renderer = renderer;
    }

    @Override
    public final void run() {
        renderer.toView.setVisibility(View.VISIBLE);
        renderer.handler.post(new TransitionCleanupTask(this));
    }
    
    TransitionRenderer renderer;
}
