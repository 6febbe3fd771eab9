// Stand-in for Google Play Services' maps.model.Marker, which is not served: a marker on a
// GoogleMap, made from a copy of its MarkerOptions.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public final class Marker {
	private final LatLng position;
	private final String title;
	private final String snippet;
	private final BitmapDescriptor icon;
	private boolean visible;
	private boolean removed;
	private final Runnable onChange;

	/** onChange runs after the marker changes, so its map can redraw. */
	public Marker(MarkerOptions options, Runnable onChange) {
		this.position = options.position;
		this.title = options.title;
		this.snippet = options.snippet;
		this.icon = options.icon;
		this.visible = options.visible;
		this.onChange = onChange;
	}

	public LatLng getPosition() {
		return position;
	}

	public String getTitle() {
		return title;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
		onChange.run();
	}

	public boolean isVisible() {
		return visible && !removed;
	}

	public void remove() {
		removed = true;
		onChange.run();
	}

	/**
	 * Draws the marker with its bottom centre at (x, y), and its title and snippet above it when
	 * selected.
	 */
	public void draw(Canvas canvas, float x, float y, boolean selected, Paint paint) {
		Bitmap bitmap = icon != null ? icon.bitmap : null;
		float top;
		if (bitmap != null && !bitmap.isRecycled()) {
			canvas.drawBitmap(bitmap, x - bitmap.getWidth() / 2f, y - bitmap.getHeight(), paint);
			top = y - bitmap.getHeight();
		} else {
			paint.setColor(Color.RED);
			canvas.drawCircle(x, y - 10, 10, paint);
			top = y - 20;
		}
		if (selected && title != null) {
			paint.setColor(Color.BLACK);
			paint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText(snippet != null ? title + " - " + snippet : title, x, top - 6, paint);
		}
	}
}
