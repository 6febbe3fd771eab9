/*
 * Runnable that asks its TransitionWebViewClientDecorator to check whether a transition effect
 * should run, by calling checkTransitionEffect.
 */
package org.fenmevex.moml.core.framework;

import org.fenmevex.moml.webkit.pub.ui.TransitionWebViewClientDecorator;

public final class TransitionEffectTask implements Runnable
{
    private TransitionWebViewClientDecorator decorator;

    public TransitionEffectTask(TransitionWebViewClientDecorator decorator) {
        this.decorator = decorator;
    }

    @Override
    public final void run()
    {
        this.decorator.checkTransitionEffect();
    }
}
