/*
 * TwoDScrollView variant with the same rule as the one-axis views. A touch over nested scrollable
 * content is left for that content, and scroll changes are reported with runScrollEvent.
 */
package org.fenmevex.moml.core.framework;

import android.content.Context;
import android.view.MotionEvent;

import org.fenmevex.moml.framework.pub.ui.MOMLUIScrollView;
import org.fenmevex.moml.framework.ui.TwoDScrollView;

public final class InterceptingTwoDScrollView extends TwoDScrollView {
	public InterceptingTwoDScrollView(MOMLUIScrollView scrollView, Context context) {
		super(context);
		
		lc_scrollView = scrollView;
	}
	
	@Override public final boolean onInterceptTouchEvent(MotionEvent event) {
		float localX = event.getX();
		float localY = event.getY();
		
		// Converts the touch to content coordinates using whichever of the horizontal and vertical
		// views exist. With scroll offsets 100 and 200, a touch at 5,5 is tested at 105,205.
		if (MOMLUIScrollView.getHorizontalScrollView(lc_scrollView) != null) {
			localX += MOMLUIScrollView.getHorizontalScrollView(lc_scrollView).getScrollX();
		}
		
		if (MOMLUIScrollView.getVerticalScrollView(lc_scrollView) != null) {
			localY += MOMLUIScrollView.getVerticalScrollView(lc_scrollView).getScrollY();
		}
		
		boolean found = MOMLUIScrollView.hitsNestedScrollable(lc_scrollView, MOMLUIScrollView.getContentWindow(lc_scrollView), localX, localY);
		
		// A hit returns false so the nested view receives the gesture; otherwise TwoDScrollView's
		// own interception applies.
		if (found) {
			return false;
		} else {
			return super.onInterceptTouchEvent(event);
		}
	}
	
	@Override protected final void onScrollChanged(int scrollX, int scrollY, int oldX, int oldY) {
		// super first, so the view's scroll position is already updated when runScrollEvent is
		// called.
		super.onScrollChanged(scrollX, scrollY, oldX, oldY);
		
		MOMLUIScrollView.runScrollEvent(lc_scrollView);
	}
	
	
	private MOMLUIScrollView lc_scrollView;
}
