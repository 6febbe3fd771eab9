/*
 * Gives MOML scripts device location, provider status and reverse-geocoded address parts,
 * published as "device.gps". The LocationManager is created lazily by initLocationClient. If an
 * optional location-client component and the Google Play Services location classes are both
 * loadable, that component is built by reflection and drives updates; otherwise updates come from
 * LocationManager. requestLocation schedules delayed fallback tasks on the main UI handler. Those
 * tasks, and the listener, read and write this object's private state through the static accessors
 * at the end, filling lastLocation. latitude, longitude, accuracy and updateSpeed then read that
 * field. removeGPS stops updates and is also run when the object is destroyed.
 */
package org.fenmevex.moml.framework.pub.object.device;

import android.content.Context;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Locale;

import org.fenmevex.moml.core.framework.BaseObject;
import org.fenmevex.moml.core.framework.GpsLastKnownFallbackTask;
import org.fenmevex.moml.core.framework.GpsLocationListener;
import org.fenmevex.moml.core.framework.GpsNetworkFallbackTask;
import org.fenmevex.moml.core.framework.MomlLog;
import org.fenmevex.moml.core.framework.ReflectiveCallbackPair;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;

public class MOMLGpsDevice extends BaseObject {
	public static final String CLASS_NAME = MOMLGpsDevice.class.getName();
	@Override
	public String getDefaultName() {
		return "device.gps";
	}

	public static ObjectApiInfo objApiInfo;
	/**
	 * Lazily built once. The third registerMethod argument is 2 for the geocoding methods, which
	 * take latitude and longitude, and 0 elsewhere. "start" and "stop" are registered with
	 * readyGPS and removeGPS as the second argument; this class defines no start or stop method of
	 * its own.
	 */
	public static ObjectApiInfo getObjectApiInfo() {
		if (objApiInfo == null) {
			objApiInfo = ObjectApiInfo.createObjectApiInfo (
					"device.gps", "1.1.8", "1.1.0", "",
					MOMLGpsDevice.class.getSuperclass());
			objApiInfo.registerMethod("status", null, 0, "1.1.8", "1.1.8", "");
			objApiInfo.registerMethod("enabled", null, 0, "1.1.5.dev", "1.1.5", "");
			objApiInfo.registerMethod("readyGPS", null, 0, "1.1.0", "1.1.0", "");
			objApiInfo.registerMethod("start", "readyGPS", 0, "1.1.5", "1.1.5", "");
			objApiInfo.registerMethod("updateSpeed", null, 0, "1.1.0.dev", "1.1.0", "");
			objApiInfo.registerMethod("longitude", null, 0, "1.1.0.dev", "1.1.0", "");
			objApiInfo.registerMethod("latitude", null, 0, "1.1.0.dev", "1.1.0", "");
			objApiInfo.registerMethod("removeGPS", null, 0, "1.1.0", "1.1.0", "");
			objApiInfo.registerMethod("stop", "removeGPS", 0, "1.1.5", "1.1.5", "");
			objApiInfo.registerMethod("address", null, 2, "1.1.0.dev", "1.1.0", "");
			objApiInfo.registerMethod("country", null, 2, "1.1.0.dev", "1.1.0", "");
			objApiInfo.registerMethod("locality", null, 2, "1.1.0.dev", "1.1.0", "");
			objApiInfo.registerMethod("subLocality", null, 2, "1.1.0.dev", "1.1.0", "");
			objApiInfo.registerMethod("thoroughfare", null, 2, "1.1.0.dev", "1.1.0", "");
			objApiInfo.registerMethod("subThoroughfare", null, 2, "1.1.0.dev", "1.1.0", "");
			objApiInfo.registerMethod("adminArea", null, 2, "1.1.0.dev", "1.1.0", "");
			objApiInfo.registerMethod("accuracy", null, 0, "1.1.0.dev", "1.1.0", "");
		}
		return objApiInfo;
	}

	/**
	 * Null until initLocationClient runs. Every public entry point checks it to decide whether
	 * initialisation is still needed.
	 */
	private LocationManager locationManager = null;
	/**
	 * Filled either through setLastLocation or by updateLastLocation. The latter only fills it
	 * while it is null, so it never replaces an existing fix.
	 */
	private Location lastLocation = null;
	/**
	 * Chosen by getBestProvider in requestLocation and used by updateLastLocation; it can also be
	 * changed from outside through setProvider.
	 */
	private String provider = null;

	public MOMLGpsDevice(MOMLContext momlContext) {
		super(momlContext);
	}

