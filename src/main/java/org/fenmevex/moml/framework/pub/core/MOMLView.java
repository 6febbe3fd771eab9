package org.fenmevex.moml.framework.pub.core;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import org.fenmevex.moml.core.framework.ViewCore;
import org.fenmevex.moml.framework.pub.ui.MOMLUIContainer;
import org.fenmevex.moml.framework.util.MOMLMisc;

/**
 * FrameLayout that hosts a ViewCore and can load an application or start URL named in its XML
 * attributes.
 */
public class MOMLView extends FrameLayout
{
	private ViewCore core;

	@SuppressWarnings("unused")
	public MOMLView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	@SuppressWarnings("unused")
	public MOMLView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context, attrs);
	}
	
	@SuppressWarnings("unused")
	public MOMLView(Context context)
	{
		super(context);
		init(context, null);
	}

	private void init(Context context, AttributeSet attrs)
	{
		if (isInEditMode())	// skip view core initialization in edit mode
			return;
		// In edit mode, or if construction throws, core may stay null; only onLayout,
		// onConfigurationChanged and onDetachedFromWindow check for that.
		try
		{
			core = new ViewCore(this);
			core.initialize(context);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		String applicationInfo = null;
		String startUrl = null;
		if(attrs != null)
		{
			int size = attrs.getAttributeCount();
			
			// Attributes are matched by local name only, and the last occurrence wins.
			for(int count = 0; count < size; count++)
			{
				String name = attrs.getAttributeName(count);
				if(name.equals("applicationInfo"))
					applicationInfo = attrs.getAttributeValue(count);
				else if(name.equals("startUrl"))
					startUrl = attrs.getAttributeValue(count);
			}
		}
		// applicationInfo takes precedence when both attributes are set.
		if(MOMLMisc.isNotEmpty(applicationInfo))
			loadApplication(applicationInfo);
		else if(MOMLMisc.isNotEmpty(startUrl))
			loadUrl(startUrl);
	}
	
	public void loadUrl(String url)
	{
		core.loadUrl(url);
	}
	
	/**
	 * Load errors are printed and swallowed; loadUrl does not catch them.
	 */
	public void loadApplication(String filename)
	{
		try
		{
			core.loadApp(filename);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public MOMLUIContainer getRootContainer()
	{
		return core.getContainer();
	}
	
	public MOMLUIObject getRoot()
	{
		return core.getUiObject();
	}
	

	public MOMLUIObject findUIObject(String id)
	{
		return core.findWindow(id);
	}
	
	public MOMLObject findBaseObject(String id)
	{
		return core.findObject(id);
	}
	
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);
		// Runs on every layout pass, and changed is reported as a keyboard visibility hint.
		if (core != null)
			core.onKeyboardVisibilityChanged(changed);
	}
	
	@Override
	protected void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		if (core != null)
			core.onOrientationChanged();
	}
	
	/**
	 * this method relays key events to the view core.
	 * @param keyCode same as onKeyDown() parameter.
	 * @param event same as onKeyDown() parameter
	 * @return returns true if key event is consumed here.
	 */
	public boolean relayKeyEvent(int keyCode, KeyEvent event)
	{
		return core.onKeyDown(keyCode, event);
	}
	
	/**
	 * Adding UI Object Handler
	 * @param partner
	 * @param handler
	 */
	public void addUIObjectHandler(String partner, MOMLUIObjectHandler handler)
	{
		core.addUiObjectHandler(partner, handler);
	}
	
	/**
	 * Check License for usage of MOML API
	 * @param Callee Calling Class Name
	 * @param Used_API_NUM Which API used.
	 * @return License status
	 */
	public String checkLicense(String Callee,int Used_API_NUM){
		return core.getLicenseType(Callee, Used_API_NUM);
	}
	
	@Override
	protected void onDetachedFromWindow()
	{
		// Core is destroyed before the view is detached.
		if (core != null)
			core.destroy();
		super.onDetachedFromWindow();
	}

	public void userLeaveHint(boolean state)
	{
		core.setBackgroundSoundPaused(state);
	}

	public void onActivate(boolean state)
	{
		core.onActivityStateChanged(state);
	}
	
	public boolean registerUIComponent(String targetType, String commandType, String commandString, Object source)
	{
		return core.dispatchComponentEvent(targetType, commandType, commandString, source);
	}
	
	public boolean unregisterUIComponent(String id)
	{
		return core.isComponentReady();
	}
	
	public boolean registerObjectComponent(String targetType, String commandType, String commandString, Object controller)
	{
		return core.dispatchComponentAction(targetType, commandType, commandString, controller);
	}
	
	public boolean unregisterObjectComponent(String id)
	{
		return core.isComponentPending();
	}
}
