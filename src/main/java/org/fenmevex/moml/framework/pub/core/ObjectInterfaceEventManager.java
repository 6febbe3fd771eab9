/*
 * Keeps one EventRegistry per object name and routes add, remove and lookup calls for that
 * object's events to it.
 */
package org.fenmevex.moml.framework.pub.core;

import java.util.ArrayList;
import java.util.HashMap;

import org.fenmevex.moml.core.framework.EventRegistry;

public class ObjectInterfaceEventManager
{
	/**
	 * Maps an object name to its EventRegistry; entries are created on the first addEventListener,
	 * and removeEventListener never deletes them.
	 */
	private HashMap eventsByObject = new HashMap();

	/**
	 * context is not used or stored.
	 */
	public ObjectInterfaceEventManager(MOMLContext context)
	{
	}
	
	public void addEventListener(CallContext callContext, String objectname, String eventname, String functionname)
	{
		// Calls with the same name share one registry, so listeners for the same object accumulate
		// there.
		EventRegistry eventRegistry = (EventRegistry)eventsByObject.get(objectname);
		if(eventRegistry == null)
		{
			eventRegistry = new EventRegistry();
			eventsByObject.put(objectname, eventRegistry);
		}
		eventRegistry.addEvent(callContext, eventname, functionname);
	}
	
	public void removeEventListener(CallContext callContext, String objectname, String eventname, String functionname)
	{
		EventRegistry eventRegistry = (EventRegistry)eventsByObject.get(objectname);
		if(eventRegistry != null)
			eventRegistry.removeEvent(callContext, eventname, functionname);
	}
	
	public ArrayList getCloneFuncNames(String objectname, String eventname)
	{
		EventRegistry eventRegistry = (EventRegistry)eventsByObject.get(objectname);
		// Returns null for an object never registered, so callers must check for null.
		if(eventRegistry != null)
			return eventRegistry.getFunctions(eventname);
		return null;
	}

	public boolean listenerExists(String objectname, String eventname)
	{
		EventRegistry eventRegistry = (EventRegistry)eventsByObject.get(objectname);
		// False for an unknown object as well as for one without functions for this event.
		if(eventRegistry != null && eventRegistry.hasFunctions(eventname))
			return true;
		return false;
	}
	
	public boolean existsObjectEventFunction(String objectname, String eventname, ObjectEventFunction function)
	{
		EventRegistry eventRegistry = (EventRegistry)eventsByObject.get(objectname);
		if(eventRegistry != null)
			return eventRegistry.containsFunction(eventname, function);
		return false;
	}
}
