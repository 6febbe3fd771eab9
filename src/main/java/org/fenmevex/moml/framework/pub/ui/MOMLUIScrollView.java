/*
 * Wraps a MOML content window in a native scroller picked by the "scroll" attribute: a vertical
 * ScrollView, a HorizontalScrollView, or a TwoDScrollView for both axes. setMOMLAttribute parses
 * the mode, creates the content window and its wrapper, and later setChildElement passes each
 * child into that content window and lays it out. Scroll positions cross between MOML units and
 * native pixels through the parent width and height ratios. The verticalScrollView and
 * horizontalScrollView fields are shared by every scroll method, and in two-way mode both point to
 * the same view. Static helpers expose private state and the debounced onScroll dispatch to the
 * intercepting scroller classes.
 */
package org.fenmevex.moml.framework.pub.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;

import java.util.HashMap;

import org.fenmevex.moml.core.framework.ElementBuilder;
import org.fenmevex.moml.core.framework.InterceptingHorizontalScrollView;
import org.fenmevex.moml.core.framework.InterceptingScrollView;
import org.fenmevex.moml.core.framework.InterceptingTwoDScrollView;
import org.fenmevex.moml.core.framework.ScreenEdge;
import org.fenmevex.moml.core.framework.ScrollEventRunnable;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;
import org.fenmevex.moml.framework.ui.TwoDScrollView;
import org.fenmevex.moml.framework.util.MOMLMisc;

public class MOMLUIScrollView extends MOMLUIWindow	 {
	
	/**
	 * Built lazily by getObjectApiInfo and kept for the class, so registration runs once.
	 */
	public static ObjectApiInfo objApiInfo;
	private MOMLContext	momlContext;
	
	/**
	 * Size part of the content window layout as "width,height"; setupContentWindow sets it and
	 * setChildElement may put "0,0," in front of it.
	 */
	private String layoutAttr = "auto,auto";
	
	// 1: vertical, 2: horizontal, 3: both directions
	private	int	scrollMode;
	/**
	 * Last value parsed by setScrollBarVisible, kept so getScrollBarVisible can report it even
	 * when no native scroller exists.
	 */
	private	boolean	scrollBarVisible;
	
	/**
	 * Inner window that receives every child element, so children scroll inside the native
	 * scroller rather than being placed on this view.
	 */
	private MOMLUIWindow	contentWindow;
	
	private View verticalScrollView;
	private View horizontalScrollView;
	/**
	 * Debounce flag: true from postScrollEvent until resetScrollEventPending clears it, so a burst
	 * of scroll callbacks queues at most one onScroll run.
	 */
	private boolean	scrollEventPending;
	
	public static ObjectApiInfo	getObjectApiInfo() {
		if (objApiInfo == null) {
			// Registers against the superclass so inherited WINDOW properties and methods apply to
			// this element as well.
			objApiInfo = ObjectApiInfo.createObjectApiInfo("WINDOW", "1.0.0", "1.0.0", "", MOMLUIScrollView.class.getSuperclass());
			
			objApiInfo.registerProperty("scrollBarVisible", null, "1.0.0", "1.0.0", "");
			// Script call scrollTo(x, y) maps to momlScrollTo with two arguments; scrollX and
			// scrollY below map to the getMomlScrollX/setMomlScrollX style accessors.
			objApiInfo.registerMethod("scrollTo", "momlScrollTo", false, 2, "1.1.1", "1.1.1", "");
			objApiInfo.registerProperty("scrollX", "momlScrollX", "1.1.5", "1.1.5", "");
			objApiInfo.registerProperty("scrollY", "momlScrollY", "1.1.5", "1.1.5", "");
		}
		return objApiInfo;
	}
	
	public MOMLUIScrollView(MOMLContext momlContext, MOMLUIFrameLayout inFrameLayout, ElementBuilder elem){
		super(momlContext, inFrameLayout, elem);
		this.momlContext = momlContext;
	}

	public MOMLUIScrollView(MOMLContext momlContext, ElementBuilder elem) {
		// Delegates with no frame layout.
		this(momlContext, null, elem);
		this.momlContext = momlContext;
	}
	
	@Override
	protected void setMOMLAttribute() {
		// Must run before setupContentWindow, which picks the wrapper from scrollMode;
		// setScrollBarVisible runs last because it configures the scrollers that
		// setupContentWindow creates.
		parseScrollMode(getAttrValue("scroll"));
		super.setMOMLAttribute();
		setupContentWindow();
		setScrollBarVisible(getAttrValue("scrollBarVisible"));
		setBackgroundSound();
	}
	
	public void setBackgroundSound() {
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}
	
