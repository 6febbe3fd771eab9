/*
 * Delayed follow-up from ScaleAwareWebView.onDraw: clears the pending flag and refreshes the
 * overlay layout only if the last draw found content height and scale unchanged.
 */
package org.fenmevex.moml.core.framework;

import org.fenmevex.moml.webkit.pub.ui.MOMLUIAgateWebView;

final class RedrawTask implements Runnable {
    private ScaleAwareWebView webView;

    RedrawTask(ScaleAwareWebView webView) {
        this.webView = webView;
    }

    @Override
    public final void run() {
        this.webView.redrawPending = false;
        if (this.webView.settled) {
            MOMLUIAgateWebView.getOverlayController(
                    this.webView.owner).updateLayout();
        }
    }
}
