/*
 * Runnable that executes a named script function through the record's function manager, using the
 * record's call context. setFunctionName returns the task, so it can be set and posted in one
 * expression, and it must be called before run.
 */
package org.fenmevex.moml.core.framework;

import org.fenmevex.moml.framework.pub.object.MOMLAudioRecord;

public final class FunctionRunTask implements Runnable {
	private MOMLAudioRecord record;
	private String functionName;

	public FunctionRunTask(MOMLAudioRecord record) {
		this.record = record;
	}

	public final Runnable setFunctionName(String functionName) {
		this.functionName = functionName;
		return this;
	}

	public final void run() {
		this.record.getMomlContext().getFuncManager().functionExecute(
			MOMLAudioRecord.getCallContext(this.record), this.functionName);
	}
}
