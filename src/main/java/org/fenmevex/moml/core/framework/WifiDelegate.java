/*
 * Reports to scripts the Wi-Fi status, the current connection's details, and scan results. The
 * query methods and scan look up the WifiManager while the field is null. They answer "not
 * enable", or 0 for the count, when the manager is missing or Wi-Fi is off. scan builds a
 * newline-separated SSID list from the latest results, which getScanResults returns.
 */
package org.fenmevex.moml.core.framework;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import java.util.List;

import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.MOMLContext;

public final class WifiDelegate
{
	/*
	 * member variables
	 */
	private MOMLContext context = null;
	private String scanResults = null;
	private WifiManager wifiManager = null;
	private String callbackFunc = null;
	private CallContext callContext = null;
	
	public WifiDelegate(MOMLContext context)
	{
		this.context = context;
	}
	
	public final void setCallback(CallContext callContext, String callbackFunc)
	{
		this.callContext = callContext;
		this.callbackFunc = callbackFunc;
	}
	
	private void initWifiManager()
	{
		wifiManager = (WifiManager)context.getMomlView().getContext().getSystemService(Context.WIFI_SERVICE);
	}
	
	public final String getWifiState()
	{
		if(wifiManager == null) {
			this.initWifiManager();
		}
		
		if(wifiManager != null) {
			if(wifiManager.isWifiEnabled()) {
				return "enable";
			}
		}
		
		return "not enable";
	}
	
	public final String getIpAddress()
	{
		if(wifiManager == null) {
			this.initWifiManager();
		}
		
		if(wifiManager != null) {
			if(wifiManager.isWifiEnabled()) {
				return formatIpAddress(wifiManager.getConnectionInfo().getIpAddress());
			}
		}
		
		return "not enable";
	}
	
	public final String getMacAddress()
	{
		if(wifiManager == null) {
			this.initWifiManager();
		}
		
		if(wifiManager != null) {
			if(wifiManager.isWifiEnabled()) {
				return wifiManager.getConnectionInfo().getMacAddress();
			}
		}
		
		return "not enable";
	}
	
	/**
	 * Treats the low byte as the first octet: 0x0100A8C0 gives 192.168.0.1. The >>> on the top
	 * byte keeps a value such as 0xC0 at 192 instead of -64.
	 */
	private static String formatIpAddress(int address)
	{
		return (address & 0xFF) + "." + ((address >> 8) & 0xFF) + "." + ((address >> 16) & 0xFF) + "." + (address >>> 24);
	}

	public final String getSsid()
	{
		if(wifiManager == null) {
			this.initWifiManager();
		}
		
		if(wifiManager != null) {
			if(wifiManager.isWifiEnabled()) {
				return wifiManager.getConnectionInfo().getSSID();
			}
		}
		
		return "not enable";
	}

	public final String getBssid()
	{
		if(wifiManager == null) {
			this.initWifiManager();
		}
		
		if(wifiManager != null) {
			if(wifiManager.isWifiEnabled()) {
				return wifiManager.getConnectionInfo().getBSSID();
			}
		}
		
		return "not enable";
	}
	
	public final String getLinkSpeed()
	{
		if(wifiManager == null) {
			this.initWifiManager();
		}
		
		if(wifiManager != null) {
			if(wifiManager.isWifiEnabled()) {
				// Appends the unit to the number, so 54 becomes "54Mbps".
				return wifiManager.getConnectionInfo().getLinkSpeed() + "Mbps";
			}
		}
		
		return "not enable";
	}
	
	public final int getScanResultCount()
	{
		if(wifiManager == null) {
			this.initWifiManager();
		}
		
		if(wifiManager != null) {
			if(wifiManager.isWifiEnabled()) {
				// Counts the manager's latest results; calling this does not start a new scan.
				return wifiManager.getScanResults().size();
			}
		}
		
		return 0;
	}
	
	public final void scan()
	{
		if(wifiManager == null) {
			this.initWifiManager();
		}
		
		if(wifiManager != null) {
			if(wifiManager.isWifiEnabled()) {
				// Reset first, so an empty result list leaves scanResults null instead of the
				// previous scan's text.
				scanResults = null;
				List<ScanResult> results = wifiManager.getScanResults();
				for(ScanResult result: results) {
					if(scanResults == null) {
						// Each SSID is followed by a newline, so networks A and B give "A\nB\n".
						scanResults = result.SSID + "\n";
					}
					else {
						scanResults = scanResults + result.SSID + "\n";
					}
				}
				
				// The callback runs only after a read with Wi-Fi on, and only when both the
				// callback name and the call context are set.
				if(this.callbackFunc != null) {
					if(this.callContext != null) {
						this.context.getFuncManager().functionExecute(this.callContext, this.callbackFunc);
					}
				}
			}
		}
	}
	
	public final String getScanResults()
	{
		// Null before any scan, or when the last scan found no networks.
		return scanResults;
	}
}
