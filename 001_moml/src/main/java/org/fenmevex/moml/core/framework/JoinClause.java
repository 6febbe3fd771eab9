package org.fenmevex.moml.core.framework;

/**
 * Condition columns and values of one join, with the two table names kept as passed. The lengths
 * of the two condition arrays are not checked.
 */
public final class JoinClause {
	private String[] conditionColumns = null;
	private String[] conditionValues = null;
	private String leftTable;
	private String rightTable;

	public final String[] getConditionColumns() {
		return this.conditionColumns;
	}

	public final void setConditionColumns(String[] Value) {
		this.conditionColumns = Value;
	}
	
	public final String[] getConditionValues() {
		return this.conditionValues;
	}

	public final void setConditionValues(String[] Value) {
		this.conditionValues = Value;
	}
	
	public final String getLeftTable() {
		return this.leftTable;
	}
		
	public final void setLeftTable(String Value) {
		this.leftTable = Value;
	}
	
	public final String getRightTable() {
		return this.rightTable;
	}
		
	public final void setRightTable(String Value) {
		this.rightTable = Value;
	}

}
