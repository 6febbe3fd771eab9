package org.fenmevex.moml.core.framework;

import android.content.Context;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import org.fenmevex.moml.framework.pub.core.MOMLContext;

/**
 * 
 * Class class is for telephony information.
 * 
 */
public final class TelephonyInfo {

	/**
	 * store telephony manager.
	 */
	private TelephonyManager telephonyManager;

	/**
	 * store GSM cell location.
	 */
	private GsmCellLocation cellLocation;

	/**
	 * store MOMLContext.
	 */
	private MOMLContext context = null;

	/**
	 * constructor for class.
	 * 
	 * @param _context
	 *            MOMLContext.
	 */
	public TelephonyInfo(MOMLContext _context) {
		this.context = _context;
	}

	/**
	 * inner method for telephony manager and cell location.<br>
	 * generate<code>telephonyManager</code>,<code>cellLocation</code>(getter)
	 */
	private void initTelephony() {
		Context appContext = this.context.getMomlView().getContext();

		// The manager is resolved only on the first successful call.
		// cellLocation is read again on every call, so getCellId and getLocationAreaCode report
		// the current cell.
		if (telephonyManager == null) {
			Object obj = appContext.getSystemService(Context.TELEPHONY_SERVICE);
			// If the service is not a TelephonyManager, telephonyManager stays null and the next
			// call tries again.
			if (obj instanceof TelephonyManager) {
				telephonyManager = (TelephonyManager) obj;
			}
		}
		if (telephonyManager != null) {
			CellLocation location = telephonyManager.getCellLocation();
			// Only a GSM cell location is kept. For any other kind, cellLocation is null
			// and the cell getters return -1.
			cellLocation = (location instanceof GsmCellLocation) ? (GsmCellLocation) location : null;
		}
	}

	/**
	 * this method returns service provider name.
	 * 
	 * @return service provider name.
	 */
	public final String getSimOperatorName() {
		this.initTelephony();

		return this.telephonyManager.getSimOperatorName();
	}

	/**
	 * this method returns ISO country code equivalent for the SIM provider's country code.
	 * 
	 * @return ISO country code equivalent.
	 */
	public final String getSimCountryIso() {
		this.initTelephony();

		return this.telephonyManager.getSimCountryIso();
	}

	/**
	 * Returns the MCC+MNC (mobile country code + mobile network code).
	 * 
	 * @return MCC+MNC.
	 */
	public final String getSimOperator() {
		this.initTelephony();

		return this.telephonyManager.getSimOperator();
	}

	/**
	 * this method returns the serial number of the installed SIM card.
	 * 
	 * @return serial number.
	 */
	public final String getSimSerialNumber() {
		this.initTelephony();

		return this.telephonyManager.getSimSerialNumber();
	}

	/**
	 * this method returns state of SIM card.
	 * 
	 * @return state of SIM card (SIM_STATE_UNKNOWN, ABSENT, PIN_REQUIRED,
	 *         PUK_REQUIRED, NETWORK_LOCKED, SIM_STATE_READY).
	 */
	public final String getSimState() {
		this.initTelephony();

		String state = "";
		// The integer state is mapped to a name, e.g. 5 gives "SIM_STATE_READY". A code not listed
		// returns the empty string.
		switch (this.telephonyManager.getSimState()) {
		case 0:
			state = "SIM_STATE_UNKNOWN";
			break;
		case 1:
			state = "ABSENT";
			break;
		case 2:
			state = "PIN_REQUIRED";
			break;
		case 3:
			state = "PUK_REQUIRED";
			break;
		case 4:
			state = "NETWORK_LOCKED";
			break;
		case 5:
			state = "SIM_STATE_READY";
			break;

		}

		return state;
	}

	/**
	 * this method returns the subscriber ID.
	 * 
	 * @return subscriber ID.
	 */
	public final String getSubscriberId() {
		this.initTelephony();

		return this.telephonyManager.getSubscriberId();
	}

	/**
	 * this method returns network operator name of current location if available.
	 * 
	 * @return network operator name.
	 */
	public final String getNetworkOperatorName() {
		this.initTelephony();

		return this.telephonyManager.getNetworkOperatorName();
	}

	/**
	 * this method returns ISO country code equivalent of the current registered operator's MCC.
	 * 
	 * @return ISO country code equivalent.
	 */
	public final String getNetworkCountryIso() {
		this.initTelephony();

		return this.telephonyManager.getNetworkCountryIso();
	}

	/**
	 * this method returns registered operator's MCC (mobile country code) and MNC (mobile network code).
	 * 
	 * @return MCC, MNC.
	 */
	public final String getNetworkOperator() {
		this.initTelephony();

		return this.telephonyManager.getNetworkOperator();
	}

	/**
	 * this method returns whether the network is roaming or not.
	 * 
	 * @return "true" if the network is roaming, "false" if it's not.
	 */
	public final String isNetworkRoaming() {
		this.initTelephony();

		// Returned as the text "true" or "false", so script callers get a string like the other
		// getters.
		return String.valueOf(this.telephonyManager.isNetworkRoaming());
	}

