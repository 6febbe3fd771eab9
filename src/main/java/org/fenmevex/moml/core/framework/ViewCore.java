/*
 * Drives one MOML view: it owns the root container, the MOMLContext, the license state and the
 * background sound. initialize must run first, because it creates the context that later calls
 * read; it then adds the container, a GL surface and, in trial mode, a watermark. loadApp reads
 * the app info and resolves the start URL. It then starts the resource manager with a ViewStarter,
 * or loads the themes and the start page itself. While the view has no size, pendingLayout holds
 * the load back until onKeyboardVisibilityChanged posts a PostLoadRunnable. The remaining public
 * methods pass lifecycle, key and component events to the context's managers.
 */
package org.fenmevex.moml.core.framework;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.LicenseManager.LicenseInfo;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.core.MOMLObject;
import org.fenmevex.moml.framework.pub.core.MOMLUIObject;
import org.fenmevex.moml.framework.pub.core.MOMLUIObjectHandler;
import org.fenmevex.moml.framework.pub.core.MOMLView;
import org.fenmevex.moml.framework.pub.object.MOMLBackgroundSoundManager;
import org.fenmevex.moml.framework.pub.object.MOMLSound;
import org.fenmevex.moml.framework.pub.ui.MOMLUIContainer;
import org.fenmevex.moml.framework.util.MOMLMisc;

public final class ViewCore 
{
	private static String TAG = "MOMLViewInternal";
	
    /**
     * Package-visible, like context, loaded, pendingLayout, startUrl and transitionManager, so the
     * runnables and listeners in this package can read and set them directly.
     */
    MOMLView view;    
    private MOMLUIContainer container;
    private MOMLBackgroundSoundManager backgroundSoundManager; 
    
    MOMLContext context;
    /**
     * Set by StartUrlListener when the start page evaluates; reset by loadUrl and loadApp.
     */
    boolean loaded = false;
    /**
     * True while a load waits for the view to get a non-zero size; PostLoadRunnable clears it and
     * restarts the load.
     */
    boolean pendingLayout = false;
    String startUrl;
	/**
	 * checkLicense fills these on its first call only; for product types it does not check,
	 * licenseValid keeps its initial true.
	 */
	private boolean licenseChecked = false;
	private boolean licenseValid = true;
	private boolean trial = false;
	
	/**
	 * Keys are object names or '*' patterns, mapped to MOMLUIObjectHandler; see
	 * findUiObjectHandler.
	 */
	private HashMap uiObjectHandlers = new HashMap();
	private String appPath;
	OrientationManager transitionManager;
	
    /**
     * Creates no context; initialize must be called before anything that uses context or
     * container.
     */
    public ViewCore(MOMLView view) 
    {
    	this.view = view;
    	transitionManager = new OrientationManager(this);
    	enableHardwareAcceleration(view);
    }
    
    public final MOMLView getView()
    {
    	return view;
    }    
    
    /**
     * Probes for marker classes in a fixed order and returns the type of the first class that
     * loads, with a fixed fallback when none loads. Load failures are swallowed, so a missing
     * class only moves on to the next probe.
     */
    private static String getProductType()
    {
    	Class test = null;
    	try
    	{
    		test = Class.forName("org.fenmevex.moml.framework.pub.object.sns.MOMLTwitter");
    	}
    	catch(Exception e)
    	{    		
    	}
    	
    	if(test != null)
    	{
    		return "dev";
    	}
    	
    	try
    	{
    		test = Class.forName("org.fenmevex.moml.core.framework.ui");
    	}
    	catch(Exception e)
    	{    		
    	}
    	
    	if(test != null)
    	{
    		return "agate";
    	}    	
    	
    	try
    	{
    		test = Class.forName("org.fenmevex.moml.core.framework.px");
    	}
    	catch(Exception e)
    	{    		
    	}
    	
    	if(test != null)
    	{
    		return "appform";
    	}    	
    	
    	return "citrine";
    }
    
