package org.fenmevex.moml.core.framework;

import org.fenmevex.moml.framework.core.MOMLElement;
import org.fenmevex.moml.framework.pub.core.CallContext;

/**
 * A function item element (CMD, LOOP, RETURN ...) with the call context it runs in. The context
 * is handed down to the child items.
 */
public class MomlNode extends MOMLElement {
	private CallContext callContext;

	public final void setCallContext(CallContext callContext) {
		this.callContext = callContext;
		for (int i = 0, n = getItemSize(); i < n; i++) {
			if (getItem(i) instanceof MomlNode) {
				((MomlNode) getItem(i)).setCallContext(callContext);
			}
		}
	}

	public final CallContext getCallContext() {
		return callContext;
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
