package org.fenmevex.moml.core.framework;

import java.util.ArrayList;

/**
 * Holds a table name plus the rows added so far, in call order.
 */
public final class DeleteStatement {
	@SuppressWarnings("rawtypes")
	private ArrayList rows = null;	
	private String tableName = null;
	
	public final void setTableName(String Value) {
		this.tableName = Value;
	}
	
	/**
	 * Each call appends exactly one row.
	 */
	@SuppressWarnings("unchecked")
	public final void addRow(String row) {
			ValueRow valueRow = new ValueRow();
			String[] array = MomlHelper.splitTokens(row);
			valueRow.setValues(array);
			rows.add(valueRow);
	}
	
	public final String toSql() {
		return MomlHelper.buildDelete(getTableName(), rows);
	}
	
	private String getTableName() {
		return tableName;
	}
		
	@SuppressWarnings("rawtypes")
	public DeleteStatement() {
		rows = new ArrayList();
	}
}
