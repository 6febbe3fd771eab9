/*
 * Turns accelerometer tilt into cover-flow scrolling. Each sensor event first checks that the flow
 * is running, then picks the tilt axis for the current display rotation. It smooths that value
 * with a low-pass filter and moves the flow's offset by a speed proportional to the filtered tilt
 * and the time since the last move. The filtered value and the last update time are kept between
 * events. Small tilts either snap the flow to a whole item or are raised to a minimum speed.
 */
package org.fenmevex.moml.core.framework;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.view.Surface;
import android.view.WindowManager;

import org.fenmevex.moml.framework.pub.ui.MOMLUIAccelCoverFlow;

public final class AccelCoverFlowSensorListener implements SensorEventListener {
	private MOMLUIAccelCoverFlow flow;

	private float filteredValue;
	/**
	 * Weight of each new reading in the low-pass filter; at 0.1, a steady tilt of 5 moves the
	 * filtered value from 0 to 0.5 on the first event.
	 */
	private float filterFactor;
	/**
	 * Zero means no move is timed; the first moving event only records the time, so the flow
	 * starts moving on the next event.
	 */
	private long lastUpdateTime;

	public AccelCoverFlowSensorListener(final MOMLUIAccelCoverFlow flow) {
		this.flow = flow;
		this.lastUpdateTime = 0;
		this.filterFactor = 0.1f;
	}

	@Override
	public void onAccuracyChanged(final Sensor sensor, final int accuracy) {

	}

	@Override
	public void onSensorChanged(final SensorEvent event) {
		if(this.flow.checkRunning() == false) {
			return;
		}

		float x = event.values[0];

		int rotation = ((WindowManager) flow.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();

		if(rotation == Surface.ROTATION_90) {
			x = -event.values[1];
		} else if(rotation == Surface.ROTATION_270) {
			x = event.values[1];
		} else if(rotation == Surface.ROTATION_180) {
			x = -event.values[0];
		}

		long currentTime = System.currentTimeMillis();

		// The flow's current fractional position; its whole part is an item index and its fraction
		// is how far it sits between items.
		float index = this.flow.startNextTextureLoad();

		// low-pass filter on the tilt value
		this.filteredValue = (x * this.filterFactor) + (this.filteredValue * (1.0f - this.filterFactor));

		// The offset is divided by its own absolute value further down, so a zero filtered value
		// must end the event here.
		if(this.filteredValue == 0) {
			return;
		}

		float offset = this.filteredValue;

		// small tilt: snap to the nearest item, or keep a minimum speed
		if(Math.abs(offset) < 1.0f) {
			// When already exactly on an item, a small tilt does nothing. Within 0.03 of an item
			// in the tilt's direction, the flow snaps to that item instead, for example 4.98 with
			// a positive tilt snaps to 5.
			if(index - (int) index == 0) {
				this.lastUpdateTime = 0;
				return;

			} else if(offset < 0 && index - (int) index < 0.03f) {
				this.flow.setOffset((int) index);
				this.lastUpdateTime = 0;
				return;
			} else if(offset > 0 && index - (int) index > 0.97f) {
				this.flow.setOffset((int) (index + 1));
				this.lastUpdateTime = 0;
				return;
			}

			// Keeps the sign and raises the magnitude to 0.3, so a filtered tilt of -0.1 still
			// scrolls at 15 * 0.3 / 9.8, about 0.46 items per second.
			if(Math.abs(offset) < 0.3f) {
				offset = 0.3f*(offset/Math.abs(offset));
			}
		}

		if(this.lastUpdateTime == 0) {
			this.lastUpdateTime = currentTime;
		}

		// Full gravity (9.8) maps to 15 items per second; the clamp caps harder tilts at that
		// speed.
		float speed = 15.0f * (offset / 9.8f);

		if(speed < -15.0f) { 
			speed = -15.0f;
		} else if(speed > 15.0f) {
			speed = 15.0f;
		}

		// Moves only after more than 10 ms have passed, advancing by elapsed seconds times speed,
		// for example 50 ms at 6 items per second adds 0.3.
		long t = (currentTime - lastUpdateTime);
		if(t > 10) {
			lastUpdateTime = currentTime;
			this.flow.setOffset(index + (t/1000.0f) * speed);
		}
	}
}
