// Stand-in for Apache Cordova's (3.x) CordovaChromeClient, which is not served. JavaScript
// alert() and confirm() show as dialogs over the host Activity.
package org.apache.cordova;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * prompt() is not overridden here, so it gets WebChromeClient's default, while Cordova's client
 * uses prompt() to carry its JavaScript-to-native bridge calls and keeps the view argument, unused
 * here.
 */
public class CordovaChromeClient extends WebChromeClient {
	private final CordovaInterface cordova;

	public CordovaChromeClient(CordovaInterface cordova, CordovaWebView view) {
		this.cordova = cordova;
	}

	private Context dialogContext(WebView view) {
		return cordova != null && cordova.getActivity() != null ? cordova.getActivity() : view.getContext();
	}

	@Override
	public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
		try {
			new AlertDialog.Builder(dialogContext(view)).setMessage(message).setCancelable(false)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							result.confirm();
						}
					}).show();
		} catch (RuntimeException e) {
			// no window to show it in
			result.confirm();
		}
		return true;
	}

	@Override
	public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
		try {
			new AlertDialog.Builder(dialogContext(view)).setMessage(message).setCancelable(false)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							result.confirm();
						}
					}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							result.cancel();
						}
					}).show();
		} catch (RuntimeException e) {
			result.cancel();
		}
		return true;
	}
}
