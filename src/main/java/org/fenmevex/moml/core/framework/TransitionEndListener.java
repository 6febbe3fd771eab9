/*
 * Transition callback that resets the transition state, once the animation finishes, on the
 * decorator of the TransitionStartTask that created it.
 */
package org.fenmevex.moml.core.framework;

import org.fenmevex.moml.webkit.pub.ui.TransitionWebViewClientDecorator;

final class TransitionEndListener implements TransitionListener {
    private TransitionStartTask owner;

    TransitionEndListener(TransitionStartTask owner)
    {
        this.owner = owner;
    }

    @Override
    public final void onFinish() {
        TransitionWebViewClientDecorator.resetTransition(owner.decorator);
    }
}
