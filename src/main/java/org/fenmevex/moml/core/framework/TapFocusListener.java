/*
 * Click listener that CameraPreview installs on itself, so every tap calls that preview's
 * triggerAutoFocus.
 */
package org.fenmevex.moml.core.framework;

final class TapFocusListener implements android.view.View.OnClickListener
{
	private CameraPreview cameraView = null;

	TapFocusListener(CameraPreview cameraView)
	{
		this.cameraView = cameraView;
	}

	@Override
	public final void onClick(android.view.View v)
	{
		this.cameraView.triggerAutoFocus();
	}
}
