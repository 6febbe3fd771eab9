/*
 * Builds a non-interactive progress bar. It loads a track image and a progress image, both
 * nine-patch, from the app assets, choosing them by platform. It wraps a custom View that draws
 * them in a FrameLayout that fills the parent element. The view reads the owner's progressValue
 * and maxValue on every draw, so changing those fields and redrawing moves the bar. The color
 * filter is stored on the view and tints only the progress part.
 */
package org.fenmevex.moml.framework.pub.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;

import java.io.InputStream;

import org.fenmevex.moml.core.framework.FullySkippingInputStream;
import org.fenmevex.moml.core.framework.MOMLUIElement;

public class MOMLUIBaseProgressBar extends MOMLUIBaseBar {

	public MOMLUIBaseProgressBar(MOMLUIElement element, String id) {
		super(element, id);

		// onCreate runs from the constructor, after super has set the inherited parentElement and
		// platform fields that it reads.
		onCreate();
	}

	public void onCreate() {
		FrameLayout mLayout = new FrameLayout(parentElement.getContext());
		
		//get background resource
		Bitmap mProgressImage = null;
		Bitmap mBackgroundImage = null;
		// A null platform gets the same images as "android"; every other value gets the iOS-styled
		// images.
		if (platform == null || platform.equals("android")) {
			mProgressImage = getImageResource("org_fenmevex_moml_framework/theme/img/android_progressbar.9.png");
			mBackgroundImage = getImageResource("org_fenmevex_moml_framework/theme/img/android_seekbar_bg.9.png");
		} else {
			mProgressImage = getImageResource("org_fenmevex_moml_framework/theme/img/ios_progressbar.9.png");
			mBackgroundImage = getImageResource("org_fenmevex_moml_framework/theme/img/ios_seekbar_bg.9.png");
		}
		
		mLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		// The view receives this object as owner so that onDraw can read the owner's progressValue
		// and maxValue.
		barView = new MOMLUISeekBar(this, parentElement, mProgressImage, mBackgroundImage);
		mLayout.addView(barView);
		parentElement.addView(mLayout);
	}
	
	/**
	 * Opens the asset, decodes it through a FullySkippingInputStream wrapper and closes the stream
	 * in finally. Any exception is printed and gives null. A null image makes the MOMLUISeekBar
	 * constructor throw when it asks for the nine-patch chunk.
	 */
	public Bitmap getImageResource(String filePath) {
		Bitmap bitmap = null;
		InputStream is = null;

		try {
			if (null == (is = parentElement.getWindowContext().getAssets().open(filePath)))
				return null;

			bitmap = BitmapFactory.decodeStream(new FullySkippingInputStream(is));
		} catch (Exception e) {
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

		return bitmap;
	}
	
	/**
	 * Sets the image color filter for progress seekbar.
	 * @param color Color of the color filter to be set on the progress bar image
	 */
	public void setProgressColorFilter(int color) {
		// Does nothing when barView is null or of another type.
		if (this.barView instanceof MOMLUISeekBar)
			((MOMLUISeekBar) this.barView).setProgressColorFilter(color);
	}

	/**
	 * Draws the background track and, over it, the progress part up to progressValue/maxValue of
	 * the width. It takes no touches.
	 */
	public static class MOMLUISeekBar extends View
	{
		private Bitmap progressImage;
		private Bitmap backgroundImage;
		private NinePatch progressPatch;
		private NinePatch backgroundPatch;
		private Paint paint;
		/** -1 means no filter, as in the slider's bar view. */
		private int colorFilterColor = -1;
		private MOMLUIBaseProgressBar owner;

		public MOMLUISeekBar(MOMLUIBaseProgressBar owner, MOMLUIElement context, Bitmap progressImage, Bitmap backgroundImage)
		{
			super(context.getContext());

			this.owner = owner;
			this.progressImage = progressImage;
			this.backgroundImage = backgroundImage;
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);

			lp.gravity = Gravity.CENTER;
			setLayoutParams(lp);

			paint = new Paint();

			// The chunk comes from the decoded .9.png and tells NinePatch which regions stretch
			// when the image is drawn wider than its bitmap.
			progressPatch = new NinePatch(this.progressImage, this.progressImage.getNinePatchChunk(), "");
			backgroundPatch = new NinePatch(this.backgroundImage, this.backgroundImage.getNinePatchChunk(), "");
		}

		@Override
		protected void onDraw(Canvas canvas) {
			// This centers each image vertically. For example, a view height of 40 and an image
			// height of 10 give a top of 15.
			int topProgress = (getHeight() - progressImage.getHeight())/2;
			int topBackground = (getHeight() - backgroundImage.getHeight())/2;
			int progressPosition = 0;
			// A maxValue of 0 or less skips the division and leaves the progress part undrawn.
			if (owner.maxValue > 0) {
				// For example, a width of 300, a maxValue of 100 and a progressValue of 40 end
				// the progress part at x = 120.
				progressPosition = (int) ((float) getWidth() * owner.progressValue / owner.maxValue);
			}
			// The track stretches over the full width at its own bitmap height.
			backgroundPatch.draw(canvas, new Rect(0, topBackground, getWidth(), topBackground + backgroundImage.getHeight()), paint);
			if (colorFilterColor != -1) {
				// A multiplier of 0 with the color as the addend replaces the RGB of every pixel
				// with the filter color, so the progress part becomes a flat tint. Opaque white
				// equals -1, so it leaves the bar unfiltered.
				paint.setColorFilter(new LightingColorFilter(0, colorFilterColor));
			}
			if (progressPosition > 0) {
				progressPatch.draw(canvas, new Rect(0, topProgress, progressPosition, topProgress + progressImage.getHeight()), paint);
			}
			// The paint is shared with the track, so the filter is cleared to keep the next track
			// draw unfiltered.
			paint.setColorFilter(null);
		}

		public void setProgressColorFilter(int color)
		{
			colorFilterColor = color;
		}
	}
}
