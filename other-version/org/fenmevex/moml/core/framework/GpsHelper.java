package org.fenmevex.moml.core.framework;

import android.content.Context;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import java.util.List;
import java.util.Locale;

import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.object.device.MOMLGpsDevice;

/**
 * Helper class for GPS location updates and address lookup.
 * 
 */
public final class GpsHelper {
	/**
	 * manager for GPS.
	 */
	private LocationManager locationManager = null;

	/**
	 * store the last Location.
	 */
	Location lastLocation = null;

	/**
	 * store Provider.
	 */
	private String provider = null;

	/**
	 * store call back script.
	 */
	String callbackName = null;

	/**
	 * store MOMLContext.
	 */
	MOMLContext context = null;

	/**
	 * indicate status of registering.
	 */
	private boolean updating = false;

	/**
	 * raise event for GPS.
	 */
	MOMLGpsDevice gpsDevice;

	/**
	 * store CallContext.
	 */
	CallContext callContext;

	/**
	 * Listener for location object
	 */
	private LocationListener locationListener = new GpsLocationListener(this);

	/**
	 * constructor for gps helper object.
	 * 
	 * @param _context
	 *            MOMLContext.
	 * @param _dispatcher
	 *            relevant MOMLGpsDevice object.
	 */
	public GpsHelper(MOMLContext _context, MOMLGpsDevice _dispatcher) {
		this.context = _context;
		this.gpsDevice = _dispatcher;
	}

	/**
	 * create a location manager.
	 */
	private void initLocationManager() {
		this.locationManager = (LocationManager) this.context.getMomlView().getContext().getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * set GPS Providers as generate object.
	 */
	private void requestUpdates() {
		// updating is set even when no provider is found below, so later start() calls do nothing
		// until stop() clears it.
		if (!this.updating) {
			this.updating = true;

			// set GPS Providers
			provider = locationManager.getBestProvider(new Criteria(), true);

			// set Providers informations
			if (provider != null) {
				// Updates come at most every 3000 ms, and only after the device has moved at least
				// 10 metres.
				locationManager.requestLocationUpdates(provider, 3000, 10, locationListener);
			}
		}
	}

	/**
	 * setter for callback script.
	 * 
	 * @param callContext
	 *            CallContext
	 * @param functionName
	 *            callback script
	 */
	public final void setCallback(CallContext callContext, String functionName) {
		this.callContext = callContext;
		this.callbackName = functionName;
	}

	/**
	 * this method returns GPS state.
	 * 
	 * @return "enable" or "not enable".
	 */
	public final String isGpsEnabled() {
		if (this.locationManager == null) {
			this.initLocationManager();
		}

		// Checks only the GPS provider, even though updates may come from whichever provider
		// getBestProvider chose.
		boolean enable = this.locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		if (!enable) {

			return "not enable";
		} else {

			return "enable";
		}
	}

	/**
	 * calling this method set GPS Providers.
	 */
	public final void start() {
		if (this.locationManager == null) {
			this.initLocationManager();
		}

		this.requestUpdates();
	}

	/**
	 * this method returns degree about longitude.
	 * 
	 * @return longitude degree.
	 */
	public final float getLongitude() {
		float lon = 0;

		// Returns 0 before the first fix or while GPS is off, which cannot be told apart from a
		// real 0 degrees. The double is narrowed to float, which keeps about seven significant
		// digits.
		if (lastLocation != null && this.isGpsEnabled().equals("enable")) {
			lon = (float) lastLocation.getLongitude();
			return lon;
		} else {

			return 0;
		}
	}

	/**
	 * this method returns degree about latitude.
	 * 
	 * @return latitude degree.
	 */
	public final float getLatitude() {
		float lat = 0;

		if (lastLocation != null && this.isGpsEnabled().equals("enable")) {
			lat = (float) lastLocation.getLatitude();
			return lat;
		} else {

			return 0;
		}
	}

	/**
	 * this method returns accuracy of Location.
	 * 
	 * @return accuracy.
	 */
	public final float getAccuracy() {
		float accuracy = 0;

		if (lastLocation != null && this.isGpsEnabled().equals("enable")) {
			accuracy = (float) lastLocation.getAccuracy();
			return accuracy;
		} else {

			return 0;
		}
	}

	/**
	 * calling this method remove GPS Providers.
	 */
	public final void stop() {
		if (this.locationManager != null) {
			try {
				// updating is cleared before removeUpdates, so start() can request updates again
				// even if removal throws. Any exception from removal is ignored.
				this.updating = false;
				this.locationManager.removeUpdates(this.locationListener);
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * this method returns address about corresponded location.
	 * 
	 * @param latitude
	 *            Latitude
	 * @param longitude
	 *            Longitude
	 * @param type
	 *            Address type
	 * @return address.
	 */
	public final String getAddressInfo(Double latitude, Double longitude, int type) {
		String addressValue = new String();

		// initial value as default
		addressValue = "No address found";

		// create helper object
		Geocoder geocoder = new Geocoder(this.context.getMomlView().getContext(), Locale.getDefault());

		try {
			// Up to 5 results are requested but only the first is used. Lookup failures end in the
			// catch and return the default text.
			List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 5);

			if (!addresses.isEmpty()) {
				// use the first found address
				Address address = addresses.get(0);

				// type selects the field: 0 joins all address lines, 1 country, 2 locality, 3
				// sub-locality, 4 thoroughfare, 5 sub-thoroughfare, 6 admin area. Any other value
				// returns "No address found".
				if (type == 0) {
					StringBuffer addressBuffer = new StringBuffer();
					// get addresses using address line
					for (int i = 0; address.getAddressLine(i) != null; i++) {
						// Lines are read until getAddressLine returns null. Each line is followed
						// by a space, so two lines give "line1 line2 " with a trailing space.
						addressBuffer.append(address.getAddressLine(i) + " ");
					}
					addressValue = addressBuffer.toString();
				} else if (type == 1) {
					// The selected field may be null when the geocoder has no value for it.
					addressValue = address.getCountryName();
				} else if (type == 2) {
					addressValue = address.getLocality();
				} else if (type == 3) {
					addressValue = address.getSubLocality();
				} else if (type == 4) {
					addressValue = address.getThoroughfare();
				} else if (type == 5) {
					addressValue = address.getSubThoroughfare();
				} else if (type == 6) {
					addressValue = address.getAdminArea();
				}
			}

			return addressValue;
		} catch (Exception e) {
			return addressValue;
		}
	}

	/**
	 * this method returns the speed of the last location.
	 * 
	 * @return speed.
	 */
	public final float getSpeed() {
		float speed = 0;

		if (lastLocation != null && this.isGpsEnabled().equals("enable")) {
			if (lastLocation != null) {
				speed = lastLocation.getSpeed();
				return speed;
			} else
				return 0;
		} else {
			return 0;
		}
	}
}
