// Stand-in for Apache Cordova's (3.x) CordovaWebView, which is not served: an android.webkit.WebView
// set up for local web apps (JavaScript, DOM storage, file access). No plugin bridge.
package org.apache.cordova;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class CordovaWebView extends WebView {
	public CordovaWebView(Context context) {
		this(context, null);
	}

	public CordovaWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		WebSettings settings = getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setDomStorageEnabled(true);
		settings.setDatabaseEnabled(true);
		settings.setAllowFileAccess(true);
		setWebViewClient(new CordovaWebViewClient(null, this));
		setWebChromeClient(new CordovaChromeClient(null, this));
	}
}