	/**
	 * this method returns radio technology (network type) currently in use on the device.
	 * 
	 * @return network type (unknown, gprs, edge, umts, cdma, evdo_0, evdo_a,
	 *         1xrtt, hsdpa, hsupa, hspa, iden).
	 */
	public final String getNetworkType() {
		this.initTelephony();

		String networkType = "";
		// Codes 0 to 11 map to the names below. Any other code returns the empty string.
		switch (telephonyManager.getNetworkType()) {
		case 0:
			networkType = "unknown";
			break;
		case 1:
			networkType = "gprs";
			break;
		case 2:
			networkType = "edge";
			break;
		case 3:
			networkType = "umts";
			break;
		case 4:
			networkType = "cdma";
			break;
		case 5:
			networkType = "evdo_0";
			break;
		case 6:
			networkType = "evdo_a";
			break;
		case 7:
			networkType = "1xrtt";
			break;
		case 8:
			networkType = "hsdpa";
			break;
		case 9:
			networkType = "hsupa";
			break;
		case 10:
			networkType = "hspa";
			break;
		case 11:
			networkType = "iden";
			break;
		}

		return networkType;
	}

	/**
	 * this method returns the current phone type.
	 * 
	 * @return phone type (none, gsm, cdma).
	 */
	public final String getPhoneType() {
		this.initTelephony();

		String phoneType = "";
		// Codes outside 0 to 2 return the empty string.
		switch (telephonyManager.getPhoneType()) {
		case 0:
			phoneType = "none";
			break;
		case 1:
			phoneType = "gsm";
			break;
		case 2:
			phoneType = "cdma";
			break;

		}

		return phoneType;
	}

	/**
	 * this method returns the alphabetic identifier associated with the voice mail number.
	 * 
	 * @return Alphabetic identifier.
	 */
	public final String getVoiceMailAlphaTag() {
		this.initTelephony();

		return this.telephonyManager.getVoiceMailAlphaTag();
	}

	/**
	 * this method returns the voice mail number.
	 * 
	 * @return voice mail number.
	 */
	public final String getVoiceMailNumber() {
		this.initTelephony();

		return this.telephonyManager.getVoiceMailNumber();
	}

	/**
	 * this method returns the state of current call.
	 * 
	 * @return state of current call (idle, ringing, offhook).
	 */
	public final String getCallState() {
		this.initTelephony();

		String state = "";
		// Codes outside 0 to 2 return the empty string.
		switch (this.telephonyManager.getCallState()) {
		case 0:
			state = "idle";
			break;
		case 1:
			state = "ringing";
			break;
		case 2:
			state = "offhook";
			break;
		}

		return state;
	}

	/**
	 * this method returns the phone number string for line 1.
	 * 
	 * @return the phone number(String).
	 */
	public final String getLine1Number() {
		this.initTelephony();

		return this.telephonyManager.getLine1Number();
	}

	/**
	 * this method returns the unique device ID.
	 * 
	 * @return device ID.
	 */
	public final String getDeviceId() {
		this.initTelephony();

		return this.telephonyManager.getDeviceId();
	}

	/**
	 * this method returns the software version number for the device.
	 * 
	 * @return software version.
	 */
	public final String getDeviceSoftwareVersion() {
		this.initTelephony();

		return this.telephonyManager.getDeviceSoftwareVersion();
	}

	/**
	 * this method returns the current data connection activity.
	 * 
	 * @return current data connection activity (none, in, out, inout, dormant).
	 */
	public final String getDataActivity() {
		this.initTelephony();

		String dataActivity = "";
		// Codes outside 0 to 4 return the empty string.
		switch (this.telephonyManager.getDataActivity()) {
		case 0:
			dataActivity = "none";
			break;
		case 1:
			dataActivity = "in";
			break;
		case 2:
			dataActivity = "out";
			break;
		case 3:
			dataActivity = "inout";
			break;
		case 4:
			dataActivity = "dormant";
			break;
		}

		return dataActivity;
	}

	/**
	 * this method returns the current data connection state.
	 * 
	 * @return current data connection state (disconnected, connecting, connected, suspended).
	 */
	public final String getDataState() {
		this.initTelephony();

		String dataState = "";
		// Codes outside 0 to 3 return the empty string.
		switch (telephonyManager.getDataState()) {
		case 0:
			dataState = "disconnected";
			break;
		case 1:
			dataState = "connecting";
			break;
		case 2:
			dataState = "connected";
			break;
		case 3:
			dataState = "suspended";
			break;
		}

		return dataState;
	}

	/**
	 * this method returns whether there is an ICC card in the device or not.
	 * 
	 * @return "true" if there is, "false" if not.
	 */
	public final String hasIccCard() {
		this.initTelephony();

		// Returned as the text "true" or "false".
		return String.valueOf(this.telephonyManager.hasIccCard());
	}

	/**
	 * this method returns the GSM Cell ID value.
	 * 
	 * @return CID or -1 if unknown.
	 */
	public final int getCellId() {
		this.initTelephony();

		// -1 means no GSM cell location was available at this call.
		if (cellLocation != null) {
			return cellLocation.getCid();
		} else {
			return -1;
		}
	}

	/**
	 * this method returns the GSM Location Area Code.
	 * 
	 * @return Location Area Code or -1 if unknown.
	 */
	public final int getLocationAreaCode() {
		this.initTelephony();
		// Same rule as getCellId: -1 when no GSM cell location was captured.
		if (cellLocation != null) {
			return cellLocation.getLac();
		} else {
			return -1;
		}
	}
}
