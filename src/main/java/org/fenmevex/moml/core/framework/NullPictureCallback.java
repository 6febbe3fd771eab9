/*
 * Camera picture callback whose body ignores the picture data it receives.
 */
package org.fenmevex.moml.core.framework;

import android.hardware.Camera;

public final class NullPictureCallback implements Camera.PictureCallback {
    public final void onPictureTaken(byte[] data, Camera camera) {
    }
}
