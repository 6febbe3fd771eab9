/*
 * Runs SQL through one DatabaseManager created on first use, and exposes that manager's row,
 * column and value lookups. The statement methods build a statement object, store it in the
 * DataFacade and read its SQL back. execute instead sends raw text to a manager method chosen by
 * keyword.
 */
package org.fenmevex.moml.core.framework;

import java.util.ArrayList;
import java.util.Locale;

import org.fenmevex.moml.framework.pub.core.MOMLContext;

public final class SqlRunner {
	private MOMLContext context;
	private DatabaseManager database;
	private DataFacade facade;
	private String databaseName;
	
	/**
	 * What initDatabase runs is the text read back from the facade after the statement was
	 * stored in it.
	 */
	public final void createTable(String tableName, String[] columnDefs) {
		CreateStatement stmt = new CreateStatement();
		facade.setCreateStatement(stmt, tableName, columnDefs );
		String strPrint = facade.getCreateSql();
		getDatabase().initDatabase(strPrint);
	}
	
	public final void insert(String tableName, String columns, String values) {
		InsertStatement stmt = new InsertStatement();
		facade.setInsertStatement(stmt, tableName, columns, values);
		facade.getInsertSql();
    }
    
	public final void select(String tableName, String columns, String where, String orderBy, String order) {		
		SelectStatement stmt = new SelectStatement();
		facade.setSelectStatement(stmt,tableName, columns, where, orderBy, order);		
		facade.getSelectSql();
    }
	
	public final void update(String tableName, String columns, String values, String where) {		
		UpdateStatement stmt = new UpdateStatement();
		facade.setUpdateStatement(stmt, tableName, columns, values, where);		
		facade.getUpdateSql();
    }

    public final void delete(String tableName, String where) {
		DeleteStatement stmt = new DeleteStatement();
		facade.setDeleteStatement(stmt, tableName, where);		
		facade.getDeleteSql();		
    }
	
    public final void execute(String sqlDDL) {
		// Splitting is plain text, so a ';' inside a quoted value also ends a piece; a trailing
		// ';' leaves an empty last piece that matches no keyword and is skipped.
		String[] sql = sqlDDL.split(";");

		for(int i=0; i<sql.length; i++) {

			// The first keyword found anywhere in the piece wins, in this order: "insert into t
			// values('select')" goes to query. Locale.US keeps lowercasing stable; under a Turkish
			// default locale "INSERT" would lowercase with a dotless i and fail the check.
			if(sql[i].toLowerCase(Locale.US).contains("select")) {
				
				getDatabase().query(sql[i]);
				
			} else if(sql[i].toLowerCase(Locale.US).contains("create")) {
				
				getDatabase().initDatabase(sql[i]);
				
			} else if(sql[i].toLowerCase(Locale.US).contains("insert")) {
				
				// Only insert pieces pass through stripBackslashes before running.
				String strPrint = MomlHelper.stripBackslashes(sql[i] );
				getDatabase().executeSql(strPrint);		
				
			} else if(sql[i].toLowerCase(Locale.US).contains("update")) {
				
				getDatabase().executeStatement(sql[i]);
				
			} else if(sql[i].toLowerCase(Locale.US).contains("delete")) {
				
				getDatabase().executeUpdate(sql[i]);
				
			} else if(sql[i].toLowerCase(Locale.US).contains("drop")) {
				
				getDatabase().executeScript(sql[i]);
			}				
		}
	}
	
	public final int getRowCount() {
    	return getDatabase().rowCount();
    }  
	
	public final int getColumnCount() {
    	return getDatabase().columnCount();
    }
    
    public final String getValue(int rowNum, String colName) {
    	return getDatabase().getValueByName(rowNum, colName);
    }
     
    public final String getValueByIndex(int row, int column) {
    	return getDatabase().getValueByIndex(row, column);
    }
    
    public final String toJson() {
		return getDatabase().toJson();		
	}
    
    public final ArrayList getResults() {
    	return getDatabase().getAllValues();
    } 
    
    public SqlRunner(DataFacade con, MOMLContext mv, String dbName) {
    	facade = con;
    	context = mv;
    	databaseName = dbName;
    }
    
    private DatabaseManager getDatabase() {
		// One manager per runner, so the result getters read the same manager that execute and
		// createTable used.
		if(database == null) database = new DatabaseManager(context);
		return database;
	}
}
