/*
 * Web view client decorator that, when a page fails to load, shows the HTML stored for the failing
 * URL in the web view's htmlByBaseUrl map in place of the error. Every callback goes to the
 * wrapped client first.
 */
package org.fenmevex.moml.core.framework;

import android.graphics.Bitmap;
import android.os.Handler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.fenmevex.moml.framework.pub.ui.WebViewClientDecorator;
import org.fenmevex.moml.webkit.pub.ui.MOMLUIAgateWebView;

public final class ErrorFallbackWebViewClient extends WebViewClientDecorator
{
    MOMLUIAgateWebView webView;

    public ErrorFallbackWebViewClient(MOMLUIAgateWebView webView, WebViewClient target)
    {
        super(target);
        this.webView = webView;
    }

    @Override
    public final void onPageStarted(WebView webview, String url, Bitmap favicon)
    {
        super.onPageStarted(webview, url, favicon);
    }

    @Override
    public final void onReceivedError(WebView webview, int errorCode, String description, String failingUrl)
    {
        super.onReceivedError(webview, errorCode, description, failingUrl);

        // put default html
        String html = (String) webView.htmlByBaseUrl.get(failingUrl);
        // With no HTML stored for this URL, the error is left as it is.
        if (html != null)
        {
            // copy history
            boolean haveHistory = webview.canGoBack();
            // When there is history, the web view goes back one entry before the fallback loads;
            // when there is none, the history is cleared a little later instead.
            if (haveHistory)
                webview.goBack();

            // The base URL is failingUrl without its first 25 characters, so a URL shorter than
            // that throws here; failingUrl itself is passed as the history URL.
            webview.loadDataWithBaseURL(failingUrl.substring(25), html, "text/html", "UTF-8", failingUrl);

            // HistoryClearTask runs 100 ms later on a Handler bound to the current thread's
            // looper.
            if (!haveHistory)
                new Handler().postDelayed(new HistoryClearTask(this), 100);
        }
    }
}
