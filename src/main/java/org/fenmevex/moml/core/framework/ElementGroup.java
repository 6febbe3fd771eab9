/*
 * Holds MethodSignature entries keyed by method name: adding a signature whose name is already
 * present merges it into the existing entry through shareHandlers rather than storing a duplicate,
 * and execute invokes each entry's handlers with the same call context in insertion order.
 */
package org.fenmevex.moml.core.framework;

import java.util.ArrayList;
import java.util.Iterator;

import org.fenmevex.moml.framework.core.MOMLElement;
import org.fenmevex.moml.framework.pub.core.CallContext;

public final class ElementGroup extends MOMLElement {
    
    
	private ArrayList elements = new ArrayList();

	public ElementGroup() {
	}
	
	public final void addElement(MethodSignature signature) {
		MethodSignature tmp = null;
		if ((tmp = findElement(signature.getMethodName())) == null) {
			elements.add(signature);
		} else {
			tmp.shareHandlers(signature);
		}
			
	}
	
	/**
	 * Linear scan returning the first entry with an equal name, or null; a null name never
	 * matches.
	 */
	public final MethodSignature findElement(String name) {		
		MethodSignature ret = null;
		for (Iterator it = elements.iterator(); it.hasNext();) {
			MethodSignature elm = (MethodSignature)it.next();
			if (elm.getMethodName().equals(name)) {				
				ret = elm;
				break;
			}
		}
		return ret;
	}
	
	/**
	 * 実行する.
	 */
	public final void execute(CallContext callContext) {
		for (Iterator it = elements.iterator(); it.hasNext();) {
			MethodSignature ms = (MethodSignature)it.next();			
			ms.invokeHandlers(callContext);			
		}		
	}

}
