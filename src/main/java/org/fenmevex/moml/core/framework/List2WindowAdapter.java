package org.fenmevex.moml.core.framework;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView.LayoutParams;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Iterator;

import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.datasource.DataSourceManager;
import org.fenmevex.moml.framework.pub.datasource.XpathManager;
import org.fenmevex.moml.framework.pub.ui.MOMLUIContainer;
import org.fenmevex.moml.framework.pub.ui.MOMLUIFrameLayout;
import org.fenmevex.moml.framework.pub.ui.MOMLUIList2;
import org.fenmevex.moml.framework.pub.ui.MOMLUIWindow;

/**
 * Adapter for LIST2 that builds one MOMLUIWindow per item and reuses a window for another item
 * only when both items resolve to the same list layout type.
 */
public final class List2WindowAdapter extends BaseAdapter
{
	private ArrayList items;
	private ArrayList windows;
	private MOMLUIList2 list;
	
	public List2WindowAdapter(MOMLUIList2 aList)
	{
		items = new ArrayList();
		windows = new ArrayList();
		list = aList;
		buildItems();
	}
	
	/**
	 * Removes each created window's first child container, then forgets all items and windows;
	 * getCount is 0 until buildItems runs again.
	 */
	public final void clearWindows()
	{
		ArrayList windows_ = windows;
		
		for (Iterator it = windows_.iterator(); it.hasNext();) 
		{
			MOMLUIWindow window = (MOMLUIWindow) it.next();
			
			if (window.childViews != null && window.childViews.size() > 0)
			{
				MOMLUIContainer container = (MOMLUIContainer) window.childViews.get(0);
				container.remove();
			}	
		}
		
		items.clear();
		windows.clear();
	}
	
	// 현재 리스트에 세팅되어 있는 container를 리턴한다. (index가 범위를 벗어나면 null을 반환한다.)
	public final MOMLUIContainer getContainer(int index)
	{
		// A negative index is not caught here and makes items.get throw.
		if (index < items.size()) {
			ListItemData itemData = (ListItemData) items.get(index);
			MOMLUIWindow window = itemData.getWindow();
			if (window == null)
				return null;
			MOMLUIContainer container = (MOMLUIContainer) window.childViews.get(0);
			return container;
		}
		else {
			return null;
		}
	}

	/**
	 * Creates one ListItemData per node of the list's data source; with no data source id the item
	 * list stays empty.
	 */
	private ArrayList buildItems()
	{
		items.clear();
		
		String dataSourceId = list.getDataSourceId();
		
		if (dataSourceId != null)
		{
			String contextId = list.getMomlContext().getId();
			int max = DataSourceManager.getDataSourceNodeSize(contextId, dataSourceId);
			
			for (int ii=0; ii<max; ii++)
			{
				ListItemData itemData = new ListItemData(list, ii);
				items.add(itemData);
			}
		}
		
		return items;
	}
	
	/**
	 * How many items are in the data set represented by this Adapter.
	 * 
	 * @return Count of items.
	 */
	public final int getCount()
	{
		return ((items != null) ? items.size() : 0); 
	}
	
	/**
	 * Get the data item associated with the specified position in the data set.
	 * 
	 * @param position
	 *            Position of the item whose data we want within the adapter's
	 *            data set.
	 * @return The data at the specified position.
	 */
	public final Object getItem(int position)
	{
		return position;
	}
	
	/**
	 * Get the row id associated with the specified position in the list.
	 * 
	 * @param position
	 *            The position of the item within the adapter's data set whose
	 *            row id we want.
	 * @return The id of the item at the specified position.
	 */
	public final long getItemId(int position)
	{
		return position;
	}
	
	/**
	 * Positions past the item list fall back to the default type.
	 */
	public final int getItemViewType(int position)
	{
		if (items != null && position < items.size())
		{
			ListItemData itemData = (ListItemData) items.get(position);
			return itemData.getLayout().getType();
		}
		return super.getItemViewType(position);
	}
	
	/**
	 * Android requires every value from getItemViewType to be below this count, so layout types
	 * must stay within 0 to count-1.
	 */
	public final int getViewTypeCount()
	{
		int count = list.getListLayoutCount();
		
		if (count > 0)
			return count;
		return super.getViewTypeCount();
	}
	
