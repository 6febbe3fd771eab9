package org.fenmevex.moml.core.framework;

import org.fenmevex.moml.framework.core.MOMLElement;
import org.fenmevex.moml.framework.pub.core.CallContext;

/**
 * Element that stores a CallContext and passes it on to its child elements.
 * 
 */
public final class CallContextElement extends MOMLElement {

	/**
	 * store CallContext.
	 */
	private CallContext callContext;

	/**
	 * setter for CallContext.
	 * 
	 * @param _callContext
	 *            CallContext
	 */
	public final void setCallContext(CallContext _callContext) {
		this.callContext = _callContext;

		int size = this.getItemSize();
		for (int i = 0; i < size; i++) {
			MOMLElement element = this.getItem(i);
			// Propagation continues only through children that are CallContextElements. A subtree
			// under any other kind of element is not reached.
			if (element instanceof CallContextElement) {
				CallContextElement tempElement = (CallContextElement) element;
				// Recursive, so nested CallContextElement descendants all receive the same
				// CallContext.
				tempElement.setCallContext(_callContext);
			}
		}
	}

	/**
	 * getter for CallContext.
	 * 
	 * @return CallContext.
	 */
	public final CallContext getCallContext() {
		return this.callContext;
	}
}
