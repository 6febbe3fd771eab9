/*
 * Reports battery state as strings and numbers read from an ACTION_BATTERY_CHANGED intent. The
 * first getter call registers a BatteryReceiver and stores the current sticky battery broadcast as
 * batteryIntent. Each getter reads extras from that intent and maps status codes to words.
 * setCallback stores the call context and path that BatteryCallbackTask runs, and stop unregisters
 * the receiver.
 */
package org.fenmevex.moml.core.framework;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.MOMLContext;

public final class BatteryInfo {
    MOMLContext context = null;
    private BroadcastReceiver receiver;
    Intent batteryIntent;
    String callbackPath;
    CallContext callContext;
        
    public BatteryInfo(MOMLContext c) {
    	context = c;
    }

    private void ensureRegistered() {
        // receiver stays non-null until stop, so the sticky snapshot and the registration happen
        // once per registration cycle.
        if (this.receiver == null) {
        	Context c = context.getMomlView().getContext();
            // Registering with a null receiver returns the current sticky battery broadcast
            // without subscribing, so getters have data before any change event arrives.
            this.batteryIntent =  c.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            this.receiver = new BatteryReceiver(this);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(android.content.Intent.ACTION_BATTERY_CHANGED);
            c.registerReceiver(this.receiver, intentFilter);
        }
    }
    
    public final String getHealth() {
    	ensureRegistered();
    	int health = batteryIntent.getIntExtra(BatteryManager.EXTRA_HEALTH, 0);
    	// Codes outside the listed health constants return "".
    	String result = "";
    	switch(health) {
    		case BatteryManager.BATTERY_HEALTH_UNKNOWN:
    			result = "unknown";
    			break;
    		case BatteryManager.BATTERY_HEALTH_GOOD:
    			result = "good";
    			break;
    		case BatteryManager.BATTERY_HEALTH_OVERHEAT:
    			result = "overheat";
    			break;
    		case BatteryManager.BATTERY_HEALTH_DEAD:
    			result = "dead";
    			break;
    		case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
    			result = "over voltage";
    			break;
    		case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
    			result = "unspecified failure";
    			break;
    	}
    	return result;
    }
    
    public final int getLevel() {
    	ensureRegistered();
    	return batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
    }
    
    public final String getPlugged() {
    	ensureRegistered();
    	int plugged = batteryIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
        String result = "";
        // 1 and 2 are the BatteryManager plugged-AC and plugged-USB codes; every other value,
        // including 0, reads as "not plugged".
        switch(plugged) {
        	case 1 :
        		result = "AC";
        		break;
        	case 2 :
        		result = "USB";
        		break;
        	default:
        		result = "not plugged";
        		break;
        }
        return result;
    }
    
    public final String isPresent() {
    	ensureRegistered();
    	// Returns "true" or "false"; a missing extra gives "false".
    	Boolean present = batteryIntent.getBooleanExtra(BatteryManager.EXTRA_PRESENT, false);
    	return present.toString();
    }

    public final int getScale() {
    	ensureRegistered();
    	return batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
    }
        
    public final String getStatus() {
    	ensureRegistered();
    	int status = batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
        String result = "";
        switch(status) {
        	case BatteryManager.BATTERY_STATUS_UNKNOWN:
        		result = "unknown";
        		break;
        	case BatteryManager.BATTERY_STATUS_CHARGING:
        		result = "charging";
        		break;
        	case BatteryManager.BATTERY_STATUS_DISCHARGING:
        		result = "discharging";
        		break;
        	case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
        		result = "not charging";
        		break;
        	case BatteryManager.BATTERY_STATUS_FULL:
        		result = "full";
        		break;
        }
        return result;
    }
       
    public final String getTechnology() {
    	ensureRegistered();
    	// Null when the intent carries no technology extra.
    	return batteryIntent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);
    }
    
    public final int getTemperature() {
    	ensureRegistered();
    	int temperature = batteryIntent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);    	
    	// The extra is in tenths of a degree Celsius; integer division truncates, so 315 gives 31.
    	return temperature /10;    	
    }
    
    public final int getVoltage() {
    	ensureRegistered();
    	return batteryIntent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
    }
    
    public final void setCallback(CallContext c, String functionName) {
    	callContext = c;
    	// Unlike AccelerometerReader.setCallback, the name is stored unresolved.
    	callbackPath = functionName;
	}

    /**
     * Unregisters the receiver; the next getter registers it again.
     */
    public final void stop() {
        if (this.receiver != null) {
            context.getMomlView().getContext().unregisterReceiver(this.receiver);
            this.receiver = null;
        }
    }
}
