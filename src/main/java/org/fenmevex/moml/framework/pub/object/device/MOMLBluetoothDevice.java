/*
 * Maps six script-visible methods onto the BluetoothScanner. These cover adapter status and name,
 * paired devices, discovery, and found devices, plus callback registration through saveFuncName.
 * getObjectApiInfo builds the static registry once and reuses it. findBluetooth returns nothing
 * itself, and found devices are read separately through bluetoothList.
 */
package org.fenmevex.moml.framework.pub.object.device;

import org.fenmevex.moml.core.framework.BaseObject;
import org.fenmevex.moml.core.framework.BluetoothScanner;
import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;

/**
 * Script object "device.bluetooth". All calls go through the BluetoothScanner that this instance
 * creates.
 */
public class MOMLBluetoothDevice extends BaseObject {
	public static final String CLASS_NAME = MOMLBluetoothDevice.class.getName();
	
	/**
	 * Set in the constructor, so every method below can dereference it without a null check.
	 */
	private BluetoothScanner bluetooth = null;

	@Override
	public String getDefaultName() {
		return "device.bluetooth";
	}

	public MOMLBluetoothDevice(MOMLContext context) {
		super(context);
		bluetooth = new BluetoothScanner(context);
	}
	
	
	public static ObjectApiInfo objApiInfo = null;
	
	public static ObjectApiInfo getObjectApiInfo()
	{
		// The registry is shared by all instances and built only on the first call.
		if( objApiInfo == null )
		{
			objApiInfo =  ObjectApiInfo.createObjectApiInfo( "device.bluetooth", "1.0.2.dev", "1.0.2", "", MOMLBluetoothDevice.class.getSuperclass());
			// Uses the registerMethod overload with true and count 1, like battery's
			// updateFunction. The Java method takes a CallContext ahead of the function name.
			objApiInfo.registerMethod("saveFuncName", null, true, 1, "1.0.2.dev", "1.0.2", "");
			objApiInfo.registerMethod("name", null, 0, "1.0.2.dev", "1.0.2", "");
			objApiInfo.registerMethod("pairing", null, 0, "1.0.2.dev", "1.0.2", "");
			objApiInfo.registerMethod("status", null, 0, "1.0.2.dev", "1.0.2", "");
			objApiInfo.registerMethod("findBluetooth", null, 0, "1.0.2.dev", "1.0.2", "");
			objApiInfo.registerMethod("bluetoothList", null, 0, "1.0.2.dev", "1.0.2", "");
		}
		return objApiInfo;
	}

	public void saveFuncName(CallContext momlContext, String funcName)
	{
		// Only stores the context and name in the scanner, and nothing is invoked here.
		bluetooth.setCallback(momlContext, funcName);
	}

	public String status() {
		return bluetooth.getStatus();
	}

	public String name() {
		return bluetooth.getAdapterName();
	}

	public String pairing() {
		return bluetooth.getPairedDevice();
	}
	
	public void findBluetooth() {
		// Returns at once with no result; what the scanner finds is read later through
		// bluetoothList.
		bluetooth.startDiscovery();
	}
	
	public String bluetoothList() {
		return bluetooth.getFoundDevice();
	}
}
