package org.fenmevex.moml.webkit.pub.core;

import android.webkit.JavascriptInterface;

import org.fenmevex.moml.core.framework.WebKitObjectManager;
import org.fenmevex.moml.framework.pub.ui.MOMLUIWebView;

public class AgateObject {
	static public String TAG = "AgatePlugin";

	private AgateObject$ReturnValue returnValue;

	private WebKitObjectManager bridge;
	
	private MOMLUIWebView webView;
	
	public AgateObject(WebKitObjectManager bridge, MOMLUIWebView webView) {
		this.webView = webView;
		this.bridge = bridge;
	}
	
	public MOMLUIWebView getWebView() {
		return this.webView;
	}

	@JavascriptInterface
	public String exec(String... query) {
		return bridge.callObjectMethod(this, query);
	}

	@JavascriptInterface
	public String runScript(String script) {
		return bridge.execScript(this, script);
	}
	
	@JavascriptInterface
	public String runAction(String script) {
		return runScript(script);
	}
	
	@JavascriptInterface
	public void returnJavaScriptValue(String value) {
		returnValue.setValue(value);
	}
	
	public void setReturnValue(AgateObject$ReturnValue value) {
		this.returnValue = value;
	}
	
	public AgateObject$ReturnValue getReturnValue() {
		return this.returnValue;
	}
	
	/**
	 * @return 현재 등록되어 있는 javascript interface 목록을 반환한다. 
	 */
	public String getJavascriptInterfaceNames() {
		return bridge.describeObjects();
	}
	
	/**
	 * @return 현재 등록되어 있는 javascript interface 의 function 목록을 반환한다.
	 */
	public String getFunctionNames(String interfaceName) {
		return bridge.describeApis(interfaceName);
	}
	
	@JavascriptInterface
	public void addEventListener(String eventName, String functionName, String interfaceName) {
		bridge.addEventListener(this, eventName, functionName, interfaceName);
	}
	
	@JavascriptInterface
	public void removeEventListener(String eventName, String functionName, String interfaceName) {
		bridge.removeEventListener(this, eventName, functionName, interfaceName);
	}
	
}
