/*
 * Wraps an Android WebView as a MOML UI element. It builds the view and its settings, loads the
 * element's src (inline HTML, a javascript: URL or a resolved resource path), and exposes
 * navigation, posting and script calls to MOML scripts through a lazily built ObjectApiInfo table.
 * The constructor loads the button bitmaps and creates the WebView and its clients;
 * onInitialUpdate then configures settings, adds the overlay buttons and loads src; destroyView
 * pauses, destroys and unregisters. Back navigation is gated by clearedUrl, and backForward
 * repaints the back and forward buttons from canBack and canForward. Helper classes in another
 * package drive downloads, media opening and the toggle button through the public static accessors
 * at the end, which reach this class's private members.
 */
package org.fenmevex.moml.framework.pub.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.fenmevex.moml.core.framework.BackClickListener;
import org.fenmevex.moml.core.framework.BackgroundToggleClickListener;
import org.fenmevex.moml.core.framework.BrowserChromeClient;
import org.fenmevex.moml.core.framework.DownloadStartListener;
import org.fenmevex.moml.core.framework.ElementBuilder;
import org.fenmevex.moml.core.framework.FadeInAnimationListener;
import org.fenmevex.moml.core.framework.FadeOutAnimationListener;
import org.fenmevex.moml.core.framework.FileUtils;
import org.fenmevex.moml.core.framework.ForwardClickListener;
import org.fenmevex.moml.core.framework.FullySkippingInputStream;
import org.fenmevex.moml.core.framework.LoadingProgressIndicator;
import org.fenmevex.moml.core.framework.MOMLUIElement;
import org.fenmevex.moml.core.framework.MomlLayoutFrame;
import org.fenmevex.moml.core.framework.ProgressRunnable;
import org.fenmevex.moml.core.framework.RefreshClickListener;
import org.fenmevex.moml.core.framework.ScriptEvaluator;
import org.fenmevex.moml.core.framework.StateDrawables;
import org.fenmevex.moml.core.framework.WebViewLifecycleCallbacks;
import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.IMOMLBaseActivityProxy;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.core.MOMLContextManager;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;
import org.fenmevex.moml.framework.pub.util.MOMLColor;
import org.fenmevex.moml.framework.util.MOMLMisc;

public class MOMLUIWebView extends MOMLUIElement implements MOMLWebViewClientInterface{
	/**
	 * Filled by the first getObjectApiInfo call and returned as is afterwards; being static, one
	 * table serves every instance.
	 */
	public static ObjectApiInfo objApiInfo;

	public static ObjectApiInfo getObjectApiInfo(){
		if(objApiInfo != null){
			return objApiInfo;
		}
		// Built only once, since the check above returns the cached table. The superclass is
		// handed over with the element name WEBVIEW.
		objApiInfo = ObjectApiInfo.createObjectApiInfo("WEBVIEW", "1.1.4", "1.0.4",
				"", MOMLUIWebView.class.getSuperclass());
		
		//WEBVIEW methods
		objApiInfo.registerMethod("back", null, 0, "1.0.4", "1.0.4", "");
		objApiInfo.registerMethod("forward", null, 0, "1.0.4", "1.0.4", "");
		objApiInfo.registerMethod("isBack", null, 0, "1.0.4", "1.0.4", "1.1.2");
		objApiInfo.registerMethod("isForward", null, 0, "1.0.4", "1.0.4", "1.1.2");
		objApiInfo.registerMethod("canBack", null, 0, "1.1.2", "1.1.2", "");
		objApiInfo.registerMethod("canForward", null, 0, "1.1.2", "1.1.2", "");
		// The integer in each entry matches the Java method's parameter count, for example 3 for
		// loadData(data, mimeType, encoding) and 2 for postUrlBase64.
		objApiInfo.registerMethod("loadData", null, 3, "1.0.4", "1.0.4", "");
		// loadSrc is registered with src as its second argument, the same pairing that
		// setMOMLAttribute makes with copyDeprecatedAttr.
		objApiInfo.registerProperty("loadSrc", "src", "1.0.4", "1.0.4", "1.1.4");
		objApiInfo.registerProperty("src", null, "1.1.2", "1.1.2", "");
		objApiInfo.registerMethod("refresh", null, 0, "1.0.4", "1.0.4", "");
		objApiInfo.registerMethod("javaScript", null, 1, "1.0.4", "1.0.4", "1.1.4");
		objApiInfo.registerMethod("clear", null, 0, "1.1.2", "1.1.2", "");
		objApiInfo.registerMethod("clearHistory", null, 0, "1.1.4.dev", "1.1.4", "");
		// The only entry whose script name differs from its Java method: script url calls getUrl.
		objApiInfo.registerMethod("url", "getUrl", 0, "1.1.4", "1.1.4", "");
		objApiInfo.registerMethod("postUrlBase64", null, 2, "1.1.4.dev", "1.1.4", "");
		objApiInfo.registerMethod("postUrl", null, 1, "1.1.4.dev", "1.1.4", "");
		//end WEBVIEW methods
		
		return objApiInfo;
	}
	
	/**
	 * Created during field initialisation, before the constructor body runs, and attached to the
	 * WebView in onInitialUpdate.
	 */
	private DownloadListener downloadListener = new DownloadStartListener(this);
	
	private Button backButton;
	private Button forwardButton;
	private WebViewLifecycleCallbacks lifecycleCallbacks;
	
