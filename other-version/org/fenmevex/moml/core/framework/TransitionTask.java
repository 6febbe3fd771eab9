/*
 * Starts the visual transition between two navigation items once the busy counter is idle. prepare
 * stores the effect, direction and both items, then returns the task itself for runWhenIdle. run
 * abandons the transition and hides the lock screen when either container is missing or the
 * outgoing one is detached. Otherwise it pauses the surface manager and starts the effect in the
 * navigator's frame layout. Its TransitionListener later resumes the surface manager and hides the
 * lock screen.
 */
package org.fenmevex.moml.core.framework;

import org.fenmevex.moml.framework.pub.ui.MOMLUIContainer;
import org.fenmevex.moml.framework.pub.ui.MOMLUIFrameLayout;

public final class TransitionTask implements Runnable {
    TransitionTask(NavigationWindowManager navigator) {
        this.navigator = navigator;
    }
    
    public final Runnable prepare(String effect, String direction, NavigationItem from, NavigationItem to) {
        this.effect = effect;
        this.direction = direction;
        this.fromItem = from;
        this.toItem = to;
        
        return this;
    }

    @Override
    public final void run() {
        final MOMLUIFrameLayout v1 = (fromItem != null) ? fromItem.container : null;
        final MOMLUIContainer v2 = (toItem != null) ? toItem.container : null;
        if (v1 == null || v2 == null || v1.getParent() == null) {
            navigator.window.getMomlContext().getApplicationInfo().hideTransparentLockScreen("navigation");
            return;
        }
        
        final TransitionListener listener = new TransitionListener(this);
        NavigationWindowManager.getContext(navigator).surfaceManager.onPause();
        TransitionUtil.startTransition(effect, direction, navigator.frameLayout, v1, v2, listener);
    }

    private String effect;
    private String direction;
    private NavigationWindowManager navigator;
    public NavigationItem fromItem;
    private NavigationItem toItem;

    public static NavigationWindowManager getNavigator(TransitionTask task) {
        return task.navigator;
    }
}
