package org.fenmevex.moml.framework.pub.core;

import org.fenmevex.moml.core.framework.ContextState;
import org.fenmevex.moml.core.framework.ElementLoader;

/**
 * <p>
 * ScriptContext provides the execution context for EventFunction, which is related with function parameters, local variable.
 * <p>
 * 
 */
public class ScriptContext extends CallContext {

	// The function context
	private int functionContextId; 
	// Saved state
	private ContextState state = ContextState.NONE;

	// The cloned symbol table id.
	private int clonedSymbolTableId;
	// The restored symbol table id.
	private int restoredSymbolTableId;

	/**
	 * Constructs a ScriptContext with the calling context.
	 * @param context The calling context.
	 */
	public ScriptContext(CallContext context) {
		super(context);
	}

	/**
	 * Saves the function context.
	 */
	public void saveFunctionContext() {
		// State moves NONE to SAVED to USE and back to NONE. Calls out of this order return
		// without effect, so saving twice keeps the first snapshot.
		if (this.state != ContextState.NONE) {
			return;
		}

		this.state = ContextState.SAVED;

		this.functionContextId = ElementLoader.getFunctionContextId();
		this.clonedSymbolTableId = MOMLScriptManager.cloneLocalSymbolTable();
	}

	/**
	 * Begins to use the ScriptContext.
	 */
	public void begin() {
		if (this.state != ContextState.SAVED) {
			return;
		}

		this.state = ContextState.USE;
		ElementLoader.enterFunctionContext(this.functionContextId);
		// The returned id is kept so end can restore the table that was active before begin.
		this.restoredSymbolTableId = MOMLScriptManager.restoreLocalSymbolTable(this.clonedSymbolTableId, false);
	}

	/**
	 * Ends to use the ScriptContext.
	 */
	public void end() {
		if (this.state != ContextState.USE) {
			return;
		}

		this.state = ContextState.NONE;
		ElementLoader.leaveFunctionContext(this.functionContextId);
		// Restores the table recorded by begin, with restore=true.
		MOMLScriptManager.restoreLocalSymbolTable(this.restoredSymbolTableId, true);
	}

	/**
	 * Clears the ScriptContext
	 */
	public void clear() {
		// Has an effect only in SAVED state. Then it enters and leaves once, which leaves the
		// state at NONE.
		this.begin();
		this.end();
	}
}
