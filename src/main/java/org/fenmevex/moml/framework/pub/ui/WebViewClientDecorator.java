/*
 * Wraps an optional WebViewClient and hands every callback it overrides to that delegate,
 * returning the delegate's result where there is one. The delegate is set once in the constructor
 * and has no setter, so the choice between forwarding and the base behaviour is fixed for the
 * object's life. Callbacks this class does not override reach WebViewClient's own implementation,
 * never the delegate.
 */
package org.fenmevex.moml.framework.pub.ui;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Forwards every client callback to the wrapped client. When that client is null, the inherited
 * behaviour is used instead.
 */
public class WebViewClientDecorator extends WebViewClient {

	/**
	 * May be null. Every method checks it before forwarding.
	 */
	private WebViewClient delegate;

	/**
	 * A null client gives an object that behaves as a plain WebViewClient for every overridden
	 * callback.
	 */
	public WebViewClientDecorator(WebViewClient client) {
		this.delegate = client;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (delegate != null) {
			// The delegate's boolean decides whether the WebView loads the URL itself (false) or
			// leaves it to the host (true).
			return delegate.shouldOverrideUrlLoading(view, url);
		}
		return super.shouldOverrideUrlLoading(view, url);
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		if (delegate != null) {
			delegate.onPageStarted(view, url, favicon);
			return;
		}
		super.onPageStarted(view, url, favicon);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		if (delegate != null) {
			delegate.onPageFinished(view, url);
			return;
		}
		super.onPageFinished(view, url);
	}

	@Override
	public void onLoadResource(WebView view, String url) {
		if (delegate != null) {
			delegate.onLoadResource(view, url);
			return;
		}
		super.onLoadResource(view, url);
	}

	@Override
	public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
		if (delegate != null) {
			// A null response from either path lets the WebView fetch the resource normally.
			return delegate.shouldInterceptRequest(view, url);
		}
		return super.shouldInterceptRequest(view, url);
	}

	@Override
	public void onTooManyRedirects(WebView view, Message cancelMsg, Message continueMsg) {
		if (delegate != null) {
			delegate.onTooManyRedirects(view, cancelMsg, continueMsg);
			return;
		}
		super.onTooManyRedirects(view, cancelMsg, continueMsg);
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		if (delegate != null) {
			delegate.onReceivedError(view, errorCode, description, failingUrl);
			return;
		}
		super.onReceivedError(view, errorCode, description, failingUrl);
	}

	@Override
	public void onFormResubmission(WebView view, Message dontResend, Message resend) {
		if (delegate != null) {
			delegate.onFormResubmission(view, dontResend, resend);
			return;
		}
		super.onFormResubmission(view, dontResend, resend);
	}

	@Override
	public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
		if (delegate != null) {
			delegate.doUpdateVisitedHistory(view, url, isReload);
			return;
		}
		super.doUpdateVisitedHistory(view, url, isReload);
	}

	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		if (delegate != null) {
			// Only the delegate can choose to proceed. WebViewClient's own implementation cancels
			// the load.
			delegate.onReceivedSslError(view, handler, error);
			return;
		}
		super.onReceivedSslError(view, handler, error);
	}

	@Override
	public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
		if (delegate != null) {
			// Without a delegate the base class cancels the authentication request.
			delegate.onReceivedHttpAuthRequest(view, handler, host, realm);
			return;
		}
		super.onReceivedHttpAuthRequest(view, handler, host, realm);
	}

	@Override
	public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
		if (delegate != null) {
			// A true result keeps the key from the WebView and sends it to onUnhandledKeyEvent
			// instead.
			return delegate.shouldOverrideKeyEvent(view, event);
		}
		return super.shouldOverrideKeyEvent(view, event);
	}

	@Override
	public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
		if (delegate != null) {
			delegate.onUnhandledKeyEvent(view, event);
			return;
		}
		super.onUnhandledKeyEvent(view, event);
	}

	@Override
	public void onScaleChanged(WebView view, float oldScale, float newScale) {
		if (delegate != null) {
			delegate.onScaleChanged(view, oldScale, newScale);
			return;
		}
		super.onScaleChanged(view, oldScale, newScale);
	}

	@Override
	public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
		if (delegate != null) {
			delegate.onReceivedLoginRequest(view, realm, account, args);
			return;
		}
		super.onReceivedLoginRequest(view, realm, account, args);
	}
}
