package org.fenmevex.moml.core.framework;

import java.util.ArrayList;

public final class UpdateStatement {
	@SuppressWarnings("rawtypes")
	private ArrayList clauses = null;
	private String tableName = null;
	
	public final void setTableName(String Value) {
		this.tableName = Value;
	}
	
	/**
	 * All three lists use the same splitter, so they follow the same separator rules. Each call
	 * appends one clause, in call order.
	 */
	@SuppressWarnings("unchecked")
	public final void addClause(String selectColumns, String fromTables, String orderColumns) {
		SelectClause clause = new SelectClause();
		
		String[] arrSelect = MomlHelper.splitTokens(selectColumns);
		String[] arrFrom = MomlHelper.splitTokens(fromTables);
		String[] arrOrder = MomlHelper.splitTokens(orderColumns);
		
		clause.setSelectColumns(arrSelect);
		clause.setFromTables(arrFrom);
		clause.setOrderColumns(arrOrder);
		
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
