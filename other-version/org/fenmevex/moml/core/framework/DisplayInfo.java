package org.fenmevex.moml.core.framework;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Display metrics information.
 * 
 */
public final class DisplayInfo {
	/**
	 * store context (an Activity). 
	 */
	private Context context; 	
	
	/**
	 * store DisplayMetrics. This class provides a general interface containing display metrics information. 
	 */
	private DisplayMetrics metrics;
	
	/**
	 * class constructor.
	 * 
	 * @param _context
	 *             activity context.
	 */
	public DisplayInfo(Context _context) {
		this.context = _context;
	}
	
	/**
	 * inner method update metrics.
	 */
	private void updateMetrics() {
		this.metrics = null;
		
		// The context must be an Activity; any other Context fails here with a ClassCastException.
		Activity mainActivity = (Activity) this.context;	// get Activity.
		
		// set metrics
		this.metrics = new DisplayMetrics();
		// Metrics are read again on every getter call, so values follow rotation or display
		// changes. Each call allocates a new DisplayMetrics.
		mainActivity.getWindowManager().getDefaultDisplay().getMetrics(this.metrics);
	}
	
	/**
	 * this method returns height as pixels.
	 * 
	 * @return height pixel value.
	 */
	public final int getHeight() {
		this.updateMetrics();
		
		// Pixel size of the default display as the window manager reports it, so after a rotation
		// width and height swap.
		return metrics.heightPixels;
	}
	
	/**
	 * this method returns width as pixels.
	 * 
	 * @return width pixel value. 
	 */
	public final int getWidth() {
		this.updateMetrics();
		
		return this.metrics.widthPixels;
	}
	
	/**
	 * this method returns the logical density of the display. 
	 * This is a scaling factor for the Density Independent Pixel unit, 
	 * where one DIP is one pixel on an approximately 160 dpi screen.
	 * 
	 * @return logical density.
	 */
	public final float getDensity() {
		this.updateMetrics();
		
		return this.metrics.density;
	}
	/**
	 * this method returns the scaling factor for fonts displayed on the display.
	 * 
	 * @return scaling factor. 
	 */
	public final float getScaledDensity() {
		this.updateMetrics();
		
		return this.metrics.scaledDensity;
	}
	
	/**
	 * this method returns display density expressed as dots-per-inch. 
	 *    
	 * @return density value.
	 */
	public final int getDensityDpi() {
		this.updateMetrics();
		
		return this.metrics.densityDpi;
	}
	
	/**
	 * this method getter for X axis dpi.
	 * 
	 * @return dpi.
	 */
	public final float getXdpi() {
		this.updateMetrics();
		
		return this.metrics.xdpi;
	}
	
	
	/**
	 * this method getter for Y axis dpi.
	 * 
	 * @return dpi. 
	 */
	public final float getYdpi() {
		this.updateMetrics();
		
		return this.metrics.ydpi;
	}
}
