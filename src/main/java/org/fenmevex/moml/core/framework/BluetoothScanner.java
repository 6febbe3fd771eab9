/*
 * Exposes the default Bluetooth adapter to scripts: its status, its name, the first bonded device,
 * and device discovery. Each getter looks up the adapter again while the field is still null.
 * startDiscovery registers a FoundReceiver on the view's context and a key listener on the view.
 * The receiver writes foundDevice and runs the callback set by setCallback, and the back key
 * unregisters the receiver; the package-visible fields are the state these helpers share.
 */
package org.fenmevex.moml.core.framework;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.view.View;

import java.util.Iterator;
import java.util.Set;

import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.MOMLContext;

public final class BluetoothScanner
{
	/*
	 * member variables
	 */
	String foundDevice = null;
	String callbackFunc = null;
	MOMLContext context = null;
	BluetoothAdapter adapter = null;
	BroadcastReceiver receiver = null;
	CallContext callContext = null;
	/**
	 * True from a successful startDiscovery registration until the back key handler clears it; it
	 * stops the receiver from being registered twice.
	 */
	boolean discovering = false;
	private View.OnKeyListener keyListener;
	
	public BluetoothScanner(MOMLContext context)
	{
	    this.keyListener = new BluetoothKeyListener(this);
	    this.receiver = new FoundReceiver(this);
	    this.context = context;
	}
	
	private void initAdapter()
	{
		adapter = BluetoothAdapter.getDefaultAdapter();
	}
	
	public final void setCallback(CallContext callContext, String callbackFunc)
	{
		this.callContext = callContext;
		this.callbackFunc = callbackFunc;
	}
	
	public final String getStatus()
	{
		if(adapter == null) {
			initAdapter();
		}
		// get refresh state if adapter exist
		if(adapter != null) {
			if(adapter.isEnabled()) {
				return "enable";
			}
		}
		return "not enable";
	}
	
	public final String getAdapterName()
	{
		if(adapter == null) {
			initAdapter();
		}
		
		return (adapter == null) ? "Not Exist" : adapter.getName();

	}
	
	public final String getPairedDevice()
	{
		if(adapter == null) {
			initAdapter();
		}
		if(adapter != null) {
			Set<BluetoothDevice> pairedDevices = adapter.getBondedDevices();
			if(pairedDevices.size() > 0) {
				Iterator<BluetoothDevice> it = pairedDevices.iterator();
				// Only the first device in the set's iteration order is returned, as
				// "name\naddress"; "not pairing" covers both no adapter and no bonded devices.
				if(it.hasNext()) {
					BluetoothDevice d = it.next();
					return d.getName() + "\n" + d.getAddress();
				}
			}
		}
		return "not pairing";
	}
	
	public final void startDiscovery()
	{
		if(adapter == null) {
			initAdapter();
		}
		if(adapter != null && adapter.isEnabled()) {
			boolean res = adapter.startDiscovery();	    		
			// discovering is checked after adapter.startDiscovery is called, so a repeat call
			// still restarts the adapter's scan but skips the second registration.
			if(res==true && discovering==false) {
				discovering=true;
				// A view holds one OnKeyListener, so this replaces any listener set earlier, such
				// as the compass sensor's.
				context.getMomlView().setOnKeyListener(this.keyListener);
				IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
				context.getMomlView().getContext().registerReceiver(receiver, filter);
			}
			
		}
	}
	
	public final String getFoundDevice()
	{
		return foundDevice;
	}
}
