/*
 * Embeds an Apache Cordova web view in the MOML agate web view. createWebView builds a
 * CordovaHostContext from the MOML view and uses it as the Context when it creates CordovaWebView.
 * The two client factory methods wrap Cordova clients around that same host context and the
 * current web view, then hand them to the superclass. Both client factories read the field that
 * createWebView sets.
 */
package org.fenmevex.moml.webkit.pub.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.reflect.Constructor;

import org.apache.cordova.CordovaChromeClient;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewClient;
import org.fenmevex.moml.core.framework.CordovaHostContext;
import org.fenmevex.moml.core.framework.ElementBuilder;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;
import org.fenmevex.moml.framework.pub.ui.MOMLUIFrameLayout;

/**
 * 폰갭 뷰
 * MOMLUIAgateWebView 클래스를 상속 받습니다.
 * 이벤트는 Apache Cordova 라이브러리를 참고하시기 바랍니다.
 */
public class  MOMLUIPhonegapView extends MOMLUIAgateWebView {

	/**
	 * Cached per class and shared by all instances; built on the first getObjectApiInfo call.
	 */
	public static ObjectApiInfo objApiInfo = null;
	private CordovaHostContext cordovaInterface;
	
	public static ObjectApiInfo getObjectApiInfo() {
		if (objApiInfo == null) {
			// Registered against the superclass, not this class.
			objApiInfo = ObjectApiInfo.createObjectApiInfo("PHONEGAPVIEW", "1.1.4.dev", "1.0.4", "", MOMLUIPhonegapView.class.getSuperclass());
		}
		return objApiInfo;
	}
	
	public MOMLUIPhonegapView(MOMLContext momlContext,MOMLUIFrameLayout view, ElementBuilder attr) {
		super(momlContext, view, attr);
	}
	@Override
	final protected WebView createWebView(Context context) {
		// Kept in a field so both client factories reuse this host context.
		cordovaInterface = new CordovaHostContext(getMomlContext().getMomlView());
		WebView baseWebView = null;
		try {
			// CordovaWebView(Context, AttributeSet) is created by reflection; on failure null is returned
			Constructor con = Class.forName("org.apache.cordova.CordovaWebView").getConstructor(Context.class,AttributeSet.class);
			// The host context is passed as the Context, with a null AttributeSet.
			baseWebView = (WebView)con.newInstance(cordovaInterface, null);
		} catch (Exception e) {
		}
		return baseWebView;
	}
	@Override
	final protected WebViewClient createWebViewClient(WebViewClient externalClient) {
		// The externalClient argument is ignored; the Cordova client takes its place.
		return super.createWebViewClient(new CordovaWebViewClient(cordovaInterface, (CordovaWebView)getWebView()));
	}
	@Override
	final protected WebChromeClient createWebChromeClient(WebChromeClient webViewClient) {
		// The passed-in chrome client is likewise replaced by a Cordova one.
		return super.createWebChromeClient(new CordovaChromeClient(cordovaInterface, (CordovaWebView)getWebView()));
	}
	@Override
	protected void setMOMLAttribute() {
		super.setMOMLAttribute();
	}
	@Override
	final protected void onInitialUpdate() {
		super.onInitialUpdate();
	}
}