    /**
     * Only the "dev" and "appform" types query the license manager, with Integer.MAX_VALUE as the
     * version. A trial counts as valid and also sets trial. Later calls return the cached result
     * without asking again.
     */
    private boolean checkLicense()
    {
    	if(licenseChecked == false)
    	{
    		licenseChecked = true;
    		String productType = getProductType();
    		if(MOMLMisc.isSameString(productType, "dev") == true)
    		{
    			LicenseInfo info = context.getLicenseManager().getLicenseInfo("org.fenmevex.moml.framework.dev", Integer.MAX_VALUE);
    			licenseValid = info.isValid() || info.isTrial();
    			trial = info.isTrial();
    		}    		
    		
    		if( MOMLMisc.isSameString( productType, "appform" ) == true )
    		{
    			LicenseInfo info = context.getLicenseManager().getLicenseInfo("org.fenmevex.moml.framework.dev", Integer.MAX_VALUE);
    			licenseValid = info.isValid() || info.isTrial();
    			trial = info.isTrial();
    		}
    	}
    	
    	return licenseValid;
    }
    
    /**
     * Adds a bottom-right row of small shadowed TextViews; texts[i] is drawn in colors[i]. For
     * that reason every variant keeps at least as many colors as texts: one variant swaps only the
     * three default texts, and two others supply four texts and four colors.
     */
    private void showTrialWatermark()
    {    	
    	MomlLog.logDebug("", "trial");
    	
		LinearLayout layout = new LinearLayout(view.getContext());
		
    	LayoutParams layoutParams;
		layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
		layoutParams.bottomMargin = 2;
		String[] texts = { "sample", "soft", ".example" };
		int[] colors = { Color.argb(255, 200, 230, 255), Color.argb(255, 250, 230, 230), Color.argb(255, 230, 250, 230) };
		
		String productType = getProductType();
		if(MOMLMisc.isSameString(productType, "appform") == true)
		{
			texts = new String [] { "demo", "works", ".example" };
		}
		
		if(MOMLMisc.isSameString(productType, "agate") == true)
		{
			texts = new String [] { "demo", "works", ".example", "/agate" };
			colors = new int[]{ Color.argb(255, 200, 230, 255), Color.argb(255, 250, 230, 230), Color.argb(255, 230, 250, 230), Color.argb(255, 255, 250, 150) };
		}
		
		if(MOMLMisc.isSameString(productType, "dev") == true)
		{
			texts = new String [] { "sample", "soft", ".example", "/dev" };
			colors = new int[]{ Color.argb(255, 200, 230, 255), Color.argb(255, 250, 230, 230), Color.argb(255, 230, 250, 230), Color.argb(255, 255, 250, 150) };
		}		

		for(int i = 0; i < texts.length; i++)
		{
			TextView textView = new TextView(view.getContext());
			String text = texts[i];
			textView.setText(text);
			textView.setTextColor(colors[i]);
			textView.setTextSize(8.0f);
	   	    textView.setShadowLayer(2.0f, 0.0f, 0.0f, Color.GRAY);    	   	    
			layout.addView(textView);
		}
		
		view.addView(layout, layoutParams);
    }
    
    /**
     * Order matters: the context must exist before createContainer builds the root view from it,
     * and checkLicense reads the context's license manager.
     */
    public final void initialize(Context context)
    {    	
    	this.context = new MOMLContext(context, this);
    	createContainer();
    	addGlSurface(context, view);
    	
    	checkLicense();
    	if(trial == true)
    	{
    		showTrialWatermark();
    	}    	
    }
    
	/**
	 * On API 16 and up, asks the hosting Activity's window for hardware acceleration; if the
	 * view's context is not an Activity, the cast throws and the error is only printed.
	 */
	private static void enableHardwareAcceleration(View view) 
	{				
		if(Build.VERSION.SDK_INT >= 16)
		{
			try
			{
				Activity activity = (Activity) view.getContext();
				Window window = activity.getWindow();
				window.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
			}
			catch(Exception e) 
			{
				e.printStackTrace();
			}					
		}
	}
	
