/*
 * Feeds each touch on the gallery to its gesture handler; a consumed gesture while the gallery
 * view is visible and shown hides that view with the same cached slide-and-fade hide animation the
 * click listener builds, otherwise a consumed gesture keeps the parent from intercepting the rest.
 */
package org.fenmevex.moml.core.framework;

import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;

import org.fenmevex.moml.framework.pub.ui.MOMLUIGallery;

/**
 * 갤러리 Touch 이벤트 처리를 위한 리스너.
 * 
 */
public final class GalleryTouchListener implements OnTouchListener {

	private MOMLUIGallery gallery;

	/**
	 * 생성자
	 * @param gallery 갤러리 객체 
	 */
	public GalleryTouchListener(MOMLUIGallery gallery) {
		this.gallery = gallery;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {


		// The gesture handler sees every event first, and its result decides every path below.
		boolean isConsumed = MOMLUIGallery.getGestureHandler(this.gallery).touchEvent(event);
		

		if (MOMLUIGallery.getGalleryView(this.gallery) != null && MOMLUIGallery.getGalleryView(this.gallery).getVisibility() == View.VISIBLE
				&& MOMLUIGallery.isShown(this.gallery) && isConsumed) {
			// Built here only if the click listener has not already created it.
			if (MOMLUIGallery.getHideAnimation(this.gallery) == null) {
				MOMLUIGallery.setHideAnimation(this.gallery, new AnimationSet(true));
				Animation moveAni = new TranslateAnimation(0, 0, 0, 100);
				Animation alphaAni = new AlphaAnimation(1, 0);
				moveAni.setDuration(300);
				alphaAni.setDuration(300);
				MOMLUIGallery.getHideAnimation(this.gallery).setAnimationListener(MOMLUIGallery.getAnimationListener(this.gallery));
				MOMLUIGallery.getHideAnimation(this.gallery).addAnimation(moveAni);
				MOMLUIGallery.getHideAnimation(this.gallery).addAnimation(alphaAni);
				MOMLUIGallery.getHideAnimation(this.gallery).setInterpolator(InterpolatorFactory.getInstance().easeInCircle);
			}

			MOMLUIGallery.getHideAnimation(this.gallery).setFillAfter(true);
			// Marked hidden before animating, so the end listener applies INVISIBLE.
			MOMLUIGallery.setShown(this.gallery, false);
			if (MOMLUIGallery.getGalleryView(this.gallery).getVisibility() == View.VISIBLE) {
				MOMLUIGallery.getGalleryView(this.gallery).startAnimation(MOMLUIGallery.getHideAnimation(this.gallery));
			}
			// Consumed without reaching the parent-intercept request below.
			return true;
		}
		if (isConsumed) {
			// Stops scrolling parents from taking over the gesture the gallery has claimed.
			this.gallery.getParent().requestDisallowInterceptTouchEvent(true);
		}
		return isConsumed;
	}

}
