/*
 * Exposes telephony state for scripts through TelephonyManager. Every getter first calls
 * initTelephony, then reads one property of the manager. Integer codes for SIM state, network
 * type, phone type, call state, data activity and data state are mapped to fixed strings, with
 * empty text for any code that is not listed. Boolean answers come back as the text "true" or
 * "false".
 */
package org.fenmevex.moml.core.framework;

import android.content.Context;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import org.fenmevex.moml.framework.pub.core.MOMLContext;

public final class TelephonyInfo
{
	/*
	 * member variables
	 */
	private MOMLContext context = null;
	private TelephonyManager telephonyManager = null;
	private GsmCellLocation cellLocation = null;

	public TelephonyInfo(MOMLContext context)
	{
		this.context = context;
	}

	/**
	 * Called by every getter. The manager is resolved only while telephonyManager is null; the GSM
	 * cell location is read again on every call. cellLocation is null when the location is not GSM.
	 */
	private void initTelephony()
	{
		// The context is read from the view on every call, before the manager check, so the view
		// must exist whenever any getter runs.
		Context androidContext = context.getMomlView().getContext();
		if(telephonyManager == null) {
			Object service = androidContext.getSystemService(Context.TELEPHONY_SERVICE);
			// instanceof is false for null, so a missing service leaves the field null.
			if(service instanceof TelephonyManager) {
				telephonyManager = (TelephonyManager)service;
			}
		}
		if(telephonyManager != null) {
			CellLocation loc = telephonyManager.getCellLocation();
			cellLocation = (loc instanceof GsmCellLocation) ? (GsmCellLocation)loc : null;
		}
	}

	public final String getSimOperatorName()
	{
		this.initTelephony();
		// Pass-through getters like this one need initTelephony to have set telephonyManager; they
		// return the manager's value unchanged.
		return telephonyManager.getSimOperatorName();
	}
	
	public final String getSimCountryIso()
	{
		this.initTelephony();
		return telephonyManager.getSimCountryIso();
	}
	
	public final String getSimOperator()
	{
		this.initTelephony();
		return telephonyManager.getSimOperator();
	}
	
	public final String getSimSerialNumber()
	{
		this.initTelephony();
		return telephonyManager.getSimSerialNumber();
	}
	
	public final String getSimState()
	{
		this.initTelephony();
		int simState = telephonyManager.getSimState();
		// Starts empty, so a SIM state code that no case matches yields an empty string.
		String res = "";
		switch(simState) {
		case TelephonyManager.SIM_STATE_ABSENT:
			res = "ABSENT";
			break;
		case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
			res = "NETWORK_LOCKED";
			break;
		case TelephonyManager.SIM_STATE_PIN_REQUIRED:
			res = "PIN_REQUIRED";
			break;
		case TelephonyManager.SIM_STATE_PUK_REQUIRED:
			res = "PUK_REQUIRED";
			break;
		case TelephonyManager.SIM_STATE_READY:
			// Unlike ABSENT and the locked states, the ready and unknown cases keep the SIM_STATE_
			// prefix; for example, READY gives "SIM_STATE_READY" but ABSENT gives "ABSENT".
			res = "SIM_STATE_READY";
			break;
		case TelephonyManager.SIM_STATE_UNKNOWN:
			res = "SIM_STATE_UNKNOWN";
			break;
		default:
			break;
		}
		return res;
	}
	
	public final String getSubscriberId()
	{
		this.initTelephony();
		return telephonyManager.getSubscriberId();
	}
	
	public final String getNetworkOperatorName()
	{
		this.initTelephony();
		return telephonyManager.getNetworkOperatorName();
	}
	
	public final String getNetworkCountryIso()
	{
		this.initTelephony();
		return telephonyManager.getNetworkCountryIso();
	}
	
	public final String getNetworkOperator()
	{
		this.initTelephony();
		return telephonyManager.getNetworkOperator();
	}
	
	public final String isNetworkRoaming()
	{
		this.initTelephony();
		// Returned as text, so true becomes "true".
		return String.valueOf(telephonyManager.isNetworkRoaming());
	}
	