	@Override
	public void onDestroyObject() {
		// Unregisters the listener or stops the reflective client, so no updates reach a destroyed
		// object.
		removeGPS();
	}

	/**
	 * @moml.api
	 * param(address, T,string, , , 위도, 경도에 해당하는 주소)
	 * ret(T,string, , )
	 * sample(
	 *   address(10, 20); //map.addEventListener('move', 'address(#map.centerLatitude,#map.centerLongitude)');
	 * )
	 */
	public String address(double latitude, double longitude) {
		return address(latitude, longitude, 0);
	}

	/**
	 * @moml.api
	 * param(country, T,string, , , 위도, 경도에 해당하는 country)
	 * ret(T,string, , )
	 * sample(
	 *   country(10, 20);
	 * )
	 */
	public String country(double latitude, double longitude) {
		return address(latitude, longitude, 1);
	}

	/**
	 * @moml.api
	 * param(adminArea, T,string, , , 위도, 경도에 해당하는 AdminArea(시군)*)
	 * ret(T,string, , )
	 * sample(
	 *   adminArea(10, 20);
	 * )
	 */
	public String adminArea(double latitude, double longitude) {
		return address(latitude, longitude, 2);
	}

	/**
	 * @moml.api
	 * param(subAdminArea, T,string, , , 위도, 경도에 해당하는 SubAdminArea(읍면동지역)*)
	 * ret(T,string, , )
	 * sample(
	 *   subAdminArea(10, 20);
	 * )
	 */
	public String subAdminArea(double latitude, double longitude) {
		return address(latitude, longitude, 3);
	}

	/**
	 * @moml.api
	 * param(locality, T,string, , , 위도, 경도에 해당하는 locality(시군)*)
	 * ret(T,string, , )
	 * sample(
	 *   locality(10, 20);
	 * )
	 */
	public String locality(double latitude, double longitude) {
		return address(latitude, longitude, 4);
	}

	/**
	 * @moml.api
	 * param(subLocality, T,string, , , 위도, 경도에 해당하는 subLocality(읍면동지역)*)
	 * ret(T,string, , )
	 * sample(
	 *   subLocality(10, 20);
	 * )
	 */
	public String subLocality(double latitude, double longitude) {
		return address(latitude, longitude, 5);
	}

	/**
	 * @moml.api
	 * param(thoroughfare, T,string, , , 위도, 경도에 해당하는 thoroughfare(도로명)*코드는 한글, 그외 *)
	 * ret(T,string, , )
	 * sample(
	 *   thoroughfare(10, 20);
	 * )
	 */
	public String thoroughfare(double latitude, double longitude) {
		return address(latitude, longitude, 6);
	}

	/**
	 * @moml.api
	 * param(subThoroughfare, T,string, , , 위도, 경도에 해당하는 subThoroughfare(...)*코드는 한글, 그외 *)
	 * ret(T,string, , )
	 * sample(
	 *   subThoroughfare(10, 20);
	 * )
	 */
	public String subThoroughfare(double latitude, double longitude) {
		return address(latitude, longitude, 7);
	}

	/**
	 * adrType selects the field: 0 gives all address lines, 1 country, 2 admin area, 3 sub-admin
	 * area, 4 locality, 5 sub-locality, 6 thoroughfare and 7 sub-thoroughfare. "No address found"
	 * comes back on an empty result, a geocoder exception or an unlisted adrType. A null field
	 * becomes "".
	 */
	public String address(double latitude, double longitude, int adrType) {
		String result = "No address found";
		try {
			List<Address> list;
			// reuse the last geocoder result for the same position
			if (Math.abs(latitude - lastQueryLatitude) < 0.00001 && Math.abs(longitude - lastQueryLongitude) < 0.00001) {
				list = this.lastAddresses;
			} else {
				Context context = getMomlContext().getMomlView().getContext();
				Geocoder gc = new Geocoder(context, Locale.getDefault());
				// Asks for up to 5 matches, but only the first is used.
				list = gc.getFromLocation(latitude, longitude, 5);
				lastQueryLatitude = latitude;
				lastQueryLongitude = longitude;
				lastAddresses = list;
			}
			if (list == null || list.isEmpty() || list.size() < 1)
				return result;
			Address add = list.get(0);
			if (adrType == 0) {
				StringBuffer sb = new StringBuffer();
				String line;
				// getAddressLine returns null past the last line, which ends the loop. Each line
				// is followed by a space, so two lines "A" and "B" give "A B ".
				for (int i = 0; null != (line = add.getAddressLine(i)); i++) {
					sb.append(line + " ");
				}
				result = sb.toString();
			} else if (adrType == 1) {
				result = add.getCountryName();
			} else if (adrType == 2) {
				result = add.getAdminArea();
			} else if (adrType == 3) {
				result = add.getSubAdminArea();
			} else if (adrType == 4) {
				result = add.getLocality();
			} else if (adrType == 5) {
				result = add.getSubLocality();
			} else if (adrType == 6) {
				result = add.getThoroughfare();
			} else if (adrType == 7) {
				result = add.getSubThoroughfare();
			}
		} catch (Exception e) {
		}
		if (result == null) {
			result = "";
		}
		return result;
	}

