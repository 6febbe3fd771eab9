/*
 * Wraps an existing WebViewClient to attach the JavaScript bridge to one MOML web view. The bridge
 * object is created once, when the decorator is built. It is injected again each time a page
 * finishes loading, before the superclass handling of that event runs.
 */
package org.fenmevex.moml.webkit.pub.ui;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.fenmevex.moml.core.framework.WebKitObjectManager;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.ui.MOMLUIWebView;
import org.fenmevex.moml.framework.pub.ui.WebViewClientDecorator;
import org.fenmevex.moml.webkit.pub.core.AgateObject;

public class AgateBridgeWebViewClientDecorator extends WebViewClientDecorator{
	public static String TAG = "AgateBridgeWebViewClientDecorator";
	
	private AgateObject agateObject;
	
	private MOMLContext context;
	private MOMLUIWebView webView;
	
	public AgateBridgeWebViewClientDecorator(MOMLContext ctx, MOMLUIWebView webView, WebViewClient before) {
		super(before);
		context = ctx;
		this.webView = webView;
		
		// Kept so that the web view's runJavaScript and postJavaScript can swap the return-value
		// holder on this same object.
		agateObject = WebKitObjectManager.getInstance(context).addJavascriptBridge(webView);
	}
	
	public AgateObject getAgateObject(){
		return agateObject;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		// Injecting first means the bridge is already in the page when the rest of the finish
		// handling runs.
		WebKitObjectManager.getInstance(context).injectBridge(webView);
		
		super.onPageFinished(view, url);
	}
}
