/*
 * Shows a data-source-bound list on Android. The element wraps a ListInterceptView, and
 * setUpAdapter attaches a PrefetchListAdapter once a data source id is known. For each row,
 * makeListItemData picks an item template and wraps its children in a WINDOW/CONTAINER element
 * tree, and drawListItem turns that tree into views. The row position is recorded with
 * XpathManager before the template's condition scripts run. Changing the data source detaches the
 * old adapter and posts a ListRefreshTask to the main UI handler. The fields listView, adapter and
 * dataSourceId are shared by all of these steps.
 */
package org.fenmevex.moml.framework.pub.ui;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ListView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.fenmevex.moml.core.framework.ElementBuilder;
import org.fenmevex.moml.core.framework.ListInterceptView;
import org.fenmevex.moml.core.framework.ListItemSlot;
import org.fenmevex.moml.core.framework.ListRefreshTask;
import org.fenmevex.moml.core.framework.ListTouchListener;
import org.fenmevex.moml.core.framework.MOMLUIElement;
import org.fenmevex.moml.core.framework.PrefetchListAdapter;
import org.fenmevex.moml.core.framework.ScriptEvaluator;
import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.core.MOMLView;
import org.fenmevex.moml.framework.pub.datasource.DataSourceManager;
import org.fenmevex.moml.framework.pub.datasource.XpathManager;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;
import org.fenmevex.moml.framework.pub.util.MOMLColor;
import org.fenmevex.moml.framework.util.MOMLMisc;

public class MOMLUIList extends MOMLUIElement {
	/**
	 * Filled lazily by getObjectApiInfo and then reused by every instance.
	 */
	public static ObjectApiInfo objApiInfo;

	/**
	 * Builds the script API description on the first call and returns the cached one after that.
	 * It registers dataSourceId and dataSourceCount as zero-argument script methods backed by
	 * getDataSourceId and getDataSourceCount, and passes the superclass to createObjectApiInfo.
	 */
	public static ObjectApiInfo getObjectApiInfo() {
		if (MOMLUIList.objApiInfo != null) {
			return MOMLUIList.objApiInfo;
		}
		MOMLUIList.objApiInfo = ObjectApiInfo.createObjectApiInfo("LIST",
				"1.1.0", "1.0.0", "",
				MOMLUIList.class.getSuperclass());
		MOMLUIList.objApiInfo.registerMethod("dataSourceId", "getDataSourceId",
				0, "1.1.0", "1.1.0", "");
		MOMLUIList.objApiInfo.registerMethod("dataSourceCount",
				"getDataSourceCount", 0, "1.1.0", "1.1.0", "");
		return MOMLUIList.objApiInfo;
	}

