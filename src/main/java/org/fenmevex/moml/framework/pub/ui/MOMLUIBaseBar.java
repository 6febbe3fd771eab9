package org.fenmevex.moml.framework.pub.ui;

import android.view.MotionEvent;
import android.view.View;

import org.fenmevex.moml.core.framework.MOMLUIElement;

/**
 * Base of the progress bar and the slider: holds the range (maxValue) and the value
 * (progressValue) that the subclass's bar view draws. The subclass builds barView in its
 * onCreate and adds it to parentElement.
 */
public class MOMLUIBaseBar extends View {
	/** Element the bar belongs to; the bar's views are added to it. */
	protected MOMLUIElement parentElement;
	/** null or "android" for the Android theme images, anything else for the iOS ones. */
	protected String platform;
	/** The view that draws the bar. */
	protected View barView;

	int maxValue = 0;
	int progressValue = 0;

	/** Receives the touches that SeekBarTouchListener takes on the bar's layout. */
	public final TouchHandler touchHandler = new TouchHandler();

	public MOMLUIBaseBar(MOMLUIElement element, String platform) {
		super(element.getContext());
		this.parentElement = element;
		this.platform = platform;
	}

	public int getMax() {
		return maxValue;
	}

	/**
	 * A negative max is refused. A progress above the new max is lowered to it.
	 * @return whether the max was set
	 */
	public boolean setMax(int max) {
		if (max < 0)
			return false;
		maxValue = max;
		if (progressValue > max)
			progressValue = max;
		refreshBar();
		return true;
	}

	public int getProgress() {
		return progressValue;
	}

	/**
	 * A value outside 0..max is refused and the progress stays as it was.
	 * @return whether the progress was set
	 */
	public boolean setProgress(int progress) {
		if (progress < 0 || progress > maxValue)
			return false;
		progressValue = progress;
		refreshBar();
		return true;
	}

	private void refreshBar() {
		if (barView != null)
			barView.postInvalidate();
	}

	/** Passes touches to the bar view, which moves the value. */
	public final class TouchHandler {
		public boolean onTouchEvent(MotionEvent event) {
			return barView != null && barView.onTouchEvent(event);
		}
	}
}
