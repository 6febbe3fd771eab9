package org.fenmevex.moml.core.framework;

/**
 * The WHERE terms of one DELETE, as split from a single where string.
 */
public final class WhereTerms {
	private String[] values = null;

	public final String[] getValues() {
		return this.values;
	}
		
	public final void setValues(String[] Value) {
		this.values = Value;
	}
}
