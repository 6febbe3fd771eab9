/*
 * Decides, per gesture, whether touches go to the child or scroll the content.
 * onInterceptTouchEvent takes over once a move passes the touch slop, onTouchEvent scrolls by
 * finger deltas, and on release it flings with the speed from a VelocityTracker. The Scroller's
 * fling is advanced frame by frame in computeScroll. Every position change passes through
 * scrollTo, which clamps it to 0 up to the child's size minus the view's inner size on each axis.
 */
package org.fenmevex.moml.framework.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Scroller;

/**
 * A FrameLayout that scrolls its single child both vertically and horizontally. The child is
 * measured without limits in both directions; dragging and flinging move the content.
 */
public class TwoDScrollView extends FrameLayout {

	/**
	 * The Scroller holds the running fling. An unfinished scroller means content is still moving.
	 */
	private Scroller scroller;
	private VelocityTracker velocityTracker;
	/**
	 * Shared between onInterceptTouchEvent and onTouchEvent, and true while a drag owns the
	 * gesture.
	 */
	private boolean isBeingDragged;
	private float lastMotionX;
	private float lastMotionY;
	/**
	 * Movement in pixels that counts as a drag.
	 */
	private int touchSlop;
	/**
	 * minimumVelocity is the fling threshold, and maximumVelocity caps the measured speed.
	 */
	private int minimumVelocity;
	private int maximumVelocity;

	public TwoDScrollView(Context context) {
		super(context);
		init(context);
	}

