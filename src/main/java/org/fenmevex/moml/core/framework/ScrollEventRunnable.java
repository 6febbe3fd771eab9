/*
 * Fires the scroll view's "onScroll" script with both scroll offsets, each divided by the parent
 * width or height ratio. It then calls resetScrollEventPending on the scroll view.
 */
package org.fenmevex.moml.core.framework;

import org.fenmevex.moml.framework.pub.ui.MOMLUIScrollView;

public final class ScrollEventRunnable implements Runnable {
	public ScrollEventRunnable(MOMLUIScrollView scrollView, String eventHandler) {
		lc_eventHandler = eventHandler;
		lc_scrollView = scrollView;
	}
	
	
	@Override public final void run() {
		float scrollXValue = 0.00f;
		float scrollYValue = 0.00f;
		
		if (MOMLUIScrollView.getHorizontalScrollView(lc_scrollView) != null) {
			// An axis with no scroll view reports 0.0. Example: scrollX 300 with a width ratio of
			// 2 reports "150.0".
			scrollXValue = MOMLUIScrollView.getHorizontalScrollView(lc_scrollView).getScrollX() / lc_scrollView.getParentWidthRatio();
		}
		
		if (MOMLUIScrollView.getVerticalScrollView(lc_scrollView) != null) {
			scrollYValue = MOMLUIScrollView.getVerticalScrollView(lc_scrollView).getScrollY() / lc_scrollView.getParentHeightRatio();
		}
		
		lc_scrollView.fireEventWithScript(
				"onScroll", lc_eventHandler,
				String.valueOf(scrollXValue),
				String.valueOf(scrollYValue)
				);
		
		// The reset comes after the event has fired, not before.
		MOMLUIScrollView.resetScrollEventPending(lc_scrollView);
	}
	
	
	private final String lc_eventHandler;
	
	private MOMLUIScrollView lc_scrollView;
}
