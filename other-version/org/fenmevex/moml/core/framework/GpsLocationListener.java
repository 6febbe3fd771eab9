package org.fenmevex.moml.core.framework;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * Class for location listener.
 * 
 */
final class GpsLocationListener implements LocationListener {

	// relevant GpsHelper object.
	private GpsHelper helper;

	/**
	 * Constructor.
	 * 
	 * @param _helper
	 *            relevant GpsHelper object.
	 */
	GpsLocationListener(GpsHelper _helper) {
		this.helper = _helper;
	}

	/**
	 * implemented method for location changed.
	 */
	public final void onLocationChanged(Location location) {
		// Stored before the callback runs, so the script can read the new fix through GpsHelper's
		// getters.
		helper.lastLocation = location;

		// Runs before the event is dispatched.
		if (helper.callbackName != null && helper.callContext != null) {
			helper.context.getFuncManager().functionExecute(helper.callContext, helper.callbackName);
		}

		// params alternates key and value: nine pairs, 18 entries. Latitude and longitude here are
		// full doubles, unlike the float getters, and the GPS-enabled check is not applied.
		if (helper.gpsDevice != null) {
			// create list object
			ArrayList<String> params = new ArrayList<String>();

			// add latitude
			params.add("latitude");
			params.add(Double.toString(helper.lastLocation.getLatitude()));

			// add longitude
			params.add("longitude");
			params.add(Double.toString(helper.lastLocation.getLongitude()));

			// add address
			params.add("address");
			// Each address field is a separate geocoder lookup, six in all, made on the thread
			// that delivers location updates.
			params.add(helper.getAddressInfo(helper.lastLocation.getLatitude(), helper.lastLocation.getLongitude(), 0));

			// add country
			params.add("country");
			params.add(helper.getAddressInfo(helper.lastLocation.getLatitude(), helper.lastLocation.getLongitude(), 1));

			// add locality
			params.add("locality");
			params.add(helper.getAddressInfo(helper.lastLocation.getLatitude(), helper.lastLocation.getLongitude(), 2));

			// add subLocality
			params.add("subLocality");
			params.add(helper.getAddressInfo(helper.lastLocation.getLatitude(), helper.lastLocation.getLongitude(), 3));

			// add thoroughFare
			params.add("thoroughFare");
			params.add(helper.getAddressInfo(helper.lastLocation.getLatitude(), helper.lastLocation.getLongitude(), 4));

			// add subThoroughFare
			params.add("subThoroughFare");
			params.add(helper.getAddressInfo(helper.lastLocation.getLatitude(), helper.lastLocation.getLongitude(), 5));

			// add accuracy value of geolocation
			params.add("accuracy");
			params.add(Float.toString(helper.lastLocation.getAccuracy()));

			// call event method of gpsDevice
			helper.gpsDevice.dispatchEvent("gpsLocation", params);
		}
	}

	/**
	 * implemented method for provider disable.
	 */
	public final void onProviderDisabled(String provider) {
	}

	/**
	 * implemented method for provider enable.
	 */
	public final void onProviderEnabled(String provider) {
	}

	/**
	 * implemented method for status changed.
	 */
	public final void onStatusChanged(String provider, int status, Bundle bundle) {
	}
}
