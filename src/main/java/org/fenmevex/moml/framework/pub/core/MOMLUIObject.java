/*
 * A MOMLObject whose bridge is a UIElementWrapper around a MOMLUIFrameLayout, exposing its
 * handler, names, frame layout, child lookup and native commands.
 */
package org.fenmevex.moml.framework.pub.core;

import android.widget.FrameLayout;

import org.fenmevex.moml.core.framework.ObjectBridge;
import org.fenmevex.moml.core.framework.UIElementWrapper;
import org.fenmevex.moml.framework.pub.ui.MOMLUIFrameLayout;

public class MOMLUIObject extends MOMLObject
{
	private UIElementWrapper wrapper;
	
	public MOMLUIObject(MOMLUIFrameLayout layout)
	{
		super(layout.getMomlContext(), layout);
		// The cast holds because createInternal, final here, always returns a UIElementWrapper.
		wrapper = (UIElementWrapper)internal;
	}
	
	@Override
	protected final ObjectBridge createInternal(MOMLContext context, Object component)
	{
		// component must be a MOMLUIFrameLayout, or this cast throws ClassCastException.
		return new UIElementWrapper((MOMLUIFrameLayout)component);
	}

	public void setHandler(MOMLUIObjectHandler object)
	{
		wrapper.setUiObjectHandler(object);
	}
	
	public MOMLUIObjectHandler getHandler()
	{
		return wrapper.getUiObjectHandler();
	}
	
	public String getElementName()
	{
		return wrapper.getElementName();
	}
	
	public String getIdName()
	{
		return wrapper.getId();
	}
	
	public FrameLayout getFrameLayout()
	{
		return wrapper.getFrameLayout();
	}
	
	@Override
	public MOMLUIObject getObject(String targetName, int relation)
	{
		final ObjectBridge obj = internal;
		
		return null;
	}
	
	public MOMLUIObject findWindow(String windowID)
	{
		return wrapper.findUIObject(windowID);
	}

	@Deprecated
	public String runCommand(String command, String args)
	{
		return wrapper.runNativeCommand(command, args);
	}

	/**
	 * This is the same wrapper call as runCommand, with null as the argument string.
	 */
	public String runScript(String script)
	{
		return wrapper.runNativeCommand(script, null);
	}
	
	/**
	 * Points the existing wrapper at another container; the wrapper object itself stays the same.
	 */
	public void setUiControl(MOMLUIFrameLayout uiContainer)
	{
		wrapper.setLayout(uiContainer);
	}
}