	public final MOMLUIContainer getContainer()
	{
		return container;
	}
	
	/**
	 * Creates the wrapper on first use and caches it on the container, so repeated calls return
	 * the same object.
	 */
	public final MOMLUIObject getUiObject()
	{
		if(container.uiObject == null)
		{
			container.uiObject = new MOMLUIObject(container);
		}
		
		return container.uiObject;
	}
	
	public final MOMLUIObject findWindow(String name)
	{
		MOMLUIObject uiObject = getUiObject();
		return uiObject.findWindow(name);
	}
	
	/**
	 * Wraps the raw object in a new MOMLObject on each call and returns null when the object
	 * manager has no entry for the name.
	 */
	public final MOMLObject findObject(String name)
	{
		Object ob = context.objectManager.findObject(name);
		
		if(ob == null)
			return null;
		
		return new MOMLObject(context, ob);
	}
	
    /**
     * Stores the URL before any early return, so a load that runs later uses the latest URL. If a
     * load is already pending, nothing more happens. If the view has zero width or height, the
     * load is marked pending instead of run.
     */
    public final void loadUrl(String filePath) 
    {    	
    	loaded = false;
    	
    	startUrl = filePath;
    	
    	if(pendingLayout == true)
    	{
    		return;
    	}
    	
    	int currentWidth = view.getWidth();
    	int currentHeight = view.getHeight();
    	if(currentWidth == 0 || currentHeight ==0)
    	{
    		pendingLayout = true;
    		return;
    	}
    	
    	String layout = String.format("0,0,%d,%d", currentWidth, currentHeight);
    	
    	new StringBuilder(">>>").append(startUrl).append(" loadUrl layoutStr : ").append(layout);
    	
    	container.setDefaultLayout(container.uiElement.getAttrValue("layout"));
    	
    	loadEmbeddedUrl(startUrl);
    }	

    /**
     * The application's theme name gives the "default" scope; a non-empty theme URL adds a second
     * sheet under "root".
     */
    private void loadThemes()
    {
    	ThemeRegistry themeManager = context.getThemeManager();
    	String rootThemePath = ThemeRegistry.getThemePath(context.getApplicationInfo().getThemeName());
		StyleSheet styleSheet = createTheme(rootThemePath);
		
    	themeManager.putScope("default", styleSheet);
    	
    	String themeUrl = context.getApplicationInfo().getThemeUrl();
    	
    	if(themeUrl != null && themeUrl.equals("") == false)
    	{
    		styleSheet = createTheme(themeUrl);
        	themeManager.putScope("root", styleSheet);
    	}
    }

    public final String getAppPath()
    {
    	return appPath;
    }

    /** The page URL last given to loadUrl. */
    public final String getCurrentUrl()
    {
    	return startUrl;
    }
    
    /**
     * Order matters: the app infos must load before the start URL is read from them, and that URL
     * is resolved against the app's relative path before the resource manager maps it.
     */
    public final void loadApp(String appPath)
    {
    	// Clears earlier themes and rebuilds the root container so that nothing from a previous
    	// app stays on screen.
    	context.getThemeManager().reset();
    	createContainer();
    	
    	loaded = false;    	
    	this.appPath = appPath;
		
		loadAppInfos();
		
    	startUrl = MOMLMisc.resolveUrl(context.getApplicationInfo().getRelativePath(), context.getApplicationInfo().getStartUrl());
		
    	startUrl = context.getResFileManager().calculateResPath(startUrl);		

		context.getApplicationInfo().getDataPath();

    	checkUpdates();    		
    }

