/*
 * Shows a data source through a List2WindowAdapter, taking row layouts from the element's
 * LISTLAYOUT children instead of from condition-chosen templates. setChildElement collects those
 * layouts into listLayouts, and getListLayoutCount and getListLayout expose them by index.
 * Changing the data source stores the value first, clears the adapter's windows and posts a
 * ListAdapterTask to the view's handler. Hit testing, divider parsing and the scroll-view check
 * follow the same rules as in MOMLUIList.
 */
package org.fenmevex.moml.framework.pub.ui;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ListView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.fenmevex.moml.core.framework.ElementBuilder;
import org.fenmevex.moml.core.framework.ListAdapterTask;
import org.fenmevex.moml.core.framework.ListInterceptView2;
import org.fenmevex.moml.core.framework.ListLayoutEntry;
import org.fenmevex.moml.core.framework.ListTouchListener2;
import org.fenmevex.moml.core.framework.MOMLUIElement;
import org.fenmevex.moml.core.framework.ScriptEvaluator;
import org.fenmevex.moml.core.framework.List2WindowAdapter;
import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.core.MOMLView;
import org.fenmevex.moml.framework.pub.datasource.DataSourceManager;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;
import org.fenmevex.moml.framework.pub.util.MOMLColor;
import org.fenmevex.moml.framework.util.MOMLMisc;

public class MOMLUIList2 extends MOMLUIElement {
	public static ObjectApiInfo objApiInfo;

	/**
	 * Same lazy, cached script API description as MOMLUIList, but registered under LIST2.
	 */
	public static ObjectApiInfo getObjectApiInfo() {
		if (MOMLUIList2.objApiInfo != null) {
			return MOMLUIList2.objApiInfo;
		}
		MOMLUIList2.objApiInfo = ObjectApiInfo.createObjectApiInfo("LIST2",
				"1.1.0.dev", "1.0.0", "",
				MOMLUIList2.class.getSuperclass());
		MOMLUIList2.objApiInfo.registerMethod("dataSourceId", "getDataSourceId",
				0, "1.1.0.dev", "1.1.0", "");
		MOMLUIList2.objApiInfo.registerMethod("dataSourceCount",
				"getDataSourceCount", 0, "1.1.0.dev", "1.1.0", "");
		return MOMLUIList2.objApiInfo;
	}

	/**
	 * Stops at the nearest MOMLView; returns true only if a MOMLUIScrollView comes before it.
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
	 * Hit test with x and y in the coordinate space of v's parent and strict bounds. The first
	 * element with a non-empty onClick wins, and children are tested with the point shifted by v's
	 * left and top.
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
	 * Searches only the first visible row whose vertical span strictly contains the touch y.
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

	public MOMLUIList2(MOMLContext momlContext, MOMLUIFrameLayout parentView,
			ElementBuilder uiElement) {
		super(momlContext, parentView, uiElement);

		if (listView == null) {
			listView = new ListInterceptView2(this, getWindowContext());
			addView(listView);
			listView.setFocusable(false);
			// Besides the usual setup, this class turns off the scrolling and animation caches and
			// makes the list clickable in the constructor.
			listView.setScrollingCacheEnabled(false);
			listView.setAnimationCacheEnabled(false);
			listView.setClickable(true);
		}
	}

	@Override
	protected void setMOMLAttribute() {
		super.setMOMLAttribute();

		// One CallContext is shared by both calls, and the divider is applied first.
		CallContext callContext = new CallContext(this);
		setDividerAttr(callContext, getAttrValue("divider"));
		setDataSource(callContext, getAttrValue("dataSource"));
	}

	@Override
	protected final void onInitialUpdate() {
		super.onInitialUpdate();
		listView.setOnTouchListener(new ListTouchListener2(this));
	}

	public ListView listView = null;
	public List2WindowAdapter adapter = null;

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
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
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

		// Unlike MOMLUIList, the new value is stored before the old windows are cleared, and the
		// adapter object is kept. A ListAdapterTask is posted to the view's own handler even when
		// no data source id results.
		super._setDataSourceInternal(callContext, value);
		
		if (adapter != null) {
			adapter.clearWindows();
			adapter.notifyDataSetChanged();
		}
		
		getHandler().post(new ListAdapterTask(this));
	}
	
	@Override
	protected final String getDefaultAttrValue(final String attrName) {
		return super.getDefaultAttrValue(attrName);
	}

	/**
	 * Holds the LISTLAYOUT entries in child order and is rebuilt on each setChildElement call. It
	 * is a raw list, so getListLayout casts each element.
	 */
	private ArrayList listLayouts = new ArrayList();

	public int getListLayoutCount() {
		return listLayouts.size();
	}

	/**
	 * pos counts LISTLAYOUT entries only, not all children; an out-of-range pos throws from
	 * ArrayList.get.
	 */
	public ListLayoutEntry getListLayout(int pos) {
		return (ListLayoutEntry) listLayouts.get(pos);
	}

	@Override
	public void destroyView() {
		// The base teardown runs first, then the adapter's windows are cleared; the adapter field
		// itself is kept.
		super.destroyView();

		if (adapter != null) {
			adapter.clearWindows();
		}
	}

	@Override
	public void setChildElement(ElementBuilder childs, String dataSourceId,
			int pos) {
		// Clearing first makes each call replace the layouts instead of appending to them. Each
		// entry keeps its index among all children: with children other, LISTLAYOUT, LISTLAYOUT,
		// the entries hold 1 and 2 and sit at positions 0 and 1.
		listLayouts.clear();

		int itemSize = childs.getItemSize();
		for (int i = 0; i < itemSize; i++) {
			ElementBuilder itemChild = (ElementBuilder) childs.getItem(i);
			if (itemChild.getName().equals("LISTLAYOUT")) {
				ListLayoutEntry listLayout = new ListLayoutEntry(itemChild, i);
				listLayouts.add(listLayout);
			}
		}
	}

	@Override
	public void setParentDataSourceInfo(String dataSourceId, int pos) {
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
		
		// After the base handling, the adapter is told to redraw its rows.
		super.preVisibility(uiElement, childSeq, visibilityFlag,
				visibilityParentFlag);

		if (adapter != null)
			adapter.notifyDataSetChanged();
	}

	@Override
	protected final MOMLUIFrameLayout getArrayUIView(String attr, List listAttr) {
		// For "items", only the first index is used, and the adapter returns the container for
		// that position without a range check here. Any other attribute, an empty index list or a
		// missing adapter gives null.
		if ("items".equals(attr)) {
			if (listAttr.size() == 0 || adapter == null) {
				return null;
			}

			int position = (Integer) listAttr.get(0);
			return (MOMLUIFrameLayout) adapter.getContainer(position);
		}

		return null;
	}
	
	/**
	 * return attached data source id on list2. registered as a script
	 * method in getObjectApiInfo.
	 * 
	 * @return data source id attached with the list2, or an empty string.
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
	 * @return count of items of the list2.
	 */
	public int getDataSourceCount() {
		// Counts nodes from DataSourceManager, not from the adapter.
		return DataSourceManager.getDataSourceNodeSize(this.getMomlContext().getId(), dataSourceId);
	}
	
	/**
	 * These static bridges give code outside the class access to the private scroll-view check and
	 * the change event.
	 */
	public static boolean isInScrollViewFor(MOMLUIList2 instance) {
		return instance.isInScrollView();
	}

	public static void fireDataSourceChangedFor(MOMLUIList2 instance) {
		instance.fireDataSourceChanged();
	}
	
}
