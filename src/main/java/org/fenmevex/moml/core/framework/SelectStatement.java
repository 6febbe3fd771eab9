package org.fenmevex.moml.core.framework;

import java.util.ArrayList;

public final class SelectStatement {
	@SuppressWarnings("rawtypes")
	private ArrayList clauses = null;
	private String tableName = null;
	
	public final void setTableName(String Value) {
		this.tableName = Value;
	}
	
	/**
	 * Each call appends one SelectClause. The order-by column and the order are stored unsplit, while
	 * the columns and where terms are split as in InsertStatement.
	 */
	@SuppressWarnings("unchecked")
	public final void addQuery(String columns, String where, String orderBy, String order) {
		SelectClause clause = new SelectClause();
		
		String[] arrColumns = MomlHelper.splitTokens(columns);
		String[] arrWhere = MomlHelper.splitTokens(where);
		
		clause.setColumns(arrColumns);
		clause.setWhere(arrWhere);
		clause.setOrderBy(orderBy);
		clause.setOrder(order);
		clauses.add(clause);
	}
	
	public final String toSql() {
		return MomlHelper.buildSelect(getTableName(), clauses);
	}
	
	private String getTableName() {
		return tableName;
	}
		
	@SuppressWarnings("rawtypes")
	public SelectStatement() {
		clauses = new ArrayList();
	}
}
