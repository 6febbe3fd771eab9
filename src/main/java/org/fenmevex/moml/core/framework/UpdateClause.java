package org.fenmevex.moml.core.framework;

/**
 * Split column, value and where lists from one addAssignment call. Any of them is null until set.
 */
public final class UpdateClause {
	private String[] columns = null;
	private String[] values = null;	
	private String[] where = null;	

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

	public final String[] getWhere() {
		return this.where;
	}
		
	public final void setWhere(String[] Value) {
		this.where = Value;
	}
	
}
