/*
 * Runnable that surfaceCreated posts with a delay, so autofocus runs shortly after the preview
 * surface exists.
 */
package org.fenmevex.moml.core.framework;

final class CameraFocusTask implements Runnable {
    private CameraPreview preview;

     CameraFocusTask(final CameraPreview p) {
        super();
        this.preview = p;
    }

    public void run() {
        this.preview.triggerAutoFocus();
    }
}