	public final String getNetworkType()
	{
		this.initTelephony();
		int networkType = telephonyManager.getNetworkType();
		String res = "";
		// Maps the listed codes to lowercase names, such as NETWORK_TYPE_UMTS to "umts"; there is
		// no default case, so any code without a case here gives an empty string.
		switch(networkType) {
		case TelephonyManager.NETWORK_TYPE_CDMA:
			res = "cdma";
			break;
		case TelephonyManager.NETWORK_TYPE_EDGE:
			res = "edge";
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
			res = "evdo_0";
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
			res = "evdo_a";
			break;
		case TelephonyManager.NETWORK_TYPE_GPRS:
			res = "gprs";
			break;
		case TelephonyManager.NETWORK_TYPE_HSDPA:
			res = "hsdpa";
			break;
		case TelephonyManager.NETWORK_TYPE_HSPA:
			res = "hspa";
			break;
		case TelephonyManager.NETWORK_TYPE_HSUPA:
			res = "hsupa";
			break;
		case TelephonyManager.NETWORK_TYPE_IDEN:
			res = "iden";
			break;
		case TelephonyManager.NETWORK_TYPE_UMTS:
			res = "umts";
			break;
		case TelephonyManager.NETWORK_TYPE_1xRTT:
			res = "1xrtt";
			break;
		case TelephonyManager.NETWORK_TYPE_UNKNOWN:
			res = "unknown";
			break;
		}
		return res;
	}
	
	public final String getPhoneType()
	{
		String res = "";
		this.initTelephony();
		int phoneType = telephonyManager.getPhoneType();
		// Only CDMA, GSM and none are mapped; any other phone type code yields an empty string.
		switch(phoneType) {
		case TelephonyManager.PHONE_TYPE_CDMA:
			res = "cdma";
			break;
		case TelephonyManager.PHONE_TYPE_GSM:
			res = "gsm";
			break;
		case TelephonyManager.PHONE_TYPE_NONE:
			res = "none";
			break;
		}
		return res;
	}
	
	public final String getVoiceMailAlphaTag()
	{
		this.initTelephony();
		return telephonyManager.getVoiceMailAlphaTag();
	}
	
	public final String getVoiceMailNumber()
	{
		this.initTelephony();
		return telephonyManager.getVoiceMailNumber();
	}

	public final String getCallState()
	{
		this.initTelephony();
		int callState = telephonyManager.getCallState();
		String res = "";
		// Idle, off-hook and ringing map to lowercase words; no other code sets res, so it stays
		// empty.
		switch(callState) {
		case TelephonyManager.CALL_STATE_IDLE:
			res = "idle";
			break;
		case TelephonyManager.CALL_STATE_OFFHOOK:
			res = "offhook";
			break;
		case TelephonyManager.CALL_STATE_RINGING:
			res = "ringing";
			break;
		}
		return res;
	}
	
	public final String getLine1Number()
	{
		this.initTelephony();
		// The manager's value is returned as is, which can be null when the number is unavailable.
		return telephonyManager.getLine1Number();
	}
	
	public final String getDeviceId()
	{
		this.initTelephony();
		return telephonyManager.getDeviceId();
	}
	
	public final String getDeviceSoftwareVersion()
	{
		this.initTelephony();
		return telephonyManager.getDeviceSoftwareVersion();
	}
	
	public final String getDataActivity()
	{
		this.initTelephony();
		int dataActivity = telephonyManager.getDataActivity();
		String res = "";
		// Five activity codes map to lowercase words, such as DATA_ACTIVITY_INOUT to "inout";
		// anything else gives empty text.
		switch(dataActivity) {
		case TelephonyManager.DATA_ACTIVITY_IN:
			res = "in";
			break;
		case TelephonyManager.DATA_ACTIVITY_INOUT:
			res = "inout";
			break;
		case TelephonyManager.DATA_ACTIVITY_OUT:
			res = "out";
			break;
		case TelephonyManager.DATA_ACTIVITY_NONE:
			res = "none";
			break;
		case TelephonyManager.DATA_ACTIVITY_DORMANT:
			res = "dormant";
			break;
		}
		return res;
	}
	
	public final String getDataState()
	{
		this.initTelephony();
		int dataState = telephonyManager.getDataState();
		String res = "";
		// The four data connection states map to lowercase words; an unmatched code leaves the
		// empty string.
		switch(dataState) {
		case TelephonyManager.DATA_CONNECTED:
			res = "connected";
			break;
		case TelephonyManager.DATA_CONNECTING:
			res = "connecting";
			break;
		case TelephonyManager.DATA_DISCONNECTED:
			res = "disconnected";
			break;
		case TelephonyManager.DATA_SUSPENDED:
			res = "suspended";
			break;
		}
		return res;
	}
	
	public final String hasIccCard()
	{
		this.initTelephony();
		return String.valueOf(telephonyManager.hasIccCard());
	}
	
	/**
	 * Returns -1 when no GSM cell location is available.
	 */
	public final int getCid()
	{
		this.initTelephony();
		// cellLocation was just refreshed by initTelephony, so this value reflects this call's
		// lookup.
		if(cellLocation != null) {
			return cellLocation.getCid();
		}
		return -1;
	}
	
	/**
	 * Returns -1 when no GSM cell location is available.
	 */
	public final int getLac()
	{
		this.initTelephony();
		if(cellLocation != null) {
			return cellLocation.getLac();
		}
		return -1;
	}
}
