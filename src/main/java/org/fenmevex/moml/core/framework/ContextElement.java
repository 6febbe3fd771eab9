/*
 * Extends BaseObject with the given MOMLContext and gives each instance its own private call stack
 * and call list, both created empty.
 */
package org.fenmevex.moml.core.framework;

import java.util.ArrayList;
import java.util.Stack;

import org.fenmevex.moml.framework.pub.core.MOMLContext;

public class ContextElement extends BaseObject {

	static {
		ContextElement.class.getName();
	}


	private Stack callStack = new Stack();

	private ArrayList callList = new ArrayList();

	public ContextElement(MOMLContext context) {
		super(context);
	}	

}
