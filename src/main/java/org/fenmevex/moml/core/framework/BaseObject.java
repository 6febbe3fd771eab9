/*
 * Holds a MOML object's context, its name and an EventObject, and exposes the event methods that
 * scripts reach through the registered API info. getObjectApiInfo builds the shared static
 * descriptor on its first call, and later calls reuse it. Listeners added from a caller marked as
 * a webview overlay go to the WebKit side and all others go to the EventObject, which
 * dispatchEvent and momlFireEvent then drive.
 */
package org.fenmevex.moml.core.framework;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;

import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.EventObject;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.core.MOMLObject;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;
import org.fenmevex.moml.framework.pub.ui.MOMLUIFrameLayout;

//base object holding the naming and event functionality shared by moml objects
public class BaseObject
{
	private MOMLContext momlContext;
	private EventObject eventObject;
	private String name;
	public MOMLObject obj;
	public static ObjectApiInfo objApiInfo;

	public static ObjectApiInfo getObjectApiInfo()
	{
		if(objApiInfo == null)
		{
			objApiInfo = ObjectApiInfo.createObjectApiInfo("baseObject", "1.0.0",  "1.0.0", "", BaseObject.class.getSuperclass());

			objApiInfo.registerMethod("addEventListener", null,  true, 2, "1.0.7", "1.0.7", "");
			objApiInfo.registerMethod("removeEventListener", null,  true, 2, "1.0.7", "1.0.7", "");
			objApiInfo.registerMethod("fireEvent", "momlFireEvent", -1, "1.1.7", "1.1.7", "");
		}

		return objApiInfo;
	}

	public BaseObject(MOMLContext ctx)
	{
		momlContext = ctx;
		// No name is set yet, so the EventObject starts with getDefaultName, which subclasses may
		// override; setName updates it later.
		eventObject = new EventObject(ctx, getName());
	}

	public MOMLContext getMomlContext()
	{
		return momlContext;
	}

	public Context getWindowContext()
	{

		return momlContext.getMomlView().getContext();
	}

	public String getDefaultName()
	{
		return "unknown";
	}

	public final String getName()
	{
		return name != null ? name : getDefaultName();
	}

	public void setName(String name)
	{
		this.name = name;
		// Passing getName rather than the field means setName(null) resets the EventObject to the
		// default name.
		eventObject.setName(getName());
	}

	public void onDestroyObject()
	{
	}

	//=============================== EVENTS ===============================

	public void addEventListener(CallContext context, String eventName, String handler)
	{
		MOMLUIFrameLayout uiz = context.getCaller();
		// Callers that are not MOMLUIElements are ignored, so no listener is recorded for them.
		if (uiz == null || !(uiz instanceof MOMLUIElement))
		{
			return;
		}

		String isOver = ((MOMLUIElement) uiz).getAttrValue("isWebViewOverlay");
		if (isOver != null && isOver.equals("true"))
		{
			this.getMomlContext().addEventListenerToWebKit(getName(), eventName, handler);
			return;
		}

		eventObject.addEventListener(context, eventName, handler);
	}

	public void removeEventListener(CallContext context, String eventName, String handler)
	{
		eventObject.removeEventListener(context, eventName, handler);
	}

	public boolean dispatchEvent(String name, ArrayList params)
	{
		return eventObject.dispatchEvent(name, params);
	}

	public String momlFireEvent(Object... args)
	{

		if (args.length == 0)
		{
			return null;
		}

		// args[0] is the event name, so only the remaining arguments become parameters: ("click",
		// 7.0) dispatches "click" with ["7"].
		String[] arr = new String[args.length - 1];
		for (int i = 1; i < args.length; ++i)
		{
			// numbers arrive as Double: 7.0 is passed on as "7"
			arr[i - 1] = FrameworkContext.castParameter(String.class, args[i]).toString();
		}

		this.dispatchEvent(args[0].toString(), new ArrayList<String>(Arrays.asList(arr)));

		// An empty string means an event was dispatched; the null above means no event name was
		// given.
		return "";
	}

}
