package org.fenmevex.moml.core.framework;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import java.util.HashMap;
import java.util.Iterator;

public final class ImageBinding
{
	private ImageCache cache;
	
	/**
	 * Indexed by ImageState ordinals: past and current show and hide flags for the binding as a
	 * whole.
	 */
	private boolean[] showStates;	
	private HashMap entries;
	
	public ImageBinding(ImageCache cache, String key, int[] size, ImageVisibility mode)
	{
		showStates = new boolean[ImageState.USING_MAX.ordinal()];
		entries = new HashMap();
		
		this.cache = cache;		
		
		putEntry(key, size, mode);
	}
	
	public final void applyBitmap(Bitmap bitmap, String tag)
	{		
		String key;		
		Iterator iterator;
		
		iterator = entries.keySet().iterator();
		while(iterator.hasNext() == true)
		{
			// A separate drawable is built for each key. A null bitmap applies null to every key.
			Drawable drawable = null;
			key = (String)iterator.next();			
			if (bitmap != null)
			{
				drawable = BitmapUtil.toDrawable(cache.getUpdater().getTarget().getWindowContext(), bitmap);
			}
			cache.applyDrawable(key, drawable, tag);
		}
	}
	
	/**
	 * A key already present is replaced. The result is always false.
	 */
	public final boolean putEntry(String key, int[] size, ImageVisibility state)
	{		
		ImageEntry entry;
		
		entry = new ImageEntry(size, state);
				
		entries.put(key, entry);
		
		return false;
	}
	
	public final boolean removeEntry(String key)
	{		
		boolean success = false;
		if(entries.remove(key) != null)
		{
			success = true;
		}
		return success;		
	}
	
	public final boolean hasEntry(String key)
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
	public final boolean updateVisibility()
	{
		String key;
		ImageEntry entry;
		boolean showState;
		Iterator iterator;
		
		showState = false;
		
		iterator = entries.keySet().iterator();
		while(iterator.hasNext() == true)
		{
			key = (String)iterator.next();
			entry = (ImageEntry)entries.get(key);
			if(entry != null)
			{
				if(entry.isShowing() == true)
				{
					showState = true;
					break;
				}
			}
		}		
		
		showStates[ImageState.PAST_SHOW.ordinal()] = showStates[ImageState.CUR_SHOW.ordinal()];
		showStates[ImageState.PAST_HIDE.ordinal()] = showStates[ImageState.CUR_HIDE.ordinal()];
		
		if(showState == true)
		{
			showStates[ImageState.CUR_SHOW.ordinal()] = true;	
			showStates[ImageState.CUR_HIDE.ordinal()] = false;			
		}
		else
		{
			showStates[ImageState.CUR_SHOW.ordinal()] = false;
			showStates[ImageState.CUR_HIDE.ordinal()] = true;
		}

		
		return true;
	}	
	
	public final boolean setEntryState(String key, ImageVisibility state)
	{			
		ImageEntry entry;
		
		entry = (ImageEntry)entries.get(key);
		if(entry != null)
		{
			entry.setState(state);						
		}
		
		// Visibility is recomputed even when the key is unknown.
		return updateVisibility();
	}
	
	public final ImageCache getCache(){return cache;}
	
	/**
	 * Returns the array itself, so callers see later updates.
	 */
	public final boolean[] getShowStates(){return showStates;}
	/**
	 * Each dimension is maximised on its own. For example, 100x20 and 50x80 give 100x80. No
	 * entries gives 0x0.
	 */
	public final int[] getMaxSize()
	{		
		String key;
		ImageEntry entry;
		Iterator iterator;
		int[] size;
		
		size = new int[2];
		iterator = entries.keySet().iterator();
		while(iterator.hasNext() == true)
		{
			key = (String)iterator.next();
			entry = (ImageEntry)entries.get(key);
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
	
	public final int getEntryCount()
	{
		return entries.size();
	}
}
