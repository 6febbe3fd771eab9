package org.fenmevex.moml.core.framework;

import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;

import org.fenmevex.moml.framework.pub.ui.MOMLUIGallery;

/**
 * Listener of the gallery's slide fade. When the slide is over, the preview image that covered
 * the old page is no longer needed and is released.
 */
public final class GalleryHideAnimationListener implements AnimationListener {

	private MOMLUIGallery gallery;

	public GalleryHideAnimationListener(MOMLUIGallery gallery) {
		this.gallery = gallery;
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		if (MOMLUIGallery.getActiveView(this.gallery) != null) {
			MOMLUIGallery.getActiveView(this.gallery).setBackgroundDrawable(null);
		}
		MOMLUIGallery.getHelper(this.gallery).removeImage(MOMLUIGallery.GALLERY_PREV_IMG);
	}
}
