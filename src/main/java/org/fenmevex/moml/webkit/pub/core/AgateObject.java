/*
 * Bridges a WebView's JavaScript to a native object manager: the JavaScript-exposed methods
 * forward calls, scripts and listener changes to the manager, passing this object as context.
 * Values sent back from JavaScript go to whichever ReturnValue was last installed with
 * setReturnValue, and one must be installed before returnJavaScriptValue runs. SyncReturnValue
 * lets a caller block until a value arrives, while AsyncReturnValue posts the value to the UI
 * thread and reinstalls the previous ReturnValue.
 */
package org.fenmevex.moml.webkit.pub.core;

import android.webkit.JavascriptInterface;

import org.fenmevex.moml.core.framework.AsyncScriptRunner;
import org.fenmevex.moml.core.framework.MessageLoop;
import org.fenmevex.moml.core.framework.WebKitObjectManager;
import org.fenmevex.moml.framework.pub.core.ScriptObject;
import org.fenmevex.moml.framework.pub.ui.MOMLUIWebView;

public class AgateObject {
	static public String TAG = "AgatePlugin";

	private ReturnValue returnValue;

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
		// What happens next depends on the installed subclass, such as waking a blocked caller or
		// posting to the UI thread.
		returnValue.setValue(value);
	}
	
	public void setReturnValue(ReturnValue value) {
		this.returnValue = value;
	}
	
	public ReturnValue getReturnValue() {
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
	

	public static class ReturnValue {
		private String value;

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}
	}

	public class SyncReturnValue extends ReturnValue {
		/**
		 * Set once a value arrives and never cleared here.
		 */
		public boolean isValid;
		public boolean isWait;
		public boolean isLoop;
		private MessageLoop loopSync = new MessageLoop();

		public SyncReturnValue() {
			super();
		}

		@Override
		public void setValue(String value) {
			super.setValue(value);
			isValid = true;
			
			// notify needs this object's monitor; a caller without it gets
			// IllegalMonitorStateException, which is swallowed.
			if (isWait) {
				try {
					this.notify();
				} catch (IllegalMonitorStateException e) {
					// ignore
				}
			}
			
			if (isLoop) {
				loopSync.quitLoop();
			}
		}
		
		/**
		 * isLoop is set before the loop starts so that setValue knows to quit it; loop exceptions
		 * are swallowed, so check isValid on return.
		 */
		public void loop() {
			isLoop = true;
			try {
				loopSync.runLoop();
			} catch (Exception e) {
				// ignore
			}
		}
	}

	public class AsyncReturnValue extends ReturnValue {
		public ScriptObject script;
		private ReturnValue parentReturnValue;
		
		public AsyncReturnValue(ScriptObject script, ReturnValue parent) {
			super();
			
			this.script = script;
			this.parentReturnValue = parent;
		}
		
		@Override
		public void setValue(String value) {
			super.setValue(value);
			// 자바스크립트에서 받은 값을 UI 스레드에서 script 로 전달한다
			ScriptObject so = script;

			// The script receives the value later on the UI thread, not within this call.
			AsyncScriptRunner msg = new AsyncScriptRunner(this, value);
			so.getMomlContext().mainUIHandler.post(msg);
			// Calls the enclosing AgateObject's setReturnValue, so the next returned value goes to
			// the parent holder.
			setReturnValue(parentReturnValue);
		}
	}
}