	/**
	 * Walks up the view parents. It returns true only if a MOMLUIScrollView is met before the
	 * nearest MOMLView; reaching a MOMLView first, or running out of parents, gives false.
	 */
	private boolean isInScrollView() {
		for (ViewParent p = getParent(); p != null; p = p.getParent()) {
			if (p instanceof MOMLView) {
				return false;
			} else if (p instanceof MOMLUIScrollView) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Depth-first hit test where x and y are in the coordinate space of v's parent. Bounds are
	 * checked strictly, so a point on an edge misses. It returns v if v is an element with a
	 * non-empty onClick; otherwise it tests the children in index order, with the point shifted by
	 * v's left and top. For example, (50, 30) on a row at left 0, top 20 is tested against the
	 * row's children as (50, 10).
	 */
	private MOMLUIElement findClickableChild(View v, float x, float y) {
		int left = v.getLeft();
		int top = v.getTop();
		int right = v.getRight();
		int bottom = v.getBottom();

		if (x > left && x < right && y > top && y < bottom) {
			if (v instanceof MOMLUIElement) {
				MOMLUIElement element = (MOMLUIElement) v;
				String onClick = element.getAttrValue("onClick");
				if (MOMLMisc.isNotEmpty(onClick)) {
					return element;
				}
			}

			if (v instanceof ViewGroup) {
				ViewGroup vg = (ViewGroup) v;
				int count = vg.getChildCount();
				for (int i = 0; i < count; i++) {
					MOMLUIElement child = findClickableChild(vg.getChildAt(i),
							x - left, y - top);
					if (child != null) {
						return child;
					}
				}
			}

			return null;
		}

		return null;
	}

	/**
	 * The touch x and y are treated as listView coordinates. Only the first visible row whose
	 * vertical span strictly contains y is searched, and a touch exactly on a row boundary matches
	 * no row.
	 */
	public final MOMLUIElement findClickableAt(MotionEvent event) {
		int size = listView.getChildCount();
		float x = event.getX();
		float y = event.getY();

		for (int i = 0; i < size; i++) {
			View child = listView.getChildAt(i);
			int top = child.getTop();
			int bottom = child.getBottom();

			if (top < y && bottom > y) {
				int left = child.getLeft();
				return findClickableChild(child, x, y);
			}
		}

		return null;
	}

	public MOMLUIList(MOMLContext momlContext, MOMLUIFrameLayout parentView,
			ElementBuilder uiElement) {
		super(momlContext, parentView, uiElement);

		// Creates the intercepting list view, adds it as a child of this element and keeps it out
		// of focus.
		if (listView == null) {
			listView = new ListInterceptView(this, getWindowContext());
			addView(listView);
			listView.setFocusable(false);
		}
	}

	@Override
	protected void setMOMLAttribute() {
		super.setMOMLAttribute();

		// The divider is applied before the data source; both use listView, which must already
		// exist when this runs.
		setDividerAttr(new CallContext(this), getAttrValue("divider"));
		setDataSource(new CallContext(this), getAttrValue("dataSource"));
	}

	@Override
	protected final void onInitialUpdate() {
		super.onInitialUpdate();
		listView.setOnTouchListener(new ListTouchListener(this));
	}

	/**
	 * Created in the constructor. The adapter stays null until setUpAdapter runs with a data
	 * source id, and it is set back to null when the data source changes or the view is destroyed.
	 */
	public ListView listView = null;
	public PrefetchListAdapter adapter = null;

	/**
	 * set DIVIDER attribute.
	 */
	private void setDividerAttr(CallContext callContext, String attrValue) {
		if (attrValue == null)
			return;
		if (attrValue.equals("none")) {
			listView.setDivider(null);
			return;
		}

		// color?
		if (MOMLColor.isColor(attrValue)) {
			int colorValue = MOMLColor.parseColor(attrValue);
			ColorDrawable lineColorDrawable = new ColorDrawable(colorValue);
			listView.setDivider(lineColorDrawable);
			// A ColorDrawable has no intrinsic height, so the height is set explicitly.
			listView.setDividerHeight(1);
			return;
		}

		// url? .9.png image file	
		attrValue = MOMLMisc.resolveUrl(uiElement.getRelativePath(), attrValue);
		InputStream is = new ScriptEvaluator(this.getMomlContext(), callContext).openResource(attrValue);
		try {
			Drawable divider = Drawable.createFromStream(is, null);
			listView.setDivider(divider);
			return;
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Without a dataSourceId this does nothing and any existing adapter stays. Otherwise it
	 * creates a new adapter for the current id, which also serves as the item click and long-click
	 * listener. If attaching throws, the error is printed but the adapter field keeps the new
	 * object.
	 */
	public void setUpAdapter() {

		if (dataSourceId == null)
			return;

		// set up window list adapter
		adapter = new PrefetchListAdapter(this, listView, dataSourceId);
		try {
			listView.setAdapter(adapter);
			listView.setCacheColorHint(Color.TRANSPARENT);
			listView.setClickable(true);
			listView.setOnItemClickListener(adapter);
			listView.setOnItemLongClickListener(adapter);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * call onDataSourceChanged event 
	 */
	private void fireDataSourceChanged() {
		fireEvent("onDataSourceChanged");
	}

	@Override
	protected final void _setDataSourceInternal(CallContext callContext,
			String value) {
		
		// The old adapter is detached and its items are cleared before the new value is stored, so
		// the list holds no adapter for the old source while the new one is set up.
		if (adapter != null) {
			listView.setAdapter(null);
			adapter.clearItems();
			adapter = null;
		}
				
		setDataSourceDeferred(callContext, value);
	}
	
	private void setDataSourceDeferred(CallContext callContext,
			String value) {
		super._setDataSourceInternal(callContext, value);

		// The rebuild is posted to the main UI handler instead of running here, so it happens
		// after the current call returns. Nothing is posted if the new value leaves dataSourceId
		// null.
		if (dataSourceId != null) {
			final Handler mainUIHandler = getMomlContext().mainUIHandler;
			mainUIHandler.post(new ListRefreshTask(this));
		}
	}
	
	@Override
	protected String getDefaultAttrValue(final String attrName) {
		return super.getDefaultAttrValue(attrName);
	}
	
	@Override
	public void initialUpdate() {
		super.initialUpdate();
	}

	/**
	 * Records row pos with XpathManager first, then chooses the template; its condition scripts
	 * run only after that recording. The template's children go into a CONTAINER that carries the
	 * list's dataSource, and that CONTAINER sits inside a WINDOW that carries the template's
	 * onClick and onDelete. Both use the parent's width with automatic height, plus the list's
	 * document id and source location. Returns null when no template qualifies.
	 */
	public ElementBuilder makeListItemData(int pos) {
		XpathManager xpathManager = new XpathManager();
		xpathManager.xpathSaveDataSource(getMomlContext().getId(),
				dataSourceId, pos);

		ElementBuilder item = findDisplayItem();
		if (item == null)
			return null;

		ArrayList<ElementBuilder> childs = item.getChilds();

		ElementBuilder container = new ElementBuilder();
		container.setChilds(childs);
		container.setName("CONTAINER");
		container.addAttr("layout", "0,0,{parent.width},auto");
		container.addAttr("dataSource", uiElement.getAttrValue("dataSource"));
		container.setDocumentId(uiElement.getDocumentId());
		container.setSrcFileInfo(uiElement.getFilePath(),
					uiElement.getLineNumber(), uiElement.getColumnNumber());

		ElementBuilder win = new ElementBuilder();
		win.addElement(container);
		win.setName("WINDOW");
		win.addAttr("align", "relative:");
		win.addAttr("layout", "0,0,{parent.width},auto");
		win.setDocumentId(uiElement.getDocumentId());
		win.setSrcFileInfo(uiElement.getFilePath(),
					uiElement.getLineNumber(), uiElement.getColumnNumber());
		win.addAttr("onClick", item.getAttrValue("onClick"));
		win.addAttr("onDelete", item.getAttrValue("onDelete"));

		return win;
	}

	/**
	 * Creates the view with no parent view and sets its superView to this list. It then applies
	 * layout attributes and this list's data source id and row position, and only after that
	 * builds the row's children.
	 */
	public MOMLUIFrameLayout drawListItem(ElementBuilder listItem, int pos) {
		MOMLUIFrameLayout frameLayout = listItem
				.createView(this.getMomlContext(), null);

		frameLayout.superView = this;

		// calc layout setting
		if (frameLayout instanceof MOMLUIElement) {
			MOMLUIElement momlUIElement = (MOMLUIElement) frameLayout;

			momlUIElement.setLayoutAttrs(listItem.getAttributes());
			momlUIElement.setParentDataSourceInfo(dataSourceId, pos);
			momlUIElement.updateLayoutMOMLAttribute();
			momlUIElement.setChildElement(listItem, dataSourceId, pos);
		}

		return frameLayout;
	}

	/**
	 * Returns the adapter's slot for pos, or null when there is no adapter or pos is past the last
	 * slot. For example, with 3 slots, pos 3 gives null.
	 */
	public ListItemSlot getRequestResult(int pos) {
		if (adapter == null)
			return null;

		ArrayList<ListItemSlot> items = adapter.getItems();
		if (items.size() == 0 || items.size() <= pos)
			return null;

		return items.get(pos);
	}

	/**
	 * Templates that have a condition are tried in child order, and the first one that evaluates
	 * to anything other than "", "0" or "false" wins. If none wins, the first child with no
	 * condition is used; if there is no such child either, the result is null. A condition that
	 * has a brace pair is cut to the text between its first { and the first } after it, so "{count
	 * > 0}" is evaluated as "count > 0".
	 */
	private ElementBuilder findDisplayItem() {
		ElementBuilder defaultItem = null;
		int itemSize = uiElement.getItemSize();

		for (int i = 0; i < itemSize; i++) {
			ElementBuilder item = (ElementBuilder) uiElement.getItem(i);
			String condition = item.getAttrValue("condition");
			if (condition != null) {
				if (condition.indexOf("{") != -1 && condition.indexOf("}") > condition.indexOf("{")) {
					int start = condition.indexOf("{");
					int end = condition.indexOf("}");
					condition = condition.substring(start + 1, end);
				}
				condition = ScriptEvaluator.evaluateScript(
						new CallContext(this), condition);

				boolean displayItem = true;
				if (condition.equals("") || condition.equals("0")
						|| condition.equals("false"))
					displayItem = false;

				if (displayItem)
					return item;
			} else if (defaultItem == null)
				defaultItem = item;
		}

		return defaultItem;
	}

	@Override
	public void destroyView() {
		// Detaches and empties the adapter before the base class tears the view down.
		if (adapter != null) {
			listView.setAdapter(null);
			adapter.clearItems();
			adapter = null;
		}
		super.destroyView();
	}

	/**
	 * Left empty, so this list builds no child views from its own element tree; rows come from
	 * makeListItemData and drawListItem.
	 */
	@Override
	public void setChildElement(ElementBuilder childs, String dataSourceId,
			int pos) {
	}

	@Override
	public void setParentDataSourceInfo(String dataSourceId, int pos) {
		// Stores the enclosing data source id and row position given by the caller, for example
		// drawListItem when this list sits inside a row.
		parentDataSourceId = dataSourceId;
		parentDataSourcePos = pos;
	}

	@Override
	protected final void preVisibility(MOMLUIElement uiElement, int childSeq,
			int visibilityFlag, int visibilityParentFlag) {
		
		// ignored until the initial update has run
		if (!isInitialUpdated) {
			return;
		}
		
		// After the base handling, the adapter is told its data changed so that its rows are
		// redrawn.
		super.preVisibility(uiElement, childSeq, visibilityFlag,
				visibilityParentFlag);

		if (adapter != null)
			adapter.notifyDataSetChanged();
	}

	@Override
	protected final void notifyChildPreVisibility(int index,
			MOMLUIElement momlUIElement, int visibilityFlag,
			int visibilityParentFlag) {

		if (adapter == null)
			return;

		ArrayList<ListItemSlot> items = adapter.getItems();
		if (index >= items.size()) {
			return;
		}

		ListItemSlot item = items.get(index);

		if (item.isAttached()) {
			if (visibilityFlag == 0
					&& visibilityParentFlag == 0) {
				if (index < listView.getFirstVisiblePosition() || index > listView.getLastVisiblePosition()) {
					// not visible
					item.setRefreshRequested(true);
					return;
				}
			}

			XpathManager xpathManager = new XpathManager();
			xpathManager.xpathSaveDataSource(getMomlContext().getId(), dataSourceId, index);

			MOMLUIFrameLayout activeSlotLayoutParent = (MOMLUIFrameLayout) item.getActiveSlot().getView();
			MOMLUIContainer container = (MOMLUIContainer) activeSlotLayoutParent.childViews.get(0);

			// call container->setPreVisibility(momlUIElement,...)
			container.setPreVisibility(momlUIElement, visibilityFlag,
					visibilityParentFlag, container.getVisibility());
		}
	}

	@Override
	protected final MOMLUIFrameLayout getArrayUIView(String attr, List listAttr) {
		// For "items" with exactly one index, returns that row's CONTAINER. An index past the
		// known slots gives null.
		if ("items".equals(attr)) {
			if (listAttr.size() == 0) {
				return null;
			} else if (listAttr.size() == 1) {
				if (adapter == null) {
					return null;
				}

				ArrayList<ListItemSlot> slots = adapter.getItems();
				if (slots == null) {
					return null;
				}
				
				int dataSourcePos = (Integer) listAttr.get(0);
				if (dataSourcePos >= slots.size()) {
					return null;
				}
				// The first child of the slot's view is the row's CONTAINER, matching the
				// WINDOW/CONTAINER tree from makeListItemData.
				ListItemSlot ils = slots.get(dataSourcePos);
				MOMLUIFrameLayout uiView = (MOMLUIFrameLayout) ils.getActiveSlot().getView();
				if (uiView != null && uiView.childViews.size() > 0) {
					return uiView.childViews.get(0);
				}
			}
		}
		
		return null;
	}

	/**
	 * return attached data source id on list. registered as a script
	 * method in getObjectApiInfo.
	 * 
	 * @return data source id attached with the list, or an empty string.
	 */
	@Override
	public String getDataSourceId() {
		if (dataSourceId != null)
			return dataSourceId;
		return "";
	}

	/**
	 * return count of items. registered as a script method in
	 * getObjectApiInfo.
	 * 
	 * @return count of items of the list.
	 */
	public int getDataSourceCount() {
		// Counts nodes from DataSourceManager for this context and data source, not from the
		// adapter's slots.
		return DataSourceManager.getDataSourceNodeSize(this.getMomlContext().getId(), dataSourceId);
	}
	
	/**
	 * These static bridges give code outside the class access to the private scroll-view check and
	 * the change event.
	 */
	public static boolean isInScrollViewFor(MOMLUIList instance) {
		return instance.isInScrollView();
	}

	public static void fireDataSourceChangedFor(MOMLUIList instance) {
		instance.fireDataSourceChanged();
	}
	
}
