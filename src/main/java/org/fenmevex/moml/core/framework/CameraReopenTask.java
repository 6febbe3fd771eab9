/*
 * Retries a capture after a decode failure by reopening the camera and taking another picture.
 */
package org.fenmevex.moml.core.framework;

final class CameraReopenTask implements Runnable {
	private CameraPictureCallback owner;

	CameraReopenTask(CameraPictureCallback owner) {
		this.owner = owner;
	}

	public void run() {
		owner.camera.open();
		owner.camera.takePicture();
	}
}
