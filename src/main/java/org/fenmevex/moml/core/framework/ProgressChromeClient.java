/*
 * Decorates a chrome client so that each page-load progress change is first handled by the wrapped
 * client. It then updates the owner's progress indicator and queues an overlay layout refresh on
 * the MOML main UI handler.
 */
package org.fenmevex.moml.core.framework;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import org.fenmevex.moml.framework.pub.ui.WebChromeClientDecorator;
import org.fenmevex.moml.webkit.pub.ui.MOMLUIAgateWebView;

public final class ProgressChromeClient extends
        WebChromeClientDecorator {

    MOMLUIAgateWebView owner;

    public ProgressChromeClient(MOMLUIAgateWebView owner, WebChromeClient decorated) {
        super(decorated);
        this.owner = owner;
    }

    @Override
    public final void onProgressChanged(WebView view, int progress) {
        super.onProgressChanged(view, progress);

        this.owner.getLoadingProgress().setProgress(progress);
        // A zero delay still defers the refresh until after this callback returns.
        this.owner.getMomlContext().mainUIHandler.postDelayed(
                new ProgressUpdateTask(this), 0L);
    }
}
