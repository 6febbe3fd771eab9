/*
 * Exposes device features to MOML scripts under the name "device": hardware and phone identifiers,
 * system dialogs and toasts, logging, and intents that open the browser, dialer, mail or SMS apps
 * or send SMS directly. getObjectApiInfo builds, once per process, the table that maps each script
 * name and argument count to a method of this class. A dialog button may carry a script after a
 * colon; when any button has one, the call's function context is saved, and the clicked button's
 * listener receives this object, the ScriptContext and the parsed spec. Permission failures are
 * recorded through setError on the MOML context instead of being thrown.
 */
package org.fenmevex.moml.framework.pub.object;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings.Secure;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import org.fenmevex.moml.core.framework.BaseObject;
import org.fenmevex.moml.core.framework.DeviceCancelClickListener;
import org.fenmevex.moml.core.framework.DeviceConfirmClickListener;
import org.fenmevex.moml.core.framework.DeviceDismissClickListener;
import org.fenmevex.moml.core.framework.DeviceOpenClickListener;
import org.fenmevex.moml.core.framework.DeviceRetryClickListener;
import org.fenmevex.moml.core.framework.DeviceSkipClickListener;
import org.fenmevex.moml.core.framework.LicenseChecker;
import org.fenmevex.moml.core.framework.MomlLog;
import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.core.MOMLContextManager;
import org.fenmevex.moml.framework.pub.core.MOMLLogHandler;
import org.fenmevex.moml.framework.pub.core.MOMLScriptManager;
import org.fenmevex.moml.framework.pub.core.ScriptContext;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;
import org.fenmevex.moml.framework.util.MOMLMisc;

public class MOMLDevice extends BaseObject {

	@Override
	public String getDefaultName() {
		return "device";
	}

	public static final String CLASS_NAME = MOMLDevice.class.getName();
	
	/**
	 * Static, so one value is shared by every instance; this class only stores and returns it.
	 */
	private static FrameLayout topWindow;

	public static ObjectApiInfo objApiInfo = null;
	
	public static ObjectApiInfo getObjectApiInfo() {
		
		// Built lazily on first request and then reused, so registering a new script call means
		// adding a line inside this block.
		if (objApiInfo == null) {
			objApiInfo = ObjectApiInfo.createObjectApiInfo(
					"device", "1.1.0", "1.0.0", "", MOMLDevice.class.getSuperclass());
			// These two systemPopup entries are the only ones passing true, and their counts, 5
			// and 1, equal the parameters of the two overloads after the leading CallContext.
			objApiInfo.registerMethod("systemPopup", null, true, 5, "1.0.0", "1.0.0", ""); //MOML script
			objApiInfo.registerMethod("systemPopup", null, true, 1, "1.1.4", "1.1.4", ""); //MOML script
			objApiInfo.registerMethod("toastPopup", null, 1, "1.0.0", "1.0.0", "");
			objApiInfo.registerMethod("web", null, 1, "1.0.0", "1.0.0", "");
			objApiInfo.registerMethod("tel", null, 1, "1.0.0", "1.0.0", "");
			objApiInfo.registerMethod("mail", null, 1, "1.0.0", "1.0.0", "");
			objApiInfo.registerMethod("sms", null, 1, "1.0.0", "1.0.0", "");
			objApiInfo.registerMethod("sms", null, 3, "1.0.6", "1.0.6", "");
			objApiInfo.registerMethod("log", null, 1, "1.1.0", "1.1.0", "");
			objApiInfo.registerMethod("log", null, 2, "1.1.0", "1.1.0", "");
			// Unlike the null entries, whose script names match a method below directly, these two
			// name getDeviceId, so the script calls deviceId and id reach the same method.
			objApiInfo.registerMethod("deviceId", "getDeviceId", 0, "1.1.0", "1.1.0", "1.1.0");
			objApiInfo.registerMethod("id", "getDeviceId", 0, "1.1.0", "1.1.0", "");
			objApiInfo.registerMethod("model", null, 0, "1.1.0", "1.1.0", "");
			objApiInfo.registerMethod("product", null, 0, "1.1.0", "1.1.0", "");
			objApiInfo.registerMethod("manufacturer", null, 0, "1.1.0", "1.1.0", "");
			objApiInfo.registerMethod("phoneNumber", null, 0, "1.1.2", "1.1.2", "");
		}
		return objApiInfo;
	}
	
	public MOMLDevice(MOMLContext momlContext) {
		super(momlContext);
		String packageName = getMomlContext().getId();
		// Each construction runs the device check with the window context, so it repeats for every
		// MOMLDevice created.
		LicenseChecker.verifyDevice(getWindowContext());
	}

