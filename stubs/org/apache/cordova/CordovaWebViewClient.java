// Stand-in for Apache Cordova's (3.x) CordovaWebViewClient, which is not served. Web pages load in
// the view; other schemes (tel:, mailto:, market: ...) are handed to an Activity.
package org.apache.cordova;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class CordovaWebViewClient extends WebViewClient {
	private final CordovaInterface cordova;

	public CordovaWebViewClient(CordovaInterface cordova, CordovaWebView view) {
		this.cordova = cordova;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		String scheme = Uri.parse(url).getScheme();
		if (scheme == null || scheme.equals("http") || scheme.equals("https") || scheme.equals("file")
				|| scheme.equals("data") || scheme.equals("about") || scheme.equals("javascript")) {
			return false;
		}
		Context context = cordova != null && cordova.getActivity() != null ? cordova.getActivity() : view.getContext();
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			if (cordova == null || cordova.getActivity() == null) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			return false;
		}
		return true;
	}
}
