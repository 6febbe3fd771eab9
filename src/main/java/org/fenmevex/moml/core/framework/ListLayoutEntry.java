/*
 * Pairs a list layout's element data with its integer view type. It also reports whether a view
 * tree has any leaf whose layout value contains "auto".
 */
package org.fenmevex.moml.core.framework;

import java.util.ArrayList;

import org.fenmevex.moml.framework.pub.ui.MOMLUIFrameLayout;

public final class ListLayoutEntry {
	private ElementBuilder data;
	private int type;
	
	public ListLayoutEntry(ElementBuilder elemData, int aType)
	{
		data = elemData;
		type = aType;
	}
	
	public final ElementBuilder getData()
	{
		return data;
	}
	
	public final int getType()
	{
		return type;
	}
	
	private boolean checked;
	private boolean result;
	public final boolean hasAutoLayout(MOMLUIFrameLayout v)
	{
		// The first call's answer is cached for this entry and returned for every later view,
		// whichever view is passed.
		if (checked)
			return result;
		
		checked = true;
		result = false;	
		ArrayList childViews = v.childViews;
		int length = childViews.size();
		
		// With children, only leaf descendants are checked. The view's own layout value counts
		// only when it has no children.
		if (length != 0) 
		{
			for (int i = 0; i < length; i++)
			{
				MOMLUIFrameLayout childView = (MOMLUIFrameLayout) childViews.get(i);	
				if (hasAutoLayoutIn(childView)) {	
					result = true;
				}
			}
		}
		else
		{
			String layout = v.getLayoutValue();
			if (layout.contains("auto"))
				result = true;
		}

		return result;
	}

	/**
	 * Recurses down to the leaves: e.g. a child whose only leaf has layout '0,0,100,auto' yields
	 * true.
	 */
	private static boolean hasAutoLayoutIn(MOMLUIFrameLayout v)
	{
		ArrayList childViews = v.childViews;
		int length = childViews.size();
		if (length == 0)
			return v.getLayoutValue().contains("auto");
		for (int i = 0; i < length; i++)
		{
			if (hasAutoLayoutIn((MOMLUIFrameLayout) childViews.get(i)))
				return true;
		}
		return false;
	}
}
