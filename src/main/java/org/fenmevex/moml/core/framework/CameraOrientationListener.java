/*
 * Listens to the orientation sensor and re-applies CameraPreview's display orientation to the open
 * camera whenever the computed angle changes. This lets rotation update the preview without
 * reopening the camera.
 */
package org.fenmevex.moml.core.framework;

import android.content.Context;
import android.view.OrientationEventListener;

final class CameraOrientationListener extends OrientationEventListener {

    private CameraPreview preview;

    CameraOrientationListener(CameraPreview preview, Context context) {
        super(context);
        this.preview = preview;
    }

    public void onOrientationChanged(int orientation) {
        // Skips ORIENTATION_UNKNOWN, which the sensor reports when the device lies nearly flat,
        // and skips events while no camera is open.
        if (orientation == ORIENTATION_UNKNOWN) return;
        if (preview.camera == null) return;
        // computeDisplayOrientation overwrites preview.displayOrientation, so the old value must
        // be read before calling it.
        int oldOrientation = preview.displayOrientation;
        int newOrientation = preview.computeDisplayOrientation();
        if (oldOrientation != newOrientation) {
            preview.camera.setDisplayOrientation(newOrientation);
        }
    }
}
