/*
 * Picture callback that ignores the delivered picture data and the camera.
 */
package org.fenmevex.moml.core.framework;

import android.hardware.Camera;
import android.hardware.Camera.PictureCallback;

/**
 * Camera의 PictureCallback이다.
 */
public final class EmptyPictureCallback implements PictureCallback {

	public void onPictureTaken(byte[] data, Camera camera) {
		return;
	}
	
}
