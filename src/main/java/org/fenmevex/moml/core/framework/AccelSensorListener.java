/*
 * Turns accelerometer tilt into scrolling of a MOMLUIAccelCoverFlow. Each event picks the axis
 * that matches the display rotation, smooths it with a low-pass filter and moves the flow's offset
 * at a speed proportional to the tilt. Small tilts near a whole position snap the offset to that
 * position. lastUpdateMillis holds the time of the last move and is reset to 0 whenever the flow
 * settles, so the next move starts timing afresh.
 */
package org.fenmevex.moml.core.framework;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.view.WindowManager;

import org.fenmevex.moml.framework.pub.ui.MOMLUIAccelCoverFlow;

public final class AccelSensorListener implements SensorEventListener {
    /**
     * Weight of the newest reading in the filter; at 0.1, each event moves the filtered value a
     * tenth of the way toward the new reading.
     */
    private float smoothing;
    private MOMLUIAccelCoverFlow flow;
    private long lastUpdateMillis;
    private float filteredValue;

    public AccelSensorListener(MOMLUIAccelCoverFlow flow) {
        this.flow = flow;
        lastUpdateMillis = 0;
        smoothing = 0.1f;
    }

    public final void onSensorChanged(SensorEvent event) {
        if (!flow.checkRunning()) {
            return;
        }

        float val = event.values[0];

        float[] arrayOfFloat = event.values;
        float[] values = event.values;
        WindowManager manager = (WindowManager) flow.getContext().getSystemService("window");
        int rotation = manager.getDefaultDisplay().getRotation();

        // Rotation 0 uses the x axis, rotation 1 (90 degrees) uses negated y, and rotation 3 (270
        // degrees) uses y.
        if (rotation == 1) {
            val = -event.values[1];
            arrayOfFloat = event.values;
        } else if (rotation == 3) {
            val = event.values[1];
            arrayOfFloat = event.values;
        }

        long currentTime = System.currentTimeMillis();
        // The value returned by startNextTextureLoad is used as the flow's current offset.
        float offset = flow.startNextTextureLoad();

        // low-pass filter over the tilt value
        float filtered = smoothing * val + filteredValue * (1.0f - smoothing);
        // For example, a previous value of 2.0 and a reading of 5.0 give 0.1·5 + 0.9·2 = 2.3.
        filteredValue = filtered;

        if (filtered == 0.0) {
            return;
        }

        // Below a magnitude of 1 the flow settles. An offset already on a whole number just stops
        // timing. A backward tilt within 0.03 past a position snaps down to it, and a forward tilt
        // beyond 0.97 snaps up to the next one.
        if (Math.abs(filtered) < 1.0f) {
            if ((offset - (int) offset) == 0.0f) {
                lastUpdateMillis = 0;
                return;
            }
            if (filtered < 0.0f && (offset - (int) offset) < 0.03f) {
                flow.setOffset((int) offset);
                lastUpdateMillis = 0;
                return;
            }
            if (filtered > 0.0f && (offset - (int) offset) > 0.97f) {
                flow.setOffset((int) (offset + 1.0f));
                lastUpdateMillis = 0;
                return;
            }
            // Otherwise a weak tilt is raised to a magnitude of 0.3 with its sign kept, so the
            // flow keeps creeping toward a position; -0.1 becomes -0.3.
            if (Math.abs(filtered) < 0.3f) {
                filtered = filtered / Math.abs(filtered) * 0.3f;
            }
        }

        long elapsedMillis;

        if (lastUpdateMillis == 0) {
            lastUpdateMillis = currentTime;
        }

        // One g (9.8) maps to 15 positions per second, clamped to ±15, so a tilt of 4.9 gives 7.5.
        float speed = filtered / 9.8f * 15.0f;

        if (speed < -15.0f) {
            speed = -15.0f;
        } else if (speed > 15.0f) {
            speed = 15.0f;
        }

        elapsedMillis = currentTime - lastUpdateMillis;

        // The offset moves only when more than 10 ms have passed since the last move. The first
        // event after a reset sees 0 elapsed and only starts the clock. For example, a speed of
        // 7.5 over 20 ms adds 0.15.
        if (elapsedMillis > 10) {
            lastUpdateMillis = currentTime;
            flow.setOffset(offset + speed * (elapsedMillis / 1000.0f));
        }
    }

    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
