/*
 * Builds a web view element that layers a JavaScript bridge, overlay layouts and snapshot covers
 * on top of the base MOML web view. createWebViewClient stacks the clients with the bridge
 * decorator innermost, wrapped in turn by the overlay, error-fallback and snapshot clients; the
 * outermost one goes back to the base class. Scripts run by loading javascript: URLs.
 * runJavaScript swaps the bridge's return-value holder for a synchronous one and waits for the
 * page to report back. postJavaScript with a callback installs an asynchronous holder instead.
 * Child OVERLAYMAP elements feed their LAYOUT entries into one lazily created overlay controller,
 * which is shared with the overlay client.
 */
package org.fenmevex.moml.webkit.pub.ui;

import android.content.Context;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;

import org.fenmevex.moml.core.framework.AgateWebViewRefreshTask;
import org.fenmevex.moml.core.framework.ElementBuilder;
import org.fenmevex.moml.core.framework.ErrorFallbackWebViewClient;
import org.fenmevex.moml.core.framework.OverlayWebViewClient;
import org.fenmevex.moml.core.framework.ProgressChromeClient;
import org.fenmevex.moml.core.framework.ScaleAwareWebView;
import org.fenmevex.moml.core.framework.SnapshotWebViewClient;
import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.core.ScriptObject;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;
import org.fenmevex.moml.framework.pub.ui.MOMLUIFrameLayout;
import org.fenmevex.moml.framework.pub.ui.MOMLUIWebView;
import org.fenmevex.moml.framework.util.MOMLMisc;
import org.fenmevex.moml.webkit.pub.core.AgateObject;
import org.fenmevex.moml.webkit.ui.MOMLWebViewOverlayController;

public class MOMLUIAgateWebView extends MOMLUIWebView{
	// 상속한 MOMLUIView에서 이미 정의한 element, property, listener에 누적해서 추가
	public static ObjectApiInfo getObjectApiInfo(){
		// Built on the first call and cached in objApiInfo, so every later call returns the same
		// object.
		if(objApiInfo == null){
			String version = "1.1.7.dev";
			String objectVersion = "1.0.4";
			String description = "";
			objApiInfo = ObjectApiInfo.createObjectApiInfo("AGATEWEBVIEW", version, objectVersion, description, MOMLUIAgateWebView.class.getSuperclass());

			{
				objApiInfo.registerMethod("setHtml", null, 2, "1.1.4.dev", "1.1.4", description);
				objApiInfo.registerMethod("runJavaScript", null, 1, "1.1.4.dev", "1.1.4", description);
				objApiInfo.registerMethod("postJavaScript", null, 1, "1.1.7.dev", "1.1.7", description);
				// postJavaScript is registered once for each arity; the number after null matches
				// each method's script-visible parameter count, for example 2 for setHtml(html,
				// baseUrl).
				objApiInfo.registerMethod("postJavaScript", null, 2, "1.1.7.dev", "1.1.7", description);
				objApiInfo.registerMethod("showNow", null, 0, "1.1.4.dev", "1.1.4", description);
			}
		}
		return objApiInfo;
	}
	
	public static ObjectApiInfo objApiInfo;
	
	public MOMLUIAgateWebView(MOMLContext context, MOMLUIFrameLayout parent, ElementBuilder builder) {
		super(context, parent, builder);
	} 

	@Override
	protected final String getDefaultAttrValue(String attrName){
		// Makes the bridge default to on for this element whenever the markup does not set
		// jsBridge.
		if(attrName.equals("jsBridge")){
			return "true";
		}
		
		return super.getDefaultAttrValue(attrName);
	}
	
	@Override
	public boolean isAgate() {
		return true;
	}

	public static String ELEMENT_OVERLAYMAP = "OVERLAYMAP";
	public static String ELEMENT_LAYOUT = "LAYOUT";
	public static String ATTR_URL = "url";
	public static String ATTR_ID = "id";
	public static String ATTR_BASE_URL = "baseUrl";
	public static String ATTR_CLASS = "class";
	
	
	private AgateBridgeWebViewClientDecorator bridgeDecorator;
	private SnapshotWebViewClient snapshotClient;
	
	@Override
	protected WebView createWebView(Context ctx) {
		return new ScaleAwareWebView(this, this, ctx);
	}
	
