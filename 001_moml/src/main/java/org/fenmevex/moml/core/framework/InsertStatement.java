package org.fenmevex.moml.core.framework;

import java.util.ArrayList;

public final class InsertStatement {
	@SuppressWarnings("rawtypes")
	private ArrayList assignments = null;
	private String tableName = null;

	public final void setTableName(String Value) {
		tableName = Value;
	}
	
	/**
	 * Both strings go through the same splitter and the arrays are stored as they come. A
	 * different count of columns and values is not rejected here.
	 */
	@SuppressWarnings("unchecked")
	public final void addAssignment(String Columns, String Values) {

		SetClause clause = new SetClause();
		
		String[] arrColumns = MomlHelper.splitTokens(Columns);
		String[] arrValues = MomlHelper.splitTokens(Values);
		
		clause.setColumns(arrColumns);
		clause.setValues(arrValues);
		assignments.add(clause);
	}
	
	public final String toSql() {
		return MomlHelper.buildInsert(getTableName(), assignments);
	}
	
	private String getTableName() {
		return tableName;
	}
	
	@SuppressWarnings("rawtypes")
	public InsertStatement () {
		assignments = new ArrayList();
	}
}
