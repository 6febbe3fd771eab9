/*
 * Holds, under a single name that serves as both path and key, the BitmapCache objects listening
 * for one image, plus a pending request list and a queued entry. dispatchState, dispatchUpdate and
 * dispatchDetach forward a call to every cache while holding the list lock; the last two drop each
 * cache whose tryRelease returns true. findListener locates a cache by updater and key.
 */
package org.fenmevex.moml.core.framework;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Named set of listeners. All list access except getCacheCount() is synchronized on the list.
 */
public final class ImageGroup
{	
	private String name;
	private boolean retained;
	private ArrayList listeners;
	/** Requests waiting for this path's load, and the one handed to the worker (or null). */
	private ArrayList pending = new ArrayList();
	private ImageEntry queued;
	
	public ImageGroup(String name, boolean retained)
	{
		listeners = new ArrayList();
		this.name = name;
		this.retained = retained;
	}
	
	public final String getPath(){return name;}
	public final String getKey(){return name;}
	public final boolean isRealTime(){return retained;}
	/**
	 * Null when empty, otherwise the earliest added cache still present.
	 */
	public final BitmapCache getFirstCache()
	{
		synchronized(listeners)
		{
			if (listeners.size() <= 0)
				return null;
			
			return (BitmapCache)listeners.get(0);
		}
	}
	
	/**
	 * Each listener's updateEntry runs while this group's lock is held.
	 */
	public final void dispatchState(ImageUpdater updater, String key, ImageMode state)
	{
		synchronized(listeners)
		{
			Iterator iterator = listeners.iterator();
			while(iterator.hasNext())
			{
				BitmapCache listener = (BitmapCache)iterator.next();
				listener.updateEntry(updater, key, state);
			}
		}
	}
	
	public final void addCache(BitmapCache listener)
	{
		synchronized(listeners)
		{
			listeners.add(listener);
		}
	}
	
	public final void removeCache(BitmapCache listener)
	{
		synchronized(listeners)
		{
			listeners.remove(listener);
		}
	}	
	/**
	 * Removing through the iterator keeps the walk valid while caches are dropped in the same
	 * pass.
	 */
	public final void dispatchUpdate(ImageUpdater updater, String key)
	{
		synchronized(listeners)
		{
			Iterator iterator = listeners.iterator();
			while(iterator.hasNext())
			{
				BitmapCache listener = (BitmapCache)iterator.next();
				listener.releaseEntry(updater, key);
				if(listener.tryRelease())
				{
					iterator.remove();
				}
			}
		}
	}
	
	/**
	 * Same pattern, but each cache gets dropEntry with only the updater.
	 */
	public final void dispatchDetach(ImageUpdater updater)
	{
		synchronized(listeners)
		{
			Iterator iterator = listeners.iterator();
			while(iterator.hasNext())
			{
				BitmapCache listener = (BitmapCache)iterator.next();
				listener.dropEntry(updater);
				if(listener.tryRelease())
				{
					iterator.remove();
				}
			}
		}
	}
	
	/**
	 * Returned directly with no locking in this class.
	 */
	final ArrayList getPending(){return pending;}
	final ImageEntry getQueued(){return queued;}
	final void setQueued(ImageEntry queued){this.queued = queued;}
	
	public final int getCacheCount()
	{
		return listeners.size();
	}
	
	/**
	 * Returns the first cache whose entry for updater belongs to a manager holding that same
	 * updater reference and contains key, or null if none does.
	 */
	public final BitmapCache findListener(ImageUpdater updater, String key)
	{
		synchronized(listeners)
		{
			
			Iterator iterator = listeners.iterator();
			while(iterator.hasNext())
			{
				BitmapCache listener = (BitmapCache)iterator.next();
				
				CacheEntry binding = listener.getEntry(updater);
				if (binding != null)
				{
					if (binding.getCache().getUpdater() == updater)
					{						
						if (binding.contains(key))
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
