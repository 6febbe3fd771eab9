/*
 * Mirrors response cookies into the Android WebView cookie store. put records them in the Java
 * cookie store first, then hands the URL and the Set-Cookie header values to syncCookies, which
 * sets each one on the WebView manager and then calls CookieHelper to sync.
 */
package org.fenmevex.moml.core.framework;

import java.io.IOException;
import java.net.CookieManager;
import java.net.URI;
import java.util.List;
import java.util.Map;

import org.fenmevex.moml.framework.pub.core.MOMLContext;

/**
 * 
 * WebView 쿠키 매니저 
 *
 */
final class MOMLCookieManager extends CookieManager {

	private MOMLContext context;
	
	public MOMLCookieManager(MOMLContext context) {
		this.context = context;
	}
	
	
	/* (non-Javadoc)
	 * @see java.net.CookieManager#put(java.net.URI, java.util.Map)
	 */
	@Override
	public final void put(URI uri, Map responseHeaders) throws IOException {
		
		super.put(uri, responseHeaders);
		syncCookies(uri.toString(), (List) responseHeaders.get("Set-Cookie"));
	}
	
	private void syncCookies(String url, List cookies) {
		
		// A response without Set-Cookie values skips both the WebView copy and the CookieHelper
		// sync.
		if (cookies == null || cookies.size() == 0)
			return;
				
	    android.webkit.CookieManager cookieManager = android.webkit.CookieManager.getInstance();

	    // set cookies to webview's internal cookie manager
	    for (String cookie : (List<String>) cookies) {
	    	cookieManager.setCookie(url, cookie);
	    }
	    
	    
	    // getInstance receives the context before the static syncCookies call.
	    CookieHelper.getInstance(context);
	    CookieHelper.syncCookies();
	    
	}	
	
	

	
	
	
}
