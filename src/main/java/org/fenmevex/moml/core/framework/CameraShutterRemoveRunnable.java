/*
 * Finishes the camera close step posted 100 ms after CameraShutterRunnable hides the preview: it
 * removes the preview view, resets it, then clears the camera's closing flag.
 */
package org.fenmevex.moml.core.framework;

import org.fenmevex.moml.framework.pub.ui.MOMLUICamera;

/**
 * 카메라 닫기 애니메이션을 마무리하고 프리뷰를 제거 하는. 
 *
 */
final class CameraShutterRemoveRunnable implements Runnable {

	private CameraShutterRunnable shutterRunnable;

	CameraShutterRemoveRunnable(CameraShutterRunnable shutterRunnable) {
		this.shutterRunnable = shutterRunnable;
	}

	@Override
	public final void run() {
		shutterRunnable.camera.removeView(MOMLUICamera.getPreviewOf(shutterRunnable.camera));
		MOMLUICamera.resetPreview(shutterRunnable.camera);
		shutterRunnable.camera.closing = false;
	}
}
