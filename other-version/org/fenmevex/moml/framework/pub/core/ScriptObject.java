package org.fenmevex.moml.framework.pub.core;

import org.fenmevex.moml.core.framework.ElementLoader;
import org.fenmevex.moml.framework.util.MOMLMisc;

/**
 * <p>
 * ScriptObject is used for the object that contains script. To support clearing local variables' scope.
 * </p>
 * 
 */

public class ScriptObject extends ScriptContext {
	/**
	 * The script string
	 */
	private String script = null;

	/**
	 * Constructs a ScriptObject with the calling context and MOML script.
	 * @param baseObj The calling context.
	 * @param script The MOML script.
	 */
	public ScriptObject(CallContext baseObj, String script) {
		super(baseObj);
		// For a null or empty script no context is saved, and runScript later does nothing.
		if (!MOMLMisc.isNotEmpty(script)) {
			return;
		}

		this.script = script;
		this.saveFunctionContext();
	}

	/**
	 * Gets the MOML script String of attribute.
	 * @return The script String.
	 */
	public String getScript() {
		return this.script;
	}

	/**
	 * Runs the attribute script.
	 */
	public void runScript() {
		if (!MOMLMisc.isNotEmpty(script)) {
			return;
		}

		this.begin();
		// The loader runs with this object as its call context, so the script sees the locals
		// saved at construction.
		try {
			ElementLoader loader = new ElementLoader(this.getMomlContext(), this, "");
			loader.addScript("", script);
			loader.execute();
		} finally {
			// End runs even if execute throws, so the state does not stay USE.
			this.end();
		}
	}
}
