/*
 * Shutter callback that does nothing when the shutter fires.
 */
package org.fenmevex.moml.core.framework;

import android.hardware.Camera.ShutterCallback;

/**
 * camera의 shutter callback
 * 
 *
 */
public final class EmptyShutterCallback implements ShutterCallback {

	public void onShutter() {
		return;
	}
	
}
