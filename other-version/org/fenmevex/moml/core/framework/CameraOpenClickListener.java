/*
 * Click listener that opens the given camera control's camera, so a tap on the view it is attached
 * to starts the camera.
 */
package org.fenmevex.moml.core.framework;

import android.view.View;

import org.fenmevex.moml.framework.pub.ui.MOMLUICamera;

public final class CameraOpenClickListener implements android.view.View.OnClickListener {
    private MOMLUICamera camera;

    public CameraOpenClickListener(MOMLUICamera camera) {
        this.camera = camera;
    }

    public final void onClick(View view) {
        camera.open();
    }

}
