package org.fenmevex.moml.core.framework;

import android.graphics.drawable.Drawable;

import org.fenmevex.moml.framework.pub.ui.MOMLUIFrameAnimation;

/**
 * 프레임 애니메이션에 프레임 이미지를 적용하는 Runnable.
 * 
 */
public final class FrameAnimationSetRunnable implements Runnable {

	private MOMLUIFrameAnimation animation;
	private Drawable frameDrawable;
	private String frameName;
	private String frameText;
		
	/**
	 * 생성자
	 * @param animation 프레임을 표현하는 애니메이션 객체.
	 */
	public FrameAnimationSetRunnable(MOMLUIFrameAnimation animation) {
		this.animation = animation;
	}

	/**
	 * 애니메이션에 적용할 프레임 설정 
	 * @param frameName  프레임 이름 
	 * @param frameDrawable 이미지 Drawable 
	 * @param frameText 정보 텍스트 
	 * @return 실행 가능한 객체 
	 */
	public final Runnable setFrame(String frameName, Drawable frameDrawable, String frameText) {
		this.frameName = frameName;
		this.frameDrawable = frameDrawable;
		this.frameText = frameText;
		return this;
	}
	
	@Override
	public final void run() {
		MOMLUIFrameAnimation.applyImageUpdate(this.animation, this.frameName, this.frameDrawable, this.frameText);
	}

}
