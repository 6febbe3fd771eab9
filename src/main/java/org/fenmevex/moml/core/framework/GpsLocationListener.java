/*
 * Receives location fixes for a MOML GPS device and turns each accepted fix into script events. A
 * fix is accepted only while the device reports an active request; the listener then clears the
 * pending-update flag, stores the fix on the device, and builds alternating name and value
 * arguments with coordinates, geocoded address parts and accuracy. The same list is sent as both
 * gpsLocation and onChange events, and GPS is removed from the device when neither dispatch
 * returns true.
 */
package org.fenmevex.moml.core.framework;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import java.util.ArrayList;

import org.fenmevex.moml.framework.pub.object.device.MOMLGpsDevice;

public final class GpsLocationListener implements LocationListener {

    private MOMLGpsDevice device;

    public GpsLocationListener(MOMLGpsDevice device) {
        super();
        this.device = device;
    }

    @Override
    public void onLocationChanged(Location location) {
        // Fixes arriving while no request is active are dropped without being stored.
        if (!MOMLGpsDevice.isRequesting(device)) {
            return;
        }

        // Done before any dispatch; the fallback tasks check isUpdatesRequested before they act.
        MOMLGpsDevice.clearUpdatesRequested(device);
        MOMLGpsDevice.setLastLocation(device, location);

        MOMLGpsDevice.getNullString();
        // Even positions hold names and odd positions hold values, e.g. [latitude, 35.0,
        // longitude, 139.0, address, ...]; each geocoded field is computed from the stored fix's
        // latitude and longitude.
        ArrayList<String> eventArgs = new ArrayList<>();
        eventArgs.add("latitude");
        eventArgs.add(Double.toString(MOMLGpsDevice.getLastLocation(device).getLatitude()));
        eventArgs.add("longitude");
        eventArgs.add(Double.toString(MOMLGpsDevice.getLastLocation(device)
                .getLongitude()));
        eventArgs.add("address");
        eventArgs.add(device.address(MOMLGpsDevice.getLastLocation(device).getLatitude(),
                MOMLGpsDevice.getLastLocation(device).getLongitude()));
        eventArgs.add("country");
        eventArgs.add(device.country(MOMLGpsDevice.getLastLocation(device).getLatitude(),
                MOMLGpsDevice.getLastLocation(device).getLongitude()));
        eventArgs.add("adminArea");
        eventArgs.add(
                device.adminArea(MOMLGpsDevice.getLastLocation(device).getLatitude(),
                        MOMLGpsDevice.getLastLocation(device).getLongitude()));
        eventArgs.add("subAdminArea");
        eventArgs.add(
                device.subAdminArea(MOMLGpsDevice.getLastLocation(device).getLatitude(),
                        MOMLGpsDevice.getLastLocation(device).getLongitude()));
        eventArgs.add("locality");
        eventArgs.add(
                device.locality(MOMLGpsDevice.getLastLocation(device).getLatitude(),
                        MOMLGpsDevice.getLastLocation(device).getLongitude()));
        eventArgs.add("subLocality");
        eventArgs.add(
                device.subLocality(MOMLGpsDevice.getLastLocation(device).getLatitude(),
                        MOMLGpsDevice.getLastLocation(device).getLongitude()));
        eventArgs.add("thoroughfare");
        eventArgs.add(
                device.thoroughfare(MOMLGpsDevice.getLastLocation(device).getLatitude(),
                        MOMLGpsDevice.getLastLocation(device).getLongitude()));
        eventArgs.add("subThoroughfare");
        eventArgs.add(
                device.subThoroughfare(MOMLGpsDevice.getLastLocation(device).getLatitude(),
                        MOMLGpsDevice.getLastLocation(device).getLongitude()));
        eventArgs.add("accuracy");
        eventArgs.add(
                Float.toString(MOMLGpsDevice.getLastLocation(device).getAccuracy()));

        // Both events are always dispatched; the second is not skipped when the first returns
        // true.
        boolean gpsLocationAoE = device.dispatchEvent("gpsLocation", eventArgs);
        boolean onChangeAoE = device.dispatchEvent("onChange", eventArgs);

        if (!gpsLocationAoE && !onChangeAoE) {
            device.removeGPS();
        }
    }

    /**
     * Provider and status changes are ignored; only fixes matter to this listener.
     */
    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

}
