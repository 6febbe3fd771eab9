/*
 * Declares openFileChooser in three signature forms, and each one answers the callback with null
 * at once, so the page never receives a file.
 */
package org.fenmevex.moml.framework.pub.ui;

import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

public class WebChromeClientBase extends WebChromeClient {
	
	private static void cancelChooser(ValueCallback callback) {
		callback.onReceiveValue(null);
	}
	
	public void openFileChooser(ValueCallback callback) {
		cancelChooser(callback);
	}
	
	public void openFileChooser(ValueCallback callback, String acceptType) {
		cancelChooser(callback);
	}
	
	public void openFileChooser(ValueCallback callback, String acceptType, String app) {
		cancelChooser(callback);
	}
}