	/**
	 * Set by clear() to the URL read right after loading about:blank. While it is non-null, back
	 * and canBack report no history; resetClearedUrl sets it back to null.
	 */
	private String clearedUrl;
	/**
	 * Time in milliseconds of the last posted progress update; publishProgress compares against it
	 * to throttle posts.
	 */
	private long lastProgressTime = 0;
	/**
	 * Raw clientControl attribute; only the exact value "false" turns client control off.
	 */
	private String clientControl = "";
	/**
	 * Holds the forward, back and refresh buttons in that order, so setButtonVisible can use
	 * indices 0 to 2. The toggle button is kept out of it and is unaffected by setButtonsVisible.
	 */
	private ArrayList buttonList;
	private WebView webView;
	private BrowserChromeClient chromeClient;
	private MOMLWebViewClient momlWebViewClient;
	/**
	 * Written and read only through setCustomViewLayout and getCustomViewLayout.
	 */
	private FrameLayout customViewLayout;

	private MOMLWebViewLoadingProgress loadingProgress;
	
	private Button toggleButton;
	
	/**
	 * Factory hook called once from the constructor with the window context; a subclass can return
	 * its own WebView type here.
	 */
	protected WebView createWebView(Context context) {
		return new WebView(context);
	}

	/**
	 * Hands the WebView to the base element as this element's image view.
	 */
	@Override
	public View getImgView() {
		return webView;
	}
	
	/**
	 * Changed only through getToggleState and setToggleState. It starts false while the toggle
	 * button starts with the btn1On image.
	 */
	private boolean toggleState = false;
	private final Bitmap btn1OffBitmap;
	private final Bitmap btn1OnBitmap;
	
	/**
	 * The bitmaps are final, so they are all assigned here. getImageResource catches load errors,
	 * so a missing asset leaves a null bitmap rather than aborting construction. The WebView, its
	 * client and the progress indicator are created now but configured and attached in
	 * onInitialUpdate.
	 */
	public MOMLUIWebView(MOMLContext context, MOMLUIFrameLayout frameLayout, ElementBuilder node) {
		super(context, frameLayout, node);

		btn1OffBitmap = getImageResource("org_fenmevex_moml_framework/webview_controller/img/web_btn1_off.png");
		btn1OnBitmap = getImageResource("org_fenmevex_moml_framework/webview_controller/img/web_btn1_on.png");
		backOffBitmap = getImageResource("org_fenmevex_moml_framework/webview_controller/img/web_back_off.png");
		backOnBitmap = getImageResource("org_fenmevex_moml_framework/webview_controller/img/web_back_on.png");
		refreshOffBitmap = getImageResource("org_fenmevex_moml_framework/webview_controller/img/web_refresh_off.png");
		refreshOnBitmap = getImageResource("org_fenmevex_moml_framework/webview_controller/img/web_refresh_on.png");
		forwardOffBitmap = getImageResource("org_fenmevex_moml_framework/webview_controller/img/web_forward_off.png");
		forwardOnBitmap = getImageResource("org_fenmevex_moml_framework/webview_controller/img/web_forward_on.png");
		backInertBitmap = getImageResource("org_fenmevex_moml_framework/webview_controller/img/web_ago_inert.png");
		forwardInertBitmap = getImageResource("org_fenmevex_moml_framework/webview_controller/img/web_back_inert.png");
		
		webView = createWebView(getWindowContext());
		// Passing null means the MOMLWebViewClient is built around no other client. The result is
		// kept both as webViewClient and, inside the hook, as momlWebViewClient.
		webViewClient = createWebViewClient(null);
		loadingProgress = createLoadingProgress();
	}

	private WebViewClient webViewClient;
	/**
	 * Returns false in this class.
	 */
	public boolean isAgate(){
		return false;
	}
	
	/**
	 * Protected hook. Its return value is what onInitialUpdate installs on the WebView, and it
	 * also records the MOMLWebViewClient that setChildElement and getUrlDelay use.
	 */
	protected WebViewClient createWebViewClient(WebViewClient webViewClient){
		this.momlWebViewClient = new MOMLWebViewClient(webViewClient, getMomlContext(), this, this);
		return momlWebViewClient;
	}
	
    /**
     * Called once from onInitialUpdate with null. It stores the BrowserChromeClient that back and
     * canBack query for an open custom view.
     */
    protected WebChromeClient createWebChromeClient(WebChromeClient client) {
		this.chromeClient = new BrowserChromeClient(this, client);
		return chromeClient;
	}
	
	/**
	 * Supplies the indicator returned by getLoadingProgress, built around this element.
	 */
	private MOMLWebViewLoadingProgress createLoadingProgress(){
		return new LoadingProgressIndicator(this);
	}
	
	public MOMLWebViewLoadingProgress getLoadingProgress() {
		return loadingProgress;
	}
	
