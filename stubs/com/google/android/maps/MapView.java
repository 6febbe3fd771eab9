// Stand-in for the Google Maps v1 add-on class MapView, which is not served. A plain ViewGroup that
// keeps a centre, a zoom level and a list of overlays, draws the overlays over a flat background
// (no map tiles), pans on drag and offers taps to the overlays.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ZoomButtonsController;

import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup {
	private static final int MIN_ZOOM = 1;
	private static final int MAX_ZOOM = 21;

	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	private final ZoomButtonsController zoomButtonsController;
	private GeoPoint center = new GeoPoint(0, 0);
	private int zoomLevel = MIN_ZOOM;
	private boolean satellite;
	private boolean builtInZoomControls;
	private float lastX, lastY, downX, downY;

	public MapView(Context context, String apiKey) {
		super(context);
		setWillNotDraw(false);
		zoomButtonsController = new ZoomButtonsController(this);
		zoomButtonsController.setOnZoomListener(new ZoomButtonsController.OnZoomListener() {
			public void onVisibilityChanged(boolean visible) {
			}

			public void onZoom(boolean zoomIn) {
				if (zoomIn) controller.zoomIn();
				else controller.zoomOut();
			}
		});
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public MapController getController() {
		return controller;
	}

	public void setBuiltInZoomControls(boolean on) {
		builtInZoomControls = on;
		if (!on) zoomButtonsController.setVisible(false);
	}

	public ZoomButtonsController getZoomButtonsController() {
		return zoomButtonsController;
	}

	public void setSatellite(boolean on) {
		satellite = on;
		invalidate();
	}

	public int getZoomLevel() {
		return zoomLevel;
	}

	int setZoom(int level) {
		zoomLevel = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, level));
		postInvalidate();
		return zoomLevel;
	}

	void setCenter(GeoPoint point) {
		center = point;
		postInvalidate();
	}

	/** Pixels per degree: 256 px span the world's 360 degrees at zoom 0. */
	private double scale() {
		return 256.0 * (1 << zoomLevel) / 360.0;
	}

	/** Plain linear projection of a point into view pixels, around the centre. */
	Point toPixels(GeoPoint p, Point out) {
		if (out == null) out = new Point();
		double s = scale();
		out.x = (int) Math.round(getWidth() / 2.0 + (p.getLongitudeE6() - center.getLongitudeE6()) / 1e6 * s);
		out.y = (int) Math.round(getHeight() / 2.0 - (p.getLatitudeE6() - center.getLatitudeE6()) / 1e6 * s);
		return out;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).layout(0, 0, r - l, b - t);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(satellite ? Color.rgb(60, 70, 60) : Color.rgb(230, 228, 220));
		for (Overlay overlay : new ArrayList<Overlay>(overlays)) {
			overlay.draw(canvas, this, false);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if (!isClickable()) return super.onTouchEvent(e);
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = e.getX();
			downY = lastY = e.getY();
			if (builtInZoomControls && getWindowToken() != null) zoomButtonsController.setVisible(true);
			return true;
		case MotionEvent.ACTION_MOVE: {
			double s = scale();
			int lat = center.getLatitudeE6() + (int) ((e.getY() - lastY) / s * 1e6);
			int lon = center.getLongitudeE6() - (int) ((e.getX() - lastX) / s * 1e6);
			setCenter(new GeoPoint(Math.max(-90000000, Math.min(90000000, lat)), lon));
			lastX = e.getX();
			lastY = e.getY();
			return true;
		}
		case MotionEvent.ACTION_UP:
			// A touch that hardly moved is a tap, offered to the topmost overlay first.
			if (Math.abs(e.getX() - downX) < 10 && Math.abs(e.getY() - downY) < 10) {
				for (int i = overlays.size() - 1; i >= 0; i--) {
					if (overlays.get(i).handleTap((int) e.getX(), (int) e.getY(), this)) break;
				}
			}
			return true;
		}
		return super.onTouchEvent(e);
	}

	@Override
	protected void onDetachedFromWindow() {
		zoomButtonsController.setVisible(false);
		super.onDetachedFromWindow();
	}
}
