/*
 * Tracks USB mass-storage connection state for scripts. The first getState call registers a
 * UsbStorageReceiver for connect and disconnect broadcasts on the given Android context. The
 * receiver then updates state and posts the callback set by setCallback. setCallback alone
 * registers nothing, so callbacks start only after getState.
 */
package org.fenmevex.moml.core.framework;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.MOMLContext;

public final class UsbStorageMonitor
{
	/*
	 * member variables
	 */
	private BroadcastReceiver receiver = null;
	private Context androidContext = null;
	MOMLContext context = null;
	/**
	 * Empty until the first broadcast after registration, then "connected" or "disconnected".
	 */
	String state = "";
	String callbackFunc = null;
	CallContext callContext = null;
	
	public UsbStorageMonitor(Context androidContext, MOMLContext context)
	{
		this.androidContext = androidContext;
		this.context = context;
	}
	
	private void registerReceiver()
	{
		if(this.receiver == null) {
			this.receiver = new UsbStorageReceiver(this);
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_UMS_CONNECTED);
			filter.addAction(Intent.ACTION_UMS_DISCONNECTED);
			androidContext.registerReceiver(this.receiver, filter);
		}
	}
	
	public final String getState()
	{
		this.registerReceiver();
		return state;
	}
	
	public final void setCallback(CallContext callContext, String callbackFunc)
	{
		this.callContext = callContext;
		this.callbackFunc = callbackFunc;
	}
}
