package org.fenmevex.moml.framework.pub.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;

import java.io.InputStream;

import org.fenmevex.moml.core.framework.FullySkippingInputStream;
import org.fenmevex.moml.core.framework.MOMLUIElement;
import org.fenmevex.moml.core.framework.SeekBarControl;
import org.fenmevex.moml.core.framework.SeekBarTouchListener;

public class MOMLUIBaseSeekBar extends MOMLUIBaseBar {
    /**
     * The drag view calls fireChange on this without a null check on move and release, so it must
     * be set before the bar is touched.
     */
    SeekBarControl progressListener;

	public MOMLUIBaseSeekBar(MOMLUIElement element, String id) {
		super(element, id);

		onCreate();
	}

	public void onCreate() {
		FrameLayout mLayout = new FrameLayout(parentElement.getContext());
		//get background resource
		Bitmap mProgressImage = null;
		Bitmap mBackgroundImage = null;
		Bitmap mHandleImage = null;
		// A null platform or "android" picks the Android images, and anything else picks the iOS
		// ones. The handle image is the same on both.
		if (platform == null || platform.equals("android")) {
			mProgressImage = getImageResource("org_fenmevex_moml_framework/theme/img/android_seekbar.9.png");
			mBackgroundImage = getImageResource("org_fenmevex_moml_framework/theme/img/android_seekbar_bg.9.png");
			mHandleImage = getImageResource("org_fenmevex_moml_framework/theme/img/seekbar_handle.png");
		} else {
			mProgressImage = getImageResource("org_fenmevex_moml_framework/theme/img/ios_seekbar.9.png");
			mBackgroundImage = getImageResource("org_fenmevex_moml_framework/theme/img/ios_seekbar_bg.9.png");
			mHandleImage = getImageResource("org_fenmevex_moml_framework/theme/img/seekbar_handle.png");
		}
		
		mLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		barView = new MOMLUIBaseSeekBar$MOMLUISeekBar(this, parentElement, mProgressImage, mBackgroundImage, mHandleImage);
		mLayout.addView(barView);
		// Touches are handled by a listener on the enclosing layout as well as by the bar view's
		// own onTouchEvent.
		mLayout.setOnTouchListener(new SeekBarTouchListener(this));
		//set View to group view.
		parentElement.addView(mLayout);
	}
	
	public Bitmap getImageResource(String filePath) {
		Bitmap bitmap = null;

		try {
			InputStream is = null;
			// Open and decode failures are printed and swallowed, so this returns null rather than
			// throwing.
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
		// The colour filter only reaches the seek bar view type. Other bar views ignore it.
		if (this.barView instanceof MOMLUIBaseSeekBar$MOMLUISeekBar)
			((MOMLUIBaseSeekBar$MOMLUISeekBar) this.barView).setProgressColorFilter(color);
	}

	public void setProgressChangeListener(SeekBarControl progressListener) {
		this.progressListener = progressListener;
	}
	
}
