/*
 * Runs the battery callback path through the function manager of the receiver's owner; nothing
 * runs while no call context is set, even when a path is.
 */
package org.fenmevex.moml.core.framework;

final class BatteryCallbackTask implements Runnable {
	private BatteryReceiver owner;
	BatteryCallbackTask(BatteryReceiver r) {
		owner = r;
	}
	
	@Override
	public final void run() {
    	if (owner.owner.callContext != null) {
    		owner.owner.context.getFuncManager().functionExecute(owner.owner.callContext, owner.owner.callbackPath);
    	}		
	}

}