	private int getViewType(View window)
	{
		// the window's tag holds the index of the item it is bound to
		Integer itemIndex = (Integer) window.getTag(33556445);
		ListItemData itemData = (ListItemData) items.get(itemIndex);
		return itemData.getLayout().getType();
	}

	public final View getView(int position, View convertView, ViewGroup parent)
	{
		// A recycled view is reused only when its bound item's layout type matches; otherwise a
		// fresh window is built and the recycled one is ignored.
		if (convertView != null && getViewType(convertView) == ((ListItemData) items.get(position)).getLayout().getType())
		{
			rebindView(convertView, position);
			return convertView;
		}
		return obtainWindow(position);
	}

	/**
	 * Generate a window.
	 * 
	 * @param data
	 *            Element data of the window.
	 * @param position
	 *            Position of the item in the data source.
	 * @return A new instance of MOMLUIWindow, or null if the element is not a window.
	 */
	private MOMLUIWindow createWindow(ElementBuilder data, int position)
	{
		// superView is set before the instanceof check so even a non-window view knows its owning
		// list.
		MOMLUIFrameLayout view = data.createView(list.getMomlContext(), null);
		view.superView = list;
		
		if (view instanceof MOMLUIWindow)
		{
			MOMLUIWindow window = (MOMLUIWindow) view;
			
			window.setLayoutAttrs(data.getAttributes());
			window.setParentDataSourceInfo(list.getDataSourceId(), position);
			window.updateLayoutMOMLAttribute();
			
			window.setChildElement(data, list.getDataSourceId(), position);
			return window;
		}
		else
		{
			return null;
		}
	}
	
	/**
	 * Builds a WINDOW element that wraps a CONTAINER holding the children of the item's list layout.
	 * 
	 * @param itemIndex
	 * @return The window element, or null if the item's layout has no data.
	 */
	private ElementBuilder createItemData(int itemIndex)
	{
		ListItemData itemData = (ListItemData) items.get(itemIndex);
		ElementBuilder windowData = itemData.getLayout().getData();
		
		if (windowData == null)
			return null;

		ArrayList childs = windowData.getChilds();
		
		CallContext context = new CallContext(list);
		int width = (int) list.getMOMLWidth(context);
		ElementBuilder container = new ElementBuilder();
		container.setChilds(childs);
		container.setName("CONTAINER");
		container.addAttr("layout", "0,0," + width + ",auto");
		container.addAttr("dataSource", list.uiElement.getAttrValue("dataSource"));
		container.setDocumentId(list.uiElement.getDocumentId());
		container.setSrcFileInfo(list.uiElement.getFilePath(), list.uiElement.getLineNumber(), list.uiElement.getColumnNumber());
		
		ElementBuilder window = new ElementBuilder();
		window.addElement(container);
		window.setName("WINDOW");
		window.addAttr("align", "relative:");
		window.addAttr("layout", "0,0," + width + ",auto");
		window.setDocumentId(list.uiElement.getDocumentId());
		window.setSrcFileInfo(list.uiElement.getFilePath(), list.uiElement.getLineNumber(), list.uiElement.getColumnNumber());
		window.addAttr("onClick", windowData.getAttrValue("onClick"));
		window.addAttr("onDelete", windowData.getAttrValue("onDelete"));
		
		return window;
	}
	
