package org.fenmevex.moml.core.framework;

import java.util.ArrayList;
import java.util.Locale;

import org.fenmevex.moml.framework.pub.core.MOMLContext;

/**
 * Front end for running SQL given as strings. Every statement goes through a DatabaseManager that
 * is created on first use.
 */
public final class SqlRunner {
	private MOMLContext context;
	private DatabaseManager executor;
	private DataFacade connector;
	private String databaseName;
	
	/**
	 * What initDatabase runs is the text read back from the connector after the statement was
	 * stored in it.
	 */
	public final void createTable(String tableName, String[] columnDefs) {
		CreateStatement stmt = new CreateStatement();
		connector.setTextStore(stmt, tableName, columnDefs );
		String strPrint = connector.getTextValue();
		getExecutor().initDatabase(strPrint);
	}
	
	public final void update(String tableName, String columns, String values) {
		InsertStatement stmt = new InsertStatement();
		connector.setMediaStore(stmt, tableName, columns, values);
		connector.getMediaValue();
    }
    
	public final void join(String tableName, String conditionColumns, String conditionValues, String leftTable, String rightTable) {		
		SelectStatement stmt = new SelectStatement();
		connector.setImageStore(stmt,tableName, conditionColumns, conditionValues, leftTable, rightTable);		
		connector.getImageValue();
    }
	
	public final void select(String tableName, String selectColumns, String fromTables, String orderColumns) {		
		UpdateStatement stmt = new UpdateStatement();
		connector.setMapStore(stmt, tableName, selectColumns, fromTables, orderColumns);		
		connector.getMapValue();
    }

    public final void insertValues(String tableName, String values) {
		DeleteStatement stmt = new DeleteStatement();
		connector.setLinkStore(stmt, tableName, values);		
		connector.getLinkValue();		
    }
	
    /**
     * Splits on every ";", including one inside a quoted literal. Each piece is routed by the
     * first keyword it contains, checked case-insensitively in the order below. A piece containing
     * none of them, such as a blank tail, is skipped.
     */
    public final void execute(String sqlDDL) {
		String[] sql = sqlDDL.split(";");

		for(int i=0; i<sql.length; i++) {

			// Locale.US keeps lowercasing stable: under a Turkish locale "INSERT" would lower to a
			// dotless i and miss "insert". Because "select" is tested first, "INSERT INTO t SELECT
			// ..." is sent to query.
			if(sql[i].toLowerCase(Locale.US).contains("select")) {
				
				getExecutor().query(sql[i]);
				
			} else if(sql[i].toLowerCase(Locale.US).contains("create")) {
				
				getExecutor().initDatabase(sql[i]);
				
			} else if(sql[i].toLowerCase(Locale.US).contains("insert")) {
				
				// Only insert pieces have backslashes stripped before running.
				String strPrint = MomlHelper.stripBackslashes(sql[i] );
				getExecutor().executeSql(strPrint);		
				
			} else if(sql[i].toLowerCase(Locale.US).contains("update")) {
				
				getExecutor().executeStatement(sql[i]);
				
			} else if(sql[i].toLowerCase(Locale.US).contains("delete")) {
				
				getExecutor().executeUpdate(sql[i]);
				
			} else if(sql[i].toLowerCase(Locale.US).contains("drop")) {
				
				getExecutor().executeScript(sql[i]);
			}				
		}
	}
	
	public final int getRowCount() {
    	return getExecutor().rowCount();
    }  
	
	public final int getChangeCount() {
    	return getExecutor().columnCount();
    }
    
    public final String getValue(int rowNum, String colName) {
    	return getExecutor().getValueByName(rowNum, colName);
    }
     
    public final String getIntValue(int record, int column) {
    	return getExecutor().getValueByIndex(record, column);
    }
    
    public final String getMessage() {
		return getExecutor().toJson();		
	}
    
    public final ArrayList getResults() {
    	return getExecutor().getAllValues();
    } 
    
    public SqlRunner(DataFacade con, MOMLContext mv, String dbName) {
    	connector = con;
    	context = mv;
    	databaseName = dbName;
    }
    
    /**
     * Lazy creation, so constructing a runner opens nothing. Every accessor above goes through
     * here.
     */
    private DatabaseManager getExecutor() {
		if(executor == null) executor = new DatabaseManager(context);
		return executor;
	}
}
