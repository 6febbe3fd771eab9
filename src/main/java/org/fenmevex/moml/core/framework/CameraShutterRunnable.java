package org.fenmevex.moml.core.framework;

import android.view.View;

import org.fenmevex.moml.framework.pub.ui.MOMLUICamera;

/**
 * 카메라 셔터 효과를 구현하는 애니메이션 Runnable
 *
 */
public final class CameraShutterRunnable implements Runnable {

	MOMLUICamera camera;
	
	/**
	 * 생성자
	 * @param camera 카메라
	 */
	public CameraShutterRunnable(MOMLUICamera camera) {
		this.camera = camera;
	}

	@Override
	public final void run() {
		/*
		 * 플레이스 홀더를 보이도록 하고,
		 * 카메라의 picturestate 를 clear 시킨다.
		 */
		MOMLUICamera.getPlaceholder(camera).setVisibility(View.VISIBLE);
		// The placeholder is shown and the picture state is cleared before the preview is checked,
		// so both happen even when the animation is cancelled below.
		MOMLUICamera.clearPictureOf(camera);
		/*
		 *  preview 가 지워져 있으면 애니메이션 취소
		 */
		if (MOMLUICamera.getPreviewOf(camera) == null) {
			camera.closing = false;
			return;
		}
		/*
		 * preview 를 숨긴다.
		 */
		MOMLUICamera.getPreviewOf(camera).setVisibility(View.INVISIBLE);
		/*
		 * 100 ms 뒤에 preview 를 제거하도록 처리
		 */
		camera.getHandler().postDelayed(new CameraShutterRemoveRunnable(this), 100);
	}

}
