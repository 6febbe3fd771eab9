package org.fenmevex.moml.webkit.pub.core;

import org.fenmevex.moml.core.framework.MessageLoop;

public class AgateObject$SyncReturnValue extends AgateObject$ReturnValue {
	public boolean isValid;
	public boolean isWait;
	public boolean isLoop;
	private MessageLoop loopSync = new MessageLoop();

	public AgateObject$SyncReturnValue(AgateObject agateObject) {
		super();
	}

	@Override
	public void setValue(String value) {
		super.setValue(value);
		isValid = true;
		
		if (isWait) {
			try {
				this.notify();
			} catch (IllegalMonitorStateException e) {
				// ignore
			}
		}
		
		if (isLoop) {
			loopSync.quitLoop();
		}
	}
	
	public void loop() {
		isLoop = true;
		try {
			loopSync.runLoop();
		} catch (Exception e) {
			// ignore
		}
	}
}
