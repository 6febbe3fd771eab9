package org.fenmevex.moml.core.framework;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.view.View.OnKeyListener;

import java.util.Iterator;
import java.util.Set;

import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.MOMLContext;

/**
 * Bluetooth helper class.
 */
public final class BluetoothHelper {
	/**
	 * store found device.
	 */
	String foundDevice = null;
	/**
	 * store call back script.
	 */
	String callbackName = null;
	/**
	 * store MOMLContext.
	 */
	MOMLContext context = null;
	/**
	 * adapter for bluetooth.
	 */
	BluetoothAdapter adapter = null;
	/**
	 * indicate status of discovering.
	 */
	boolean discovering = false;
	/**
	 * store CallContext
	 */
	CallContext callContext;

	/**
	 * key listener for bluetooth.
	 */
	private OnKeyListener keyListener = new BluetoothKeyListener(this);

	/**
	 * broadcast receiver for bluetooth.
	 */
	BroadcastReceiver receiver = new BluetoothFoundReceiver(this);

	/**
	 * constructor for generate Bluetooth helper object
	 * 
	 * @param _context
	 *            MOMLContext.
	 */
	public BluetoothHelper(MOMLContext _context) {
		// Nothing else is set up here; the adapter, key listener and receiver are only touched
		// once a public method runs.
		context = _context;
	}

	/**
	 * create adapter for bluetooth
	 */
	private void initAdapter() {
		// Null on devices without Bluetooth. Every caller checks for null afterwards, and while it
		// stays null the lookup is tried again on the next call.
		this.adapter = BluetoothAdapter.getDefaultAdapter();
	}

	/**
	 * set call back method of scripts
	 * 
	 * @param callContext
	 *            CallContext.
	 * @param functionName
	 *            the name of callback script
	 */
	public final void setCallback(CallContext callContext, String functionName) {
		this.callContext = callContext;
		this.callbackName = functionName;
	}

	/**
	 * this method returns whether bluetooth is enable.
	 * 
	 * @return enable or not enable
	 */
	public final String getState() {
		if (this.adapter == null) {
			initAdapter();
		}

		// A missing adapter reports the same "not enable" as an adapter that is switched off.
		if (this.adapter != null && this.adapter.isEnabled()) {
			return "enable";
		}

		return "not enable";
	}

	/**
	 * return bluetooth name of this device
	 * 
	 * @return bluetooth name
	 */
	public final String getDeviceName() {
		if (this.adapter == null) {
			initAdapter();
		}

		if (this.adapter == null) {
			return "Not Exist";
		}

		return this.adapter.getName();
	}

	/**
	 * return the first paired device as "NAME\nMAC ADDRESS"
	 * 
	 * @return information of paired device
	 */
	public final String getPairedDevice() {
		if (this.adapter == null) {
			initAdapter();
		}

		if (this.adapter != null) {
			Set<BluetoothDevice> pairedDevices = this.adapter.getBondedDevices();

			if (pairedDevices.size() > 0) {
				// Only the first device the set's iterator yields is returned, so with several
				// paired devices the one reported is not fixed.
				for (Iterator iterator = pairedDevices.iterator(); iterator.hasNext();) {
					BluetoothDevice bluetoothDevice = (BluetoothDevice) iterator.next();

					StringBuilder str = new StringBuilder();
					str.append(bluetoothDevice.getName() + "\n" + bluetoothDevice.getAddress());
					return str.toString();
				}
			}
		}

		return "not pairing";
	}

	/**
	 * start discover bluetooth device<br>
	 * discovered device will set as foundDevice. so you can get it by getFoundDevice()<br>
	 * and discovered devices will represent as callback function
	 */
	public final void startDiscovery() {
		if (this.adapter == null) {
			initAdapter();
		}

		// Nothing happens while Bluetooth is off or when the adapter refuses to start discovery.
		if (this.adapter != null && this.adapter.isEnabled()) {
			if (this.adapter.startDiscovery()) {
				// The discovering flag keeps the key listener and receiver from being registered
				// twice when discovery is restarted. BluetoothKeyListener clears it when it
				// unregisters the receiver.
				if (!this.discovering) {
					this.discovering = true;

					context.getMomlView().setOnKeyListener(this.keyListener);
					IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
					context.getMomlView().getContext().registerReceiver(receiver, filter);
				}
			}
		}
	}
	
	/**
	 * return founded bluetooth device<br>
	 * format is "NAME\nMAC ADDRESS"
	 * 
	 * @return the found bluetooth devices.
	 */
	public final String getFoundDevice() {
		// Null until the first broadcast arrives, and set back to null by any broadcast whose
		// action is not ACTION_FOUND.
		return this.foundDevice;
	}
}
