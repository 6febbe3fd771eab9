package org.fenmevex.moml.core.framework;

import org.fenmevex.moml.webkit.pub.ui.MOMLUIAgateWebView;

final class ProgressUpdateTask implements Runnable {
    private ProgressChromeClient t;

    ProgressUpdateTask(ProgressChromeClient t) {
        this.t = t;
    }

    @Override
    public final void run() {
        MOMLUIAgateWebView.getOverlayController(
                this.t.owner).updateLayout();
    }

}
