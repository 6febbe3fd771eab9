package org.fenmevex.moml.core.framework;

import org.fenmevex.moml.framework.pub.ui.MOMLUIContainer;

/**
 * 컨테이너 보여주기 요청에 대하여 숨겨진 컨테이너를 보여 준다.
 * 별도의 콜백을 사용하지 않는다.
 *
 */
public final class ContainerShowRunnable implements Runnable {
		
	private MOMLUIContainer container;

	/**
	 * 생성자
	 * @param container 컨테이너
	 */
	public ContainerShowRunnable(MOMLUIContainer container) {
		this.container = container;
	}

	/**
	 * No callback is passed, so unlike the hide path, popup effect state is not reset after
	 * showing.
	 */
	@Override
	public final void run() {
		//해당 컨테이너 보여주기
		MOMLUIContainer.applyPopupEffectsOf(this.container, true, null);
	}

}
