/*
 * Holds one point of MOMLUIAR's downloaded list: its latitude and longitude, which showPoints
 * passes to Location.distanceBetween, along with an id and an associated view group.
 */
package org.fenmevex.moml.framework.pub.ui;

import android.view.ViewGroup;

public class MOMLUIARItem {
	private double latitude;
	private double longitude;
	private String itemId;
	private ViewGroup windowItem;
	
	public MOMLUIARItem() {
		
	}
	
	/**
	 * In degrees, as Location.distanceBetween expects.
	 */
	public double getLatitude() {
		return this.latitude;
	}
	
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
	
	public double getLongitude() {
		return this.longitude;
	}
	
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
	
	public String getId() {
		return this.itemId;
	}
	
	public void setId(String itemId) {
		this.itemId = itemId;
	}
	
	public ViewGroup getWindowItem() {
		return this.windowItem;
	}
	
	public void setWindowItem(ViewGroup windowItem) {
		this.windowItem = windowItem;
	}
}
