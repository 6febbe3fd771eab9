package org.fenmevex.moml.core.framework;

import android.view.View;

/**
 * 수행 시간이 정해져 있는 View의 Animation을 관리하는 클래스
 * 
 */
public final class AnimationCallbackWrapper implements EffectController {

	private final EffectController callback;
	private MOMLUIElement view;
	private boolean visible;

	/**
	 * 생성자
	 * @param callback 콜백
	 */
	public AnimationCallbackWrapper(EffectController callback) {
		this.callback = callback;
	}

	/**
	 * 콜백을 MOMLUIElement에 바인드한다.
	 * @param view MOMLUIElement
	 * @param visible 가시 여부
	 * @return 바인드된 EffectController 객체
	 */
	public final EffectController bind(MOMLUIElement view, boolean visible) {
		this.view = view;
		this.visible = visible;
		return this;
	}

	@Override
	public final void onAnimationStart() {
		//가시 여부에 따른 가시 상태 설정
		if (!this.visible) {
			this.view.setVisibility(View.INVISIBLE);
		}
		if (this.callback != null) {
			this.callback.onAnimationStart();
		}
	}

	@Override
	public final void onAnimationEnd() {
		//가시 여부에 다른 View.VISIBLE 설정
		if (this.visible) {
			this.view.setVisibility(View.VISIBLE);
		}
		//ViewEffectEngine에서 해당 객체 관리 대상에서 제외
		ViewEffectEngine.unregisterView(view);
		//콜백이 정해졌다면 해당 메소드 호출
		if (this.callback != null) {
			this.callback.onAnimationEnd();
		}
	}
}
