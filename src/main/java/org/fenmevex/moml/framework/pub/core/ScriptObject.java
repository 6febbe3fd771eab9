/*
 * Runs a script string as a function call, built with its parameters, inside the script context
 * saved at construction.
 */
package org.fenmevex.moml.framework.pub.core;

import org.fenmevex.moml.core.framework.ScriptEvaluator;
import org.fenmevex.moml.framework.util.MOMLMisc;

public class ScriptObject extends ScriptContext
{
	private String script;
	private String[] parameters;
	
	public ScriptObject(CallContext caller, String script)
	{
		super(caller);
		// When MOMLMisc.isNotEmpty rejects the script, no context is saved and runScript later
		// does nothing.
		if(	!MOMLMisc.isNotEmpty(script))
			return;
		
		this.script = script;
		saveFunctionContext();
	}

	public String getScript()
	{
		return this.script;
	}
	
	public void setParameters(String[] parameters)
	{
		this.parameters = parameters;
	}
	
	public String[] getParameters()
	{
		return this.parameters;
	}

	public void runScript()
	{
		if(!MOMLMisc.isNotEmpty(script))
			return;
		
		// After the first run end leaves the state NONE, so later runs skip begin and end unless
		// the context is saved again.
		begin();
		
		ScriptEvaluator evaluator;
		String expr = ScriptEvaluator.buildFunctionCall(script, parameters);
		String source = "";
		
		evaluator = new ScriptEvaluator(getMomlContext(), this, source);
		evaluator.evaluateText(source, expr);
		ScriptEvaluator.clearScriptState();
		end();
	}
}
