/*
 * Holds one column's name, type, constraint and default as parsed text; CreateStatement.addColumns
 * fills one per column string and passes the list to MomlHelper.buildCreateTable.
 */
package org.fenmevex.moml.core.framework;

public final class SqlColumnDef {
	private String columnName = null;
	private String columnType = null;
	private String columnConstraint = null;
	private String columnDefault = null;

	public final String getColumnName() {
		return this.columnName;
	}
		
	public final void setColumnName(String Value) {
		this.columnName = Value;
	}
	
	public final  String getColumnType() {
		return this.columnType;
	}
		
	public final void setColumnType(String Value) {
		this.columnType = Value;
	}
		
	public final String getColumnConstraint() {
		return this.columnConstraint;
	}
		
	public final void setColumnConstraint(String Value) {
		this.columnConstraint = Value;
	}
		
	public final String getColumnDefault() {
		return this.columnDefault;
	}
		
	public final void setColumnDefault(String Value) {
		this.columnDefault = Value;
	}
}
