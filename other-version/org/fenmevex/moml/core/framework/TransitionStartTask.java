/*
 * Runs once after the first frame: it restarts the clock, hides the source view and lets progress
 * advance.
 */
package org.fenmevex.moml.core.framework;

import android.view.View;

final class TransitionStartTask implements Runnable {
    private TransitionRenderer renderer;
    
    TransitionStartTask(TransitionRenderer renderer) {
        this.renderer = renderer;
    }

    @Override
    public void run() {
        renderer.startTime = System.currentTimeMillis();
        renderer.fromView.setVisibility(View.INVISIBLE);
        
        renderer.state = 1;
    }
}
