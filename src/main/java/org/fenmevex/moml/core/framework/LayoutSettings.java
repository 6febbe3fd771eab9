/*
 * Holds a layout's title, description, tags and items. Only title and description have setters;
 * the two lists come only from the constructor and are stored and returned as the same objects, so
 * callers share any changes.
 */
package org.fenmevex.moml.core.framework;

import java.util.ArrayList;

public final class LayoutSettings
{
	/**
	 * The two orientation names, in lower case.
	 */
	public static final String[] ORIENTATIONS = { "portrait", "landscape" };

	private String title = null;
	private String description = null;
	private ArrayList tags = null;
	private ArrayList items = null;

	public LayoutSettings(String title, String description, ArrayList tags, ArrayList items)
	{
		this.title = title;
		this.description = description;
		this.tags = tags;
		this.items = items;
	}

	public final String getTitle()
	{
		return this.title;
	}
	public final void setTitle(String title)
	{
		this.title = title;
	}
	public final String getDescription()
	{
		return this.description;
	}
	public final void setDescription(String description)
	{
		this.description = description;
	}
	public final ArrayList getTags()
	{
		return this.tags;
	}
	public final ArrayList getItems()
	{
		return this.items;
	}
}