	@Override
	protected WebViewClient createWebViewClient(WebViewClient before) {
		WebViewClient client = super.createWebViewClient(before);
		
		// These two fields are assigned only here, which gives runJavaScript, postJavaScript and
		// showNow access to the bridge and snapshot layers.
		bridgeDecorator = new AgateBridgeWebViewClientDecorator(getMomlContext(), this, client);
		OverlayWebViewClient oClient = new OverlayWebViewClient(this, bridgeDecorator, createLoadingProgress());
		ErrorFallbackWebViewClient fClient = new ErrorFallbackWebViewClient(this, oClient);
		snapshotClient = new SnapshotWebViewClient(this, fClient);
		return snapshotClient;
	}
	
	@Override
	protected WebChromeClient createWebChromeClient(WebChromeClient before) {
		WebChromeClient client = super.createWebChromeClient(before);
		
		return new ProgressChromeClient(this, client);
	}
	
	@Override
	public void setChildElement(ElementBuilder childEb, String tagName, int index) {
		super.setChildElement(childEb, tagName, index);
		
		// Overlays are read after the base class has handled the child, and only from that child's
		// own OVERLAYMAP items.
		applyOverlays(childEb);
	} 

	public void setHtml(String html, String baseUrl){
		// history url under which the html is stored
		String pseudoUrl = "redirectbysrcwithbaseurl:" + baseUrl;
		htmlByBaseUrl.put(pseudoUrl, html);
		final WebView webView = getWebView();
		// Read before the load starts, so it reflects the page that was shown before this html.
		final String prevUrl = webView.getUrl();

		String mime = "text/plain";
		// Only a literal "<html" or "<script" in all-lower or all-upper case switches to
		// text/html; mixed case such as "<Html" stays text/plain.
		if(html.indexOf("<html") >= 0 || html.indexOf("<HTML") >= 0 || html.indexOf("<script") >= 0 || html.indexOf("<SCRIPT") >= 0){
			mime = "text/html";
		}
		webView.loadDataWithBaseURL(baseUrl, html, mime, "utf-8", pseudoUrl);
		
		if(prevUrl == null)
			webView.clearHistory();

		getMomlContext().getActionHistoryManager().record("WEBVIEW_PAGE", this);
	}
	
	/**
	 * Escapes backslashes first, then quotes and line breaks, so the code survives as a string
	 * literal passed to eval; doing backslashes later would double the escapes just added.
	 * Example: a"b becomes eval("a\"b"). The result, or '' if eval throws, is passed to
	 * agate.returnJavaScriptValue.
	 */
	private static String wrapJavaScript(String jscode){
		jscode = jscode.replace("\\", "\\\\");
		jscode = jscode.replace("\"", "\\\"");
		jscode = jscode.replace("\n", "\\n");
		jscode = jscode.replace("\r", "\\r");
		jscode = "javascript:{var _fret_ = ''; try{_fret_=eval(\"" + jscode + "\")}catch(e){} agate.returnJavaScriptValue(_fret_)}";
		return jscode;
	}
	
	/**
	 * Installs a SyncReturnValue on the bridge, loads the wrapped script, and waits for it: first
	 * up to 10 ms on the holder's monitor, then in loop() if no value has arrived yet. The
	 * previous holder is put back before returning.
	 */
	public String runJavaScript(String jscode){
		AgateObject agateObject = bridgeDecorator.getAgateObject();
		
		AgateObject.ReturnValue saved = agateObject.getReturnValue();
		AgateObject.SyncReturnValue syncReturn = agateObject.new SyncReturnValue();
		agateObject.setReturnValue(syncReturn);
		
		jscode = wrapJavaScript(jscode);
		
		getWebView().loadUrl(jscode);
		
		// give the bridge a short moment to answer before looping for the result
		synchronized(syncReturn){
			// isValid is checked while holding the lock, so a value that was set before the wait
			// begins is not waited for; isWait marks that a thread is parked on the monitor.
			if(!syncReturn.isValid){
				try{
					syncReturn.isWait = true;
					syncReturn.wait(10);
					syncReturn.isWait = false;
				}catch(InterruptedException e){
				}
			}
		}
		if(!syncReturn.isValid){
			syncReturn.loop();
		}
		
		String ret = syncReturn.getValue();
		// A null value means no result came back; the error is recorded on the context and an
		// empty string is returned in its place.
		if(ret == null){ //비정상 case
			getMomlContext().setError("agatewebview.runJavaScript", "runJavaScript error", "fail to make synchronized function call");
			ret = "";
		}

		//원래 값으로 되돌리기.
		agateObject.setReturnValue(saved);
		
		return ret;
	}
	
