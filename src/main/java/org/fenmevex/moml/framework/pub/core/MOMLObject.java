/*
 * Wraps a component in an ObjectBridge and forwards attribute, property and function calls to it.
 */
package org.fenmevex.moml.framework.pub.core;

import org.fenmevex.moml.core.framework.ObjectBridge;

public class MOMLObject
{
	public ObjectBridge internal;
	
	/**
	 * createInternal runs from this constructor, so a subclass override executes before that
	 * subclass's own constructor body and field initializers.
	 */
	public MOMLObject(MOMLContext context, Object component)
	{
		if(internal == null)
			internal = createInternal(context, component);
	}
	
	protected ObjectBridge createInternal(MOMLContext context, Object component)
	{
		return new ObjectBridge(context, component);
	}
	
	public MOMLObject getObject(String objectname, int type)
	{
		final ObjectBridge obj = internal;
		return null;
	}
	
	public String getAttribute(String name)
	{
		return internal.getStringAttribute(name);
	}
	
	public void setAttribute(String name, String value)
	{
		internal.setStringAttribute(name, value);
	}
	
	public void setProperty(String name, Object value)
	{
		internal.setAttribute(name, value);
	}
	
	public void setPropertyFloat(String name, double value)
	{
		// String, number and object values use separate bridge calls; the Float names map to the
		// number ones.
		internal.setNumberAttribute(name, value);
	}
	
	public Object getProperty(String name)
	{
		return internal.getAttribute(name);
	}
	
	public double getPropertyFloat(String name)
	{
		return internal.getNumberAttribute(name);
	}

	/**
	 * The varargs reach the bridge as one Object array.
	 */
	public Object functionCall(String name, Object... args)
	{
		return internal.callFunction(name, args);
	}
}
