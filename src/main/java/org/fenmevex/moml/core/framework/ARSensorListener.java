package org.fenmevex.moml.core.framework;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import org.fenmevex.moml.framework.pub.ui.MOMLUIAR;

/**
 * Hands the device's readings to the AR element: orientation to HeadingChanged, the accelerometer
 * to AccelerationChanged, and each location fix to LocationUpdated. Fixes arrive on the AR
 * element's own thread, where the point source is fetched; the points are then placed on the main
 * thread.
 */
public final class ARSensorListener implements SensorEventListener, LocationListener, Runnable {
	private MOMLUIAR ar;
	private Location lastLocation;

	public ARSensorListener(final MOMLUIAR ar) {
		this.ar = ar;
	}

	@Override
	public void onAccuracyChanged(final Sensor sensor, final int accuracy) {

	}

	@Override
	public void onSensorChanged(final SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
			ar.HeadingChanged(event.values[0], event.values[1], event.values[2]);
		} else {
			ar.AccelerationChanged(event.values[0], event.values[1], event.values[2]);
		}
	}

	@Override
	public void onLocationChanged(final Location location) {
		ar.LocationUpdated(location);
		lastLocation = location;
		ar.post(this);
	}

	@Override
	public void run() {
		ar.showPoints(lastLocation);
	}

	@Override
	public void onStatusChanged(final String provider, final int status, final Bundle extras) {

	}

	@Override
	public void onProviderEnabled(final String provider) {

	}

	@Override
	public void onProviderDisabled(final String provider) {

	}
}