	public void setScrollBarVisible(String visible) {
		if (visible == null) {
			return;
		}
		try {
			scrollBarVisible = Boolean.parseBoolean(visible);
			// TwoDScrollView is skipped, so in two-way mode the flag is stored but the bars are
			// left as they are.
			if ((verticalScrollView != null) && (!(verticalScrollView instanceof TwoDScrollView))) {
				verticalScrollView.setVerticalScrollBarEnabled(scrollBarVisible);
				verticalScrollView.setScrollbarFadingEnabled(scrollBarVisible);
			}
			if ((horizontalScrollView != null) && (!(verticalScrollView instanceof TwoDScrollView))) {
				horizontalScrollView.setHorizontalScrollBarEnabled(scrollBarVisible);
				horizontalScrollView.setScrollbarFadingEnabled(scrollBarVisible);
			}

		} catch (Exception e) {
			e.getMessage();
		}
	}
	
	public boolean getScrollBarVisible() {
		return scrollBarVisible;
	}

	@Override
	public void setChildElement(ElementBuilder childElement, String dataSorucePos, int pos) {
		// Layout runs after the child is added so the content window can report its real layout
		// type.
		contentWindow.setChildElement(childElement, dataSorucePos, pos);
		
		HashMap<String,String> layoutAttrs = new HashMap<String,String>();
		
		String realLayoutType;
		// content window의 layout타입이 특정되지 않거나 relative인 경우에만 위치를 0,0으로 지정한다.
		if ((realLayoutType=contentWindow.getRealLayoutType()) != null && !realLayoutType.contains("relative")) {
			layoutAttrs.put("layout", layoutAttr);
		} else {
			// Example: with layoutAttr "320,auto" and a relative or unknown layout the result is
			// "0,0,320,auto", placing the content at the top-left of the scroller.
			layoutAttrs.put("layout", "0,0," + layoutAttr);
		}
		
		
		contentWindow.setLayoutAttrs(layoutAttrs);
		
		contentWindow.setMOMLAttribute();
	}
	
	private void parseScrollMode(String value) {
		// Any value containing "|" counts as both directions, whatever the words around it; an
		// unknown value leaves scrollMode at 0, so no native scroller is created and the scroll
		// getters return 0.
		if (value.contains("|")) {
			scrollMode	= 3;
		} else if ("vertical".equals(value)) {
			scrollMode	= 1;
		} else if ("horizontal".equals(value)) {
			scrollMode	= 2;
		}
	}
	
	private void setupContentWindow() {
		if (contentWindow == null) {
			contentWindow	= new MOMLUIWindow(momlContext);
			
			if (scrollMode == 1) {
				// The scrolling axis stays "auto" so content can grow past the viewport, while the
				// other axis takes this view's own layout value.
				layoutAttr = getLayoutValueStr(2) + ",auto";
				// Wrappers add contentWindow as a native child, so the window has to exist before
				// they run.
				wrapInVerticalScroll();
			} else if (scrollMode == 2) {
				layoutAttr = "auto,"  + getLayoutValueStr(3);
				wrapInHorizontalScroll();
			} else if (scrollMode == 3) {
				layoutAttr = "auto,auto";
				wrapInTwoDScroll();
			}
		}

		
		contentWindow.superView = this;
		// Registered as a MOML child here, on every call, apart from being a native child of the
		// wrapper.
		childViews.add(contentWindow);
		
		// Gives the inner window its own WINDOW element that keeps this element's document id and
		// source position and holds this element as a child.
		contentWindow.uiElement = new ElementBuilder();
		contentWindow.uiElement.setName("WINDOW");
		contentWindow.setId(momlContext.getGeneratedId(uiElement.getName()));
		contentWindow.setAlign(getAttrValue("align"));
		contentWindow.uiElement.setDocumentId(uiElement.getDocumentId());
		contentWindow.uiElement.setSrcFileInfo(uiElement.getFilePath(), uiElement.getLineNumber(), uiElement.getColumnNumber());
		contentWindow.uiElement.addElement(uiElement);
	}
	
	private void postScrollEvent() {
		if (scrollEventPending) {
			return;
		}
		
		scrollEventPending = true;
		String	onScroll;
		
		// The flag is set even when onScroll is empty, so in that case later calls return early
		// until resetScrollEventPending runs.
		if (MOMLMisc.isNotEmpty((onScroll=getAttrValue("onScroll")))) {
			// Posting with a 10 ms delay groups scroll callbacks that arrive close together into
			// one handler run.
			getHandler().postDelayed(new ScrollEventRunnable(this,onScroll), 10);
		}
	}
	
