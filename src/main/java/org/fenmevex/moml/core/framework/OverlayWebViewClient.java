/*
 * Web view client decorator that keeps an overlay controller in step with page loads. A page start
 * records the URL and snapshots the overlays pending close. A page finish closes overlays, forgets
 * named layouts, injects the controller's script and restarts tracking a second later. With a null
 * controller it only delegates.
 */
package org.fenmevex.moml.core.framework;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.fenmevex.moml.framework.pub.ui.WebViewClientDecorator;
import org.fenmevex.moml.webkit.pub.ui.MOMLUIAgateWebView;
import org.fenmevex.moml.webkit.ui.MOMLWebViewOverlayController;

public final class OverlayWebViewClient extends WebViewClientDecorator
{
    MOMLUIAgateWebView webView;
    private MOMLWebViewOverlayController overlayController;

    public OverlayWebViewClient(MOMLUIAgateWebView webView, WebViewClient baseWebViewClient, MOMLWebViewOverlayController overlayController)
    {
        super(baseWebViewClient);
        this.webView = webView;
        this.overlayController = overlayController;
    }

    @Override
    public final void onPageStarted(WebView webview, String url, Bitmap favicon)
    {
        super.onPageStarted(webview, url, favicon);
        if (overlayController != null)
        {
            overlayController.setPageUrl(url);
            overlayController.snapshotPendingClose();
        }
    }

    @Override
    public final void onPageFinished(WebView webview, String url)
    {
        super.onPageFinished(webview, url);

        if (overlayController != null)
        {
            // Named layouts are cleared, so the new page has to register its own.
            overlayController.closeOverlays();
            overlayController.getNamedOverlayEntries().clear();
            overlayController.injectScript();
            webView.getMomlContext().mainUIHandler.postDelayed(new OverlayRefreshTask(this), 1000);
        }
    }
}
