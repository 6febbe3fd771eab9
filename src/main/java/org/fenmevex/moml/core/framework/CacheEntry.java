/*
 * Gathers, under one ImageManager, per-key sizes and show states, and derives an aggregate
 * past/current show flag set. applyBitmap turns one bitmap into a drawable for each key and passes
 * each one to the manager's notifyImageUpdated. getSize reports the largest width and height
 * requested, and setMode changes one key and then recomputes the aggregate, which shows when any
 * key shows.
 */
package org.fenmevex.moml.core.framework;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import java.util.HashMap;
import java.util.Iterator;

public final class CacheEntry
{
	private ImageManager cache;
	
	/**
	 * Indexed by VisibilityState ordinals: past and current show and hide flags for the binding as a
	 * whole.
	 */
	private boolean[] showStates;	
	/**
	 * Key to IdEntry; updating an existing key replaces its size and state.
	 */
	private HashMap entries;
	
	public CacheEntry(ImageManager cache, String key, int[] size, ImageMode mode)
	{
		showStates = new boolean[VisibilityState.USING_MAX.ordinal()];
		entries = new HashMap();
		
		this.cache = cache;		
		
		// The first key is registered here, so getCount starts at one.
		update(key, size, mode);
	}
	
	/**
	 * Each key gets its own drawable from the same bitmap, built with the window context of the
	 * manager's updater target. A null bitmap sends null to every key, and with no keys nothing is
	 * notified.
	 */
	public final void applyBitmap(Bitmap bitmap, String tag)
	{		
		String key;		
		Iterator iterator;
		
		iterator = entries.keySet().iterator();
		while(iterator.hasNext() == true)
		{
			Drawable drawable = null;
			key = (String)iterator.next();			
			if (bitmap != null)
			{
				drawable = ImageWorker.toDrawable(cache.getUpdater().getTarget().getWindowContext(), bitmap);
			}
			cache.notifyImageUpdated(key, drawable, tag);
		}
	}
	
	/**
	 * Always returns false and leaves showStates unchanged; only refreshState or setMode recompute
	 * it.
	 */
	public final boolean update(String key, int[] size, ImageMode state)
	{		
		IdEntry entry;
		
		entry = new IdEntry(size, state);
				
		entries.put(key, entry);
		
		return false;
	}
	
	/**
	 * True only when the key was present; the aggregate flags are not recomputed.
	 */
	public final boolean remove(String key)
	{		
		boolean success = false;
		if(entries.remove(key) != null)
		{
			success = true;
		}
		return success;		
	}
	
	/**
	 * Walks the key set comparing with equals and stops at the first match.
	 */
	public final boolean contains(String key)
	{
		boolean exists;
		Iterator iterator;
		
		exists = false;
		
		iterator = entries.keySet().iterator();
		while(iterator.hasNext() == true)
		{
			String entryKey = (String)iterator.next();
			if(entryKey.equals(key))
			{
				exists = true;
				break;
			}
		}
		
		return exists;
	}
	
	/**
	 * Updates visibilities
	 */
	public final boolean refreshState()
	{
		String key;
		IdEntry entry;
		boolean showState;
		Iterator iterator;
		
		// Showing if at least one key shows; no keys means hide. Example: a hidden and b showing
		// gives CUR_SHOW true.
		showState = false;
		
		iterator = entries.keySet().iterator();
		while(iterator.hasNext() == true)
		{
			key = (String)iterator.next();
			entry = (IdEntry)entries.get(key);
			if(entry != null)
			{
				if(entry.isShowing() == true)
				{
					showState = true;
					break;
				}
			}
		}		
		
		// Current flags move to past on every call, even when nothing changed, so the past slots
		// always describe the state before the latest refresh.
		showStates[VisibilityState.PAST_SHOW.ordinal()] = showStates[VisibilityState.CUR_SHOW.ordinal()];
		showStates[VisibilityState.PAST_HIDE.ordinal()] = showStates[VisibilityState.CUR_HIDE.ordinal()];
		
		if(showState == true)
		{
			showStates[VisibilityState.CUR_SHOW.ordinal()] = true;	
			showStates[VisibilityState.CUR_HIDE.ordinal()] = false;			
		}
		else
		{
			showStates[VisibilityState.CUR_SHOW.ordinal()] = false;
			showStates[VisibilityState.CUR_HIDE.ordinal()] = true;
		}

		
		return true;
	}	
	
	/**
	 * An unknown key leaves the entries untouched but still refreshes, so the past flags shift
	 * anyway; always returns true.
	 */
	public final boolean setMode(String key, ImageMode state)
	{			
		IdEntry entry;
		
		entry = (IdEntry)entries.get(key);
		if(entry != null)
		{
			entry.setState(state);						
		}
		
		return refreshState();
	}
	
	public final ImageManager getCache(){return cache;}
	
	/**
	 * Returns the live array, so writes by a caller change this entry's flags.
	 */
	public final boolean[] getUsing(){return showStates;}
	/**
	 * Takes each dimension's maximum on its own, possibly from different keys: 100x20 and 40x80
	 * give 100x80; no keys give 0x0.
	 */
	public final int[] getSize()
	{		
		String key;
		IdEntry entry;
		Iterator iterator;
		int[] size;
		
		size = new int[2];
		iterator = entries.keySet().iterator();
		while(iterator.hasNext() == true)
		{
			key = (String)iterator.next();
			entry = (IdEntry)entries.get(key);
			if(entry != null)
			{
				if(size[0] < entry.getWidth())
					size[0] = entry.getWidth();
				if(size[1] < entry.getHeight())
					size[1] = entry.getHeight();
			}
		}
		
		return size;
	}
	
	public final int getCount()
	{
		return entries.size();
	}
	
	/**
	 * One key's requested size and show state (the other version's ImageEntry; 001's ImageEntry is
	 * a request).
	 */
	private static final class IdEntry
	{
		private int[] size;
		private boolean showing;
		
		IdEntry(int[] size, ImageMode state){this.size = size; setState(state);}
		final int getWidth(){return size[0];}
		final int getHeight(){return size[1];}
		/**
		 * Any value but SHOW, null included, means not showing.
		 */
		final void setState(ImageMode state){showing = (state == ImageMode.SHOW);}
		final boolean isShowing(){return showing;}
	}
}