	/**
	 * Reports whether a view can scroll: a child reaches past its height or width, or, for a list,
	 * items lie above or below the visible range.
	 */
	private static boolean hasScrollableOverflow(View v) {
		if (v instanceof ScrollView) {
			ScrollView sv = (ScrollView) v;
			int childCount = sv.getChildCount();
			int scrollHeight = v.getHeight();
			for (int i = 0; i < childCount; i++) {
				View child = sv.getChildAt(i);
				if (child.getBottom() > scrollHeight) {
					return true;
				}
			}
		}
		if (v instanceof HorizontalScrollView) {
			HorizontalScrollView hsv = (HorizontalScrollView) v;
			int childCount = hsv.getChildCount();
			int scrollWidth = v.getWidth();
			for (int i = 0; i < childCount; i++) {
				View child = hsv.getChildAt(i);
				if (child.getRight() > scrollWidth) {
					return true;
				}
			}
		}
		if (v instanceof TwoDScrollView) {
			TwoDScrollView tdsv = (TwoDScrollView) v;
			int childCount = tdsv.getChildCount();
			int scrollHeight = v.getHeight();
			int scrollWidth = v.getWidth();
			for (int i = 0; i < childCount; i++) {
				View child = tdsv.getChildAt(i);
				if (child.getBottom() > scrollHeight || child.getRight() > scrollWidth) {
					return true;
				}
			}
		}
		if (v instanceof WebView) {
			WebView wv = (WebView) v;
			// Content height is scaled by zoom before comparing; for example, 800 × 1.5 = 1200
			// exceeds a 1000 px view.
			if (wv.getContentHeight() * wv.getScale() > v.getHeight()) {
				return true;
			}
		}
		if (v instanceof ListView) {
			ListView lv = (ListView) v;
			int first = lv.getFirstVisiblePosition();
			// If the first item is scrolled above the top, there is scrollable overflow.
			if (first > 0) {
				return true;
			}
			// If the last visible position is not the last item, content may be clipped.
			int last = lv.getLastVisiblePosition();
			if (last >= 0 && last < lv.getCount() - 1) {
				return true;
			}
			int childCount = lv.getChildCount();
			int scrollHeight = v.getHeight();
			for (int i = 0; i < childCount; i++) {
				View child = lv.getChildAt(i);
				if (child.getBottom() > scrollHeight) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Walks the view tree depth-first under point (x, y), given in root coordinates, and returns
	 * true at the first child under the point that can scroll.
	 */
	private boolean hitsNestedScrollable(View root, float x, float y) {
		if (root instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup) root;
			int childCount = vg.getChildCount();
			if (childCount > 0) {
				for (int idx = 0; idx < childCount; idx++) {
					View nestedView = vg.getChildAt(idx);
					float left = nestedView.getLeft();
					float top = nestedView.getTop();
					float right = nestedView.getRight();
					float bottom = nestedView.getBottom();
					// Strict comparisons mean a touch exactly on a child's edge does not count as
					// a hit.
					if (x > left && x < right && y > top
							&& y < bottom) {
						if (MOMLUIScrollView.hasScrollableOverflow(nestedView)) {
							return true;
						}
						// Moves the point into the child's coordinates; for example, x = 150 over
						// a child with left 100 becomes 50.
						if (hitsNestedScrollable(nestedView, x - left, y - top)) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}
	
	private	void	wrapInVerticalScroll() {
		Context nativeContext = momlContext.getMomlView().getContext();
		
		verticalScrollView	= new InterceptingScrollView(this, nativeContext);
		// The scroller fills this frame, and the LinearLayout inside wraps its content so its
		// height can exceed the viewport.
		verticalScrollView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(verticalScrollView);
		
		LinearLayout	contentFrame	= new LinearLayout(nativeContext);
		contentFrame.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		
		float bottomLayoutPadding = getLayoutPadding(ScreenEdge.BOTTOM);
		
		if (bottomLayoutPadding > 0) {
			// Bottom padding is scaled to native pixels, for example 20 × 1.5 = 30 px, so the last
			// content is not flush with the edge.
			contentFrame.setPadding(0, 0, 0, (int)(bottomLayoutPadding * getParentHeightRatio()));
		}
		
		contentFrame.addView(contentWindow);
		((ScrollView)verticalScrollView).addView(contentFrame);
	}
	
	
	private	void	wrapInHorizontalScroll() {
		Context nativeContext = momlContext.getMomlView().getContext();
		
		horizontalScrollView	= new InterceptingHorizontalScrollView(this, nativeContext);
		horizontalScrollView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(horizontalScrollView);

		
		LinearLayout	contentFrame	= new LinearLayout(nativeContext);
		contentFrame.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		
		
		float rightLayoutPadding = getLayoutPadding(ScreenEdge.RIGHT);
		
		if (rightLayoutPadding > 0) {
			// Same as the vertical case, but the right padding is scaled by the width ratio.
			contentFrame.setPadding(0, 0, (int)(rightLayoutPadding * getParentWidthRatio()), 0);
		}
		
		contentFrame.addView(contentWindow);
		((HorizontalScrollView)horizontalScrollView).addView(contentFrame);
	}
	
	private void wrapInTwoDScroll() {
		Context nativeContext = momlContext.getMomlView().getContext();
		
		//two direction scroll view create
		TwoDScrollView scrollView = new InterceptingTwoDScrollView(this, nativeContext);
		scrollView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(scrollView);
		
		//make contents frame (use in positioning padding)
		LinearLayout	contentFrame = new LinearLayout(nativeContext);
		contentFrame.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		contentFrame.addView(contentWindow);
		scrollView.addView(contentFrame);
		
		// Both fields share one view, so every scroll call reaches it, and in momlScrollTo it may
		// be called twice with the same target.
		verticalScrollView = scrollView;
		horizontalScrollView = scrollView;
		
		//positioning padding
		float rightLayoutPadding = getLayoutPadding(ScreenEdge.RIGHT);
		float bottomLayoutPadding = getLayoutPadding(ScreenEdge.BOTTOM);
		if (rightLayoutPadding > 0 || bottomLayoutPadding > 0) {
			contentFrame.setPadding(0, 0, (int)(rightLayoutPadding * getParentWidthRatio()), (int)(bottomLayoutPadding * getParentHeightRatio()));
		}
	}

	public void momlScrollTo(int x, int y) {
		// MOML units to native pixels: x = 100 with width ratio 2.0 scrolls to 200 px.
		int nativeX = (int)(x * getParentWidthRatio());
		int nativeY = (int)(y * getParentHeightRatio());

		if (verticalScrollView != null) {
			verticalScrollView.scrollTo(nativeX, nativeY);
		}
		if (horizontalScrollView != null) {
			horizontalScrollView.scrollTo(nativeX, nativeY);
		}
	}
	
	public float getMomlScrollX() {
		// 가로 스크롤 x값만 리턴 
		if (horizontalScrollView != null) {
			// Native pixels back to MOML units: 300 px / 1.5 = 200. Returns 0 when no horizontal
			// scroller exists, as in vertical-only mode.
			return (float)horizontalScrollView.getScrollX() / getParentWidthRatio();
		}
		return 0;
	}

	public float getMomlScrollY() {
		// 세로 스크롤 y값만 리턴 
		if (verticalScrollView != null) {
			return (float)verticalScrollView.getScrollY() / getParentHeightRatio();
		}
		return 0;
	}

	public void setMomlScrollX(float x) {
		int scrollX = (int)(x * getParentWidthRatio());
		// The current vertical offset is reused so that changing x does not reset y, which matters
		// when one TwoDScrollView holds both fields.
		int scrollY = 0;
		
		if (verticalScrollView != null) {
			scrollY = verticalScrollView.getScrollY();
		}
		if (horizontalScrollView != null) {
			horizontalScrollView.scrollTo(scrollX, scrollY);
		}
	}
	
	public void setMomlScrollY(float y) {
		int scrollX = 0;
		// Mirrors setMomlScrollX: the current horizontal offset is kept so only y changes.
		int scrollY = (int)(y * getParentHeightRatio());

		if (horizontalScrollView != null) {
			scrollX = horizontalScrollView.getScrollX();
		}
		if (verticalScrollView != null) {
			verticalScrollView.scrollTo(scrollX, scrollY);
		}
	}	

	/**
	 * Static accessors take the instance explicitly and give outside classes access to private
	 * scrollers, the content window, hit testing and the scroll-event flag.
	 */
	public static View getHorizontalScrollView(MOMLUIScrollView scrollView) {
		return scrollView.horizontalScrollView;
	}

	public static View getVerticalScrollView(MOMLUIScrollView scrollView) {
		return scrollView.verticalScrollView;
	}

	public static MOMLUIWindow getContentWindow(MOMLUIScrollView scrollView) {
		return scrollView.contentWindow;
	}

	public static boolean hitsNestedScrollable(MOMLUIScrollView scrollView, View root, float x, float y) {
		return scrollView.hitsNestedScrollable(root, x, y);
	}

	public static void runScrollEvent(MOMLUIScrollView scrollView) {
		scrollView.postScrollEvent();
	}

	public static void resetScrollEventPending(MOMLUIScrollView scrollView) {
		scrollView.scrollEventPending = false;
	}
}
