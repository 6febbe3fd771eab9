/*
 * Holds one list row's view. Until attachLayout stores the built view, getActiveSlot returns a
 * transparent LinearLayout placeholder; afterwards it returns the built view. A separate flag
 * marks a built row as needing a refresh.
 */
package org.fenmevex.moml.core.framework;

import android.content.Context;
import android.graphics.Color;
import android.widget.LinearLayout;

import org.fenmevex.moml.framework.pub.ui.MOMLUIFrameLayout;

public final class ListItemSlot
{
	private boolean attached = false;	
	private boolean refreshRequested;
	private final ViewRef normalSlot = new ViewRef();
	private ViewRef attachedSlot = new ViewRef();
	
	public ListItemSlot(Context windowContext)
	{
		LinearLayout ll = new LinearLayout(windowContext);
		ll.setBackgroundColor(Color.TRANSPARENT);
		normalSlot.setView(ll);
	}
	
	public final ViewRef getActiveSlot() 
	{
		return attached ? attachedSlot : normalSlot;
	}
	
	public final boolean isAttached()
	{
		return attached;
	}
	
	public final boolean needsRefresh()
	{
		return refreshRequested;
	}
	
	public final void setRefreshRequested(boolean v)
	{
		refreshRequested = v;
	}
	
	public final void attachLayout(MOMLUIFrameLayout attachedView)
	{
		if (attachedSlot != null) 
		{
			attachedSlot.setView(attachedView);
			// Nothing in the class resets this flag to false, so the placeholder is never returned
			// again after attaching.
			attached = true;
		}
	}
}
