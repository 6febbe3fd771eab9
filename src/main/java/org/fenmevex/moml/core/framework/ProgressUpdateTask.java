/*
 * Posted by ProgressChromeClient to recompute the overlay layout of the client's owning web view.
 */
package org.fenmevex.moml.core.framework;

import org.fenmevex.moml.webkit.pub.ui.MOMLUIAgateWebView;

final class ProgressUpdateTask implements Runnable {
    private ProgressChromeClient client;

    ProgressUpdateTask(ProgressChromeClient client) {
        this.client = client;
    }

    @Override
    public final void run() {
        MOMLUIAgateWebView.getOverlayController(
                this.client.owner).updateLayout();
    }

}
