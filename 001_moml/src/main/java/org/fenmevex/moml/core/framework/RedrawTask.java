package org.fenmevex.moml.core.framework;

import org.fenmevex.moml.webkit.pub.ui.MOMLUIAgateWebView;

final class RedrawTask implements Runnable {
    private ScaleAwareWebView v;

    RedrawTask(ScaleAwareWebView v) {
        this.v = v;
    }

    @Override
    public final void run() {
        this.v.redrawPending = false;
        if (this.v.settled) {
            MOMLUIAgateWebView.getOverlayController(
                    this.v.owner).updateLayout();
        }
    }
}
