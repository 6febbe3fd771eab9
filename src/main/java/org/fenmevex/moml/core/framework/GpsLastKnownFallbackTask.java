/*
 * Delayed fallback for a GPS request: if the device is still waiting for updates when this runs,
 * the provider's last known fix is fed to the device's location listener as if it had just
 * arrived.
 */
package org.fenmevex.moml.core.framework;

import android.location.Location;

import org.fenmevex.moml.framework.pub.object.device.MOMLGpsDevice;

public final class GpsLastKnownFallbackTask implements Runnable {

    private MOMLGpsDevice device;

    public GpsLastKnownFallbackTask(MOMLGpsDevice device) {
        super();
        this.device = device;
    }

    @Override
    public void run() {
        if (MOMLGpsDevice.isUpdatesRequested(device)) {
            MomlLog.logInfo("MOML", "gps timeout. using last known location.");
            Location lastKnownLocation = null;

            // When no last fix exists the task only logs and leaves the request flags as they are.
            if ((lastKnownLocation = MOMLGpsDevice.getLocationManager(device)
                    .getLastKnownLocation(MOMLGpsDevice.getProvider(device))) != null) {
                device.locationListener.onLocationChanged(lastKnownLocation);
            } else {
                MomlLog.logInfo("MOML", "LastKnownLocation is null.");
            }

        }
    }

}
