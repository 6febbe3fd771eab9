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
     * The native methods to parse the key identifiers to preprocessed codes.
     * @param input The original script.
     * @return The preprocessed script.
     */
	public native String parseKey(String input);
	
	/**
	 * The native methods to parse and execute the script with the string-typed result.
	 * @param script The original script or it's id.
	 * @param localVar The call context of script.
	 * @param errorTokenName The error token name of script.
	 * @return The string result of script.
	 */
	public native String parserResultStr(String script, CallContext localVar, String errorTokenName);
	
	/**
	 * The native methods to parse and execute the script with the long-typed result.
	 * @param script The original script or it's id.
	 * @param localVar The call context of script.
	 * @param errorTokenName The error token name of script.
	 * @return The long result of script.
	 */
	public native long parserResultLong(String script, CallContext localVar, String errorTokenName);
	
	/**
	 * The native methods to parse and execute the script with the double-typed result.
	 * @param script The original script or it's id.
	 * @param localVar The call context of script.
	 * @param errorTokenName The error token name of script.
	 * @return The double result of script.
	 */
	public native double parserResultDouble(String script, CallContext localVar, String errorTokenName);
    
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
		// The message shown is "<source file info> : <errorMsg>". The returned code is whatever
		// nativeShowErrorMessage returns.
		return context.nativeShowErrorMessage(errorType, errorToken, script.getSrcFileInfo() + " : " + errorMsg);
	}
	
	/**
	 * The prototype definition to native function.
	 * It creates the local symbol table.
	 */
	public static native int createLocalSymbolTable();

	/**
	 * The prototype definition to native function.
	 * It clones the local symbol table.
	 */
	public static native int cloneLocalSymbolTable();
	
	/**
	 * The prototype definition to native function.
	 * It releases the local symbol table.
	 */
	public static native void releaseLocalSymbolTable();

	/**
	 * The prototype definition to native function.
	 * It gets the local symbol table id from native function.
	 */
	public static native int getLocalSymbolTableId();

	/**
	 * ScriptContext.begin calls this with restore=false to switch to a cloned table and keeps the
	 * returned id. ScriptContext.end then passes that id back with restore=true to switch back.
	 */
	public static native int restoreLocalSymbolTable(int localVarId, boolean restore);

	public static native int saveFunctionParameters();
	
	public static native void setFunctionParameters(int parameterId);
	
	public static native void restoreFunctionParameters(int parameterId);
}