	/**
	 * Marks the app info as ready and not updating. With an update info URL, loading is handed to
	 * the resource manager through a ViewStarter listener. Without one, temporary files are
	 * removed and the load runs now or waits for layout.
	 */
	private void checkUpdates() 
	{
		String updateInfoUrl = context.getApplicationInfo().getUpdateInfoUrl();		

		ResourceManager2 manager = context.getResFileManager();
		manager.setIsAppInfoReady(true);
		manager.setIsUpdating(false);
		
		if(updateInfoUrl != null && updateInfoUrl.length() > 0)
		{
			ViewStarter starter = new ViewStarter(this);	    		
			manager.setListener(starter);
			manager.startMOMLResFileManager();
		}
		else
		{
			manager.deleteTempFolder();
			
			int currentWidth = view.getWidth();
			int currentHeight = view.getHeight();
			if(currentWidth == 0 || currentHeight ==0)
	    	{
				pendingLayout = true;
			}
			else
			{
				initializeLoad();
			}
		}
	}
	
    /**
     * Does nothing when the license is invalid. A resolved path that starts with "/" gets the
     * embed scheme, so a resolved "/main.xml" is evaluated as "url:embed:/main.xml";
     * StartUrlListener then records the outcome.
     */
    private void loadEmbeddedUrl(String filePath)
    {    	
    	if(checkLicense() == false)
    	{
    		return;
    	}
    	
    	ScriptEvaluator scriptEvaluator = new ScriptEvaluator(this.context, new CallContext(this.getContainer()), "root");
    	String absolutePath = MOMLMisc.resolveUrl("embed:/", filePath);
    	if(absolutePath.startsWith("/"))
    	{
    		absolutePath = "embed:" + absolutePath;
    	}
    	scriptEvaluator.evaluateTextWithCallback("embed:/", "url:" + absolutePath, new StartUrlListener(this));
		ScriptEvaluator.clearScriptState();
    }

    private void loadAppInfos()
    {
    	// The app path is resolved against embed:/ the same way as the start URL before the app
    	// infos are read from it.
    	String documentsPath = MOMLMisc.resolveUrl("embed:/", appPath);
    	if(documentsPath.startsWith("/"))
    	{
    		documentsPath = "embed:" + documentsPath;
    	}
    	
	    context.getApplicationInfo().loadAppInfos(documentsPath);
    }
    
	/**
	 * Loads the theme document relative to the app's path and wraps the resulting table in a
	 * StyleSheet with no parent sheet.
	 */
	private StyleSheet createTheme(String themePath)
	{		
		CallContext callContext = new CallContext(container);
    	ScriptEvaluator scriptEvaluator = new ScriptEvaluator(context, callContext);
    	
    	StyleSheet style = null;
    	
    	String absolutePath = context.getApplicationInfo().getRelativePath();
    	ThemeTable table = scriptEvaluator.loadDocument(absolutePath, themePath);
		ScriptEvaluator.clearScriptState();
		style = new StyleSheet(null, table, context);
		
		return style;
	}
	
	/**
	 * Closes and detaches any previous root container first. The new one is an element named
	 * CONTAINER with id root and relative alignment. It goes in at child index 0, so the GL
	 * surface and the watermark added afterwards stay above it.
	 */
	private void createContainer()
	{
		if(container != null)
		{
			container.close();
			view.removeView(container);
		}
		
		ElementBuilder builder = new ElementBuilder();
		builder.setName("CONTAINER");
		builder.addAttr("id", "root");
		builder.addAttr("align", String.valueOf(LayoutStrategy.typeNames[LayoutType.RELATIVE.ordinal()]) + ':');
				
		container = (MOMLUIContainer) builder.createView(context, null);
		container.setLayoutAttrs(builder.getAttributes());
        
        view.addView(container, 0);
	}
	
	/**
	 * Themes load before the URL so the page's evaluation can use them; any exception is printed
	 * and then dropped.
	 */
	private void initializeLoad()
	{
		try
		{
			loadThemes();
			loadUrl(startUrl);
			
			initBackgroundSound();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}	
	}

