package org.fenmevex.moml.framework.pub.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;

import java.io.InputStream;

import org.fenmevex.moml.core.framework.FullySkippingInputStream;
import org.fenmevex.moml.core.framework.MOMLUIElement;

public class MOMLUIBaseProgressBar extends MOMLUIBaseBar {

	public MOMLUIBaseProgressBar(MOMLUIElement element, String id) {
		super(element, id);

		onCreate();
	}

	public void onCreate() {
		FrameLayout mLayout = new FrameLayout(parentElement.getContext());
		
		//get background resource
		Bitmap mProgressImage = null;
		Bitmap mBackgroundImage = null;
		// A null platform or "android" selects the Android theme images. Any other value selects
		// the iOS images. The background image is shared with the seek bar.
		if (platform == null || platform.equals("android")) {
			mProgressImage = getImageResource("org_fenmevex_moml_framework/theme/img/android_progressbar.9.png");
			mBackgroundImage = getImageResource("org_fenmevex_moml_framework/theme/img/android_seekbar_bg.9.png");
		} else {
			mProgressImage = getImageResource("org_fenmevex_moml_framework/theme/img/ios_progressbar.9.png");
			mBackgroundImage = getImageResource("org_fenmevex_moml_framework/theme/img/ios_seekbar_bg.9.png");
		}
		
		mLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		barView = new MOMLUIBaseProgressBar$MOMLUISeekBar(this, parentElement, mProgressImage, mBackgroundImage);
		mLayout.addView(barView);
		parentElement.addView(mLayout);
	}
	
	public Bitmap getImageResource(String filePath) {
		Bitmap bitmap = null;

		try {
			InputStream is = null;
			// Any exception from opening or decoding is printed and swallowed, so a missing or
			// unreadable asset makes this return null.
			if (null == (is = parentElement.getWindowContext().getAssets().open(filePath)))
				return null;

			bitmap = BitmapFactory.decodeStream(new FullySkippingInputStream(is));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return bitmap;
	}
	
	/**
	 * Sets the image color filter for progress seekbar.
	 * @param color Color of the color filter to be set on the progress bar image
	 */
	public void setProgressColorFilter(int color) {
		// Only the progress seek bar view accepts a colour filter. For any other bar view the call
		// does nothing.
		if (this.barView instanceof MOMLUIBaseProgressBar$MOMLUISeekBar)
			((MOMLUIBaseProgressBar$MOMLUISeekBar) this.barView).setProgressColorFilter(color);
	}
	
}
