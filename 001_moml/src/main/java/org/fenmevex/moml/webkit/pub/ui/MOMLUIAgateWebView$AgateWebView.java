package org.fenmevex.moml.webkit.pub.ui;

import android.content.Context;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.fenmevex.moml.core.framework.AgateWebViewRefreshTask;

/**
 * Keeps its own references to the clients set on it, so getWebViewClient and getWeChromeClient can
 * return them.
 */
public class MOMLUIAgateWebView$AgateWebView extends WebView {
	private MOMLUIAgateWebView owner;
	
	public MOMLUIAgateWebView$AgateWebView(MOMLUIAgateWebView owner, Context context) {
		super(context);
		this.owner = owner;
	}

	/**
	 * A refresh is queued only when the layout changed; posting it delays the refresh until this
	 * layout pass is over.
	 */
	@Override
	protected void onLayout(boolean arg0, int arg1, int arg2, int arg3, int arg4) {
		super.onLayout(arg0, arg1, arg2, arg3, arg4);
		if (arg0) {
			// layout changed: let the refresh task run on the UI thread
			owner.getMomlContext().mainUIHandler.post(new AgateWebViewRefreshTask(this));
		}
	}
	
	private WebViewClient webViewClient;
	
	@Override
	public void setWebViewClient(WebViewClient client) {
		webViewClient = client;
		super.setWebViewClient(client);
	}
	
	public WebViewClient getWebViewClient() {
		return webViewClient;
	}

	private WebChromeClient webChromeClient;
	
	@Override
	public void setWebChromeClient(WebChromeClient client) {
		webChromeClient = client;
		super.setWebChromeClient(client);
	}
	
	public WebChromeClient getWeChromeClient() {
		return webChromeClient;
	}
	
	public static MOMLUIAgateWebView getOwner(MOMLUIAgateWebView$AgateWebView view) {
		return view.owner;
	}
};
