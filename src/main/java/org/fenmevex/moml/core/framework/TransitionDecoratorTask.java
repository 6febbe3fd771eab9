/*
 * Runnable that tells its TransitionWebViewClientDecorator the first load has finished, through
 * the decorator's static finishFirstLoad method.
 */
package org.fenmevex.moml.core.framework;

import org.fenmevex.moml.webkit.pub.ui.TransitionWebViewClientDecorator;

public final class TransitionDecoratorTask implements Runnable
{
    private TransitionWebViewClientDecorator decorator;

    public TransitionDecoratorTask(TransitionWebViewClientDecorator decorator) {
        this.decorator = decorator;
    }
    @Override
    public final void run()
    {
        TransitionWebViewClientDecorator.finishFirstLoad(decorator);
    }
}
