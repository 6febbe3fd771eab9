/*
 * Runnable that clears the inner web view's history after ErrorFallbackWebViewClient has loaded
 * fallback HTML into a web view that had no earlier history.
 */
package org.fenmevex.moml.core.framework;

final class HistoryClearTask implements Runnable {

    private ErrorFallbackWebViewClient owner;

    HistoryClearTask(ErrorFallbackWebViewClient owner) {
        this.owner = owner;
    }

    @Override
    public final void run()
    {
        owner.webView.getWebView().clearHistory();
    }
}
