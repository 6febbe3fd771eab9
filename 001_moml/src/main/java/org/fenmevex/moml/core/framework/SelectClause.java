package org.fenmevex.moml.core.framework;

/**
 * Split column, table and ordering lists from one addClause call. Any of them is null until set.
 */
public final class SelectClause {
	private String[] selectColumns = null;
	private String[] fromTables = null;	
	private String[] orderColumns = null;	

	public final String[] getSelectColumns() {
		return this.selectColumns;
	}
		
	public final void setSelectColumns(String[] Value) {
		this.selectColumns = Value;
	}
	
	public final String[] getFromTables() {
		return this.fromTables;
	}
		
	public final void setFromTables(String[] Value) {
		this.fromTables = Value;
	}

	public final String[] getOrderColumns() {
		return this.orderColumns;
	}
		
	public final void setOrderColumns(String[] Value) {
		this.orderColumns = Value;
	}
	
}
