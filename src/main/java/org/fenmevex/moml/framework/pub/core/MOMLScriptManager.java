package org.fenmevex.moml.framework.pub.core;

/**
 * <p>
 * The MOML script manager provides the basic operations to interpret the script codes.
 * </p>
 * 
 */
public class MOMLScriptManager {
    /**
     * Tag for log output from this class.
     */
    public static final String TAG = "MOMLScriptManager";
    
    /**
     * Parses a licence key. No decoder is provided, so every key gives "" and the licence status
     * stays "fail".
     * @param input The key.
     * @return "".
     */
	public String parseKey(String input) {
		return "";
	}
	
	/**
	 * Parses and executes the script with the string-typed result.
	 * @param contextId The id of the MOML context the script runs in.
	 * @param callContext The call context of script.
	 * @param script The script text.
	 * @return The string result of script ("" for none). Whole numbers have no ".0".
	 */
	public String parserResultStr(String contextId, CallContext callContext, String script) {
		return ScriptInterpreter.text(ScriptInterpreter.run(contextId, callContext, script));
	}
	
	/**
	 * Parses and executes the script with the long-typed result.
	 * @param contextId The id of the MOML context the script runs in.
	 * @param callContext The call context of script.
	 * @param script The script text.
	 * @return The long result of script (0 when it is not a number).
	 */
	public long parserResultLong(String contextId, CallContext callContext, String script) {
		return (long) ScriptInterpreter.number(ScriptInterpreter.run(contextId, callContext, script));
	}
	
	/**
	 * Parses and executes the script with the double-typed result.
	 * @param contextId The id of the MOML context the script runs in.
	 * @param callContext The call context of script.
	 * @param script The script text.
	 * @return The double result of script (0 when it is not a number).
	 */
	public double parserResultDouble(String contextId, CallContext callContext, String script) {
		return ScriptInterpreter.number(ScriptInterpreter.run(contextId, callContext, script));
	}
    
	/**
	 * Shows the error message through the MOML context.
	 * @param contextId The context id.
	 * @param script The script to run.
	 * @param errorType The type of error.
	 * @param errorToken The string of error token.
	 * @param errorMsg The error message.
	 * @return the error code.
	 */
	public static int setErrorMessage(String contextId, CallContext script, String errorType, String errorToken, String errorMsg) {
		MOMLContext context = MOMLContextManager.getInstance().getMomlContext(contextId);
		// The message shown is "<source file info> : <errorMsg>", or errorMsg alone when there is no
		// source info (as MOMLContext.setError does). The returned code is whatever
		// nativeShowErrorMessage returns.
		String srcFileInfo = script.getSrcFileInfo();
		return context.nativeShowErrorMessage(errorType, errorToken, srcFileInfo == null || srcFileInfo.length() == 0 ? errorMsg : srcFileInfo + " : " + errorMsg);
	}
	
	/**
	 * Creates an empty local symbol table inside the current one and makes it current.
	 * @return The id of the table that was current; pass it to restoreLocalSymbolTable(id, true).
	 */
	public static int createLocalSymbolTable() {
		return ScriptInterpreter.createTable();
	}

	/**
	 * Clones the variables visible now into a new table; the current table stays current.
	 * @return The id of the clone.
	 */
	public static int cloneLocalSymbolTable() {
		return ScriptInterpreter.cloneTable();
	}
	
	/**
	 * Releases the current local symbol table; its enclosing table becomes current.
	 */
	public static void releaseLocalSymbolTable() {
		ScriptInterpreter.releaseTable();
	}

	/**
	 * Gets the current local symbol table id (0 = none).
	 */
	public static int getLocalSymbolTableId() {
		return ScriptInterpreter.currentTableId();
	}

	/**
	 * ScriptContext.begin calls this with restore=false to switch to a cloned table and keeps the
	 * returned id. ScriptContext.end then passes that id back with restore=true to switch back.
	 * With restore=true the table that was current is released.
	 */
	public static int restoreLocalSymbolTable(int localVarId, boolean restore) {
		return ScriptInterpreter.restoreTable(localVarId, restore);
	}

	/** A checkpoint of the current function parameters. */
	public static int saveFunctionParameters() {
		return ScriptInterpreter.saveFrame();
	}
	
	/** Makes the parameters saved at the checkpoint the current ones. */
	public static void setFunctionParameters(int parameterId) {
		ScriptInterpreter.setFrame(parameterId);
	}
	
	/** Returns to the parameters in use before setFunctionParameters (or before the checkpoint). */
	public static void restoreFunctionParameters(int parameterId) {
		ScriptInterpreter.restoreFrame(parameterId);
	}
}
