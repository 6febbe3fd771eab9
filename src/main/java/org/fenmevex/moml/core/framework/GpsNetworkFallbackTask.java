/*
 * Delayed fallback that, while the GPS device still awaits updates, switches its provider to the
 * network provider and requests updates from it into the device's location listener.
 */
package org.fenmevex.moml.core.framework;

import android.location.LocationManager;

import org.fenmevex.moml.framework.pub.object.device.MOMLGpsDevice;

public final class GpsNetworkFallbackTask implements Runnable {

    private MOMLGpsDevice device;

    public GpsNetworkFallbackTask(MOMLGpsDevice device) {
        super();
        this.device = device;
    }

    @Override
    public void run() {
        if (MOMLGpsDevice.isUpdatesRequested(device)) {
            MOMLGpsDevice.setProvider(device, LocationManager.NETWORK_PROVIDER);
            // Updates are asked for at least 3000 ms and 10 m apart; if the network provider is
            // disabled nothing is requested, though the provider has already been switched.
            if (MOMLGpsDevice.getLocationManager(device).isProviderEnabled(MOMLGpsDevice.getProvider(device))) {
                MomlLog.logInfo("MOML", "gps timeout. using NETWORK_PROVIDER.");
                MOMLGpsDevice.getLocationManager(device).requestLocationUpdates(MOMLGpsDevice.getProvider(device),
                        3000, 10, device.locationListener);
            }
        }
    }

}
