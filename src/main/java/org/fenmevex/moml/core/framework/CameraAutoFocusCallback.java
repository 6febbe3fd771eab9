/*
 * Autofocus callback with an empty body; CameraPreview passes it to Camera.autoFocus and ignores
 * the result.
 */
package org.fenmevex.moml.core.framework;

import android.hardware.Camera;

final class CameraAutoFocusCallback implements Camera.AutoFocusCallback {
    public void onAutoFocus(boolean success, Camera camera) {
    }
}
