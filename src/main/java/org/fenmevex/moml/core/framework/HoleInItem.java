/*
 * One rectangle in the hole-in tilt game, either the moving object, a hole or a goal. Its position
 * and size are percentages of the game view. updateLayout turns those percentages into pixel
 * margins and sizes for the item's image view. HoleInSensorListener changes the percentages and
 * calls updateLayout after every sensor event.
 */
package org.fenmevex.moml.core.framework;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.fenmevex.moml.framework.pub.ui.MOMLUIAccelHoleIn;

public final class HoleInItem {
	private MOMLUIAccelHoleIn holeIn;
	public float leftPercent;
	public float topPercent;
	public float widthPercent;
	public float heightPercent;
	public String actionName;
	/**
	 * Margin in percent, used by the sensor listener to shrink a hole's hit area or to enlarge a
	 * goal's.
	 */
	public float hitMargin;
	private String resourceName;
	private ImageView imageView;

	public HoleInItem(final MOMLUIAccelHoleIn holeIn, final float left, final float top, final float width, final float height, final String resourceName) {
		this.holeIn = holeIn;
		this.leftPercent = left;
		this.topPercent = top;
		this.widthPercent = width;
		this.heightPercent = height;
		this.actionName = null;
		this.resourceName = resourceName;
	}

	/**
	 * The image view must be set through here before updateLayout, which writes to it without a
	 * null check.
	 */
	public static void setImageView(final HoleInItem item, final ImageView imageView) {
		item.imageView = imageView;
	}

	public static ImageView getImageView(final HoleInItem item) {
		return item.imageView;
	}

	/**
	 * Asks the game's image cache for the image at the item's current pixel size, passing both the
	 * item's stored resource name and the requested one.
	 */
	public void showImage(final String resourceName) {
		MOMLUIAccelHoleIn.getImageCache(holeIn).loadImage(holeIn.getMomlContext(), this.resourceName, resourceName, (int) (holeIn.getWidth() * this.widthPercent / 100), (int) (holeIn.getHeight() * this.heightPercent / 100), "SHOW");
	}

	/**
	 * For example, in a 1080 by 1920 view, left 10 and width 20 give a left margin of 108 and a
	 * width of 216. The view is also made visible the first time it is laid out.
	 */
	public void updateLayout() {
		int parentWidth = holeIn.getWidth();
		int parentHeight = holeIn.getHeight();

		int width = (int) (parentWidth * this.widthPercent / 100);
		int height = (int) (parentHeight * this.heightPercent / 100);

		int left = (int) (parentWidth * this.leftPercent / 100);
		int top = (int) (parentHeight * this.topPercent / 100);

		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height, Gravity.LEFT | Gravity.TOP);
		lp.leftMargin = left;
		lp.topMargin = top;
		lp.width = width;
		lp.height = height;

		this.imageView.setLayoutParams(lp);

		if(this.imageView.getVisibility() != View.VISIBLE) {
			this.imageView.setVisibility(View.VISIBLE);
		}
	}
}
