/*
 * Shows a camera preview with a small compass overlay that marks nearby points around the user. An
 * ARSensorListener is registered for orientation, accelerometer and GPS updates. HeadingChanged
 * turns the compass, AccelerationChanged smooths the acceleration, and LocationUpdated downloads
 * an XML point list from the gpsUpdateSource URL and parses it into locationItems. showPoints
 * places one marker per parsed point by distance and bearing, and destroyView stops the sensors,
 * the location updates and the location thread.
 */
package org.fenmevex.moml.framework.pub.ui;

import android.content.Context;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.HandlerThread;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.fenmevex.moml.core.framework.ARPointHandler;
import org.fenmevex.moml.core.framework.ARSensorListener;
import org.fenmevex.moml.core.framework.ElementBuilder;
import org.fenmevex.moml.core.framework.MOMLUIElement;
import org.fenmevex.moml.core.framework.RotatingMapView;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class MOMLUIAR extends MOMLUIElement {
	private CameraView camera;
	private RotatingMapView compassView;
	/**
	 * Marker views and their "x,y" positions; the compass view was given these same lists at
	 * construction, so showPoints clears and refills them in place rather than replacing them.
	 */
	private ArrayList arItems = new ArrayList();
	private ArrayList arPoints = new ArrayList();
	/**
	 * Low-pass filtered acceleration in units of g, one slot per axis.
	 */
	private double[] smoothedAcceleration = new double[3];
	/**
	 * Last orientation x reading; stays 0 until the first heading arrives.
	 */
	private double heading = 0;

	private String gpsSourceUrl;
	/**
	 * Points from the last successful download; the list is replaced as a whole, never filled in
	 * place.
	 */
	private ArrayList locationItems;

	private ARSensorListener sensorListener;
	private SensorManager sensorManager;
	private LocationManager locationManager;
	private HandlerThread locationThread;

	public MOMLUIAR(MOMLContext momlc, MOMLUIFrameLayout parent, ElementBuilder builder) {
		super(momlc, parent, builder);

		// The camera is added before the compass, so the compass, with its fully transparent
		// background, draws on top.
		this.camera = new CameraView(getWindowContext());
		this.addView(this.camera);

		this.compassView = new RotatingMapView(getWindowContext(), arItems, arPoints);
		this.compassView.setBackgroundColor(0x00000000);
		this.addView(this.compassView);

		// The URL fetched on each location fix, read once at construction.
		gpsSourceUrl = builder.getAttrValue("gpsUpdateSource");
		locationItems = new ArrayList();
		sensorListener = new ARSensorListener(this);
	}

	/**
	 * Starts the readings: orientation and accelerometer on the main thread, location fixes on
	 * this element's own thread, since each fix fetches the point source.
	 */
	@Override
	protected void onInitialUpdate() {
		super.onInitialUpdate();

		sensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
		for (int type : new int[] { Sensor.TYPE_ORIENTATION, Sensor.TYPE_ACCELEROMETER }) {
			Sensor sensor = sensorManager.getDefaultSensor(type);
			if (sensor != null)
				sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_UI);
		}

		locationThread = new HandlerThread("AR");
		// The looper exists only once the thread has started, so start must come before
		// requestLocationUpdates.
		locationThread.start();
		locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
		try {
			// Requests GPS fixes with a 1000 ms minimum interval and a 5 m minimum distance; if
			// this throws, for instance for a missing permission, the exception is printed and the
			// sensors keep running.
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000L, 5.0f,
					sensorListener, locationThread.getLooper());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void destroyView() {
		// sensorManager is set only by onInitialUpdate, in the same call that sets the location
		// manager and thread, so a view that never started skips this teardown.
		if (sensorManager != null) {
			sensorManager.unregisterListener(sensorListener);
			locationManager.removeUpdates(sensorListener);
			locationThread.quit();
		}
		super.destroyView();
	}

	/**
	 * Places the 110x110 compass at a fixed spot: the base left 200 and top 280 are scaled by the
	 * parent ratios, then offset by 50 and 55. Example: ratios 1.5 wide and 2 high give left 350
	 * and top 615.
	 */
	@Override
	public void setDefaultLayout(String event) {
		super.setDefaultLayout(event);

		int[] rect = new int[4];
		rect[0] = 200;
		rect[1] = 280;
		rect[2] = 110;
		rect[3] = 110;

		if (rect[0] > 0)
			rect[0] = (int) (rect[0] * getParentWidthRatio());
		if (rect[1] > 0)
			rect[1] = (int) (rect[1] * getParentHeightRatio());
		if (rect[2] > 0)
			rect[2] = (int) (rect[2] * getParentWidthRatio());
		if (rect[3] > 0)
			rect[3] = (int) (rect[3] * getParentHeightRatio());

		FrameLayout.LayoutParams llayout = new FrameLayout.LayoutParams(
				110, 110);
		llayout.gravity = (Gravity.TOP | Gravity.LEFT);
		llayout.topMargin = (rect[1] + 55);
		llayout.leftMargin = (rect[0] + 50);
		this.compassView.setLayoutParams(llayout);
		this.compassView.invalidate();
	}

	/**
	 * Fetches gpsSourceUrl over the network and parses it with an ARPointHandler on every call;
	 * any exception is caught, and the previous points are kept.
	 */
	public void LocationUpdated(Location location) {
		new StringBuilder("Latitude : ").append(location.getLatitude());
		new StringBuilder("Longitude : ").append(location.getLongitude());
		
		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			// 외부 엔티티를 읽지 않도록 한다 (지원하지 않는 파서는 그대로 진행).
			try {
				xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			}
			catch(Exception featureError) { }
			
			new StringBuilder("request url: ").append(gpsSourceUrl);
			
			URL aURL = new URL(gpsSourceUrl);
			URLConnection conn = aURL.openConnection();
			conn.connect();				
			InputStream is = conn.getInputStream();
			try {
				InputSource xmlSource = new InputSource(is);
				// Parsed into a fresh list, which replaces locationItems only after parse returns.
				ArrayList items = new ArrayList();
				xr.setContentHandler(new ARPointHandler(items));
				xr.parse(xmlSource);
				locationItems = items;
			}
			finally {
				// Closed whether parsing succeeds or throws.
				is.close();
			}
		}
		catch(Exception e) {
			new StringBuilder("LocationUpdated... error: ").append(e.toString());
		}
	}

	/**
	 * Divides each axis by -9.81 to express it in g with the sign flipped, then blends 20% of the
	 * new value into the running one. Example: starting from 0, a steady 1 g gives 0.2, 0.36, then
	 * 0.488.
	 */
	public void AccelerationChanged(float x, float y, float z) {
		double magnitude = Math.sqrt(x * x + y * y + z * z);

		float x1 = (float) (x / -9.81);
		float y1 = (float) (y / -9.81);
		float z1 = (float) (z / -9.81);

		double alpha = 0.2;
		smoothedAcceleration[0] = alpha * x1 + (1 - alpha) * smoothedAcceleration[0];
		smoothedAcceleration[1] = alpha * y1 + (1 - alpha) * smoothedAcceleration[1];
		smoothedAcceleration[2] = alpha * z1 + (1 - alpha) * smoothedAcceleration[2];

		if (heading != 0) {
			locationItems.size();
		}
	}
	
	/**
	 * Stores x as the heading and rotates the compass by its negative before redrawing.
	 */
	public void HeadingChanged(float x, float y, float z) {
		heading = x;
		compassView.setMapRotation(-x);
		compassView.invalidate();
	}

	/**
	 * Places one 10x10 marker per point on the compass, by its bearing from here, with the
	 * farthest point at the compass edge. The compass turns the markers with the heading.
	 */
	public void showPoints(Location here) {
		// Old markers are removed from the compass before the shared lists are cleared.
		for (int i = 0; i < arItems.size(); i++)
			compassView.removeView((View) arItems.get(i));
		arItems.clear();
		arPoints.clear();

		ArrayList items = locationItems;
		float[][] results = new float[items.size()][2];
		float farthest = 0;
		for (int i = 0; i < items.size(); i++) {
			MOMLUIARItem item = (MOMLUIARItem) items.get(i);
			// Location.distanceBetween writes the distance in metres to slot 0 and the initial
			// bearing in degrees to slot 1.
			Location.distanceBetween(here.getLatitude(), here.getLongitude(),
					item.getLatitude(), item.getLongitude(), results[i]);
			farthest = Math.max(farthest, results[i][0]);
		}

		int center = compassView.getWidth() / 2;
		for (int i = 0; i < items.size(); i++) {
			// Scales each distance so the farthest point lands at center - 5, which leaves room
			// for the 10-pixel marker; if every point is at distance 0, all markers go to the
			// center. Example: width 110 gives center 55; a point at half the farthest distance
			// with bearing 0 gets r 25, x 50 and y 25.
			double r = farthest == 0 ? 0 : (center - 5) * results[i][0] / farthest;
			double bearing = Math.toRadians(results[i][1]);
			int x = (int) (center + r * Math.sin(bearing)) - 5;
			int y = (int) (center - r * Math.cos(bearing)) - 5;

			ImageView marker = new ImageView(getWindowContext());
			marker.setBackgroundColor(Color.RED);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(10, 10);
			params.gravity = Gravity.LEFT | Gravity.TOP;
			params.leftMargin = x;
			params.topMargin = y;
			compassView.addView(marker, params);
			arItems.add(marker);
			// Positions are stored as "x,y" strings, in the same order as arItems.
			arPoints.add(x + "," + y);
		}
		compassView.invalidate();
	}
}
