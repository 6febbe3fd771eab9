/*
 * Saves, applies and restores script parameter and local symbol state in a fixed order:
 * saveFunctionContext, then begin, then end. Calls out of that order return without effect.
 */
package org.fenmevex.moml.framework.pub.core;

import org.fenmevex.moml.core.framework.SaveState;
import org.fenmevex.moml.core.framework.ScriptEvaluator;

public class ScriptContext extends CallContext
{
	private int savedFunction;
	private int savedSymbols;
	private int restoredSymbols;

	private SaveState state = SaveState.NONE;

	public ScriptContext(CallContext caller)
	{
		super(caller);
	}
	
	public void saveFunctionContext()
	{
		if(state != SaveState.NONE)
			return;
		
		state = SaveState.SAVED;
		
		// The saved values are ints returned by ScriptEvaluator and MOMLScriptManager, and they
		// are passed back to them in begin and end.
		this.savedFunction = ScriptEvaluator.saveParameterState();
		this.savedSymbols = MOMLScriptManager.cloneLocalSymbolTable();
	}

	public void begin()
	{
		if(state != SaveState.SAVED)
			return;
		
		state = SaveState.USE;

		ScriptEvaluator.setParameterState(this.savedFunction);
		this.restoredSymbols = MOMLScriptManager.restoreLocalSymbolTable(this.savedSymbols, false); 
	}

    public void end()
    {
		if(state != SaveState.USE)
			return;

		state = SaveState.NONE;
		
		ScriptEvaluator.restoreParameterState(this.savedFunction);
		MOMLScriptManager.restoreLocalSymbolTable(this.restoredSymbols, true); 
    }
    
    public void clear()
    {
    	// From SAVED this applies and then restores the state, leaving NONE; from USE only end
    	// runs.
    	begin();
    	end();
    }
}
