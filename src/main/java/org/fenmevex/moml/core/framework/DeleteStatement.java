package org.fenmevex.moml.core.framework;

import java.util.ArrayList;

/**
 * Holds a table name plus the where terms added so far, in call order.
 */
public final class DeleteStatement {
	@SuppressWarnings("rawtypes")
	private ArrayList clauses = null;	
	private String tableName = null;
	
	public final void setTableName(String Value) {
		this.tableName = Value;
	}
	
	/**
	 * Each call appends exactly one set of where terms.
	 */
	@SuppressWarnings("unchecked")
	public final void addWhere(String where) {
			WhereTerms whereTerms = new WhereTerms();
			String[] array = MomlHelper.splitTokens(where);
			whereTerms.setValues(array);
			clauses.add(whereTerms);
	}
	
	public final String toSql() {
		return MomlHelper.buildDelete(getTableName(), clauses);
	}
	
	private String getTableName() {
		return tableName;
	}
		
	@SuppressWarnings("rawtypes")
	public DeleteStatement() {
		clauses = new ArrayList();
	}
}
