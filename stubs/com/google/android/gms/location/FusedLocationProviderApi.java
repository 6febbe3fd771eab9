// Stand-in for Google Play Services' fused location provider, which is not served. It hands the
// requests on to Android's LocationManager (GPS for high accuracy, else the network provider).
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;

public class FusedLocationProviderApi {
	private final HashMap<LocationListener, android.location.LocationListener> listeners =
			new HashMap<LocationListener, android.location.LocationListener>();

	FusedLocationProviderApi() {
	}

	private static LocationManager manager(GoogleApiClient client) {
		return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
	}

	public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
		LocationManager lm = manager(client);
		if (lm == null) return;
		removeLocationUpdates(client, listener);
		android.location.LocationListener forward = new android.location.LocationListener() {
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(location);
			}

			public void onStatusChanged(String provider, int status, Bundle extras) {
			}

			public void onProviderEnabled(String provider) {
			}

			public void onProviderDisabled(String provider) {
			}
		};
		synchronized (listeners) {
			listeners.put(listener, forward);
		}
		String[] providers = request.priority == LocationRequest.PRIORITY_HIGH_ACCURACY
				? new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }
				: new String[] { LocationManager.NETWORK_PROVIDER };
		for (String provider : providers) {
			try {
				if (lm.isProviderEnabled(provider)) {
					// Only the fastest interval reaches LocationManager, as its minimum time, with
					// no minimum distance; Play Services' fused provider aims at the request's
					// interval and keeps the fastest interval only as a limit.
					lm.requestLocationUpdates(provider, request.fastestInterval, 0, forward, Looper.getMainLooper());
				}
			} catch (RuntimeException e) {
				// no permission or no such provider
			}
		}
	}

	/** The newest last-known fix of any provider, or null. */
	public Location getLastLocation(GoogleApiClient client) {
		LocationManager lm = manager(client);
		if (lm == null) return null;
		Location best = null;
		for (String provider : lm.getProviders(true)) {
			try {
				Location l = lm.getLastKnownLocation(provider);
				if (l != null && (best == null || l.getTime() > best.getTime())) best = l;
			} catch (RuntimeException e) {
				// no permission
			}
		}
		return best;
	}

	public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
		android.location.LocationListener forward;
		synchronized (listeners) {
			forward = listeners.remove(listener);
		}
		LocationManager lm = manager(client);
		if (forward != null && lm != null) lm.removeUpdates(forward);
	}
}
