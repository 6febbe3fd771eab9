/*
 * Runs one pass of a script loop body and, if the loop should go on, hands the loop node and
 * counter back to processFunctionItemInLoop. run brackets its work with the UI manager's
 * beginUpdate and endUpdate. It also saves and restores the parameter state and the local symbol
 * table, so the body sees the loop's variables and the earlier ones come back afterwards.
 * expectedResult chooses which branch of the body runs.
 */
package org.fenmevex.moml.core.framework;

import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.MOMLFuncManager;
import org.fenmevex.moml.framework.pub.core.MOMLFuncManager.FlowControl;
import org.fenmevex.moml.framework.pub.core.MOMLScriptManager;
import org.fenmevex.moml.framework.util.MOMLMisc;

public final class ScriptLoopTask implements Runnable {
	private MOMLFuncManager manager;
	private final boolean forceRun;
	private final boolean expectedResult;
	private final int symbolTableId;
	private final int taskId;
	private final String scriptName;
	private final CallContext callContext;
	private final MomlNode itemNodes;
	private final ProgressCounter counter;

	public ScriptLoopTask(MOMLFuncManager manager, CallContext callContext,
						  String scriptName, int taskId, int symbolTableId, boolean forceRun,
						  boolean expectedResult, MomlNode itemNodes, ProgressCounter counter) {
		this.manager = manager;
		this.callContext = callContext;
		this.scriptName = scriptName;
		this.taskId = taskId;
		this.symbolTableId = symbolTableId;
		this.forceRun = forceRun;
		this.expectedResult = expectedResult;
		this.itemNodes = itemNodes;
		this.counter = counter;
	}

	public final void run() {
		// A call context that fails the check ends the task before any UI or symbol state is
		// touched.
		if (!MOMLFuncManager.isValidCallContext(callContext)) {
			StringBuilder logBuilder = new StringBuilder("null: "); 
			logBuilder.append(scriptName); 
			return;
		}

		UIFrameManager uiManager = MOMLFuncManager.getFunctionContext(manager).getUIManager();

		uiManager.beginUpdate();

		ScriptEvaluator.setParameterState(taskId);
		// The returned id is used at the end to bring back the table that was active before.
		int saveId = MOMLScriptManager.restoreLocalSymbolTable(symbolTableId,
			false);

		// The loop continues only when forceRun and expectedResult are both true. A BREAK or
		// RETURN in the body clears this.
		boolean shouldRun = this.forceRun && this.expectedResult;
		MOMLFuncManager.executeFunctionItem(this.manager, this.callContext, 
			this.itemNodes, scriptName);

		for (int i = 0, n = itemNodes.getItemSize(); i < n; i++) {
			MomlNode itemNode = (MomlNode) itemNodes.getItem(i);

			// With expectedResult true, every child except ELSECMD runs; with false, only ELSECMD
			// children run. E.g., for children [A, ELSECMD], true runs A and false runs ELSECMD.
			boolean runThis = itemNode.getName().equals("ELSECMD");
			if (this.expectedResult == true)
				runThis = !runThis;

			if (runThis) {
				FlowControl status = this.manager.processFunctionItem(
					this.callContext, itemNode);
				if (status == FlowControl.BREAK) {
					shouldRun = false;
					break;
				}
				// CONTINUE ends the body early but leaves shouldRun unchanged, so the counter, the
				// increment and the next pass still happen.
				if (status == FlowControl.CONTINUE)
					break; // abort this iteration
				if (status == FlowControl.RETURN) {
					shouldRun = false;
					break;
				}
			}
		}

		// The counter and the increment expression update the loop variables before the loop node
		// is handed back, so the next pass sees the new values.
		if (shouldRun) {
			if (this.counter != null)
				counter.advance(this.callContext);

			String increment = itemNodes.getAttrValue("increment");
			if (MOMLMisc.isNotEmpty(increment))
				ScriptEvaluator.evaluateScript(this.callContext, increment);

			this.manager.processFunctionItemInLoop(this.callContext,
				this.itemNodes, this.counter);
		}

		// State is restored in reverse order of setup, and endUpdate comes last to match the
		// earlier beginUpdate.
		ScriptEvaluator.restoreParameterState(taskId);
		MOMLScriptManager.restoreLocalSymbolTable(saveId, true);

		uiManager.endUpdate();
	}
}
