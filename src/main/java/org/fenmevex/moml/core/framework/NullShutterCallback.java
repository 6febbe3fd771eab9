/*
 * Camera shutter callback whose onShutter does nothing when the shutter fires.
 */
package org.fenmevex.moml.core.framework;

import android.hardware.Camera;

public final class NullShutterCallback implements Camera.ShutterCallback {
    public final void onShutter() {
    }
}
