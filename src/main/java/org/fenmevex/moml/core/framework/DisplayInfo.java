/*
 * Reports the default display's size and density for scripts. Each getter fetches a fresh
 * DisplayMetrics through the activity's window manager, so values follow rotation and other
 * changes between calls.
 */
package org.fenmevex.moml.core.framework;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

public final class DisplayInfo
{
	/*
	 * member variables
	 */
	private Context context = null;
	private DisplayMetrics metrics = null;
	
	public DisplayInfo(Context context)
	{
		this.context = context;
	}

	private void loadMetrics()
	{
		metrics = null;
		// The context passed to the constructor must be an Activity; any other Context fails this
		// cast with ClassCastException.
		Activity activity = (Activity)this.context;
		metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
	}
	
	public final int getHeight()
	{
		this.loadMetrics();
		return metrics.heightPixels;
	}
	
	public final int getWidth()
	{
		this.loadMetrics();
		return metrics.widthPixels;
	}
	
	public final float getDensity()
	{
		this.loadMetrics();
		return metrics.density;
	}
	
	public final float getScaledDensity()
	{
		this.loadMetrics();
		return metrics.scaledDensity;
	}
	
	public final int getDensityDpi()
	{
		this.loadMetrics();
		return metrics.densityDpi;
	}
	
	public final float getXdpi()
	{
		this.loadMetrics();
		return metrics.xdpi;
	}
	
	public final float getYdpi()
	{
		this.loadMetrics();
		return metrics.ydpi;
	}
}
