package org.fenmevex.moml.core.framework;

import org.fenmevex.moml.framework.core.MOMLElement;
import org.fenmevex.moml.framework.pub.core.CallContext;

/**
 * Element that stores a CallContext and passes it on to its child elements.
 * 
 */
public final class MomlNode extends MOMLElement {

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
			// Propagation continues only through children that are MomlNodes. A subtree
			// under any other kind of element is not reached.
			if (element instanceof MomlNode) {
				MomlNode tempElement = (MomlNode) element;
				// Recursive, so nested MomlNode descendants all receive the same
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

	/**
	 * Binds a FUNCTION's handler to the container that defines it (ElementGroup.execute). That
	 * container is the caller; it is also the scope the items run in when none is given.
	 */
	public final void invoke(CallContext context) {
		CallContext cc = context.copy();
		if (cc.getParent() == null) {
			cc.setParent(cc.getCaller());
		}
		setCallContext(cc);
	}

	/**
	 * Binds an item that sits directly under the root; OrderedFunctionManager.executeFunctions
	 * runs it later with this context.
	 */
	public final void execute(CallContext context) {
		setCallContext(context);
	}
}