	private void initBackgroundSound()
	{
		// Created only once, so later loads reuse the same manager.
		if(backgroundSoundManager == null)
		{
			backgroundSoundManager = new MOMLBackgroundSoundManager(context);
		}
	}

	public final MOMLBackgroundSoundManager getBackgroundSound()
	{
		return backgroundSoundManager;
	}
	
	/**
	 * Passes the app's orientation change effect and the display's current rotation to the
	 * orientation manager.
	 */
	public final void onOrientationChanged() 
	{
		WindowManager wm = (WindowManager)view.getContext().getSystemService(Context.WINDOW_SERVICE);
		int currentOrientation = wm.getDefaultDisplay().getOrientation();
		String orientationChangeEffect = context.getApplicationInfo().getOrientationChangeEffect();
		
		transitionManager.update(orientationChangeEffect, currentOrientation);
	}
	
	/**
	 * Run by PostLoadRunnable once the start page has loaded: it loads the child containers, does
	 * the first update, then passes the container's current visibility to setPreVisibility.
	 */
	public final void loadContainersAndUpdate()
	{
		container.loadContainers(container);
		container.initialUpdate();
		
		container.setPreVisibility(container, container.getVisibility(), container.getVisibility(), container.getVisibility());
	}

	/**
	 * Ignored until a container exists. After the keypad check, a loaded view whose transition
	 * manager is busy reapplies layout through a LayoutRunnable once its first update is done.
	 * Otherwise a shown state posts a PostLoadRunnable to finish or restart loading.
	 */
	public final void onKeyboardVisibilityChanged(boolean visibility) 
	{
		if(container == null)
		{
			return;
		}
		
		Rect r = new Rect();
        view.getRootView().getWindowVisibleDisplayFrame(r);
        int screenHeight = view.getRootView().getHeight();

        // r is the visible area above the soft keypad;
        // when the keypad is shown, it is much smaller than the root view.
        int keypadHeight = screenHeight - r.height();
        // For example, a root height of 1920 and a visible height of 1100 give 820, counted as
        // shown; equal heights give 0, counted as hidden.
        boolean keyVisibility = keypadHeight > 100 ? true : false;
        
        if(keyVisibility == true)
        {
        	context.getUIManager().onKeyboardShown();
        }
        else
        {
        	context.getUIManager().onKeyboardHidden();
        }
        
        if(loaded == true && transitionManager.isBusy() == true)
        {
        	if(visibility == true && container.getIsInitialUpdated() == true)
        	{
        		LayoutRunnable runnable = new LayoutRunnable(this);
        		// A zero delay still runs the runnable later, on a following turn of this thread's
        		// message loop, after the callback returns.
        		Handler handler = new Handler();

        		view.getContext();
        		handler.postDelayed(runnable.asRunnable(), 0);
        	}
        }
        else if(visibility == true)
        {
        	new Handler().postDelayed(new PostLoadRunnable(this), 0);
        }
	}
	
	/**
	 * Added as child 1 with a 1 by 1 size and drawn on top; its renderer gets a Handler bound to
	 * the calling thread.
	 */
	private static void addGlSurface(Context context, FrameLayout view)
	{
		GLSurfaceView surfaceView = new GLSurfaceView(context);
		surfaceView.setRenderer(new GlRenderer(new Handler(), view, surfaceView));
		surfaceView.setZOrderOnTop(true);
		
		view.addView(surfaceView, 1, 1);
	}
    
    public final boolean onKeyDown(int keyCode, KeyEvent keyEvent) 
    {
        // Only a back-key press is offered to the action history; true consumes it, and every
        // other key returns false to the caller.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (keyEvent.getAction() == KeyEvent.ACTION_DOWN) && context.getActionHistoryManager().handleBackKey()) 
        {
        	return true;
        }
        
    	return false;
    }
    
