/*
 * Click handler that CameraPreview installs on itself, so each tap on the preview asks the camera
 * to autofocus again.
 */
package org.fenmevex.moml.core.framework;

import android.view.View;

final class CameraClickListener implements View.OnClickListener {

    private CameraPreview preview;

    CameraClickListener(CameraPreview p) {
        super();
        this.preview = p;
    }

    public void onClick(View view) {
        preview.triggerAutoFocus();
    }
}
