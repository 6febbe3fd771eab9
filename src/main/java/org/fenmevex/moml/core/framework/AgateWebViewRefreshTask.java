/*
 * A Runnable that makes the overlay controller of the given web view's owner refresh its overlay
 * layout; the web view is fixed at construction.
 */
package org.fenmevex.moml.core.framework;

import org.fenmevex.moml.webkit.pub.ui.MOMLUIAgateWebView;

public final class AgateWebViewRefreshTask implements Runnable
{
    private MOMLUIAgateWebView.AgateWebView webView;

    public AgateWebViewRefreshTask(MOMLUIAgateWebView.AgateWebView webView) {
        this.webView = webView;
    }
    @Override
    public final void run()
    {
        MOMLUIAgateWebView.getOverlayController(MOMLUIAgateWebView.AgateWebView.getOwner(webView)).refreshLayout();
    }
}
