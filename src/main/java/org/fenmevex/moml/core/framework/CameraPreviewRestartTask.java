/*
 * Delayed task that clears the review picture and restarts the camera preview once the auto-review
 * delay has passed.
 */
package org.fenmevex.moml.core.framework;

import org.fenmevex.moml.framework.pub.ui.MOMLUICamera;

final class CameraPreviewRestartTask implements Runnable {
	private CameraPictureCallback owner;
	private final int generation;
	CameraPreviewRestartTask(CameraPictureCallback owner, int generation) {
		this.owner = owner;
		this.generation = generation;
	}

	public void run() {
		// A newer capture raises the pending count; e.g. task 1 sees count 2 and does nothing.
		if(generation == MOMLUICamera.getPendingCount(owner.camera)) {
			MOMLUICamera.clearPictureOf(owner.camera);
			// Restarts only when the camera is open and the preview still holds a hardware camera.
			if(owner.camera.isOpen() && MOMLUICamera.getPreviewOf(owner.camera).getCamera() != null) {
				MOMLUICamera.getPreviewOf(owner.camera).getCamera().startPreview();
			}
		}
	}
}
