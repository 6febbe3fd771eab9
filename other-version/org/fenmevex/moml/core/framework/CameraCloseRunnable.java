/*
 * Puts a camera control back into its closed state. It shows the open button again, clears the
 * shooting flag, calls changeState(2), releases the camera and drops the preview view.
 */
package org.fenmevex.moml.core.framework;

import android.view.View;

import org.fenmevex.moml.framework.pub.ui.MOMLUICamera;

public final class CameraCloseRunnable implements Runnable {
    private MOMLUICamera camera;

    public CameraCloseRunnable(MOMLUICamera param) {
        this.camera = param;
    }

    @Override
    public final void run() {
        MOMLUICamera.getOpenButton(this.camera).setVisibility(View.VISIBLE);
        this.camera.shooting = false;
        this.camera.changeState(2);
        MOMLUICamera.releaseCamera(this.camera);

        // The preview may already have been cleared, so the removal step is skipped when there is
        // none.
        if (MOMLUICamera.getPreview(this.camera) == null)
            return;

        this.camera.removeView(MOMLUICamera.getPreview(this.camera));
        MOMLUICamera.clearPreview(this.camera);
    }

}
