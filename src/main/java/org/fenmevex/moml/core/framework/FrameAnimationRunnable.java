package org.fenmevex.moml.core.framework;

import org.fenmevex.moml.framework.pub.ui.MOMLUIFrameAnimation;

/**
 *  플레임 애니메이션에서 다음 플레임을 보여 주기 위한 Runnable 구현.
 * 
 */
public final class FrameAnimationRunnable implements Runnable {

	private MOMLUIFrameAnimation animation;
	
	/**
	 * 생성자
	 * @param animation 애니메이션 객체 
	 */
	public FrameAnimationRunnable(MOMLUIFrameAnimation animation) {
		this.animation = animation;
	}

	@Override
	public final void run() {
		// Clearing the flag first makes a duplicate or stale post do nothing. A hidden animation
		// drops the frame instead of advancing.
		if (MOMLUIFrameAnimation.isFrameScheduled(this.animation)) {
			MOMLUIFrameAnimation.clearFrameScheduled(this.animation);
			
			if (MOMLUIFrameAnimation.isHidden(this.animation)) {
				return ;
			}

			this.animation.nextFrame();
		}
	}

}