	/**
	 * @moml.api
	 * param(updateSpeed, T,decimal, , , 위도, 경도에 해당하는 속도)
	 * ret(T,decimal, , )
	 * sample(
	 *   log(updateSpeed());
	 * )
	 */
	public float updateSpeed() {
		float s = 0;
		// Reports 0 when there is no fix, or when both GPS and network providers are off, even
		// though a fix exists.
		if (lastLocation == null || !enabled()) {
			return 0;
		}
		if (lastLocation != null) {
			// Comes straight from the stored Location, so it reflects the last fix rather than a
			// fresh reading.
			return lastLocation.getSpeed(); //meter per seconds
		}
		return s;
	}

	/**
	 * Set once requestLocation has picked a provider and cleared only by removeGPS. While set,
	 * repeated readyGPS calls do not register again.
	 */
	private boolean requesting = false;
	/**
	 * True after a LocationManager registration. It is never set on the reflective-client path,
	 * and is cleared by removeGPS or clearUpdatesRequested.
	 */
	private boolean updatesRequested = false;

	/**
	 * @moml.api
	 * param(status, T,string, , 1.1.8, 위도, 경도, 스트링(시,읍,면,동,번지)에 해당하는 주소 및 GPS정보)
	 * ret(T,string, , )
	 * mem(T,string, , )
	 * sample(
	 *   log(#gps_device.status());
	 * )
	 */
	/**
	 * enabled=GPS가 동작할 수 있는 상태,
	 * restricted=권한이 없어서 제한사항,
	 * gpsOnly=그런데 NETWORK_PROVIDER 제한사항,
	 * networkOnly=그런데 GPS_PROVIDER 제한사항,
	 * disabled=GPS_PROVIDER, NETWORK_PROVIDER 둘다 제한사항
	 */
	public String status() {
		String status;
		// A non-zero result means the permission is not granted. The status is "restricted" only
		// when both fine and coarse location are denied; with either one granted, the provider
		// checks follow.
		if (getMomlContext().getMomlView().getContext().checkCallingOrSelfPermission("android.permission.ACCESS_FINE_LOCATION") != 0
				&& getMomlContext().getMomlView().getContext().checkCallingOrSelfPermission("android.permission.ACCESS_COARSE_LOCATION") != 0) {
			status = "restricted";
			return status;
		} else if (locationManager == null) {
			initLocationClient();
		}
		boolean b1 = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		boolean b2 = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		if (b1 && b2) {
			status = "enabled";
		} else if (b1) {
			status = "gpsOnly";
		} else if (b2) {
			status = "networkOnly";
		} else {
			status = "disabled";
		}
		return status;
	}

	/**
	 * @moml.api
	 * param(enabled, T,boolean, , , GPS가 사용가능한 상태인지 확인, gps, ,[{"key":"status","type":"","callback":"status","msg":"gps status updated"}])
	 * ret(T,boolean, , )
	 * sample(
	 *   change(gps()); elem("#test_value_1").text = gps().latitude();
	 * )
	 */
	public boolean enabled() {
		// Any SecurityException from the provider checks is treated as disabled and gives false.
		if (locationManager == null) {
			initLocationClient();
		}
		try {
			return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		} catch (SecurityException ex) {
		}
		return false;
	}

	/**
	 * The same instance is handed to the reflective client, requestLocationUpdates and
	 * removeUpdates; removal only works with the instance that was registered.
	 */
	public LocationListener locationListener = new GpsLocationListener(this);

	public static boolean isMomlLocationClientEnabled() {
		return momlLocationClientEnabled;
	}

	public static void setMomlLocationClientEnabled(boolean enabled) {
		momlLocationClientEnabled = enabled;
	}

	private static boolean momlLocationClientEnabled = true;
	/**
	 * Non-null only when reflective construction and both method lookups succeeded. It then
	 * replaces LocationManager for starting and stopping updates.
	 */
	private ReflectiveCallbackPair locationClient = null;

