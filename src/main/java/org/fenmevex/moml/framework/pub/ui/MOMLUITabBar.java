/*
 * Lays out a horizontal row of tabs from the ITEM children of its element, giving each tab an
 * equal slice of the bar's width. setMOMLAttribute first adds an optional background image, then
 * builds the tabs, then selects the one whose id matches the defaultTab attribute. The bar
 * registers itself as each tab's click listener, so a tap comes back to onUIClick with that tab's
 * index, which selects it and clears the rest. The tabs list stays null when there are no items or
 * no layout value, and both selection methods then do nothing.
 */
package org.fenmevex.moml.framework.pub.ui;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import java.util.ArrayList;

import org.fenmevex.moml.core.framework.ElementBuilder;
import org.fenmevex.moml.core.framework.MOMLUIElement;
import org.fenmevex.moml.core.framework.TabClickListener;
import org.fenmevex.moml.framework.pub.core.MOMLContext;

public class MOMLUITabBar extends MOMLUIElement implements TabClickListener {
	private ImageView barImage;
	/**
	 * Tabs in index order, so a list position equals the index each tab reports on click.
	 */
	private ArrayList tabs;

	public MOMLUITabBar(MOMLContext context, MOMLUIFrameLayout parent, ElementBuilder uiElement) {
		super(context, parent, uiElement);
	}

	@Override
	protected void setMOMLAttribute() {
		super.setMOMLAttribute();
		
		setDefaultImg(getAttrValue("defaultImg"));

		createTabs(uiElement);
		selectTabById(getAttrValue("defaultTab"));

	}
	
	@Override
	public void setDefaultImg(String value) {
		if (null == value) {
			return;
		}
		
		barImage = new ImageView(getWindowContext());
		this.addView(barImage);
		// Copies width and height from the bar's own layout params so the image covers the bar.
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(this.getLayoutParams());
		barImage.setLayoutParams(layoutParams);
		barImage.setScaleType(ScaleType.FIT_XY);
		ImageView image = barImage;
	}
	
	private void createTabs(ElementBuilder parent) {
		int size = parent.getItemSize();
		// Returning on zero items also keeps addTab from dividing by zero.
		if (size == 0) {
			return;
		}
		
		if (getLayoutValue() != null) {
			addTab(parent);
		}
	}
	
	private void addTab(ElementBuilder parent) {
		String[] attrValue =  this.layoutValues;
		tabs = new ArrayList();
		MOMLUITab tab;
		// Entries 2 and 3 of the layout values are used as width and height. The width is split by
		// integer division, e.g. 320 over 3 items gives 106-pixel cells at left margins 0, 106 and
		// 212, leaving 2 pixels unused. Non-numeric entries throw NumberFormatException.
		int cellWidth = Integer.parseInt(attrValue[2]) / parent.getItemSize();
		int height = Integer.parseInt(attrValue[3]);
		
		for(int index = 0; index < parent.getItemSize(); index++) {
			ElementBuilder item = (ElementBuilder) parent.getItem(index);
			FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(cellWidth, height);
			layout.gravity = Gravity.TOP | Gravity.LEFT;
			layout.topMargin = 0;
		    layout.leftMargin = cellWidth * index;
			
		    tab = new MOMLUITab(this.getMomlContext(), this, item, this, index);
			tab.setLayoutParams(layout);
			// This replaces the listener the constructor already set with the same bar.
			tab.setTabClickListener(this);
			// built as any element is, then given its cell as layout value: the layout engine places by it
			tab.setLayoutAttrs(item.getAttributes());
			tab.updateLayoutMOMLAttribute();
			tab.setDefaultLayout(layout.leftMargin + ",0," + cellWidth + "," + height);
			
			tabs.add(tab);
		}
	}
	
	private void selectTabById(String tabName) {
		if(tabs == null)
			return;
		int count = tabs.size();
		for(int i=0; i<count; i++) {
			// Every tab with a matching id is selected and the others are left unchanged; a null
			// name matches none.
			if(((MOMLUITab)tabs.get(i)).id.equals(tabName)) {
				((MOMLUITab)tabs.get(i)).setSelected(true);
			}
		}
	}
	
	public void onUIClick(int index) {
		if(tabs == null)
			return;
		int count = tabs.size();
		
		// An index outside the list clears every tab.
		for(int i=0; i<count; i++) {
			if(i == index)
				((MOMLUITab)tabs.get(i)).setSelected(true);
			else
				((MOMLUITab)tabs.get(i)).setSelected(false);
		}
	}
	
	/** The ITEM children are built as tabs by addTab, not as elements. */
	@Override
	public void setChildElement(ElementBuilder element, String id, int index) {
	}

	@Override
	protected final String getDefaultAttrValue(String attrName) {
		return null;
	}
	
	@Override
	protected void onLayout(boolean arg0, int arg1, int arg2, int arg3, int arg4) {
		super.onLayout(arg0, arg1, arg2, arg3, arg4);
	}

}
