/*
 * Script-facing bridge over one MOMLUIFrameLayout, exposing its handler, element name and id and
 * finding other UI objects relative to it.
 */
package org.fenmevex.moml.core.framework;

import android.widget.FrameLayout;

import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.MOMLUIObject;
import org.fenmevex.moml.framework.pub.core.MOMLUIObjectHandler;
import org.fenmevex.moml.framework.pub.ui.MOMLUIFrameLayout;

public final class UIElementWrapper extends ObjectBridge
{
	private MOMLUIFrameLayout layout;

	public UIElementWrapper(MOMLUIFrameLayout layout)
	{
		super(layout.getMomlContext(), layout);
		this.layout = layout;
	}
	
	public void setUiObjectHandler(MOMLUIObjectHandler handler)
	{
		layout.uiObjectHandler = handler;
	}

	public MOMLUIObjectHandler getUiObjectHandler()
	{
		return layout.uiObjectHandler;
	}

	public String getElementName()
	{
		return layout.uiElement.getName();
	}

	public String getId()
	{
		return layout.id;
	}

	public FrameLayout getFrameLayout()
	{
		return layout;
	}

	public MOMLUIObject findUIObject(String command)
	{
		// Resolves command with this layout as caller and without creating views; the MOMLUIObject
		// is made once per view and reused after that. Returns null when nothing matches.
		CallContext context = new CallContext(layout);
		layout.getMomlContext().getUIManager();
		MOMLUIFrameLayout view = UIFrameManager.resolveCallTarget(context, command, false);
		if(view != null)
		{
			if(view.uiObject == null)
				view.uiObject = new MOMLUIObject(view);
			return view.uiObject;
		}
		else
		{
			return null;
		}
	}

	public String runNativeCommand(String action, String value)
	{
		// Layouts that are not a MOMLUIElement return an empty string.
		String retVal = "";
		if(layout instanceof MOMLUIElement)
			retVal = ((MOMLUIElement)layout).runCommand(action, value);
		return retVal;
	}

	public final void setLayout(MOMLUIFrameLayout layout)
	{
		this.layout = layout;
	}
}