	/**
	 * Runs after the base update, so attribute values can be read. Settings, the client and the
	 * listeners are applied before addView and before setSrc at the end, so the first load already
	 * uses them.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onInitialUpdate() {
		super.onInitialUpdate();

		// Lifecycle callbacks are registered only when the activity implements
		// IMOMLBaseActivityProxy. Otherwise lifecycleCallbacks stays null, and destroyView checks
		// both conditions before unregistering.
		if((MOMLContextManager.getInstance().getActivity(getMomlContext().getMomlView())) instanceof IMOMLBaseActivityProxy){
			IMOMLBaseActivityProxy activity = (IMOMLBaseActivityProxy)(MOMLContextManager.getInstance().getActivity(getMomlContext().getMomlView()));

			lifecycleCallbacks = new WebViewLifecycleCallbacks(this);
			activity.registerActivityLifecycleCallbacks(lifecycleCallbacks);
		}

		// Client control is on by default. Either clientControl="false" or controls="none" turns
		// it off; a missing clientControl is skipped.
		boolean isClientControlOn = true;

		clientControl = getAttrValue("clientControl");
		if(clientControl != null){
			if (clientControl.equals("false")){
				isClientControlOn = false;
			}
		}

		String controls = getAttrValue("controls");
		if (MOMLMisc.isSameString(controls, "none")) isClientControlOn = false;
		
		// Only "true" or "false", in any case, changes zoom; any other value leaves the WebView
		// defaults as they are.
		String supportZoom = getAttrValue("supportZoom");
		setSupportZoom(supportZoom);


		final WebSettings webSettings = webView.getSettings();
		
		webSettings.setJavaScriptEnabled(true);
		// These settings are reached by reflection. When the running platform lacks the method,
		// getMethod throws, and the empty catch skips that one setting without affecting the rest.
		try {
			Method setPluginsEnabled = WebSettings.class.getMethod("setPluginsEnabled", new Class[] { boolean.class });
			if (setPluginsEnabled != null) setPluginsEnabled.invoke(webSettings, new Object[] { true });
		} catch (Exception e) {}

		try {
			Method setPluginState = WebSettings.class.getMethod("setPluginState", new Class[] { WebSettings.PluginState.class });
			if (setPluginState != null) setPluginState.invoke(webSettings, new Object[] { WebSettings.PluginState.ON });
		} catch (Exception e) {}
		
		webSettings.setAllowFileAccess(true);
		webSettings.setDomStorageEnabled(true);

		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		// LOAD_NO_CACHE makes loads bypass the HTTP cache, which clearCache below also empties.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setDatabaseEnabled(true);
		
		
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { //set setDatabasePath deprecated from 4.4.
			webSettings.setDatabasePath("/data/data/" + webView.getContext().getPackageName() + "/databases/");
		}
		
		webSettings.setAppCacheEnabled(true);
		webSettings.setGeolocationEnabled(true);
		// The geolocation database lives under the resource manager's internet temp directory.
		// Parent directories are created first so the path exists before it is given to WebView.
		String path = getMomlContext().getResourceManager().getInternetTempDir() + "geolocationDatabase/";
		FileUtils.createParentDirs(path);
		webSettings.setGeolocationDatabasePath(path);

		// lets pages loaded from local files access other files and URLs
		try {
			Method allowUniversalAccessFromFileURLs = WebSettings.class.getMethod("setAllowUniversalAccessFromFileURLs", new Class[] { boolean.class });
			if (allowUniversalAccessFromFileURLs != null) allowUniversalAccessFromFileURLs.invoke(webSettings, new Object[] { true });
		} catch (Exception e) {}
		try {
			Method allowFileAccessFromFileURLs = WebSettings.class.getMethod("setAllowFileAccessFromFileURLs", new Class[] { boolean.class });
			if (allowFileAccessFromFileURLs != null) allowFileAccessFromFileURLs.invoke(webSettings, new Object[] { true });
		} catch (Exception e) {}

		// The client from createWebViewClient is installed here, not in the constructor.
		webView.setWebViewClient(webViewClient);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);

		
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);


		webView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));	// 웹뷰 레이아웃 적용
		
		webView.setDownloadListener(downloadListener);
		// History, form data and cache are cleared before the first load. clearCache(true) acts on
		// the application-wide WebView cache, so it also affects other WebViews in the app.
		webView.clearHistory();
		webView.clearFormData();
		webView.clearCache(true);
		webView.setWebChromeClient(createWebChromeClient(null));

		this.addView(webView);
		
		
		buttonList = new ArrayList();
		// Button sizes and margins are given in dp and multiplied by density, then truncated to
		// int. With density 2.0 the forward button is 194 by 164 px, 278 px from the left edge and
		// 16 px from the bottom.
		float density = getMomlContext().getMomlView().getResources().getDisplayMetrics().density;
		
		
		forwardButton = new Button(getWindowContext());
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int)(97 * density), (int)(82 * density), Gravity.BOTTOM | Gravity.LEFT);
		params.setMargins((int)(139 * density), 0, 0, (int)(8 * density));
		forwardButton.setLayoutParams(params);

		StateDrawables states = new StateDrawables();		
		// Forward and back start disabled, showing the inert image for both the pressed and normal
		// states; backForward swaps in the on and off images once history exists.
		StateListDrawable d = states.buildPressSelector(new BitmapDrawable(forwardInertBitmap), new BitmapDrawable(forwardInertBitmap));
		forwardButton.setBackgroundDrawable(d);
		// All three navigation buttons start GONE; setButtonsVisible fades them in or out.
		forwardButton.setVisibility(View.GONE);
		forwardButton.setOnClickListener(new ForwardClickListener(this));
		forwardButton.setEnabled(false);
		buttonList.add(forwardButton);
		
		addView(forwardButton);

		
		
		backButton = new Button(getWindowContext());
		params = new FrameLayout.LayoutParams((int)(79 * density), (int)(76 * density), Gravity.BOTTOM | Gravity.LEFT);
		
		params.setMargins((int)(8 * density), 0, 0, (int)(154 * density));

		backButton.setLayoutParams(params);

		states = new StateDrawables();		
		d = states.buildPressSelector(new BitmapDrawable(backInertBitmap), new BitmapDrawable(backInertBitmap));
		backButton.setBackgroundDrawable(d);
		backButton.setVisibility(View.GONE);
		backButton.setOnClickListener(new BackClickListener(this));
		backButton.setEnabled(false);
		buttonList.add(backButton);
		
		addView(backButton);
		

		
		
		Button refreshButton = new Button(getWindowContext());
		params = new FrameLayout.LayoutParams((int)(97 * density), (int)(91 * density), Gravity.BOTTOM | Gravity.LEFT);
		
		params.setMargins((int)(93 * density), 0, 0, (int)(100 * density));

		refreshButton.setLayoutParams(params);

		states = new StateDrawables();		
		d = states.buildPressSelector(new BitmapDrawable(refreshOnBitmap), new BitmapDrawable(refreshOffBitmap));
		refreshButton.setBackgroundDrawable(d);
		refreshButton.setVisibility(View.GONE);
		refreshButton.setOnClickListener(new RefreshClickListener(this));
		buttonList.add(refreshButton);

		addView(refreshButton);
		
		
		
		// The toggle button is added last, so FrameLayout draws it above the others. It has no
		// margins, so it sits in the bottom-left corner, and unlike the others it starts visible.
		params = new FrameLayout.LayoutParams((int)(87 * density), (int)(83 * density), Gravity.BOTTOM | Gravity.LEFT);
		toggleButton = new Button(getWindowContext());
		toggleButton.setLayoutParams(params);
		toggleButton.setBackgroundDrawable(new BitmapDrawable(btn1OnBitmap));
		toggleButton.setOnClickListener(new BackgroundToggleClickListener(this));
		addView(toggleButton);
		
		if (isClientControlOn == false) {
			toggleButton.setVisibility(View.GONE);
		}
		
		// src is loaded last, after every setting, client and child view is in place.
		setSrc(getAttrValue("src"));
	}
	
	@Override
	protected void setMOMLAttribute() {
		super.setMOMLAttribute();
		// Runs after the base attributes are set, pairing the deprecated loadSrc attribute with
		// src.
		copyDeprecatedAttr("loadSrc", "src");
	}
	
	@Override
	public void setChildElement(ElementBuilder node, String attr, int level) {
		if( node.getItemSize() > 0 ) {
			for(int i = 0; i < node.getItemSize(); i++) {
				ElementBuilder mapNode = (ElementBuilder) node.getItem(i);
				if (mapNode.getName().equals("LINKMAP")) {
					String baseUrl = mapNode.getAttrValue("baseUrl");
					if (baseUrl == null) baseUrl = "";
					for(int j = 0; j < mapNode.getItemSize(); j++) {
						ElementBuilder linkNode = (ElementBuilder) mapNode.getItem(j);
						if (linkNode.getName().equals("LINK")) {
							String url = linkNode.getAttrValue("url");
							if (url == null || url.equals("")) continue;
							url = baseUrl + url;
							momlWebViewClient.addHookUrl(url, linkNode.getAttributes());
						}
					}
				} else if (mapNode.getName().equals("OVERLAYMAP")) {
				}
			}
		}
	}
	
	@Override
	public void setPreVisibility(MOMLUIElement caller, int visibility, int overlayVisibility, int parentVisibility) {
		super.setPreVisibility(caller, visibility, overlayVisibility, parentVisibility);
		
		
		// View.VISIBLE is 0, so a WEBVIEW_PAGE history entry is added only when this view and both
		// the overlay and parent visibilities are visible. destroyView removes the entry.
		if(visibility == View.VISIBLE && overlayVisibility == 0 && parentVisibility == 0){
			getMomlContext().getActionHistoryManager().addHistory("WEBVIEW_PAGE", (Object) this);
		}
	}
	
	@Override
	public void removeView(MomlLayoutFrame view) {
		super.removeView(view);

		// The view is removed both from this frame and from the WebView, since a child may have
		// been attached to either.
		getWebView().removeView(view);
	}

	@SuppressLint("NewApi")
	@Override
	public void destroyView() {
		// Order: drop the history entry, pause and destroy the WebView, unregister the lifecycle
		// callbacks, and only then let the base class tear down.
		getMomlContext().getActionHistoryManager().removeHistory("WEBVIEW_PAGE", this);

		onPauseWebView();
		webView.destroy();

		if(lifecycleCallbacks != null && (MOMLContextManager.getInstance().getActivity(getMomlContext().getMomlView())) instanceof IMOMLBaseActivityProxy){
			((IMOMLBaseActivityProxy)(MOMLContextManager.getInstance().getActivity(getMomlContext().getMomlView()))).unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
		}
		
		super.destroyView();
	}
	
	public void setSupportZoom(String value) {
		// equalsIgnoreCase on the literal also accepts a null value, which matches neither branch.
		if ("true".equalsIgnoreCase(value)) {
			webView.getSettings().setBuiltInZoomControls(true);
			webView.getSettings().setSupportZoom(true);
		} else if ("false".equalsIgnoreCase(value)) {
			webView.getSettings().setBuiltInZoomControls(false);
			webView.getSettings().setSupportZoom(false);
		}
	}
	
	public String getSupportZoom() {
		// Reports the current WebSettings flag, which is the platform default if setSupportZoom
		// never changed it.
		if (webView.getSettings().supportZoom()) {
			return "true";
		} else {
			return "false";
		}
	}
	
	/**
	 * Attribute Name : src
	 * element : WebView
	 * Description => specifies the loading resource
	 * This property appears on API 1.1.2.
	 * The previous loadSrc has been deprecated from API 1.1.4. 
	 */
	public String getSrc() {
		return getAttrValue("src");
	}

