/*
 * Callbacks through which a host supplies child UI objects and returns string results for events.
 */
package org.fenmevex.moml.framework.pub.core;

public interface MOMLUIObjectHandler
{
	public abstract MOMLUIObject onCreateChild(MOMLUIObject partner, String type, String param);
	
	public abstract String onEvent(MOMLUIObject object, String event, String... params);
}
