/*
 * Final step of a GL transition, posted by TransitionShowTask. It hides and detaches the GL view,
 * releases the renderer, notifies the listener, then calls TransitionManager.cancelForView on both
 * views.
 */
package org.fenmevex.moml.core.framework;

import android.view.View;
import android.view.ViewGroup;

final class TransitionCleanupTask implements Runnable {
    private TransitionShowTask task;
    
    TransitionCleanupTask(TransitionShowTask displayShow) {
        this.task = displayShow;
    }

    @Override
    public final void run() {
        task.renderer.glView.setVisibility(View.INVISIBLE);
        ((ViewGroup)task.renderer.glView.getParent()).removeView(task.renderer.glView);
        task.renderer.release();
        
        if (task.renderer.listener != null) {
            task.renderer.listener.onFinish();
        }
        
        TransitionManager.cancelForView(task.renderer.fromView);
        TransitionManager.cancelForView(task.renderer.toView);
    }
}
