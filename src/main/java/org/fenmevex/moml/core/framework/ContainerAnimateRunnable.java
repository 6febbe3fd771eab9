package org.fenmevex.moml.core.framework;

import org.fenmevex.moml.framework.pub.ui.MOMLUIContainer;

/**
 * 컨테이너 숨기기 요청에 대하여 애니메이션을 적용하고 해당 컨테이너를 숨기도록 하는 
 * Runnable.
 * 
 */
public final class ContainerAnimateRunnable implements Runnable {

	MOMLUIContainer container;

	/**
	 * 생성자
	 * @param container 컨테이너
	 */
	public ContainerAnimateRunnable(MOMLUIContainer container) {
		this.container = container;
	}

	/**
	 * Get this as Java Runnable.
	 *
	 * @return this
	 */
	public final Runnable asRunnable() {
		return this;
	}

	/**
	 * Hides the container with its popup effect. ContainerHideCallback resets the effect state
	 * once the animation ends.
	 */
	@Override
	public final void run() {
		//해당 컨테이너 숨기기
		MOMLUIContainer.applyPopupEffectsOf(this.container, false, new ContainerHideCallback(this));
	}


}