	public TwoDScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		scroller = new Scroller(context);
		setFocusable(true);
		setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
		setWillNotDraw(false);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		touchSlop = configuration.getScaledTouchSlop();
		minimumVelocity = configuration.getScaledMinimumFlingVelocity();
		maximumVelocity = configuration.getScaledMaximumFlingVelocity();
	}

	/**
	 * Layout parameters of the scroll view's child.
	 */
	public static class LayoutParams extends FrameLayout.LayoutParams {
		public LayoutParams(int width, int height) {
			super(width, height);
		}

		public LayoutParams(ViewGroup.LayoutParams source) {
			super(source);
		}
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	public void addView(View child) {
		// The scroll ranges read only child 0, so each addView overload rejects a second child.
		if (getChildCount() > 0) {
			throw new IllegalStateException("TwoDScrollView can host only one direct child");
		}
		super.addView(child);
	}

	@Override
	public void addView(View child, int index) {
		if (getChildCount() > 0) {
			throw new IllegalStateException("TwoDScrollView can host only one direct child");
		}
		super.addView(child, index);
	}

	@Override
	public void addView(View child, ViewGroup.LayoutParams params) {
		if (getChildCount() > 0) {
			throw new IllegalStateException("TwoDScrollView can host only one direct child");
		}
		super.addView(child, params);
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		if (getChildCount() > 0) {
			throw new IllegalStateException("TwoDScrollView can host only one direct child");
		}
		super.addView(child, index, params);
	}

	// The child may be larger than this view in both directions.
	@Override
	protected void measureChild(View child, int parentWidthMeasureSpec, int parentHeightMeasureSpec) {
		// UNSPECIFIED on both axes lets the child take its full desired size, which may exceed
		// this view.
		int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
	}

	@Override
	protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed,
			int parentHeightMeasureSpec, int heightUsed) {
		// The child's params must be MarginLayoutParams, or the cast throws.
		final MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
		int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(lp.leftMargin + lp.rightMargin, MeasureSpec.UNSPECIFIED);
		int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(lp.topMargin + lp.bottomMargin, MeasureSpec.UNSPECIFIED);
		child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
	}

	private int getScrollRangeX() {
		if (getChildCount() == 0) {
			return 0;
		}
		View child = getChildAt(0);
		// For example, a child 1200 wide in a view 500 wide with 20 padding on each side gives
		// 1200 - 460 = 740. A child that fits gives 0.
		return Math.max(0, child.getWidth() - (getWidth() - getPaddingLeft() - getPaddingRight()));
	}

	private int getScrollRangeY() {
		if (getChildCount() == 0) {
			return 0;
		}
		View child = getChildAt(0);
		return Math.max(0, child.getHeight() - (getHeight() - getPaddingTop() - getPaddingBottom()));
	}

	private boolean canScroll() {
		return getScrollRangeX() > 0 || getScrollRangeY() > 0;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		final int action = ev.getAction();
		// Once a drag has begun, later moves are taken without re-checking the slop.
		if ((action == MotionEvent.ACTION_MOVE) && isBeingDragged) {
			return true;
		}
		// With nothing to scroll, touches always go to the child.
		if (!canScroll()) {
			isBeingDragged = false;
			return false;
		}
		final float x = ev.getX();
		final float y = ev.getY();
		switch (action) {
		case MotionEvent.ACTION_MOVE:
			final int xDiff = (int) Math.abs(x - lastMotionX);
			final int yDiff = (int) Math.abs(y - lastMotionY);
			// For example, with a slop of 8, a move of 10 px on either axis starts a drag.
			if (xDiff > touchSlop || yDiff > touchSlop) {
				isBeingDragged = true;
			}
			break;
		case MotionEvent.ACTION_DOWN:
			lastMotionX = x;
			lastMotionY = y;
			// A touch during a running fling is taken at once, so onTouchEvent can stop the fling.
			isBeingDragged = !scroller.isFinished();
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			isBeingDragged = false;
			break;
		}
		return isBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// A down event flagged at a screen edge is declined.
		if (ev.getAction() == MotionEvent.ACTION_DOWN && ev.getEdgeFlags() != 0) {
			return false;
		}
		if (!canScroll()) {
			return false;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);

		final float x = ev.getX();
		final float y = ev.getY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!scroller.isFinished()) {
				scroller.abortAnimation();
			}
			lastMotionX = x;
			lastMotionY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			// Content moves opposite to the finger. For example, lastMotionX 300 and x 280 give
			// deltaX 20, so scrollX grows by 20.
			int deltaX = (int) (lastMotionX - x);
			int deltaY = (int) (lastMotionY - y);
			lastMotionX = x;
			lastMotionY = y;
			scrollTo(getScrollX() + deltaX, getScrollY() + deltaY);
			break;
		case MotionEvent.ACTION_UP:
			// Velocity is in pixels per second, capped at maximumVelocity, and negated for the
			// fling for the same reason as the drag delta.
			velocityTracker.computeCurrentVelocity(1000, maximumVelocity);
			int velocityX = (int) velocityTracker.getXVelocity();
			int velocityY = (int) velocityTracker.getYVelocity();
			// Speed above the minimum on either axis flings both axes.
			if (Math.abs(velocityX) > minimumVelocity || Math.abs(velocityY) > minimumVelocity) {
				fling(-velocityX, -velocityY);
			}
			velocityTracker.recycle();
			velocityTracker = null;
			isBeingDragged = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			if (velocityTracker != null) {
				velocityTracker.recycle();
				velocityTracker = null;
			}
			isBeingDragged = false;
			break;
		}
		// Returning true keeps the rest of the gesture coming to this view.
		return true;
	}

	/**
	 * Flings the content with the given initial velocities in pixels per second.
	 */
	public void fling(int velocityX, int velocityY) {
		if (getChildCount() > 0) {
			// The fling is bounded to the same ranges that scrollTo clamps to.
			scroller.fling(getScrollX(), getScrollY(), velocityX, velocityY, 0, getScrollRangeX(), 0, getScrollRangeY());
			invalidate();
		}
	}

	@Override
	public void computeScroll() {
		// Runs during drawing. postInvalidate asks for another frame until the scroller reports it
		// has finished.
		if (scroller.computeScrollOffset()) {
			int oldX = getScrollX();
			int oldY = getScrollY();
			int x = scroller.getCurrX();
			int y = scroller.getCurrY();
			if (oldX != x || oldY != y) {
				scrollTo(x, y);
			}
			postInvalidate();
		}
	}

	/**
	 * Scrolls to the given position, kept inside the child's bounds.
	 */
	@Override
	public void scrollTo(int x, int y) {
		if (getChildCount() > 0) {
			// Drags, flings and layout all land here, so the position never leaves the range. With
			// no child it does nothing.
			x = clamp(x, getScrollRangeX());
			y = clamp(y, getScrollRangeY());
			if (x != getScrollX() || y != getScrollY()) {
				super.scrollTo(x, y);
			}
		}
	}

	/**
	 * max is never negative, because the ranges use Math.max(0, ...). For example, -5 gives 0, and
	 * 900 with max 740 gives 740.
	 */
	private static int clamp(int n, int max) {
		if (n < 0) {
			return 0;
		}
		if (n > max) {
			return max;
		}
		return n;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Keep the current position valid after the content size changed.
		scrollTo(getScrollX(), getScrollY());
	}

	@Override
	protected int computeHorizontalScrollRange() {
		if (getChildCount() == 0) {
			return getWidth() - getPaddingLeft() - getPaddingRight();
		}
		// The scrollbars measure against the child's right and bottom edges. With no child they
		// use the inner size.
		return getChildAt(0).getRight();
	}

	@Override
	protected int computeVerticalScrollRange() {
		if (getChildCount() == 0) {
			return getHeight() - getPaddingTop() - getPaddingBottom();
		}
		return getChildAt(0).getBottom();
	}
}
