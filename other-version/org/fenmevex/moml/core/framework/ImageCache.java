/*
 * Tracks image requests by key for one updater. Color strings become ColorDrawables at once, and
 * other inputs go to the ImageDispatcher singleton. putRequest records the newest request per key
 * and parks a replaced request with a different input in previousDrawables. applyDrawable releases
 * that parked request once the matching image arrives, then hands the drawable to the updater.
 * setUpdater has to run before any request, because these paths all read the updater field.
 */
package org.fenmevex.moml.core.framework;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.fenmevex.moml.framework.pub.core.MOMLContext;

public final class ImageCache
{	
	private ImageUpdater updater;
	
	/**
	 * Built with the no-argument Handler constructor, so it is bound to the Looper of the thread
	 * that constructs this cache.
	 */
	private Handler handler;
	private ArrayList listeners;
	/**
	 * Key to the replaced ImageRequest that still waits to be released.
	 */
	private HashMap previousDrawables;
	private HashMap requests;
	
	public ImageCache()
	{
		handler = new Handler();
		listeners = new ArrayList();
		previousDrawables = new HashMap();
		requests = new HashMap();
	}
	
	/**
	 * The parked request is released only when no request is registered for name, or the
	 * registered request's source equals tag; a load for an older source leaves it parked. The
	 * updater is called in every case, with a null drawable too.
	 */
	final void applyDrawable(String name, Drawable drawable, String tag)
	{
		ImageRequest prevRequest;
		ImageRequest prevDrawable;
		
		prevRequest = (ImageRequest)requests.get(name);
		if(prevRequest == null || prevRequest.getSource().equals(tag))
		{
			prevDrawable = (ImageRequest)previousDrawables.get(name);
			if(prevDrawable != null)
				removePreviousDrawable(prevDrawable.getSource(), prevDrawable.getKey());
		}		
		
		updater.updateImage(name, drawable, tag);
	}
	
	public final Handler getHandler(){return handler;}
	public final ImageUpdater getUpdater(){return updater;}
	public final void addListener(ImageListener listener)
	{
		listeners.add(listener);
	}
	public final ImageCache setUpdater(ImageUpdater updater)
	{
		this.updater = updater;
		return this;
	}
	
	public final void putRequest(MOMLContext mcontext, String input, String key, int width, int height, String state)
	{
		ImageRequest prevRequest;
		
		prevRequest = (ImageRequest)requests.get(key);
		
		// Re-requesting the same input replaces the entry without parking. For example, "#ff0000"
		// followed by "a.png" under one key parks the color request.
		if(prevRequest!= null && !prevRequest.getInput().equals(input))
		{
			previousDrawables.put(key, prevRequest);
		}
		
		ImageRequest request = new ImageRequest(mcontext, input, this, key, width, height, ImageVisibility.valueOf(state));
		requests.put(key, request);
			
		if(ResourceUtil.isType(ResourceType.COLOR, input))		
		{

			Drawable drawable = null;
			try{
 	        	drawable = new ColorDrawable(Color.parseColor(input));

			}catch(Exception e)			
			{
				// drawable stays null, so the updater receives null for an unparsable color.
				mcontext.setError("image.parseColor","invalid color format",input);
			}
	        
	        applyDrawable(key, drawable, input);
	        // Color inputs never reach the dispatcher.
	        return;
		}
		
		ImageDispatcher.getInstance().loadImage(request);		
	}
	/**
	 * state has to name an ImageVisibility constant; otherwise valueOf throws
	 * IllegalArgumentException, as it does in putRequest.
	 */
	public final void requestImage(String key, String attribute, String state)
	{
		ImageDispatcher.getInstance().updateState(updater, key, attribute, ImageVisibility.valueOf(state));
	}
	public final void removeImage(String key)
	{
		ImageDispatcher.getInstance().removeImage(updater, key);
		notifyListeners(key);
		
		requests.remove(key);
	}
	
	/**
	 * Colors were never loaded through the dispatcher, so only non-color inputs are released
	 * there.
	 */
	private void removePreviousDrawable(String input, String key)
	{		
		previousDrawables.remove(key);
		if(ResourceUtil.isType(ResourceType.COLOR, input) == false)
		{
			ImageDispatcher.getInstance().releaseImage(input, updater, key);
		}	
	}

	/**
	 * Each listener drops its entry. An emptied listener leaves its group, and only when that
	 * group has no listeners left does the dispatcher drop the group and this list drop the
	 * listener.
	 */
	private void notifyListeners(String value)
	{
		Iterator iterator = listeners.iterator();
		while(iterator.hasNext())
		{
			ImageListener listener = (ImageListener)iterator.next();
			listener.removeEntry(updater, value);		
			
			if(listener.isEmpty())
			{
				DrawableGroup group = listener.getGroup();				
				group.removeListener(listener);
				if(group.size() == 0)
				{
					ImageDispatcher.getInstance().removeGroup(group.getName());
					iterator.remove();
				}
			}
		}
	}
	
	/**
	 * Dispatcher teardown runs only if requests exist, but parked requests are cleared in every
	 * case.
	 */
	public final void clearAll()
	{
		if(requests.size() > 0)
		{			
			ImageDispatcher.getInstance().detachUpdater(updater);
			ImageDispatcher.getInstance().removeUpdater(updater);
			requests.clear();
		}
		previousDrawables.clear();		
	}
}
