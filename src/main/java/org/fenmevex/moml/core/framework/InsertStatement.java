/*
 * Collects a table name and one SetClause per setColumnsAndValues call, and renders them as insert
 * SQL through MomlHelper.buildInsert.
 */
package org.fenmevex.moml.core.framework;

import java.util.ArrayList;

public final class InsertStatement {
	@SuppressWarnings("rawtypes")
	private ArrayList clauses = null;
	private String tableName = null;

	public final void setTableName(String Value) {
		tableName = Value;
	}
	
	@SuppressWarnings("unchecked")
	public final void setColumnsAndValues(String columns, String values) {

		SetClause clause = new SetClause();
		
		// Both lists are split by the same tokenizer; nothing pairs or counts them here.
		String[] arrColumns = MomlHelper.splitTokens(columns);
		String[] arrValues = MomlHelper.splitTokens(values);
		
		clause.setColumns(arrColumns);
		clause.setValues(arrValues);
		clauses.add(clause);
	}
	
	public final String toSql() {
		return MomlHelper.buildInsert(getTableName(), clauses);
	}
	
	private String getTableName() {
		return tableName;
	}
	
	@SuppressWarnings("rawtypes")
	public InsertStatement () {
		clauses = new ArrayList();
	}
}
