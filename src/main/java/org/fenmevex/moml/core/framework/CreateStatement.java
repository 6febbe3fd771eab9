/*
 * Collects a table name and column definitions and renders a CREATE TABLE statement through
 * MomlHelper.buildCreateTable.
 */
package org.fenmevex.moml.core.framework;

import java.util.ArrayList;

public final class CreateStatement {
	@SuppressWarnings("rawtypes")
	private ArrayList columns = null;
	private String tableName = null;
	
	public final void setTableName(String Value) {
		this.tableName = Value;
	}
	
	@SuppressWarnings("unchecked")
	public final void addColumns(String[] Values) {
		// Each string becomes one SqlColumnDef whose four parts come from that same string through
		// separate MomlHelper calls; defs accumulate across calls, so passing the same array twice
		// adds duplicate columns.
		for(int i=0; i<Values.length; i++) {
			SqlColumnDef columnDef = new SqlColumnDef();
			
			String columnName = MomlHelper.getFirstToken(Values[i]);
			String columnType = MomlHelper.getSecondToken(Values[i]);
			String columnConstraint = MomlHelper.getPrimaryKeyClause(Values[i]);
			String columnDefault = MomlHelper.getNotNullClause(Values[i]);
			
			columnDef.setColumnName(columnName);
			columnDef.setColumnType(columnType);
			columnDef.setColumnConstraint(columnConstraint);
			columnDef.setColumnDefault(columnDefault);
			
			columns.add(columnDef);
		}
	}
	
	public final String toSql() {
		return MomlHelper.buildCreateTable(getTableName(), columns);
	}
	
	private String getTableName() {
		return tableName;
	}
		
	@SuppressWarnings("rawtypes")
	public CreateStatement() {
		columns = new ArrayList();
	}

}
