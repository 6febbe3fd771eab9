package org.fenmevex.moml.core.framework;

import android.hardware.Camera;
import android.hardware.Camera.PictureCallback;

/**
 * Picture callback that performs no action.
 */
public final class NoopPictureCallback implements PictureCallback {

	/**
	 * Does nothing, and the picture data is dropped.
	 */
	public void onPictureTaken(byte[] data, Camera camera) {
		return;
	}
	
}
