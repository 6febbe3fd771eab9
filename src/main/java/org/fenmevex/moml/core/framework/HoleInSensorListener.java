/*
 * Drives the hole-in tilt game from accelerometer events. Each event remaps the axes for display
 * rotation, then moves the object item by a step proportional to the tilt. The object is clamped
 * inside the view, and the object, holes and goals are all laid out again. While the game is
 * sensing, the listener checks whether the object has dropped into a hole or settled inside a
 * goal. On a match it unregisters itself, clears the sensing flag and runs that item's action.
 */
package org.fenmevex.moml.core.framework;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.view.Surface;
import android.view.WindowManager;

import org.fenmevex.moml.framework.pub.ui.MOMLUIAccelHoleIn;

public final class HoleInSensorListener implements SensorEventListener {
	private MOMLUIAccelHoleIn holeIn;

	public HoleInSensorListener(final MOMLUIAccelHoleIn holeIn) {
		this.holeIn = holeIn;
	}

	@Override
	public void onAccuracyChanged(final Sensor sensor, final int accuracy) {

	}

	@Override
	public void onSensorChanged(final SensorEvent event) {
		float x = event.values[0];
		float y = event.values[1];

		int rotation = ((WindowManager) this.holeIn.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();

		// Remaps device axes to screen axes for the two landscape rotations and reverse portrait.
		if(rotation == Surface.ROTATION_90) {
			x = -event.values[1];
			y = event.values[0];
		} else if(rotation == Surface.ROTATION_270) {
			x = event.values[1];
			y = -event.values[0];
		} else if(rotation == Surface.ROTATION_180) {
			x = -event.values[0];
			y = -event.values[1];
		}

		// Each event moves the object 5 percent of the view per 9.8 of tilt; for example, x = 4.9
		// lowers leftPercent by 2.5. A positive x moves left and a positive y moves down.
		MOMLUIAccelHoleIn.getObjectHole(holeIn).leftPercent -= x / 9.8f * 5.0f;
		MOMLUIAccelHoleIn.getObjectHole(holeIn).topPercent += y / 9.8f * 5.0f;

		// Keeps the whole object inside the view: leftPercent stays between 0 and 100 minus its
		// width, and the same holds for top.
		MOMLUIAccelHoleIn.getObjectHole(holeIn).leftPercent = Math.min(MOMLUIAccelHoleIn.getObjectHole(holeIn).leftPercent, 100 - MOMLUIAccelHoleIn.getObjectHole(holeIn).widthPercent);
		MOMLUIAccelHoleIn.getObjectHole(holeIn).leftPercent = Math.max(MOMLUIAccelHoleIn.getObjectHole(holeIn).leftPercent, 0);

		MOMLUIAccelHoleIn.getObjectHole(holeIn).topPercent = Math.min(MOMLUIAccelHoleIn.getObjectHole(holeIn).topPercent, 100 - MOMLUIAccelHoleIn.getObjectHole(holeIn).heightPercent);
		MOMLUIAccelHoleIn.getObjectHole(holeIn).topPercent = Math.max(MOMLUIAccelHoleIn.getObjectHole(holeIn).topPercent, 0);

		// Holes and goals are laid out again too, so they follow any change in the view's size.
		MOMLUIAccelHoleIn.getObjectHole(holeIn).updateLayout();

		for(int i = 0; i < MOMLUIAccelHoleIn.getHoleList(holeIn).size(); i++) {
			((HoleInItem) MOMLUIAccelHoleIn.getHoleList(holeIn).get(i)).updateLayout();
		}

		for(int i = 0; i < MOMLUIAccelHoleIn.getGoalList(holeIn).size(); i++) {
			((HoleInItem) MOMLUIAccelHoleIn.getGoalList(holeIn).get(i)).updateLayout();
		}

		// Hole test: the object must overlap the hole's rectangle shrunk by hitMargin on every
		// side. For example, a hole at left 40 with width 10 and margin 2 matches only when the
		// object's right edge passes 42 and its left edge is below 48.
		if(MOMLUIAccelHoleIn.isSensing(this.holeIn) == true) {
			// handling hole
			for(int i = 0; i < MOMLUIAccelHoleIn.getHoleList(this.holeIn).size(); i++) {
				HoleInItem item = (HoleInItem) MOMLUIAccelHoleIn.getHoleList(this.holeIn).get(i);
				if(MOMLUIAccelHoleIn.getObjectHole(holeIn).leftPercent + MOMLUIAccelHoleIn.getObjectHole(holeIn).widthPercent > item.leftPercent+item.hitMargin &&
						MOMLUIAccelHoleIn.getObjectHole(holeIn).leftPercent < item.leftPercent+item.widthPercent-item.hitMargin &&
						MOMLUIAccelHoleIn.getObjectHole(holeIn).topPercent + MOMLUIAccelHoleIn.getObjectHole(holeIn).heightPercent > item.topPercent+item.hitMargin &&
						MOMLUIAccelHoleIn.getObjectHole(holeIn).topPercent < item.topPercent+item.heightPercent-item.hitMargin) {

					// Stops further events before the action runs; the first matching hole ends
					// the loop.
					MOMLUIAccelHoleIn.getSensorManager(this.holeIn).unregisterListener(this);
					
					MOMLUIAccelHoleIn.clearSensing(this.holeIn);
					this.holeIn.runAction(item.actionName);
					break;
				}
			}
		}

		// Runs only if no hole was hit, since a hit clears sensing. Goal test: the object must lie
		// wholly inside the goal's rectangle enlarged by hitMargin.
		if(MOMLUIAccelHoleIn.isSensing(this.holeIn) == true) {
			// handling goal
			for(int i = 0; i < MOMLUIAccelHoleIn.getGoalList(this.holeIn).size(); i++) {
				HoleInItem item = (HoleInItem) MOMLUIAccelHoleIn.getGoalList(this.holeIn).get(i);

				if(MOMLUIAccelHoleIn.getObjectHole(holeIn).leftPercent >= item.leftPercent-item.hitMargin &&
						MOMLUIAccelHoleIn.getObjectHole(holeIn).leftPercent + MOMLUIAccelHoleIn.getObjectHole(holeIn).widthPercent < item.leftPercent+item.widthPercent+item.hitMargin &&
						MOMLUIAccelHoleIn.getObjectHole(holeIn).topPercent >= item.topPercent-item.hitMargin &&
						MOMLUIAccelHoleIn.getObjectHole(holeIn).topPercent + MOMLUIAccelHoleIn.getObjectHole(holeIn).heightPercent < item.topPercent+item.heightPercent+item.hitMargin) {

					MOMLUIAccelHoleIn.getSensorManager(this.holeIn).unregisterListener(this);
					
					MOMLUIAccelHoleIn.clearSensing(this.holeIn);
					this.holeIn.runAction(item.actionName);
				}
			}
			return;
		}
	}
}
