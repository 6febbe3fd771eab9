/*
 * Keeps one image use's width and height together with past and current show/hide flags, which are
 * indexed by ImageState ordinals. setState moves the current flags into the past slots whenever
 * the visibility actually changes.
 */
package org.fenmevex.moml.core.framework;

public final class ImageEntry
{
	private int[] size;
	private boolean[] states;
	
	public ImageEntry(int[] size, ImageVisibility state)
	{	
		states = new boolean[ImageState.USING_MAX.ordinal()];
		
		this.size = size;
		
		setState(state);
	}
		
	
	/**
	 * size needs at least two elements: index 0 is the width and index 1 is the height.
	 */
	public final int getWidth(){return size[0];}
	public final int getHeight(){return size[1];}
	
	
	/**
	 * Returns false and changes nothing when the state is already current. Otherwise it shifts
	 * current to past and then sets current; any value but SHOW, null included, is written as
	 * hide. Example: a new entry set to SHOW returns true, and a second SHOW returns false.
	 */
	public final boolean setState(ImageVisibility state)
	{	
		if(state == ImageVisibility.SHOW)
		{
			if(states[ImageState.CUR_SHOW.ordinal()] == true)
				return false;
		}
		else if(state == ImageVisibility.HIDE)
		{
			if(states[ImageState.CUR_HIDE.ordinal()] == true)
				return false;
		}
		
		states[ImageState.PAST_SHOW.ordinal()] = states[ImageState.CUR_SHOW.ordinal()];
		states[ImageState.PAST_HIDE.ordinal()] = states[ImageState.CUR_HIDE.ordinal()];
		if(state == ImageVisibility.SHOW)
		{
			states[ImageState.CUR_SHOW.ordinal()] = true;
			states[ImageState.CUR_HIDE.ordinal()] = false;			
		}
		else
		{
			states[ImageState.CUR_HIDE.ordinal()] = true;
			states[ImageState.CUR_SHOW.ordinal()] = false;
		}
		
		return true;
	}	
	public final boolean isShowing(){return states[ImageState.CUR_SHOW.ordinal()];}
}
