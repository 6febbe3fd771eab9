package org.fenmevex.moml.core.framework;

import java.util.ArrayList;

public final class SelectStatement {
	@SuppressWarnings("rawtypes")
	private ArrayList joins = null;
	private String tableName = null;
	
	public final void setTableName(String Value) {
		this.tableName = Value;
	}
	
	/**
	 * Each call appends one JoinClause. The table names are stored unsplit, while the columns and
	 * values are split as in InsertStatement.
	 */
	@SuppressWarnings("unchecked")
	public final void addJoin(String Columns, String Values, String leftTable, String rightTable) {
		JoinClause clause = new JoinClause();
		
		String[] arrColumns = MomlHelper.splitTokens(Columns);
		String[] arrValues = MomlHelper.splitTokens(Values);
		
		clause.setConditionColumns(arrColumns);
		clause.setConditionValues(arrValues);
		clause.setLeftTable(leftTable);
		clause.setRightTable(rightTable);
		joins.add(clause);
	}
	
	public final String toSql() {
		return MomlHelper.buildSelect(getTableName(), joins);
	}
	
	private String getTableName() {
		return tableName;
	}
		
	@SuppressWarnings("rawtypes")
	public SelectStatement() {
		joins = new ArrayList();
	}
}
