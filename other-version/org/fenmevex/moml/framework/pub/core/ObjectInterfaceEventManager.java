package org.fenmevex.moml.framework.pub.core;

import java.util.ArrayList;
import java.util.HashMap;

import org.fenmevex.moml.core.framework.EventFunctionRegistry;

/**
 * <p>
 * Event listener manager manages all event listeners related with the object id.
 * </p>
 * 
 */
public class ObjectInterfaceEventManager {
	/**
	 * Raw map from object id to its EventFunctionRegistry. Registries are created on first use and
	 * this class never removes them, even when they become empty.
	 */
	private HashMap listeners;

	public ObjectInterfaceEventManager(MOMLContext context) {
		this.listeners = new HashMap();
	}

	public void addEventListener(CallContext callContext, String id, String eventName, String funcName) {
		EventFunctionRegistry eventFuncs = (EventFunctionRegistry) this.listeners.get(id);
		// The first listener for an id creates its registry.
		if (eventFuncs == null) {
			eventFuncs = new EventFunctionRegistry();
			this.listeners.put(id, eventFuncs);
		}
		eventFuncs.addCallback(eventName, funcName, callContext);
	}

	public void removeEventListener(String id, String eventName, String funcName) {
		EventFunctionRegistry eventFuncs = (EventFunctionRegistry) this.listeners.get(id);
		// Removing from an id with no registry does nothing.
		if (eventFuncs != null) {
			eventFuncs.removeCallback(eventName, funcName);
		}
	}

	/**
     * Gets copies of the event listener functions for an object id and event name.
     * @param id The object id.
     * @param eventName The event name.
     * @return The clone event listener functions.
     */
	public ArrayList getCloneFuncNames(String id, String eventName) {
		EventFunctionRegistry eventFuncs = (EventFunctionRegistry) this.listeners.get(id);
		if (eventFuncs != null) {
			// Returns whatever the registry gives for this event name.
			return eventFuncs.getCallbacks(eventName);
		}
		// Returns null, not an empty list, when the id has no listeners. Callers must check for
		// it.
		return null;
	}

	/**
     * Indicates whether this manager contains the event listeners for an object id and event name.
     * @param id The object id.
     * @param eventName The event name.
     * @return true: this manager contains the event listeners. false: no event listener.
     */
	public boolean listenerExists(String id, String eventName) {
		EventFunctionRegistry eventFuncs = (EventFunctionRegistry) this.listeners.get(id);
		// False both for an unknown id and for a known id without this event.
		return (eventFuncs != null && eventFuncs.hasCallbacks(eventName));
	}

	/**
     * Indicates whether this manager contains the event listeners for an object id, event name and listener function.
     * @param id The object id.
     * @param eventName The event name.
     * @param objEvtFunc The listener function.
     * @return true: this manager contains the event listener. false: no event listener.
     */
	public boolean existsObjectEventFunction(String id, String eventName, ObjectEventFunction objEvtFunc) {
		EventFunctionRegistry eventFuncs = (EventFunctionRegistry) this.listeners.get(id);
		if (eventFuncs != null) {
			return eventFuncs.containsFunction(eventName, objEvtFunc);
		}
		return false;
	}
	
	
}
