package org.fenmevex.moml.core.framework;

/**
 * Columns and where terms of one query, with the order-by column and the order kept as passed. The
 * lengths of the two arrays are not checked.
 */
public final class SelectClause {
	private String[] columns = null;
	private String[] where = null;
	private String orderBy;
	private String order;

	public final String[] getColumns() {
		return this.columns;
	}

	public final void setColumns(String[] Value) {
		this.columns = Value;
	}
	
	public final String[] getWhere() {
		return this.where;
	}

	public final void setWhere(String[] Value) {
		this.where = Value;
	}
	
	public final String getOrderBy() {
		return this.orderBy;
	}
		
	public final void setOrderBy(String Value) {
		this.orderBy = Value;
	}
	
	public final String getOrder() {
		return this.order;
	}
		
	public final void setOrder(String Value) {
		this.order = Value;
	}

}