	/**
	 * Attribute Name : src
	 * element : WebView
	 * Description => specifies the loading resource
	 * This property appears on API 1.1.2.
	 * The previous loadSrc has been deprecated from API 1.1.4. 
	 */
	public void setSrc(String loadSrc) {
		// Template expansion is skipped for inline HTML and javascript: URLs, so only path-style
		// sources go through the ScriptEvaluator. The expanded value is what gets stored as src.
		if (MOMLMisc.isNotEmpty(loadSrc) && loadSrc.charAt(0) != '<' && !loadSrc.startsWith("javascript:")) {
			ScriptEvaluator evaluator = new ScriptEvaluator(getMomlContext(), new CallContext(this), null);
			loadSrc = evaluator.expandTemplate(loadSrc);
		}
		setAttrValue("src", loadSrc);
		
		if (TextUtils.isEmpty(loadSrc) == false) {
			//HTML 문자열을 직접 로딩할 경우
			if (loadSrc.charAt(0) == '<') {
				// Inline HTML is loaded as a string with the fixed base URL MOMLWebViewUrl and no
				// history URL, skipping path resolution.
				webView.loadDataWithBaseURL("MOMLWebViewUrl", loadSrc, "text/html", "UTF-8", null);
				return;
			} else if (loadSrc.startsWith("javascript:")) {
				webView.loadUrl(loadSrc);
				return;
			}
			
			String src = MOMLMisc.resolveUrl(uiElement.getRelativePath(), loadSrc);
			src = getMomlContext().getResFileManager().calculateResPath(src);
			
			if (src.startsWith("embed:/")) {
				src = "file:///android_asset/" + src.substring("embed:/".length());
			}
			if (src.startsWith("storage:/")) {
				src = "file:///" + src.substring("storage:/".length());
			}
			
			webView.loadUrl(src);
		} else {
			// An empty or null src is still stored, and loadUrl is then called with an empty
			// string.
			webView.loadUrl("");
		}
	}
	
