/*
 * Tree node that pairs a MOMLElement with a name, an integer kind, a parent link and a list of
 * child nodes. addChild and removeChild change only this node's children list and do not touch the
 * child's parent field, so callers keep both links in step through setParent.
 */
package org.fenmevex.moml.core.framework;

import java.util.ArrayList;

import org.fenmevex.moml.framework.core.MOMLElement;

public class LayoutNode
{
	public static int defaultType = 1;

	private MOMLElement element;
	
	public final MOMLElement getElement() {
		return element;
	}

	public final void setElement(MOMLElement element) {
		this.element = element;
	}
	
	private int kind;
	/**
	 * Package-private, so nodes are created only from within this package.
	 */
	LayoutNode()
	{
	}
	 
	private String name;
	public final String getName()
	{
		return name;
	}
	public final void setName(String name)
	{
		this.name = name;
	}
	
	private ArrayList children = new ArrayList();	
	public final ArrayList getChildren()
	{
		return children;
	}
	
	public final int getKind()
	{
		return kind;
	}
	public final void setKind(int kind)
	{
		this.kind = kind;
	}
	
	private LayoutNode parent;
	public final LayoutNode getParent() 
	{
		return this.parent;
	}
	
	public final void setParent(LayoutNode parent)
	{
		this.parent = parent;
	}
	
	public final void addChild(LayoutNode child)
	{
		children.add(child);
	}
	
	public final void removeChild(LayoutNode child)
	{
		children.remove(child);
	}

}
