package org.fenmevex.moml.framework.pub.core;

/**
 * An object that handles script calls by name itself. MOMLContext tries callObjectFunction before
 * any reflective lookup; true means the call was handled and Return.value holds the result.
 */
public interface FunctionHandler {

	public static class Return {
		public Object value;
	}

	public boolean callObjectFunction(String name, Return returnValue, Object[] parameters);
}
