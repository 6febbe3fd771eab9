package org.fenmevex.moml.core.framework;

import android.view.View;
import android.view.ViewGroup;

/**
 * Hides and detaches the GL surface and frees the bitmaps. It notifies the listener before
 * restoring both views.
 */
final class TransitionCleanupTask implements Runnable {
    private TransitionShowTask task;
    
    TransitionCleanupTask(TransitionShowTask displayShow) {
        this.task = displayShow;
    }

    @Override
    public final void run() {
        task.renderer.surfaceView.setVisibility(View.INVISIBLE);
        ((ViewGroup)task.renderer.surfaceView.getParent()).removeView(task.renderer.surfaceView);
        task.renderer.release();
        
        if (task.renderer.listener != null) {
            task.renderer.listener.onTransitionFinished();
        }
        
        TransitionUtil.restoreView(task.renderer.fromView);
        TransitionUtil.restoreView(task.renderer.toView);
    }
}
