/*
 * Maps group names to EventFunctionGroup instances and routes registrations into them. Event names
 * made only of ASCII letters, digits and underscores get the "function." prefix in both addEvent
 * and removeEvent, so the two calls agree on the stored name. A group is created on its first add
 * and dropped as soon as a removal leaves it empty.
 */
package org.fenmevex.moml.core.framework;

import java.util.ArrayList;
import java.util.Iterator;

import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.ObjectEventFunction;

public final class EventRegistry 
{
	private ArrayList groups = new ArrayList();

	/**
	 * True when every character is an ASCII letter, digit or underscore; for example "onClick"
	 * passes and is stored as "function.onClick", while "obj.run()" fails and is stored as
	 * written.
	 */
	private static boolean isIdentifier(String str)
	{
		int strLen = str.length();
		
		for (int i = 0; i < strLen; i++)
        {
            char c = str.charAt(i);
            
            if (!(c == '_' || (c >= '0' && c <= '9') || (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')))
            {
                return false;
            }
        }
        
        return true;
	}
	
	public final void addEvent(CallContext callContext, String groupName, String eventName)
	{
		if (isIdentifier(eventName))
		{
			eventName = "function." + eventName;
		}
		
		EventFunctionGroup group = findGroup(groupName);
		if(group == null)
		{
			group = new EventFunctionGroup(groupName);
			groups.add(group);
		}
		
		group.addFunction(callContext, eventName);
	}

	public final void removeEvent(CallContext callContext, String groupName, String eventName)
	{
		if (isIdentifier(eventName))
		{
			eventName = "function." + eventName;
		}
		
		EventFunctionGroup group = findGroup(groupName);
		if(group != null)
		{
			group.removeFunction(callContext, eventName);
			
			if(group.isEmpty() == true)
			{
				// Removing empty groups keeps hasFunctions and getFunctions from finding a group
				// with nothing in it.
				groups.remove(group);
			}
		}
	}

	/**
	 * Returns null for an unknown group rather than an empty list, so callers must check; a known
	 * group gives a copy of its list.
	 */
	public final ArrayList getFunctions(String groupName)
	{
		EventFunctionGroup group = findGroup(groupName);
		
		if(group != null)
		{
			return group.getFunctions();
		}
		else
		{
			return null;
		}
	}	

	public final boolean hasFunctions(String groupName)
	{
		boolean result = false;
		
		EventFunctionGroup group = findGroup(groupName);
		
		if(group != null)
		{
			result = group.hasFunctions();
		}		
		
		return result;
	}
	
	/**
	 * Linear scan by exact name; the first group with that name is returned.
	 */
	private EventFunctionGroup findGroup(String groupName)
	{
		EventFunctionGroup result = null;
		Iterator iterator = groups.iterator();
		while(iterator.hasNext())
		{
			EventFunctionGroup group = (EventFunctionGroup)iterator.next();
			
			if(group.getName().equals(groupName))
			{
				result = group;
				break;
			}
		}
		
		return result;		
	}

	public final boolean containsFunction(String groupName, ObjectEventFunction function)
	{
		EventFunctionGroup group = findGroup(groupName);
		
		if(group != null)
		{
			return group.containsFunction(function);
		}
		
		return false;
	}
	
}