 	/**
 	 * Containers are reset before the lifecycle singleton is cleared and before functions and
 	 * objects are destroyed; background sound, if created, is destroyed last.
 	 */
 	public final void destroy()
 	{
 		MOMLUIContainer container = getContainer();
 		if(container != null)
 		{
	 		container.initContainers(container);
 		}
 		
 		AppLifecycle.getInstance().clear();
 		
 		context.funcManager.onDestroy();
 		context.objectManager.onDestroyObjects();
 		
 		if(backgroundSoundManager != null)
 		{
 			backgroundSoundManager.destroyObject();
 		}
 	}

	public final void addUiObjectHandler(String objectName, MOMLUIObjectHandler handler)
	{
		// A later handler for the same name or pattern replaces the earlier one.
		uiObjectHandlers.put(objectName, handler);
	}
	
	public final String getLicenseType(String packageName, int version)
	{
		LicenseInfo licenseInfo = context.getLicenseManager().getLicenseInfo(packageName, version);
		return licenseInfo.type;
	}

	/**
	 * HashMap order is unspecified, so when several keys match, which handler wins is not fixed. A
	 * wildcard key is used as a regex that must match the whole name, and '*' becomes '.*'. For
	 * example, "btn*" becomes "btn.*", which matches "btn", "btnn" and "btn1".
	 */
	public final MOMLUIObjectHandler findUiObjectHandler(String objectName)
	{
		MOMLUIObjectHandler handler = null;
		Set set = uiObjectHandlers.entrySet();
        Iterator it = set.iterator();
        while(it.hasNext())
        {
        	Map.Entry me = (Map.Entry)it.next();
        	String keyAttrValue = (String) me.getKey();
        	if(keyAttrValue.equals(objectName) == true)
        	{
            	handler = (MOMLUIObjectHandler)me.getValue();
            	break;
        	}
        	else if(keyAttrValue.indexOf('*') >= 0)
        	{
        		// a key with '*' is used as a pattern
        		if(objectName.matches(keyAttrValue.replace("*", ".*")))
        		{
                	handler = (MOMLUIObjectHandler)me.getValue();
                	break;
        		}
        	}
        }
				
		return handler;
	}
	
	public final void setBackgroundSoundPaused(boolean pauseSound)
	{
		// Does nothing until initBackgroundSound has run; resuming calls play with null.
		if(backgroundSoundManager != null)
		{	
			if(pauseSound == true)
				backgroundSoundManager.pause();
			else
				backgroundSoundManager.play(null);
		}
	}

	public final void onActivityStateChanged(boolean active) 
	{
		// Returns at once before initialize has created a context. Going inactive saves variables
		// first, and a missing sound object only skips the last step.
		if(context == null)
			return;
		
		if(active == false)
		{
			context.objectManager.saveVariable.save();
		}
		
		context.getActivityEventManager().setEnabled(active);
		
		MOMLSound sound = (MOMLSound)context.objectManager.findObject("sound");
		if(sound == null)
			return;
		
		sound.onActivate(active);
	}

	public final boolean dispatchComponentEvent(String event, String targetApp, String targetAction, Object data) 
	{
		return context.getComponentManager().registerWindow(event, targetApp, targetAction, data);
	}
	
	public final boolean isComponentReady()
	{
		context.getComponentManager();
		return false;
	}
	
	public final boolean dispatchComponentAction(String event, String targetApp, String targetAction, Object data)
	{
		// Takes the same arguments as dispatchComponentEvent but forwards them to
		// registerComponent.
		return context.getComponentManager().registerComponent(event, targetApp, targetAction, data);
	}

	public final boolean isComponentPending()
	{
		context.getComponentManager();
		return false;
	}
	
	/**
	 * Static entry that lets PostLoadRunnable and ViewStarter reach the private initializeLoad.
	 */
	public static void startLoading(ViewCore momlViewInternal)
	{
		momlViewInternal.initializeLoad();
	}

}
