/*
 * Finishes a navigation transition that a TransitionTask started. It resumes the surface manager
 * the task paused, releases hidden containers, hides the navigation lock screen, marks the
 * outgoing container invisible and fires onFinishTransition.
 */
package org.fenmevex.moml.core.framework;

import android.view.View;

public final class TransitionListener {
    public TransitionListener(TransitionTask task) {
        this.transition = task;
    }

    public final void onTransitionFinished() {
        final NavigationWindowManager navigator = TransitionTask.getNavigator(transition);
        NavigationWindowManager.getContext(navigator).surfaceManager.onResume();
        NavigationWindowManager.cleanupViewsOf(navigator);
        
        NavigationWindowManager.getContext(navigator).getApplicationInfo().hideTransparentLockScreen("navigation");
        
        // The cleanup just above may already have closed the outgoing item's container and set it
        // to null.
        if (transition.fromItem != null && transition.fromItem.getContainer() != null) {
            transition.fromItem.getContainer().setPreVisibility(transition.fromItem.getContainer(), View.INVISIBLE, View.INVISIBLE, View.INVISIBLE);
        }
        
        NavigationWindowManager.runActionOf(navigator, "onFinishTransition");
    }

    private TransitionTask transition;
}