	/**
	 * Tries the telephony device ID first and falls back to Secure.ANDROID_ID whenever that result
	 * is empty, including after a missing READ_PHONE_STATE permission that was also recorded
	 * through setError, so one call can return a usable ID and record an error.
	 */
	public String getDeviceId() {

		String device_id = "";
		TelephonyManager tm = (TelephonyManager) getMomlContext().getMomlView().getContext().getSystemService(Context.TELEPHONY_SERVICE);
		try {
			// A null TelephonyManager makes this throw NullPointerException, which the generic
			// branch records as "unknown".
			device_id = tm.getDeviceId();
		} catch (SecurityException e) {
			e.printStackTrace();
			getMomlContext().setError("deviceId.permission", "permission error", "\"android.permission.READ_PHONE_STATE\"");
		} catch (Exception e) {
			e.printStackTrace();		
			getMomlContext().setError("unknown", null, e.getMessage());
		}
			
		if (!MOMLMisc.isNotEmpty(device_id)) {
			device_id = Secure.getString(getMomlContext().getMomlView().getContext().getContentResolver(),
	                   Secure.ANDROID_ID);
		}			
		return device_id;
	}
	
	public String model() {
		return Build.MODEL;
	}
	
	public String product() {
		return Build.PRODUCT;
	}
	
	public String manufacturer() {
		return Build.MANUFACTURER;
	}
	
	/**
	 * Returns null when the number cannot be read, with the failure recorded through setError;
	 * otherwise getLine1Number's value is passed on as it is.
	 */
	public String phoneNumber() {
		String number = null;
		try {
			TelephonyManager tm = (TelephonyManager) getMomlContext().getMomlView().getContext().getSystemService(Context.TELEPHONY_SERVICE);
			number = tm.getLine1Number();
		} catch (SecurityException e) {
			e.printStackTrace();
			getMomlContext().setError("phoneNumber.permission", "permission error", "\"android.permission.READ_PHONE_STATE\"");
		} catch (Exception e) {
			e.printStackTrace();		
			getMomlContext().setError("unknown", null, e.getMessage());
		}
		return number;
	}
	
	/**
	 * Picks the layout from which trailing buttons are empty: button2 and button3 both empty gives
	 * one Confirm button, only button3 empty gives Dismiss (positive) and Retry (negative), and
	 * anything else gives Cancel (positive), Skip (neutral) and Open (negative), so an empty
	 * button2 with a non-empty button3 still builds three buttons. Each string is "label" or
	 * "label:script", and all three must be non-null because length() is called on them.
	 */
	public void systemPopup(CallContext callContext, String title, String message, String button1, String button2, String button3) {
		
		AlertDialog alertDialog = null;
		ScriptContext scriptContext = new ScriptContext(callContext);

		if (button2.length() == 0 && button3.length() == 0) {
			String[] buttonSpec = parseButtonSpec(button1);
			if (MOMLMisc.isNotEmpty(buttonSpec[1])) {
				// The function context is saved only when a button carries a script, e.g. for
				// "OK:close()" but not for plain "OK".
				scriptContext.saveFunctionContext();
			}
			alertDialog = new AlertDialog.Builder(getWindowContext()).setTitle(title).setMessage(message)
					.setPositiveButton(buttonSpec[0], new DeviceConfirmClickListener(this, scriptContext, buttonSpec))
					.create();
		} else if (button3.length() == 0){
			String[] buttonSpec1 = parseButtonSpec(button1);
			String[] buttonSpec2 = parseButtonSpec(button2);
			
			if (MOMLMisc.isNotEmpty(buttonSpec1[1]) || MOMLMisc.isNotEmpty(buttonSpec2[1])) {
				scriptContext.saveFunctionContext();
			}
						
			alertDialog = new AlertDialog.Builder(getWindowContext()).setTitle(title).setMessage(message)
					.setPositiveButton(buttonSpec1[0], new DeviceDismissClickListener(this, scriptContext, buttonSpec1))
					.setNegativeButton(buttonSpec2[0], new DeviceRetryClickListener(this, scriptContext, buttonSpec2)).create();
		} else {
			String[] buttonSpec1 = parseButtonSpec(button1);
			String[] buttonSpec2 = parseButtonSpec(button2);
			String[] buttonSpec3 = parseButtonSpec(button3);

			if (MOMLMisc.isNotEmpty(buttonSpec1[1]) || MOMLMisc.isNotEmpty(buttonSpec2[1]) || MOMLMisc.isNotEmpty(buttonSpec3[1])) {
				scriptContext.saveFunctionContext();
			}
		
			alertDialog = new AlertDialog.Builder(getWindowContext()).setTitle(title).setMessage(message)
					.setPositiveButton(buttonSpec1[0], new DeviceCancelClickListener(this, scriptContext, buttonSpec1))
					.setNeutralButton(buttonSpec2[0], new DeviceSkipClickListener(this, scriptContext, buttonSpec2))
					.setNegativeButton(buttonSpec3[0], new DeviceOpenClickListener(this, scriptContext, buttonSpec3)).create();
		}
		
		if (alertDialog != null ) {
			// Taps outside the dialog do not close it.
			alertDialog.setCanceledOnTouchOutside(false);
			alertDialog.show();
		}
	}
		
	/**
	 * Shows a one-button dialog with an empty title; the single string becomes the message, and
	 * the button label comes from getResourceString with "OK" as its default, with no script
	 * attached.
	 */
	public void systemPopup(CallContext callContext, String title) {
		systemPopup(callContext, "", title, getMomlContext().getResourceString("org_fenmevex_moml_framework_ok", "OK"), "", "");
	}

