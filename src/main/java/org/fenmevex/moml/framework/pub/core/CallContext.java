package org.fenmevex.moml.framework.pub.core;

import org.fenmevex.moml.framework.pub.ui.MOMLUIFrameLayout;

/**
 * What a script runs for: the caller element, the scope element that relative paths and
 * function lookups start from, whether it runs inside a function, and the source position that
 * error messages name.
 */
public class CallContext {
	private MOMLUIFrameLayout caller;
	private MOMLUIFrameLayout parent;
	private boolean fromFunction;
	private String srcFileInfo;

	public CallContext(MOMLUIFrameLayout caller) {
		this(caller, caller, false);
	}

	public CallContext(MOMLUIFrameLayout caller, MOMLUIFrameLayout parent, boolean fromFunction) {
		this.caller = caller;
		this.parent = parent;
		this.fromFunction = fromFunction;
	}

	public CallContext(CallContext other) {
		this(other.caller, other.parent, other.fromFunction);
		this.srcFileInfo = other.srcFileInfo;
	}

	public CallContext copy() {
		return new CallContext(this);
	}

	public MOMLUIFrameLayout getCaller() {
		return caller;
	}

	public MOMLUIFrameLayout getParent() {
		return parent;
	}

	public void setParent(MOMLUIFrameLayout parent) {
		this.parent = parent;
	}

	public boolean getFromFunction() {
		return fromFunction;
	}

	public void setFromFunction(boolean fromFunction) {
		this.fromFunction = fromFunction;
	}

	public MOMLContext getMomlContext() {
		MOMLUIFrameLayout element = caller != null ? caller : parent;
		return element == null ? null : element.getMomlContext();
	}

	/** The position set for this call, else where the caller element stands in its document. */
	public String getSrcFileInfo() {
		if (srcFileInfo == null && caller != null && caller.uiElement != null
				&& caller.uiElement.getFilePath() != null) {
			return caller.uiElement.getFilePath() + ":" + caller.uiElement.getLineNumber() + ":"
					+ caller.uiElement.getColumnNumber();
		}
		return srcFileInfo;
	}

	public void setSrcFileInfo(String path, int line, int column) {
		this.srcFileInfo = path + ":" + line + ":" + column;
	}
}
