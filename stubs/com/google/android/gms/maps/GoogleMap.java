// Stand-in for Google Play Services' maps.GoogleMap, which is not served. It keeps the camera,
// map type and markers, and draws plainly in its SupportMapFragment's view (no map tiles): markers
// on a flat background. Dragging pans; a tap selects a marker, a second tap on it is an
// info-window click.
package com.google.android.gms.maps;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

public final class GoogleMap {
	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_SATELLITE = 2;
	public static final int MAP_TYPE_HYBRID = 4;

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface CancelableCallback {
		void onFinish();

		void onCancel();
	}

	private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
	private int mapType = MAP_TYPE_NORMAL;
	private final ArrayList<Marker> markers = new ArrayList<Marker>();
	private OnCameraChangeListener cameraListener;
	private OnInfoWindowClickListener infoWindowListener;
	private Marker selected;
	View view;
	private final Runnable redraw = new Runnable() {
		public void run() {
			if (view != null) view.postInvalidate();
		}
	};

	GoogleMap() {
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}

	public Projection getProjection() {
		return new Projection(camera, view != null ? view.getWidth() : 0, view != null ? view.getHeight() : 0);
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options, redraw);
		markers.add(marker);
		redraw.run();
		return marker;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		infoWindowListener = listener;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		cameraListener = listener;
	}

	public void clear() {
		markers.clear();
		selected = null;
		redraw.run();
	}

	/** Moves at once; the callback, if any, is told the move finished. */
	public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
		// durationMs is ignored and onCancel is never called, whereas with Google's map a later
		// camera move cancels a running animation and calls onCancel.
		moveCamera(update);
		if (callback != null) callback.onFinish();
	}

	public void moveCamera(CameraUpdate update) {
		setCamera(update.applyTo(camera));
	}

	private void setCamera(CameraPosition position) {
		camera = position;
		redraw.run();
		if (cameraListener != null) cameraListener.onCameraChange(camera);
	}

	public void setMapType(int type) {
		mapType = type;
		redraw.run();
	}

	public int getMapType() {
		return mapType;
	}

	void draw(Canvas canvas) {
		canvas.drawColor(mapType == MAP_TYPE_NORMAL ? Color.rgb(230, 228, 220) : Color.rgb(60, 70, 60));
		Projection projection = getProjection();
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(24);
		for (Marker m : new ArrayList<Marker>(markers)) {
			if (!m.isVisible() || m.getPosition() == null) continue;
			PointF p = projection.toScreen(m.getPosition());
			m.draw(canvas, p.x, p.y, m == selected, paint);
		}
	}

	private float lastX, lastY, downX, downY;

	/**
	 * Only one-finger panning is handled here; Google's map also offers pinch zoom and rotation
	 * gestures by default.
	 */
	boolean onTouch(MotionEvent e) {
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = e.getX();
			downY = lastY = e.getY();
			return true;
		case MotionEvent.ACTION_MOVE: {
			double s = Projection.pixelsPerDegree(camera.zoom);
			LatLng t = camera.target;
			double lon = t.longitude - (e.getX() - lastX) / s;
			lon = ((lon + 540) % 360) - 180;
			setCamera(new CameraPosition(new LatLng(t.latitude + (e.getY() - lastY) / s, lon), camera.zoom));
			lastX = e.getX();
			lastY = e.getY();
			return true;
		}
		case MotionEvent.ACTION_UP:
			if (Math.abs(e.getX() - downX) < 10 && Math.abs(e.getY() - downY) < 10) {
				tap(e.getX(), e.getY());
			}
			return true;
		}
		return false;
	}

	/** A marker is hit within 30 px of the point just above its anchor. */
	private void tap(float x, float y) {
		Projection projection = getProjection();
		Marker hit = null;
		for (int i = markers.size() - 1; i >= 0 && hit == null; i--) {
			Marker m = markers.get(i);
			if (!m.isVisible() || m.getPosition() == null) continue;
			PointF p = projection.toScreen(m.getPosition());
			if (Math.abs(p.x - x) < 30 && Math.abs(p.y - 15 - y) < 30) hit = m;
		}
		// The camera stays put on a tap; by default Google's map also centres the tapped marker
		// and opens its info window.
		if (hit != null && hit == selected && infoWindowListener != null) {
			infoWindowListener.onInfoWindowClick(hit);
		}
		selected = hit;
		redraw.run();
	}
}
