/*
 * Auto-focus callback that ignores the outcome; CameraPreview.autoFocus passes it, so focusing has
 * no follow-up.
 */
package org.fenmevex.moml.core.framework;

import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;

final class NoOpFocusCallback implements AutoFocusCallback
{
	@Override
	public final void onAutoFocus(boolean success, Camera camera)
	{
		//NOP
	}
}