	/**
	 * The guard makes this a one-time setup. locationManager is assigned first, so a failure later
	 * in reflection is not retried, and the device stays on the LocationManager path.
	 */
	private void initLocationClient() {
		if (locationManager == null) {
			locationManager = (LocationManager) getMomlContext().getMomlView().getContext().getSystemService(Context.LOCATION_SERVICE);

			boolean found = false;
			try {
				Class<?> cls = Class.forName("org.fenmevex.moml.component.locationclient.LocationUtils");
				found = cls != null;
			} catch (Exception ex) {}
			boolean gmsFound = false;
			if (found) {
				try {
					Class<?> cls = Class.forName("com.google.android.gms.location.LocationRequest");
					gmsFound = cls != null;
				} catch (Exception ex) {}
				if (!gmsFound) {
					// The component is present but Play Services are not. An error is recorded,
					// and locationClient stays null.
					getMomlContext().setError("gps.library", "library load error", "Google Play Service library is not found.");
				}
			}

			if (found && gmsFound) {
				// the location client component is optional and therefore loaded by reflection
				try {
					Class<?> MOMLLocationClientClass = Class.forName("org.fenmevex.moml.component.locationclient.MOMLLocationClient");
					// The component must offer a public constructor taking exactly (Context,
					// LocationListener) and no-argument start and stop methods. Any reflective
					// failure lands in the catch and leaves locationClient null.
					Constructor<?> c = MOMLLocationClientClass.getConstructor(Context.class, LocationListener.class);
					Object locationClientObject = c.newInstance(getMomlContext().getMomlView().getContext(), locationListener);
					Method startPeriodicUpdatesMethod = MOMLLocationClientClass.getMethod("startPeriodicUpdates", null);
					Method stopPeriodicUpdatesMethod = MOMLLocationClientClass.getMethod("stopPeriodicUpdates", null);
					if (MOMLLocationClientClass != null && locationClientObject != null && startPeriodicUpdatesMethod != null && stopPeriodicUpdatesMethod != null) {
						locationClient = new ReflectiveCallbackPair();
						locationClient.target = locationClientObject;
						locationClient.startMethod = startPeriodicUpdatesMethod;
						locationClient.stopMethod = stopPeriodicUpdatesMethod;
					}
					MomlLog.logDebug("MOML", "MOMLLocationClient gps initialized.");
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	/**
	 * @moml.api
	 * param(readyGPS, T,, , 1.1.0, gps 시작함. start() 사용 권고 : ver.1.1.5이후로는 사용하지 않는 것이 좋다.)
	 * ret(T,string, , )
	 * mem(T,string, , )
	 */
	public void readyGPS() {
		if (locationManager == null) {
			initLocationClient();
		}
		// Every call reaches requestLocation, which posts another last-known fallback task even
		// when updates are already running.
		requestLocation();
	}

	private static final int LOCATION_UPDATE_TIME = 3000;

	/**
	 * When the chosen provider is not the network one and is enabled, a network fallback is posted
	 * after 3000 ms and the last-known fallback after 6000 ms. In all other cases the last-known
	 * fallback runs after 3000 ms.
	 */
	private void requestLocation() {
		int fallback = 0;
		if (!requesting) {
			// An empty Criteria with enabledOnly true picks among enabled providers only; null
			// means none is enabled.
			provider = locationManager.getBestProvider(new Criteria(), true);
			if (provider != null) {
				requesting = true;
				if (locationClient != null) {
					locationClient.start();
				} else {
					if (!provider.equals(LocationManager.GPS_PROVIDER)) {
						MomlLog.logInfo("MOML", "gps GPS_PROVIDER is not available. using " + provider);
					}
					if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
						MomlLog.logInfo("MOML", "gps GPS_PROVIDER is disabled");
					}
					if (!locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
						MomlLog.logInfo("MOML", "gps NETWORK_PROVIDER is disabled");
					}
					if (!locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER)) {
						MomlLog.logInfo("MOML", "gps PASSIVE_PROVIDER is disabled");
					}
					// Updates are asked for at most every 3000 ms and only after a move of 10
					// metres.
					locationManager.requestLocationUpdates(provider, 3000, 10, locationListener);
					updatesRequested = true;
					if (!provider.equals(LocationManager.NETWORK_PROVIDER) && locationManager.isProviderEnabled(provider)) {
						fallback = LOCATION_UPDATE_TIME;
						getMomlContext().mainUIHandler.postDelayed(new GpsNetworkFallbackTask(this), fallback);
					}
				}
			} else {
				try {
					// With no usable provider, a GPS check that passes sets no error. A
					// SecurityException is split into a fine-location permission error and a
					// generic manifest hint.
					boolean isEabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
					if (!isEabled) {
						getMomlContext().setError("gps.userPermission", "user permission error", "check gps setting.");
					}
				} catch (SecurityException ex) {
					if (getMomlContext().getMomlView().getContext().checkCallingOrSelfPermission("android.permission.ACCESS_FINE_LOCATION") != 0) {
						getMomlContext().setError("gps.permission", "permission error", "\"android.permission.ACCESS_FINE_LOCATION\"");
					} else {
						getMomlContext().setError("gps.permission", "permission error", "check permissions in AndroidManifest.xml");
					}
				}
			}
		}
		getMomlContext().mainUIHandler.postDelayed(new GpsLastKnownFallbackTask(this), fallback+LOCATION_UPDATE_TIME);
	}

	/**
	 * Fills lastLocation from the provider's cached fix when no update has arrived yet. It does
	 * nothing before initialisation or before a provider is chosen.
	 */
	private void updateLastLocation() {
		if (lastLocation == null) {
			if (locationManager != null && provider != null) {
				lastLocation = locationManager.getLastKnownLocation(provider);
			}
		}
	}

	/**
	 * @moml.api
	 * param(longitude, T,decimal, , , gps 사용가능한 상태일 경우 경도 값을 반환)
	 * ret(T,decimal, , )
	 * sample(
	 *   change(gps()); elem("#test_value_2").text = gps().longitude();
	 * )
	 */
	public float longitude() {
		// Returns 0 when there is no fix or all providers are off. The double coordinate is
		// narrowed to float.
		updateLastLocation();
		if (lastLocation != null && enabled()) {
			return (float)lastLocation.getLongitude();
		}
		return 0;
	}

	/**
	 * @moml.api
	 * param(latitude, T,decimal, , , gps 사용가능한 상태일 경우 위도 값을 반환)
	 * ret(T,decimal, , )
	 * sample(
	 *   change(gps()); elem("#test_value_3").text = gps().latitude();
	 * )
	 */
	public float latitude() {
		updateLastLocation();
		if (lastLocation != null && enabled()) {
			return (float)lastLocation.getLatitude();
		}
		return 0;
	}

	/**
	 * @moml.api
	 * param(accuracy, T,decimal, , , gps 사용가능한 상태일 경우 정확도 값을 반환)
	 * ret(T,decimal, , )
	 * sample(
	 *   change(gps().accuracy()); elem("#test_value_4").text = gps().accuracy();
	 * )
	 */
	public float accuracy() {
		// Unlike latitude and longitude, this does not try the last-known lookup and reads
		// lastLocation only as it stands.
		if (lastLocation != null && enabled()) {
			return lastLocation.getAccuracy();
		}
		return 0;
	}

	/**
	 * @moml.api
	 * param(removeGPS, T,string, , , gps를 멈춤)
	 * ret(T,string, , )
	 * mem(T,string, , )
	 */
	public void removeGPS() {
		// Does nothing before initialisation. The flags are cleared before stopping, so a later
		// readyGPS can request again even if stopping throws, since that exception is swallowed.
		if (locationManager != null) {
			try {
				requesting = false;
				updatesRequested = false;
				if (locationClient != null) {
					locationClient.stop();
				} else {
					locationManager.removeUpdates(locationListener);
				}
			} catch (Exception ex) {}
		}
	}

	/**
	 * The last geocoded position and its results, which back the single-entry cache in address.
	 */
	private double lastQueryLatitude;
	private double lastQueryLongitude;
	private List<Address> lastAddresses;

	/**
	 * Static accessors expose the private location state to code that holds a device reference but
	 * has no instance getters.
	 */
	public static boolean isRequesting(MOMLGpsDevice device) {
		return device.requesting;
	}

	public static void clearUpdatesRequested(MOMLGpsDevice device) {
		device.updatesRequested = false;
	}

	public static void setLastLocation(MOMLGpsDevice device, Location location) {
		device.lastLocation = location;
	}

	public static String getNullString() {
		return null;
	}

	public static Location getLastLocation(MOMLGpsDevice device) {
		return device.lastLocation;
	}

	public static boolean isUpdatesRequested(MOMLGpsDevice device) {
		return device.updatesRequested;
	}

	public static void setProvider(MOMLGpsDevice device, String provider) {
		device.provider = provider;
	}

	public static LocationManager getLocationManager(MOMLGpsDevice device) {
		return device.locationManager;
	}

	public static String getProvider(MOMLGpsDevice device) {
		return device.provider;
	}
}