	public void toastPopup(String message) {
		if (message == null) {
			return;
		}
		Toast.makeText(getWindowContext(), message, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Sends each entry both to MOMLLogHandler under the source "device" and to the debug log; the
	 * one-argument form uses the tag "MOML".
	 */
	public void log(String tag, String message) {
		MOMLLogHandler.notifyLog("device", tag, message);
		MomlLog.logDebug(tag, message);
	}
	
	public void log(String message) {
		log("MOML", message);
	}
	
	public void web(String url) {
		if (url == null) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));
		getWindowContext().startActivity(intent);
	}
	
	public void tel(String num) {
		if (num == null) {
			return;
		}
		// ACTION_CALL asks Android to place the call directly rather than show the dialer, which
		// requires the CALL_PHONE permission.
		Intent intent = new Intent(Intent.ACTION_CALL);
		intent.setData(Uri.parse("tel:" + num));
		getWindowContext().startActivity(intent);
	}
	
	public void mail(String address) {
		if (address == null) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address));
		getWindowContext().startActivity(intent);
	}
	
	public void sms(String num) {
		if (num == null) {
			return;
		}
		// Opens the messaging app addressed to num with no body; the three-argument form adds
		// text.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("smsto", num, null));
		getWindowContext().startActivity(intent);
	}

	/**
	 * Without telephony hardware it records "sms.device" and returns. With the "background" option
	 * it sends text to each number in numbers split on ';', skipping empty pieces, so "111;;222"
	 * sends two messages; otherwise it opens the messaging app with the whole numbers string as
	 * recipient and text as the body.
	 */
	public void sms(String numbers, String text, String opts) {
		
		if (!getMomlContext().getMomlView().getContext().getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_TELEPHONY)) {
			getMomlContext().setError("sms.device", "Device not found", "can't find telephony device");
			return;
		}
		
		if (MOMLMisc.isOptionTrue(opts, "background")) {
			String numlist[] = numbers.split(";");
			SmsManager sms = SmsManager.getDefault();

			// One PendingIntent broadcasting "SMS_SENT" serves as the sent callback for every
			// message in the loop.
			PendingIntent pI = PendingIntent.getBroadcast(MOMLContextManager.getInstance().getActivity(getMomlContext().getMomlView()), 0, new Intent("SMS_SENT"), 0);
			for (int i=0; i<numlist.length; i++) {
				if (MOMLMisc.isNotEmpty(numlist[i])) {
					// A failure for one number is recorded through setError and the loop moves on,
					// so one call can record several errors.
					try {
						sms.sendTextMessage(numlist[i], null, text, pI, null);
					} catch (SecurityException e) {
						e.printStackTrace();
						getMomlContext().setError("sms.permission", "permission error", "\"android.permission.SEND_SMS\"");
					} catch (Exception e) {
						e.printStackTrace();		
						getMomlContext().setError("unknown", null, e.getMessage());
					}
				}
			}
		} else {
			Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("smsto", numbers, null));
			intent.putExtra("sms_body", text);
			getWindowContext().startActivity(intent);
		}

	}
	
	/**
	 * end runs after begin even when the script is null or empty and nothing is parsed, so the
	 * pair stays matched whenever parserResultStr returns normally.
	 */
	private void runScript(ScriptContext callContext, String script) {
		callContext.begin();
		if (script != null && script.length() > 0) {
			new MOMLScriptManager().parserResultStr(getMomlContext().getId(), callContext, script);
		}
		callContext.end();
	}

	/**
	 * Splits at the first colon into label and script: "Yes:go()" gives {"Yes", "go()"}, "a:b:c"
	 * gives {"a", "b:c"}, ":x" gives an empty label, and "OK" gives {"OK", null}. A null spec
	 * throws NullPointerException.
	 */
	private static String[] parseButtonSpec(String buttonSpec) {
		String[] buttonSpecArray = new String[2];
		buttonSpecArray[0] = null;
		buttonSpecArray[1] = null;
		
		int index = buttonSpec.indexOf(":");
		if (index >= 0) {
			buttonSpecArray[0] = buttonSpec.substring(0, index);
			new StringBuilder("buttonText : ").append(buttonSpecArray[0]);
			buttonSpecArray[1] = buttonSpec.substring(index+1);
			new StringBuilder("buttonAction : ").append(buttonSpecArray[1]);
		} else {
			buttonSpecArray[0] = buttonSpec;
		}
		return buttonSpecArray;
	}

	/**
	 * Static bridge that lets code holding a MOMLDevice run a button script through the private
	 * runScript.
	 */
	public static void runScriptOf(MOMLDevice momlDevice, ScriptContext callContext, String script) {
		momlDevice.runScript(callContext, script);
	}
	
	public static FrameLayout getTopWindow() {
		return topWindow;
	}

	public static void setTopWindow(FrameLayout topWindow) {
		MOMLDevice.topWindow = topWindow;
	}

}