	private void setButtonsVisible(boolean visible) {
		for(int i = 0; i < buttonList.size(); i++){
			setButtonVisible(i, visible);
		}
	}
	
	/**
	 * The existing comment explains the GONE step. Fade-in keeps its final alpha through
	 * setFillAfter(true), while fade-out does not; each fade lasts 200 ms, and its listener is
	 * bound to the same button.
	 */
	private void setButtonVisible(int buttonIndex, boolean visible) {
		Button btn = (Button) buttonList.get(buttonIndex);
		btn.setVisibility(View.GONE);//GONE을 하지않으면 자리를 차지하고 있다가 애니메이션이 시작되면서 사라지게 되므로 시작전에 GONE 처리
		AnimationSet set = new AnimationSet(false);

		if(visible) {
			Animation fadein = new AlphaAnimation(0, 1);
			fadein.setDuration(200);
			fadein.setAnimationListener(new FadeInAnimationListener().forView(btn));
			set.setFillAfter(true);
			set.addAnimation(fadein);
			btn.startAnimation(set);

		} else {
			Animation fadeout = new AlphaAnimation(1, 0);
			fadeout.setDuration(200);
			fadeout.setAnimationListener(new FadeOutAnimationListener().forView(btn));
			set.setFillAfter(false);
			set.addAnimation(fadeout);
			btn.startAnimation(set);
		}
	}
	
	public int dpFromPixel(int size){
		float scale = getMomlContext().getMomlView().getResources().getDisplayMetrics().density;
        // Scales relative to a density of 1.5: size 30 gives 60 at density 3.0 and stays 30 at
        // density 1.5.
        return (int) (size / 1.5f * scale);
	}
	@Override
	protected String getDefaultAttrValue(String name){
		// Defaults used when the element leaves these attributes unset: a progress bar as the
		// loading indicator, and caller.back for the back key.
		if(name.equals("loadingIndicator"))
			return "progressBar";
		else if(name.equals("onBackKey"))
			return "caller.back";
		else return super.getDefaultAttrValue(name);
	}
	
	public void javaScript(String url) {
		// Only strings starting with javascript: are loaded; any other value is silently ignored.
		if (url.startsWith("javascript:") && webView != null) {
			webView.loadUrl(url);
		}
	}
	
	/**
	 * On WebView, this method returns true when it goes back to the previous page
	 * (or closes a custom view), and false if there is no back-stack.
	 */
	public boolean back() {
		// Checks are ordered: a cleared view refuses first, then an open custom view is closed in
		// place of navigating, and only then is WebView history used.
		if (clearedUrl != null) {
			return false;
		} else if (chromeClient != null && chromeClient.hasCustomView()) {
			chromeClient.hideCustomView();
			return true;
		} else if (webView.canGoBack()) {
			webView.goBack();
			return true;
		} else {
			return false;
		}
	}
	
	public void forward() {
		if (webView.canGoForward()) webView.goForward();
	}
	
	public void refresh() {
		webView.reload();
	}
	
	/**
	 * EXCEPTION: It is recommended to use 'canBack'
	 */
	@Deprecated
	public boolean isBack() {
		// Converts the string answer from canBack into a boolean.
		return canBack().equals("true") ? true : false;
	}
	
	/**
	 * Version: 1.1.2
	 * Returns "true" if back() can go back to the previous page (or close a custom view),
	 * and "false" if there is no back-stack.
	 */
	public String canBack() {
		// Mirrors back() branch by branch, so "true" here means that a call to back() will act.
		if (clearedUrl != null) {
			return "false";
		} else if (chromeClient != null && chromeClient.hasCustomView()) {
			return "true";
		} else if (webView.canGoBack()) {
			return "true";
		} else {
			return "false";
		}
	}
	
	/**
	 * EXCEPTION: It is recommended to use 'canForward'
	 */
	@Deprecated
	public boolean isForward() {
		return canForward().equals("true") ? true : false;
	}
	
	/**
	 * Version: 1.1.2
	 */
	public String canForward() {
		// Unlike canBack, this ignores clearedUrl and the custom view and asks only the WebView.
		if (webView.canGoForward()) {
			return "true";
		} else {
			return "false";
		}
	}
	
	public void clear() {
		// Loads a blank page and drops history, then records the resulting URL in clearedUrl,
		// which blocks back navigation until resetClearedUrl. backForward then repaints the
		// buttons.
		webView.loadUrl("about:blank");
		webView.clearHistory();
		clearedUrl = webView.getUrl();
		backForward();
	}
	
	public void clearHistory() {
		// Drops WebView history without touching clearedUrl, then repaints the back and forward
		// buttons.
		webView.clearHistory();
		backForward();
	}
	
	
	public String getUrl() {
		return getWebView().getUrl();
	}
	
	public void postUrlBase64(String url, String data) {
		// The body is Base64-decoded before posting, so "YT0x" posts the bytes of "a=1". Malformed
		// input makes Base64.decode throw IllegalArgumentException.
		byte[] base64Postdata = Base64.decode(data, Base64.DEFAULT);
		getWebView().postUrl(url, base64Postdata);
	}
	
	public void postUrl(String url) {
		String servletUrl = url;
		String postData = "";
		int pos = url.indexOf('?');
		if (pos > 0) {
			servletUrl = url.substring(0, pos);
			postData = url.substring(pos + 1);
		}
		getWebView().postUrl(servletUrl, postData.getBytes());
	}
	
