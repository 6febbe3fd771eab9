package org.fenmevex.moml.core.framework;

/**
 * One row of values, as split from a single row string.
 */
public final class ValueRow {
	private String[] values = null;

	public final String[] getValues() {
		return this.values;
	}
		
	public final void setValues(String[] Value) {
		this.values = Value;
	}
}
