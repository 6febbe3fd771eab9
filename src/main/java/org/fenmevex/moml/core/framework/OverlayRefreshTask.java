/*
 * Runnable that restarts layout tracking on the overlay controller of the owning client's web
 * view; OverlayWebViewClient posts it one second after a page finishes.
 */
package org.fenmevex.moml.core.framework;

import org.fenmevex.moml.webkit.pub.ui.MOMLUIAgateWebView;

final class OverlayRefreshTask implements Runnable {
    private OverlayWebViewClient owner;

    OverlayRefreshTask(OverlayWebViewClient owner)
    {
        this.owner = owner;
    }

    @Override
    public final void run()
    {
        MOMLUIAgateWebView.getOverlayController(owner.webView).restartLayoutTracking();
    }
}
