package org.fenmevex.moml.core.framework;

import android.view.View;
import android.view.View.OnClickListener;

import org.fenmevex.moml.framework.pub.ui.MOMLUICamera;

/**
 * 카메라 UI 에서 카메라 영상을 띄우는 클릭 이벤트를 내부적으로 처리하기 위한 onClickListener. 
 *
 */
public final class CameraOpenClickListener implements OnClickListener {

	/**
	 * Opens the camera on every click. The clicked view is not used; the camera given at
	 * construction is always the target.
	 */
	private MOMLUICamera camera;
	
	/**
	 * 생성자
	 * @param camera 카메라
	 */
	public CameraOpenClickListener(MOMLUICamera camera) {
		this.camera = camera;
	}
	
	@Override
	public final void onClick(View v) {
				
		camera.open();

	}

}
