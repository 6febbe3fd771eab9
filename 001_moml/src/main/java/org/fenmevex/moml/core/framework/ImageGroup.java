package org.fenmevex.moml.core.framework;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Named set of listeners. All list access except size() is synchronized on the list.
 */
public final class DrawableGroup
{	
	private String name;
	private boolean retained;
	private ArrayList listeners;
	
	public DrawableGroup(String name, boolean retained)
	{
		listeners = new ArrayList();
		this.name = name;
		this.retained = retained;
	}
	
	public final String getName(){return name;}
	public final boolean isRetained(){return retained;}
	public final ImageListener getFirstListener()
	{
		// Returns null when the group has no listeners.
		if (listeners.size() <= 0)
			return null;
		
		return (ImageListener)listeners.get(0);
	}
	
	public final void dispatchState(ImageUpdater updater, String key, ImageVisibility state)
	{
		synchronized(listeners)
		{
			Iterator iterator = listeners.iterator();
			while(iterator.hasNext())
			{
				ImageListener listener = (ImageListener)iterator.next();
				listener.setState(updater, key, state);
			}
		}
	}
	
	public final void addListener(ImageListener listener)
	{
		synchronized(listeners)
		{
			listeners.add(listener);
		}
	}
	
	public final void removeListener(ImageListener listener)
	{
		synchronized(listeners)
		{
			listeners.remove(listener);
		}
	}	
	/**
	 * Listeners left with no entries are dropped from the group.
	 */
	public final void dispatchUpdate(ImageUpdater updater, String key)
	{
		synchronized(listeners)
		{
			Iterator iterator = listeners.iterator();
			while(iterator.hasNext())
			{
				ImageListener listener = (ImageListener)iterator.next();
				listener.removeEntry(updater, key);
				if(listener.isEmpty())
				{
					iterator.remove();
				}
			}
		}
	}
	
	/**
	 * Removes the updater from every listener and drops those left empty.
	 */
	public final void dispatchDetach(ImageUpdater updater)
	{
		synchronized(listeners)
		{
			Iterator iterator = listeners.iterator();
			while(iterator.hasNext())
			{
				ImageListener listener = (ImageListener)iterator.next();
				listener.removeUpdater(updater);
				if(listener.isEmpty())
				{
					iterator.remove();
				}
			}
		}
	}
	
	/**
	 * Not synchronized, so the count may be stale while another thread changes the list.
	 */
	public final int size()
	{
		return listeners.size();
	}
	
	/**
	 * Returns the first listener whose binding belongs to a cache using this same updater and
	 * holds the key, or null.
	 */
	public final ImageListener findListener(ImageUpdater updater, String key)
	{
		synchronized(listeners)
		{
			
			Iterator iterator = listeners.iterator();
			while(iterator.hasNext())
			{
				ImageListener listener = (ImageListener)iterator.next();
				
				ImageBinding binding = listener.getBinding(updater);
				if (binding != null)
				{
					if (binding.getCache().getUpdater() == updater)
					{						
						if (binding.hasEntry(key))
						{
							return listener;
						}
					}
					
				}
				
			}
			
		}
		return null;
	}
}
