/*
 * Collects a table name and one UpdateClause per addAssignment call, each holding split column,
 * value and where lists, and renders them as update SQL through MomlHelper.buildUpdate.
 */
package org.fenmevex.moml.core.framework;

import java.util.ArrayList;

public final class UpdateStatement {
	@SuppressWarnings("rawtypes")
	private ArrayList clauses = null;
	private String tableName = null;
	
	public final void setTableName(String Value) {
		this.tableName = Value;
	}
	
	@SuppressWarnings("unchecked")
	public final void addAssignment(String columns, String values, String where) {
		UpdateClause clause = new UpdateClause();
		
		String[] arrColumns = MomlHelper.splitTokens(columns);
		String[] arrValues = MomlHelper.splitTokens(values);
		String[] arrWhere = MomlHelper.splitTokens(where);
		
		clause.setColumns(arrColumns);
		clause.setValues(arrValues);
		clause.setWhere(arrWhere);
		
		// Clauses accumulate in call order and are never cleared, so reusing one statement repeats
		// earlier assignments.
		clauses.add(clause);
	}
	
	public final String toSql() {
		return MomlHelper.buildUpdate(getTableName(), clauses);
	}
	
	private String getTableName() {
		return tableName;
	}
		
	@SuppressWarnings("rawtypes")
	public UpdateStatement() {
		clauses = new ArrayList();
	}
}
