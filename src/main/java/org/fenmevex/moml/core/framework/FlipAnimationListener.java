/*
 * Drives the second half of a two-part flip: when the first animation ends, it swaps which of the
 * image's front and back views is shown and starts a new flip animation built from the back-side
 * angles, pivot and duration read from the image.
 */
package org.fenmevex.moml.core.framework;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;

import org.fenmevex.moml.framework.pub.ui.MOMLUIFlipAnimation;
import org.fenmevex.moml.framework.pub.ui.MOMLUIFlipImage;

/**
 * 플립 애니메이션이 완료 되었을 때 실행해야 하는 작업을 수행하는 Listener. 
 *
 */
public final class FlipAnimationListener implements AnimationListener {

	private MOMLUIFlipImage image;

	/**
	 * 생성자
	 * @param image 플립 이미지 
	 */
	public FlipAnimationListener(MOMLUIFlipImage image) {
		this.image = image;
	}

	/**
	 * Start and repeat need no handling here.
	 */
	@Override
	public final void onAnimationStart(Animation animation) {

	}

	@Override
	public final void onAnimationRepeat(Animation animation) {

	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		// Whichever side was visible becomes GONE and the other VISIBLE, so each flip alternates
		// faces.
		if (MOMLUIFlipImage.getFrontView(this.image).getVisibility() == View.VISIBLE) {
			MOMLUIFlipImage.getFrontView(this.image).setVisibility(View.GONE);
			MOMLUIFlipImage.getBackView(this.image).setVisibility(View.VISIBLE);
		} else {
			MOMLUIFlipImage.getFrontView(this.image).setVisibility(View.VISIBLE);
			MOMLUIFlipImage.getBackView(this.image).setVisibility(View.GONE);
		}

		float fromDegree = MOMLUIFlipImage.getBackStartAngle(this.image);
		float toDegree = MOMLUIFlipImage.getBackEndAngle(this.image);
		float xPos = MOMLUIFlipImage.getPivotX(this.image);
		float yPos = MOMLUIFlipImage.getPivotY(this.image);

		// No listener is set on this second animation here, so its end does not swap faces again.
		MOMLUIFlipAnimation flipAnimation = new MOMLUIFlipAnimation(fromDegree, toDegree, xPos, yPos,
				MOMLUIFlipImage.getDefaultStartAngle(), false);
		flipAnimation.setDuration(MOMLUIFlipImage.getDuration(this.image));
		flipAnimation.setInterpolator(new AccelerateInterpolator());
		this.image.startAnimation(flipAnimation);
	}

}