	public void postJavaScript(String jscode){
		// The code is loaded as a javascript: URL without escaping, and no result is returned.
		getWebView().loadUrl("javascript:" + jscode);
	}
	
	public void postJavaScript(CallContext ctx, String jscode, String callback){
		// With an empty or missing callback this behaves like the one-argument overload. Otherwise
		// an AsyncReturnValue that carries the callback and the previous holder is installed, and
		// unlike runJavaScript this method does not put the holder back itself.
		if(MOMLMisc.isNotEmpty(callback) == false){
			postJavaScript(jscode);
			return;
		}
		AgateObject agateObject = bridgeDecorator.getAgateObject();
		
		AgateObject.ReturnValue saved = agateObject.getReturnValue();
		AgateObject.AsyncReturnValue asyncReturn = agateObject.new AsyncReturnValue(new ScriptObject(ctx, callback), saved);
		agateObject.setReturnValue(asyncReturn);

		jscode = wrapJavaScript(jscode);
		
		getWebView().loadUrl(jscode);
	}
	
	public void showNow(){
		// Does nothing until createWebViewClient has created the snapshot client.
		if(snapshotClient != null)
			snapshotClient.showSnapshotCover();
	}
	
	/**
	 * Scans only the direct items of eb, and within each OVERLAYMAP only its direct LAYOUT items;
	 * each LAYOUT adds one entry to the shared overlay controller.
	 */
	private void applyOverlays(ElementBuilder eb) {
		if(eb == null){
			return;
		}
		if(eb.getItemSize() > 0){
			for(int i = 0; i < eb.getItemSize(); i++){
				ElementBuilder child = (ElementBuilder)eb.getItem(i);
				if(child.getName().equals(ELEMENT_OVERLAYMAP)){
					child.getAttrValue(ATTR_BASE_URL);
					for(int j  = 0; j < child.getItemSize(); j++){
						ElementBuilder layout = (ElementBuilder)child.getItem(j);
						if(layout.getName().equals(ELEMENT_LAYOUT)){
							createLoadingProgress().addEntry(layout);
						}
					}
				}
			}
		}
	}
	
	private MOMLWebViewOverlayController overlayController;
	
	/**
	 * Creates the single overlay controller on first use and returns it on every call, so the
	 * overlay client and applyOverlays share one instance.
	 */
	private MOMLWebViewOverlayController createLoadingProgress(){
		if(overlayController == null){
			overlayController = new MOMLWebViewOverlayController(this);
		}
		return overlayController;
	}
	
	/**
	 * Raw map from pseudo URL to html, filled by setHtml.
	 */
	public HashMap htmlByBaseUrl = new HashMap();
	
	public static MOMLWebViewOverlayController getOverlayController(MOMLUIAgateWebView webview){
		return webview.createLoadingProgress();
	}
	
	public static int getDelayForUrl(MOMLUIAgateWebView webview, String url){
		return webview.getUrlDelay(url);
	}

	/**
	 * Web view that remembers the clients set on it so they can be read back. On each layout
	 * change it posts a refresh task for itself to the context's main UI handler.
	 */
	public static class AgateWebView extends WebView {
		private MOMLUIAgateWebView owner;
		
		public AgateWebView(MOMLUIAgateWebView owner, Context context) {
			super(context);
			this.owner = owner;
		}

		@Override
		protected void onLayout(boolean arg0, int arg1, int arg2, int arg3, int arg4) {
			super.onLayout(arg0, arg1, arg2, arg3, arg4);
			if (arg0) {
				// layout changed: let the refresh task run on the UI thread
				owner.getMomlContext().mainUIHandler.post(new AgateWebViewRefreshTask(this));
			}
		}
		
		private WebViewClient webViewClient;
		
		@Override
		public void setWebViewClient(WebViewClient client) {
			// Stored before being passed on, so getWebViewClient returns whatever was set last,
			// including null.
			webViewClient = client;
			super.setWebViewClient(client);
		}
		
		public WebViewClient getWebViewClient() {
			return webViewClient;
		}

		private WebChromeClient webChromeClient;
		
		@Override
		public void setWebChromeClient(WebChromeClient client) {
			webChromeClient = client;
			super.setWebChromeClient(client);
		}
		
		public WebChromeClient getWeChromeClient() {
			return webChromeClient;
		}
		
		public static MOMLUIAgateWebView getOwner(AgateWebView view) {
			return view.owner;
		}
	}
}