	public void loadData(String data, String mimeType, String encoding) {
		// Passed straight to WebView with no template expansion, and src is not updated.
		webView.loadData(data, mimeType, encoding);
	}

	public Bitmap getImageResource(String path) {
		// Returns null when the asset cannot be opened or decoded; the exception is printed and
		// the stream is closed in finally either way.
		Bitmap bitmap = null;
		InputStream tempIn = null;
		try {
			if ((tempIn = getWindowContext().getAssets().open(path)) == null) {
				return null;
			}
			bitmap = BitmapFactory.decodeStream(new FullySkippingInputStream(tempIn));
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeQuietly(tempIn);
		}

		return bitmap;

	}
	
	private final Bitmap backOffBitmap;
	private final Bitmap backOnBitmap;
	private final Bitmap refreshOffBitmap;
	private final Bitmap refreshOnBitmap;
	private final Bitmap forwardOffBitmap;
	private final Bitmap forwardOnBitmap;
	private final Bitmap backInertBitmap;
	private final Bitmap forwardInertBitmap;

	private boolean tryOpenMedia(String downloadPath, String mimetype) {
		String extension = MOMLMisc.getExtension(downloadPath);
		
		// PDF is checked first, by MIME type or by file extension, and is never handed to a viewer
		// here.
		if (MOMLMisc.isSameString(mimetype, "application/pdf") || extension.equalsIgnoreCase("pdf")) {
            return false;
        }

		if (MOMLMisc.isSameIgnoreCase(mimetype, "application/vnd.apple.mpegurl") ||
				MOMLMisc.isSameIgnoreCase(mimetype, "application/sdp") ||
				MOMLMisc.isSameIgnoreCase(mimetype, "application/x-mpegURL") ||
				MOMLMisc.isSameIgnoreCase(mimetype, "audio/mpegurl") ||
				MOMLMisc.isSameIgnoreCase(mimetype, "audio/x-mpegurl") ||
				MOMLMisc.isSameIgnoreCase(mimetype, "video/3gp") ||
				MOMLMisc.isSameIgnoreCase(mimetype, "video/3gpp") ||
				MOMLMisc.isSameIgnoreCase(mimetype, "video/3gpp2") ||
				MOMLMisc.isSameIgnoreCase(mimetype, "video/avi") ||
				MOMLMisc.isSameIgnoreCase(mimetype, "video/MP2T") ||
				MOMLMisc.isSameIgnoreCase(mimetype, "video/mp4") ||
				MOMLMisc.isSameIgnoreCase(mimetype, "video/mpeg4") ||
				MOMLMisc.isSameIgnoreCase(mimetype, "video/ogg") ||
				MOMLMisc.isSameIgnoreCase(mimetype, "video/quicktime") ||
				MOMLMisc.isSameIgnoreCase(mimetype, "video/webm") ||
				MOMLMisc.isSameIgnoreCase(mimetype, "video/x-ms-wmv") ||
				MOMLMisc.isSameIgnoreCase(mimetype, "video/x-msvideo") ||
				MOMLMisc.isSameIgnoreCase(mimetype, "video/x-msvideo") ||
				MOMLMisc.isSameIgnoreCase(mimetype, "video/x-m4v")){
			// For streaming and video types, the URL is passed to a viewer with ACTION_VIEW and
			// the method returns true. startActivity errors are not caught here, and the window
			// context must be an Activity for the cast to succeed.
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.setDataAndType(Uri.parse(downloadPath), mimetype);

			((Activity)getWindowContext()).startActivity(intent);

			return true;
		}
		return false;
	}

	/**
	 * 장비안에 존재하지 않는 사용자가 원하는 이름의 파일을 생성할 수 있도록하는 함수.
	 * ex) /path/to/file.txt 
	 * => /path/to/file.txt, 
	 * => /path/to/file-1.txt, 
	 * => /path/to/file-2.txt, ...
	 */
	public static String uniqueFilePath(String filePath) {
		File file =new File(filePath);
		// A path that does not exist is returned unchanged. Otherwise numbered candidates starting
		// at 1 are tried, and the first free one is returned as an absolute path.
		if(!file.exists()) return filePath;

		int i = 0;
		String sub = MOMLMisc.getParentPath(filePath)+"/" + MOMLMisc.getBaseName(filePath);
		String extension = MOMLMisc.getExtension(filePath);
		do {
			i++;
			file = new File(sub+"-"+i+"."+extension);
		} while(file.exists());
		
		return file.getAbsolutePath();
	}
	
	private static void closeQuietly(Closeable c) {
		// Null is accepted, and an IOException from close is swallowed.
		if (c == null) return;
		try {
			c.close();
		} catch (IOException e) {
		}
	}

	private void downloadFile(String downloadPath, String originalFileName) {
		URL url;
		HttpURLConnection urlconnection = null;
		InputStream is = null;
		OutputStream os = null;
		try {
			url = new URL(downloadPath);
			urlconnection = (HttpURLConnection) url.openConnection();
			// getContentLength returns -1 when the length is unknown; in that case no intermediate
			// progress is posted, only the final 100.
			int lenghtOfFile = urlconnection.getContentLength();

			byte data[] = new byte[1024 * 32];
			int count;
			int total = 0;

			is = new BufferedInputStream(urlconnection.getInputStream());
			os = new BufferedOutputStream(new FileOutputStream(originalFileName));

			// Copies in 32 KB chunks until read returns -1; a zero-byte read simply loops again.
			while ((count = is.read(data)) >= 0) {

				total += count;
				os.write(data, 0, count);
				// The total is widened to long before multiplying, so large files do not overflow.
				// For example, 16384 of 65536 bytes gives 25.
				if (lenghtOfFile > 0) publishProgress((int) ((long) total * 100 / lenghtOfFile));

			}
			is.close();
			os.close();
			urlconnection.disconnect();
		} catch (MalformedURLException e) {
			e.getMessage();
		} catch (IOException e) {
			e.getMessage();
			e.printStackTrace();
		} finally {
			// Repeats the close calls so an exception part way through the copy still releases the
			// streams and the connection.
			closeQuietly(is);
			closeQuietly(os);
			if (urlconnection != null) urlconnection.disconnect();
		}
		// Runs after both success and failure, so the progress always finishes at 100.
		publishProgress(100);
	}

