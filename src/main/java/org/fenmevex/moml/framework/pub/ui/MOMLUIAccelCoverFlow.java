/*
 * Drives a GL cover flow control from the accelerometer. After the initial update it gets the
 * sensor and posts a CoverFlowStarter to the main UI handler two seconds later. start and stop set
 * a running flag and register or drop the AccelCoverFlowSensorListener. Attach, detach and
 * visibility changes re-register or unregister it according to that flag, so readings arrive only
 * while the view is attached and visible. Offsets are read and written through the control's
 * script functions offset and setOffset.
 */
package org.fenmevex.moml.framework.pub.ui;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.View;

import org.fenmevex.moml.core.framework.AccelCoverFlowSensorListener;
import org.fenmevex.moml.core.framework.CoverFlowStarter;
import org.fenmevex.moml.core.framework.ElementBuilder;
import org.fenmevex.moml.core.framework.MOMLUIElement;
import org.fenmevex.moml.framework.pub.core.FunctionHandler;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.util.MOMLMisc;

public class MOMLUIAccelCoverFlow extends MOMLUIGLControl {
	private SensorManager sensorManager;
	private Sensor accelSensor;
	private SensorEventListener sensorListener;
	private int samplingDelay = SensorManager.SENSOR_DELAY_GAME;
	private boolean running = false;
	
	/**
	 * Read offsets are truncated to this many steps per unit, which gives three decimals.
	 */
	private int offsetScale = 1000;
	
	public MOMLUIAccelCoverFlow(MOMLContext momlc, MOMLUIFrameLayout parent, ElementBuilder builder) {
		super(momlc, parent, builder);
		sensorListener = new AccelCoverFlowSensorListener(this);		
	}

	@Override
	protected final void onInitialUpdate() {
		super.onInitialUpdate();
		
		sensorManager = (SensorManager)getContext().getSystemService(Context.SENSOR_SERVICE);
		accelSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

		getMomlContext().mainUIHandler.postDelayed(new CoverFlowStarter(this), 2000);
	}

	public final float startNextTextureLoad() {
		FunctionHandler.Return result = new FunctionHandler.Return();
		
		this.callObjectFunction("offset", result, new String[0]);
		
		// The script returns the offset as text; a null or non-numeric value makes parseFloat
		// throw.
		float fOffset = Float.parseFloat((String) result.value);
		// Truncates toward zero: 1.23456 becomes 1234.56, which is cast to 1234 and divided back
		// to 1.234.
		fOffset = (float)(int)(fOffset*offsetScale) / offsetScale;
		
		return fOffset;
	}
	
	public final void setOffset(float offset) {
		FunctionHandler.Return result = new FunctionHandler.Return();
		this.callObjectFunction("setOffset", result, new String[]{Float.toString(offset)});
	}
	
	/**
	 * Unregisters first, so each start leaves at most this one registration; it needs
	 * onInitialUpdate to have set sensorManager.
	 */
	public void start() {
		running = true;
		
		sensorManager.unregisterListener(sensorListener);
		if (MOMLMisc.isViewVisible(this) == true) {
			sensorManager.registerListener(sensorListener, accelSensor, samplingDelay);
		}
	}
	
	public void stop() {
		running = false;			
		sensorManager.unregisterListener(sensorListener);
	}
	
	/**
	 * Resumes readings on reattach only if started, initialised and visible.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (running == true && sensorManager != null && MOMLMisc.isViewVisible(this) == true)
			sensorManager.registerListener(sensorListener, accelSensor, samplingDelay);
	}
	
	@Override
	protected void onDetachedFromWindow() {
		if (sensorManager != null)
			sensorManager.unregisterListener(sensorListener);
		super.onDetachedFromWindow();
	}
	
	@Override
	public void setPreVisibility(MOMLUIElement element, int oldVisibility, int visibility, int preVisibility) {
		super.setPreVisibility(element, oldVisibility, visibility, preVisibility);
		
		// Visibility changes are ignored until the initial update has run and set the sensor
		// manager.
		if (isInitialUpdated == false)
			return;

		// Readings stay on only when the old, new and pre-visibility states are all VISIBLE. Any
		// other combination unregisters without clearing running, so a later fully visible change
		// resumes them.
		if (oldVisibility == View.VISIBLE && visibility == View.VISIBLE && preVisibility == View.VISIBLE) {
			if (running == true) {
				sensorManager.registerListener(sensorListener, accelSensor, samplingDelay);
			}
		}
		else {
			if (running == true)
				sensorManager.unregisterListener(sensorListener);
		}
	}	
	
	/**
	 * True only when the view is visible and at least 10x10 pixels.
	 */
	public boolean checkRunning() {
		if (MOMLMisc.isViewVisible(this) == true && getWidth() >= 10 && getHeight() >= 10)
			return true;
		return false;
	}	
}
