/*
 * Handles clicks on the gallery: in thumbnail mode a click toggles the gallery view with a
 * slide-and-fade animation, and in any other mode it passes the click to the gallery's own
 * onClick.
 */
package org.fenmevex.moml.core.framework;

import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;

import org.fenmevex.moml.framework.pub.ui.MOMLUIGallery;

/**
 * 갤러리 클릭을 처리하기 위한 클릭 이벤트 리스너.
 * 
 */
public final class GalleryClickListener implements OnClickListener {

	private MOMLUIGallery gallery;

	/**
	 * 생성자
	 * @param gallery 갤러리 객체 
	 */
	public GalleryClickListener(MOMLUIGallery gallery) {
		this.gallery = gallery;
	}

	@Override
	public final void onClick(View v) {
		
		// Only the exact mode string thumbnail takes the animated toggle path.
		if (MOMLUIGallery.getMode(this.gallery).equals("thumbnail")) {
			//애니메이션에 따라서 다양한 참조값을 만든다.
			if (MOMLUIGallery.getHideAnimation(this.gallery) == null) {
				// Built once and cached on the gallery: the hide set slides the view 100 px down
				// while fading from opaque to clear over 300 ms, with an ease-in curve, and shares
				// the gallery's animation listener.
				MOMLUIGallery.setHideAnimation(this.gallery, new AnimationSet(true));
				Animation moveAni = new TranslateAnimation(0, 0, 0, 100);
				Animation alphaAni = new AlphaAnimation(1, 0);
				moveAni.setDuration(300);
				alphaAni.setDuration(300);
				MOMLUIGallery.getHideAnimation(this.gallery).setAnimationListener(MOMLUIGallery.getAnimationListener(this.gallery));
				MOMLUIGallery.getHideAnimation(this.gallery).addAnimation(moveAni);
				MOMLUIGallery.getHideAnimation(this.gallery).addAnimation(alphaAni);
				MOMLUIGallery.getHideAnimation(this.gallery).setInterpolator(
						InterpolatorFactory.getInstance().easeInCircle);
			}
			
			if (MOMLUIGallery.getShowAnimation(this.gallery) == null) {
				// The show set mirrors hide: it slides up from 100 px below into place while
				// fading in, easing out.
				MOMLUIGallery.setShowAnimation(this.gallery, new AnimationSet(true));
				Animation moveAni = new TranslateAnimation(0, 0, 100, 0);
				Animation alphaAni = new AlphaAnimation(0, 1);
				moveAni.setDuration(300);
				alphaAni.setDuration(300);
				MOMLUIGallery.getShowAnimation(this.gallery).setAnimationListener(MOMLUIGallery.getAnimationListener(this.gallery));
				MOMLUIGallery.getShowAnimation(this.gallery).addAnimation(moveAni);
				MOMLUIGallery.getShowAnimation(this.gallery).addAnimation(alphaAni);
				MOMLUIGallery.getShowAnimation(this.gallery).setInterpolator(
						InterpolatorFactory.getInstance().easeOutCircle);
			}
			
			// Fill-after keeps each animation's end state drawn until the listener sets the real
			// visibility and clears it.
			MOMLUIGallery.getShowAnimation(this.gallery).setFillAfter(true);
			MOMLUIGallery.getHideAnimation(this.gallery).setFillAfter(true);
			//숨겨져 있을 경우 표시해주기
			if (!MOMLUIGallery.isShown(this.gallery) && MOMLUIGallery.getGalleryView(this.gallery).getVisibility() == View.INVISIBLE) {
				// The flag flips before the animation starts, so the listener sees the target
				// state when it ends.
				MOMLUIGallery.setShown(this.gallery, true);
				if (MOMLUIGallery.getGalleryView(this.gallery) != null) {
					MOMLUIGallery.getGalleryView(this.gallery).startAnimation(MOMLUIGallery.getShowAnimation(this.gallery));
				}
			//표시되어 있을 경우 		
			} else {
				// Every other combination, such as shown, or not shown but still VISIBLE, leads to
				// hiding.
				MOMLUIGallery.setShown(this.gallery, false);
				if (MOMLUIGallery.getGalleryView(this.gallery) != null) {
					MOMLUIGallery.getGalleryView(this.gallery).startAnimation(MOMLUIGallery.getHideAnimation(this.gallery));
				}
			}
			return;
		}
		//썸네일이 아닌 경우. 기본 onClick을 호출한다.
		this.gallery.onClick(v);
		
	}

}