	//100ms 동안 보류된 progress dialog callback 수를 줄이기 위함. 
	private void publishProgress(int value) {
		long time = System.currentTimeMillis();
		// Posts at most one update per 100 ms, except that 100 is always posted. With a post at
		// t=0, calls at 50 and 100 ms are dropped and one at 101 ms goes through.
		if(value == 100 || time - lastProgressTime > 100) {
			lastProgressTime = time;
			
			// A zero delay still queues the ProgressRunnable on the view's handler rather than
			// running it on the current thread.
			getHandler().postDelayed(new ProgressRunnable(this, value), 0);
		}
	}
	

	private void onDownloadComplete(String downloadPath, String originalFileName, String mimetype){
		// The toast always shows first. The viewer MIME type is then chosen by file suffix for
		// .gul, .apk, .mp4 and .zip, and the reported mimetype is used for anything else.
		Toast.makeText(getWindowContext(),"\"" + MOMLMisc.getFileName(originalFileName) + "\" is downloaded",Toast.LENGTH_SHORT).show();
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);

		try {
			File file = new File(originalFileName);
			if (file.getName().endsWith(".gul")) {
				intent.setDataAndType(Uri.fromFile(file), "application/gul");
			} else if (file.getName().endsWith(".apk")) {
				intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
			} else if (file.getName().endsWith(".mp4")) {
				intent.setDataAndType(Uri.fromFile(file), "video/mp4");
			} else if (file.getName().endsWith(".zip")) {
                intent.setDataAndType(Uri.fromFile(file), "application/zip");
            } else {
				// Only the fallback branch adds the read-URI grant flag.
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				intent.setDataAndType(Uri.fromFile(file), mimetype);
			}
			((Activity)getWindowContext()).startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getWindowContext(),"Can't find application for " + downloadPath, Toast.LENGTH_SHORT).show();
		}
	}
	
	public void backForward() {
		// Recomputes both buttons from canBack and canForward, each time building fresh on/off or
		// inert selectors and setting the enabled flag. It runs after resource loads, clear and
		// clearHistory.
		if (canBack().equals("true")) {
			StateDrawables states = new StateDrawables();		
			backButton.setBackgroundDrawable(states.buildPressSelector(new BitmapDrawable(backOnBitmap), new BitmapDrawable(backOffBitmap)));
			backButton.setEnabled(true);
		} else {
			StateDrawables states = new StateDrawables();		
			backButton.setBackgroundDrawable(states.buildPressSelector(new BitmapDrawable(backInertBitmap), new BitmapDrawable(backInertBitmap)));
			backButton.setEnabled(false);
		}
		
		if (canForward().equals("true")) {
			StateDrawables states = new StateDrawables();		
			forwardButton.setBackgroundDrawable(states.buildPressSelector(new BitmapDrawable(forwardOnBitmap), new BitmapDrawable(forwardOffBitmap)));
			forwardButton.setEnabled(true);
		} else {
			StateDrawables states = new StateDrawables();		
			forwardButton.setBackgroundDrawable(states.buildPressSelector(new BitmapDrawable(forwardInertBitmap), new BitmapDrawable(forwardInertBitmap)));
			forwardButton.setEnabled(false);
		}
	}
	
	@Override
	public void notifyStatus(String event) {
		// Only ONLOADRESOURCE acts, by repainting the navigation buttons; the other listed events
		// are accepted and ignored.
		if (event.equals("ONLOADRESOURCE")) {
			backForward();
		} else if (event.equals("ONFORMRESUBMISSION")) {
			
		} else if (event.equals("ONPAGESTARTED")) {
		} else if (event.equals("ONPAGEFINISHED")) {
			
		}
	}
	
	public WebView getWebView() {
		return webView;
	}
	
	public void onResumeWebView() {
		try {
			// WebView.onResume is looked up and called by reflection; any failure, including one
			// thrown inside onResume, is ignored.
			final Class<?> classType = Class.forName("android.webkit.WebView");
			final Method onResumeMethod = classType.getMethod("onResume");
			onResumeMethod.invoke(webView);
		} catch (ClassNotFoundException e) {
		} catch (NoSuchMethodException e) {
		} catch (InvocationTargetException e) {
		} catch (IllegalAccessException e) {
		} catch (Exception e) {
		}
		
	}
	
	public void onPauseWebView() {
		try {
			// Same reflective pattern as onResumeWebView, for onPause. destroyView calls it before
			// destroy.
			final Class<?> classType = Class.forName("android.webkit.WebView");
			final Method onPauseMethod = classType.getMethod("onPause");
			onPauseMethod.invoke(webView);
		} catch (ClassNotFoundException e) {
		} catch (NoSuchMethodException e) {
		} catch (InvocationTargetException e) {
		} catch (IllegalAccessException e) {
		} catch (Exception e) {
		}
	}
	
	private static void enableSoftwareLayer(View targetView) {
		Class<?> cls = targetView.getClass();
    	Method method;
    	try {
            // setLayerType is called by reflection to force a software layer; failures are printed
            // and otherwise ignored.
            method = cls.getMethod("setLayerType", int.class, Paint.class);
        	method.invoke(targetView, View.LAYER_TYPE_SOFTWARE, null);
        	
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
    	
    }
	
	@Override
	public void updateImage(String path, Drawable imgDrawable, String bgColor) {
		super.updateImage(path, imgDrawable, bgColor);
		// The background colour is also applied to the WebView. A translucent colour below Jelly
		// Bean additionally switches it to a software layer. Parse errors are ignored.
		if(MOMLColor.isColor(bgColor)){
			try{
				int color = MOMLColor.parseColor(bgColor);
				webView.setBackgroundColor(color);
				if((Color.alpha(color)<255)&&(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN))enableSoftwareLayer(webView);
			} catch(Exception ignore){}
		}
	}
	
	public final int getUrlDelay(String url) {
		// Delegates to the client that holds the hook URLs registered by setChildElement.
		return momlWebViewClient.getUrlDelay(url);
	}
	
	/**
	 * Static map from each view that created safe copies to a list, shared by every instance.
	 * clearUriEncodeSafeFiles deletes the shared directory only once the map is empty.
	 */
	private static HashMap safeFileOwners = new HashMap();
	/**
	 * Cache directory for safe copies, computed on the first call that needs a copy and then kept
	 * for the whole process.
	 */
	private static String uriSafeCacheDir;
	
	public String createUriEncodeSafeFile(String from) {
		// A path whose file URI needs no percent-encoding is returned unchanged and nothing is
		// copied.
		if (Uri.fromFile(new File(from)).getEncodedPath().indexOf("%") < 0) return from;
		if (uriSafeCacheDir == null) {
			File externalCacheDir;
			// Above API 7, the app's external cache directory is used, falling back to internal
			// cache when it is missing; older levels build the external path by hand and fall back
			// to the data directory's cache.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
				externalCacheDir = getContext().getExternalCacheDir();
				if (externalCacheDir == null || !externalCacheDir.isDirectory()) {
					externalCacheDir = getContext().getCacheDir();
				}
			} else {
				externalCacheDir = new File(Environment.getExternalStorageDirectory(), "Android/data/" + getContext().getPackageName() + "/cache");
				if (!externalCacheDir.isDirectory()) {
					externalCacheDir = new File(Environment.getDataDirectory(), "cache");
				}
			}
			uriSafeCacheDir = new File(externalCacheDir, "uriEncodeSafeFileCache").getAbsolutePath();
		}
		
		// The file name is URI-encoded, then %20 becomes "_" and every other "%" becomes "x". For
		// example, "my file#.txt" becomes "my%20file%23.txt" and then "my_filex23.txt".
		String filename = Uri.encode(MOMLMisc.getFileName(from)).replace("%20", "_").replace("%", "x");
		String filepath = uriSafeCacheDir + "/" + filename;
		
		int i = 0;
		// On a name clash, a counter goes before the extension: "a.txt" becomes "a(1).txt", then
		// "a(2).txt", and so on.
		while (new File(filepath).exists()) {
			i++;
			filepath = uriSafeCacheDir + "/" + MOMLMisc.getBaseName(filename) + "(" + i + ")." + MOMLMisc.getExtension(filename);
		}
		
		FileUtils.createParentDirs(filepath);
		FileUtils.copyFile(from, filepath);
		
		// Registers this view as an owner of the shared cache directory before returning the
		// copy's path.
		ArrayList files = (ArrayList)safeFileOwners.get(this);
		if (files == null) {
			files = new ArrayList();
			safeFileOwners.put(this, files);
		}
		return filepath;
	}
	
	public void clearUriEncodeSafeFiles() {
		// Does nothing until a safe copy has set the directory. It then drops this view, and
		// deletes the whole directory when no other view still owns it.
		if (uriSafeCacheDir != null) {
			safeFileOwners.remove(this);
			if (safeFileOwners.size() == 0) {
				FileUtils.deleteDirectory(uriSafeCacheDir);
			}
		}
	}

	// Static accessors for the collaborating helper classes.
	public static boolean callTryOpenMedia(MOMLUIWebView view, String downloadPath, String mimetype) {
		// Forwards to the private tryOpenMedia for helpers outside this package.
		return view.tryOpenMedia(downloadPath, mimetype);
	}

	public static void callDownloadFile(MOMLUIWebView view, String downloadPath, String originalFileName) {
		view.downloadFile(downloadPath, originalFileName);
	}

	public static void callOnDownloadComplete(MOMLUIWebView view, String downloadPath, String originalFileName, String mimetype) {
		view.onDownloadComplete(downloadPath, originalFileName, mimetype);
	}

	/**
	 * Lets helpers test whether clear() has blocked back navigation.
	 */
	public static String getClearedUrl(MOMLUIWebView view) {
		return view.clearedUrl;
	}

	public static WebView getWebViewOf(MOMLUIWebView view) {
		return view.webView;
	}

	/**
	 * Clears the block set by clear(), so back and canBack consult history again.
	 */
	public static void resetClearedUrl(MOMLUIWebView view) {
		view.clearedUrl = null;
	}

	public static void setCustomViewLayout(MOMLUIWebView view, FrameLayout layout) {
		view.customViewLayout = layout;
	}

	public static FrameLayout getCustomViewLayout(MOMLUIWebView view) {
		return view.customViewLayout;
	}

	public static boolean getToggleState(MOMLUIWebView view) {
		return view.toggleState;
	}

	public static void setToggleState(MOMLUIWebView view, boolean state) {
		view.toggleState = state;
	}

	public static Button getToggleButton(MOMLUIWebView view) {
		return view.toggleButton;
	}

	public static Bitmap getBtn1OffBitmap(MOMLUIWebView view) {
		return view.btn1OffBitmap;
	}

	public static Bitmap getBtn1OnBitmap(MOMLUIWebView view) {
		return view.btn1OnBitmap;
	}

	public static void callSetButtonsVisible(MOMLUIWebView view, boolean visible) {
		// Forwards to the private setButtonsVisible, which fades the three navigation buttons but
		// not the toggle button.
		view.setButtonsVisible(visible);
	}
}
