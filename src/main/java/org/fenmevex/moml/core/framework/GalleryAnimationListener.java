/*
 * Shared end listener for the gallery's show and hide animations; it makes the gallery view's real
 * visibility match the shown flag once an animation finishes.
 */
package org.fenmevex.moml.core.framework;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;

import org.fenmevex.moml.framework.pub.ui.MOMLUIGallery;

/**
 * 갤러리에서 사용하는 애니메이션 리스너.
 * 갤러리 애니메이션에서만 사용됨. 
 * 
 */
public final class GalleryAnimationListener implements AnimationListener {

	private MOMLUIGallery gallery;

	/**
	 * 생성자
	 * @param gallery 갤러리 객체 
	 */
	public GalleryAnimationListener(MOMLUIGallery gallery) {
		this.gallery = gallery;
	}

	@Override
	public final void onAnimationStart(Animation animation) {
		// doesn't work at this moment.
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
		// doesn't work at this moment.
	}
	
	@Override
	public final void onAnimationEnd(Animation animation) {
		// The flag is set before the animation starts, so here it already holds the target state,
		// while fill-after only kept the end frame drawn.
		if (MOMLUIGallery.isShown(this.gallery) && MOMLUIGallery.getGalleryView(this.gallery).getVisibility() == View.INVISIBLE) {
			MOMLUIGallery.getGalleryView(this.gallery).setVisibility(View.VISIBLE);
		} else if (!MOMLUIGallery.isShown(this.gallery) && MOMLUIGallery.getGalleryView(this.gallery).getVisibility() == View.VISIBLE) {
			MOMLUIGallery.getGalleryView(this.gallery).setVisibility(View.INVISIBLE);
		}
		// Drops the filled-after transform now that visibility carries the final state.
		MOMLUIGallery.getGalleryView(this.gallery).clearAnimation();
	}

}
