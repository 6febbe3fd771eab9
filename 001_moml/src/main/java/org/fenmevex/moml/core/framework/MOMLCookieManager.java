package org.fenmevex.moml.core.framework;

import java.io.IOException;
import java.net.CookieManager;
import java.net.URI;
import java.util.List;
import java.util.Map;

import org.fenmevex.moml.framework.pub.core.MOMLContext;

/**
 * The process cookie handler for HttpURLConnection (installed by CookieHelper). Cookies a server
 * sets are also copied into the WebView's cookie store, so web pages and HTTP requests share them.
 */
final class MOMLCookieManager extends CookieManager {

	private MOMLContext context;

	MOMLCookieManager(MOMLContext context) {
		this.context = context;
	}

	@Override
	public final void put(URI uri, Map<String, List<String>> responseHeaders) throws IOException {
		super.put(uri, responseHeaders);
		copyToWebView(uri.toString(), responseHeaders.get("Set-Cookie"));
	}

	private void copyToWebView(String url, List<String> cookies) {
		if (cookies == null || cookies.size() == 0)
			return;

		android.webkit.CookieManager cookieManager = android.webkit.CookieManager.getInstance();
		for (String cookie : cookies) {
			cookieManager.setCookie(url, cookie);
		}
		CookieHelper.syncCookies();
	}
}
