package org.fenmevex.moml.core.framework;

import org.fenmevex.moml.framework.pub.ui.MOMLUIContainer;

final class ContainerHideCallback implements EffectController {

	private ContainerAnimateRunnable container;

	ContainerHideCallback(ContainerAnimateRunnable container) {
		this.container = container;
	}

	@Override
	public final void onAnimationStart() {
		//아무것도 할 일이 없다. 
	}

	/**
	 * Runs only after the hide effect finishes, so popup state is never reset mid-animation.
	 */
	@Override
	public final void onAnimationEnd() {
		//애니메이션 효과와 관련해 적용된 State 정보 삭제
		MOMLUIContainer.resetPopupEffectsOf(this.container.container);
	}
}
