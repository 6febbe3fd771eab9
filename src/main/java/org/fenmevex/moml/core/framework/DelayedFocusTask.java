/*
 * Runnable posted by CameraPreview.surfaceCreated; when run, it calls triggerAutoFocus on that
 * preview.
 */
package org.fenmevex.moml.core.framework;

final class DelayedFocusTask implements Runnable
{
	private CameraPreview cameraView = null;

	DelayedFocusTask(CameraPreview cameraView)
	{
		this.cameraView = cameraView;
	}

	@Override
	public final void run()
	{
		cameraView.triggerAutoFocus();
	}
}
