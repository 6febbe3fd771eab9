// Stand-in for the Google Maps v1 add-on class MyLocationOverlay, which is not served. It follows
// the device location through Android's LocationManager and draws it as a dot.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;

public class MyLocationOverlay extends Overlay {
	private final MapView mapView;
	private final LocationManager locationManager;
	private final ArrayList<Runnable> firstFixTasks = new ArrayList<Runnable>();
	private GeoPoint myLocation;
	private final LocationListener listener = new Listener();

	public MyLocationOverlay(Context context, MapView mapView) {
		this.mapView = mapView;
		this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	/** Listens to every enabled provider; false if none could be used. */
	public boolean enableMyLocation() {
		if (locationManager == null) return false;
		boolean any = false;
		for (String provider : locationManager.getProviders(true)) {
			try {
				locationManager.requestLocationUpdates(provider, 1000, 0, listener, Looper.getMainLooper());
				any = true;
			} catch (RuntimeException e) {
				// no permission or provider gone
			}
		}
		return any;
	}

	public void disableMyLocation() {
		if (locationManager != null) locationManager.removeUpdates(listener);
	}

	/** Runs the task (on the map's thread) once a location is known. */
	public boolean runOnFirstFix(Runnable task) {
		synchronized (firstFixTasks) {
			if (myLocation == null) {
				firstFixTasks.add(task);
				return false;
			}
		}
		mapView.post(task);
		return true;
	}

	public GeoPoint getMyLocation() {
		return myLocation;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (shadow || myLocation == null) return;
		Point p = mapView.toPixels(myLocation, null);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.BLUE);
		canvas.drawCircle(p.x, p.y, 8, paint);
	}

	private final class Listener implements LocationListener {
		public void onLocationChanged(Location location) {
			ArrayList<Runnable> tasks;
			synchronized (firstFixTasks) {
				myLocation = new GeoPoint((int) (location.getLatitude() * 1e6), (int) (location.getLongitude() * 1e6));
				tasks = new ArrayList<Runnable>(firstFixTasks);
				firstFixTasks.clear();
			}
			for (Runnable task : tasks) {
				mapView.post(task);
			}
			mapView.postInvalidate();
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onProviderDisabled(String provider) {
		}
	}
}