	/**
	 * Generate a window instance for the given position in the data set.
	 * 
	 * @param position
	 * @return A new instance of MOMLUIWindow
	 */
	private MOMLUIWindow obtainWindow(int position)
	{
		ElementBuilder itemData = createItemData(position);
		MOMLUIWindow window = createWindow(itemData, position);
		// The tag must be set before the view is handed to the ListView, because a later getView
		// reads it to find the bound item.
		window.setTag(33556445, new Integer(position));
		windows.add(window);
		((ListItemData) items.get(position)).setWindow(window);
		
		MOMLUIContainer cnt = (MOMLUIContainer) window.childViews.get(0);
		// The container is registered as a child of the list as well as of the window.
		list.childViews.add(cnt);
		
		MOMLUIFrameLayout parent = list;

		// Loading runs only while the container is not yet parented to the list, so it happens
		// once per window.
		if (cnt.superView != parent)
		{
			XpathManager xpathMgr = new XpathManager();
			// Saves this item's data-source position before the children load, so their bindings
			// read this item's node.
			xpathMgr.xpathSaveDataSource(list.getMomlContext().getId(), list.getDataSourceId(), position);
			
			if (cnt instanceof MOMLUIContainer)
			{
				cnt.superView = parent;
				
				UIFrameManager momlUIMgr = cnt.getMomlContext().getUIManager();
				// Loading is bracketed by begin and end update, and the container's queued layout
				// is dropped before endUpdate.
				momlUIMgr.beginUpdate();
				cnt.loadContainers(cnt);
				momlUIMgr.removePendingLayout(cnt);
				momlUIMgr.endUpdate();
				
				window.initialUpdate();
				cnt.setPreVisibility(cnt, cnt.getVisibility(), cnt.getVisibility(), cnt.getVisibility());
			}
			
			CallContext context = new CallContext(cnt);
			// Item size is the container's MOML size scaled by the list's ratios; the result is
			// truncated to int for the layout params.
			float width  = cnt.getMOMLWidth(context) * parent.getParentWidthRatio();
			float height = cnt.getMOMLHeight(context) * parent.getParentHeightRatio();

			LayoutParams lp = new LayoutParams((int) width, (int) height);
			window.setLayoutParams(lp);
		}

		return window;
	}
	
	/**
	 * Recomputes layout attributes for a view and all MOMLUIElement descendants. When the item is
	 * not on its first attachment, bit 8 is added to the call type for this update only and then
	 * restored.
	 */
	private void updateLayoutRecursive(MOMLUIElement momlView, boolean isFirstAttached)
	{
		momlView.clearUserAndLayoutCacheAttrsByLayoutAttr();
		int orgFunctionCallType = momlView.getFunctionCallType();
		if (!isFirstAttached)
			momlView.setFunctionCallType(orgFunctionCallType | MOMLUIElement.FUNCTION_CALLTYPE_LAYOUT_REUSE_RELOADING);
		momlView.updateLayoutMOMLAttributeForReuse();
		momlView.setFunctionCallType(orgFunctionCallType);
		
		ArrayList childViews = momlView.childViews;
		for (int i=0, size=childViews.size(); i<size; i++)
		{
			MOMLUIFrameLayout child = (MOMLUIFrameLayout) childViews.get(i);
			
			if (child instanceof MOMLUIElement)
			{
				MOMLUIElement momlChild = (MOMLUIElement) child;
				updateLayoutRecursive(momlChild, isFirstAttached);
			}
		}
	}
	
	private void rebindView(View view, int position)
	{
		MOMLUIWindow window = (MOMLUIWindow) view;
		Integer oldItemIndex = (Integer) window.getTag(33556445);
		ListItemData oldItemData = (ListItemData) items.get(oldItemIndex);
		// The old item loses its window first. setWindow(null) does not add to its attach count.
		oldItemData.setWindow(null);
		
		window.setTag(33556445, new Integer(position));
		ListItemData itemData = (ListItemData) items.get(position);
		// Attaching counts toward isAttachedOnce, so this must come before updateLayoutRecursive
		// reads it.
		itemData.setWindow(window);
		
		MOMLUIContainer cnt = (MOMLUIContainer) window.childViews.get(0);
		
		XpathManager xpathMgr = new XpathManager();
		xpathMgr.xpathSaveDataSource(list.getMomlContext().getId(), list.getDataSourceId(), position);
		
		cnt.setParentDataSourceInfo(list.getDataSourceId(), position);
		
		updateLayoutRecursive(cnt, itemData.isAttachedOnce());
		
		// A full layout pass is needed only when some leaf in the layout uses "auto" sizes.
		if (itemData.getLayout().hasAutoLayout(cnt))
		{
			MomlLog.logDebug("LIST2", "LIST2 id:(" + list.id + ") LISTLAYOUT has layout 'auto' values.");
			
			LayoutEngine engine = new LayoutEngine(list.getMomlContext());
			engine.layoutUntilClean(cnt);
			engine.updateLayoutTree(cnt);
		}
	}
}
