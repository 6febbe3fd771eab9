package org.fenmevex.moml.core.framework;

/**
 * Holds the split column and value lists of one setColumnsAndValues call. Nothing checks that their
 * lengths match.
 */
public final class SetClause {
	private String[] columns = null;
	private String[] values = null;
	
	public final String[] getColumns() {
		return this.columns;
	}
		
	public final void setColumns(String[] Value) {
		this.columns = Value;
	}
	
	public final String[] getValues() {
		return this.values;
	}
		
	public final void setValues(String[] Value) {
		this.values = Value;
	}
		
}
