/*
 * Gives callers one entry point for database work: each table operation, raw SQL call and result
 * read is forwarded to a SqlRunner created with this facade, the context and the context's id. The
 * runner holds the results, so the row and value reads describe whatever it ran last. Apart from
 * that, each statement kind is prepared by a set method that stores the statement object and fills
 * in its table and clauses, after which the matching get method renders it with toSql.
 */
package org.fenmevex.moml.core.framework;

import java.util.ArrayList;

import org.fenmevex.moml.framework.pub.core.MOMLContext;

public final class DataFacade {
	private SqlRunner runner;
    private CreateStatement createStatement;
    private DeleteStatement deleteStatement;
    private InsertStatement insertStatement;
    private SelectStatement selectStatement;
    private UpdateStatement updateStatement;
	
	public DataFacade(MOMLContext context) {
		// Passing this facade gives the runner a reference back to it and its statement methods.
		this.runner = new SqlRunner(this, context, context.getId());
	}

	public final void createTable(String tableName, String[] columnDefs) {
		this.runner.createTable(tableName, columnDefs);
	}

	public final void select(String tableName, String columns, String where, String orderBy, String order) {
		this.runner.select(tableName, columns, where, orderBy, order);
	}

	public final void insert(String tableName, String columns, String values) {
		this.runner.insert(tableName, columns, values);
	}
	
	public final void update(String tableName, String columns, String values, String where) {
		this.runner.update(tableName, columns, values, where);
	}
	
	public final void delete(String tableName, String where) {
		this.runner.delete(tableName, where);
	}
	
	public final void execute(String sql) {
		this.runner.execute(sql);
	}
	
	/**
	 * Counts come from the runner's most recent result, not from a table directly.
	 */
	public final int countRows() {
		return this.runner.getRowCount();
	}

	public final int countColumns() {
		return this.runner.getColumnCount();
	}
	
 	/**
 	 * Both value reads look up the runner's last result by row, one by column name and one by
 	 * column position.
 	 */
 	public final String getValueByName(int row, String key) {
 		return this.runner.getValue(row, key);
    }
 	
 	public final String getValueByIndex(int row, int idx) {
 		return this.runner.getValueByIndex(row, idx);
    }
 	
 	public final ArrayList getRows() {
 		return this.runner.getResults();
 	}
 	
 	public final String toJson() {
 		return this.runner.toJson();
 	}
	
    /**
     * Each set method must run before its get method, because the statement field stays null until
     * then and the get would throw a NullPointerException.
     */
    public final void setCreateStatement(CreateStatement createStatement, String tableName, String[] columns) {
        this.createStatement = createStatement;
        this.createStatement.setTableName(tableName);
        this.createStatement.addColumns(columns);
    }

    public final String getCreateSql() {
        return this.createStatement.toSql();
    }

    /**
     * Calling a set method again replaces the stored statement; the new object is configured, not
     * the old one.
     */
    public final void setDeleteStatement(DeleteStatement deleteStatement, String tableName, String where) {
        this.deleteStatement = deleteStatement;
        this.deleteStatement.setTableName(tableName);
        this.deleteStatement.addWhere(where);
    }

    public final String getDeleteSql() {
        return this.deleteStatement.toSql();
    }
    
    public final void setInsertStatement(InsertStatement insertStatement, String tableName, String columns, String values) {
        this.insertStatement = insertStatement;
        this.insertStatement.setTableName(tableName);
        this.insertStatement.setColumnsAndValues(columns, values);
    }

    public final String getInsertSql() {
        return this.insertStatement.toSql();
    }
    
    public final void setSelectStatement(SelectStatement selectStatement, String tableName, String columns, String where, String orderBy, String order) {
        this.selectStatement = selectStatement;
        this.selectStatement.setTableName(tableName);
        this.selectStatement.addQuery(columns, where, orderBy, order);
    }

    public final String getSelectSql() {
        return this.selectStatement.toSql();
    }
    
    public final void setUpdateStatement(UpdateStatement updateStatement, String tableName, String columns, String values, String where) {
        this.updateStatement = updateStatement;
        this.updateStatement.setTableName(tableName);
        this.updateStatement.addAssignment(columns, values, where);
    }

    public final String getUpdateSql() {
        return this.updateStatement.toSql();
    }
}
