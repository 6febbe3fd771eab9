/*
 * Runs SQL against one SQLite file, MOMLDB.db, in a folder under the application's data path, and
 * keeps the last query's rows in memory. initDatabase creates the file with a setup script through
 * SetupDatabaseHelper; every other call first goes through ensureOpen, which opens the database on
 * demand and reopens it when the folder path differs from the one recorded by initDatabase. SQL
 * errors are not thrown but reported to the MOMLContext under "db.sql" and returned as false.
 */
package org.fenmevex.moml.core.framework;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.util.MOMLMisc;

public final class DatabaseManager {
	private MOMLContext momlContext = null;
	private Context appContext = null;
	private SetupDatabaseHelper helper = null;
	private SQLiteDatabase database = null;
	private String dbPath = "";
	private Cursor cursor = null;
	/**
	 * Last row map built by query; columnCount reads its size.
	 */
	private Map row;
	private ArrayList rows = new ArrayList();
	
	public DatabaseManager(MOMLContext context) {
		this.momlContext = context;
		this.appContext = this.momlContext.getMomlView().getContext();
	}
	
	private String buildDbPath() {
		StringBuilder sb = new StringBuilder();
		sb.append(this.momlContext.getApplicationInfo().getDataPath())
			.append("org.fenmevex.moml.framework.db/");
		return sb.toString();
	}
	
	/**
	 * Builds a helper with an empty setup script and autoFlush off, but only when none exists yet.
	 */
	private void createHelper() {
		if (this.helper == null) {
			this.helper = new SetupDatabaseHelper("MOMLDB.db", "", this.buildDbPath(), false);
		}
	}
	
    /**
     * A null script returns false without touching the database. Otherwise the helper is opened
     * once and then closed and cleared in finally, so the next ensureOpen builds a fresh helper.
     */
    public final boolean initDatabase(String initScript) {
        boolean result = false;
        if (initScript == null) {
        	return result;
        }
        result = true;
		this.dbPath = this.buildDbPath();
		try {
			this.helper = new SetupDatabaseHelper("MOMLDB.db", initScript, this.dbPath, true);
			this.helper.getWritableDatabase();
		} catch (SQLException e) {
			StringBuilder sb = new StringBuilder();
			sb.append("SQLException: ").append(e.getLocalizedMessage());
			this.momlContext.setError("db.sql", "SQL error", sb.toString());
			result = false;
		} finally {
			this.helper.close();
			this.helper = null;
		}
        return result;
    }
	
	private void ensureOpen() {
		String currentDbPath = this.buildDbPath();
		// Reopens when nothing is open yet or the folder path no longer matches dbPath; the old
		// helper is closed first so only one stays open.
		if (this.database == null || !MOMLMisc.isSameString(currentDbPath, this.dbPath)) {
			if (this.database != null) {
				this.helper.close();
				this.helper = null;
			}
			this.createHelper();
			this.database = this.helper.getWritableDatabase();
		}
	}
	
	public final boolean query(String sql) {
		boolean result = false;
		ArrayList tempRows = new ArrayList();
		this.ensureOpen();
		try {
			// Rows are cleared before running, so after a failed query rowCount is 0 and the value
			// reads find nothing rather than the previous result.
			this.rows = null;
			this.cursor = this.database.rawQuery(sql, null);
			if (this.cursor == null) {
				result = false;
			} else {
				String[] columns = null;
				columns = this.cursor.getColumnNames();
				while (this.cursor.moveToNext()) {
					// LinkedHashMap keeps the cursor's column order, which getValueByIndex and
					// getAllValues rely on; a SQL NULL becomes an empty string, so a row with a =
					// 1 and b NULL is stored as {a=1, b=}.
					this.row = new LinkedHashMap();
					for (int i = 0; i < columns.length; i++) {
						String columnName = this.cursor.getColumnName(i);
						String val = this.cursor.getString(i);
						StringBuilder sb = new StringBuilder();
						sb.append("key : ")
							.append(columnName)
							.append(", value :")
							.append(val);
						if (columnName != null && val == null) {
							val = "";
						}
				        this.row.put(columnName, val);
					}
					tempRows.add(this.row);
				}
				this.rows = tempRows;
				result = true;
			}
		} catch (SQLException e) {
			StringBuilder sb = new StringBuilder();
			sb.append("SQLException: ").append(e.getLocalizedMessage());
			this.momlContext.setError("db.sql", "SQL error", sb.toString());
			result = false;
		} finally {
			if (this.cursor != null) {
				this.cursor.close();
			}
		}
		return result;
	}
	
	/**
	 * The four execute methods behave alike: append a semicolon, run the text with execSQL, which
	 * returns no rows, and report failure through setError instead of throwing.
	 */
	public final boolean executeSql(String sql) {
		boolean result = false;
		sql = sql + ";";
		this.ensureOpen();
		try {
			this.database.execSQL(sql);
			result = true;
		} catch (SQLException e) {
			StringBuilder sb = new StringBuilder();
			sb.append("SQLException: ").append(e.getLocalizedMessage());
			this.momlContext.setError("db.sql", "SQL error", sb.toString());
			result = false;
		}
		return result;
	}
	
	public final boolean executeUpdate(String sql) {
		boolean result = false;
		sql = sql + ";";
		this.ensureOpen();
		try {
			this.database.execSQL(sql);
			result = true;
		} catch (SQLException e) {
			StringBuilder sb = new StringBuilder();
			sb.append("SQLException: ").append(e.getLocalizedMessage());
			this.momlContext.setError("db.sql", "SQL error", sb.toString());
			result = false;
		}
		return result;
	}
	
	public final boolean executeStatement(String sql) {
		boolean result = false;
		sql = sql + ";";
		this.ensureOpen();
		try {
			this.database.execSQL(sql);
			result = true;
		} catch (SQLException e) {
			StringBuilder sb = new StringBuilder();
			sb.append("SQLException: ").append(e.getLocalizedMessage());
			this.momlContext.setError("db.sql", "SQL error", sb.toString());
			result = false;
		}
		return result;
	}
	
	public final boolean executeScript(String sql) {
		boolean result = false;
		sql = sql + ";";
		this.ensureOpen();
		try {
			this.database.execSQL(sql);
			result = true;
		} catch (SQLException e) {
			StringBuilder sb = new StringBuilder();
			sb.append("SQLException: ").append(e.getLocalizedMessage());
			this.momlContext.setError("db.sql", "SQL error", sb.toString());
			result = false;
		}
		return result;
	}
	
	public final int rowCount() {
		int result = 0;
		if (this.rows != null) {
			try {
				result = this.rows.size();
			} catch (SQLException e) {
				StringBuilder sb = new StringBuilder();
				sb.append("SQLException: ").append(e.getLocalizedMessage());
				result = 0;
			}
		} else {
			result = 0;
		}
		return result;
	}
	
	/**
	 * Returns -1 until a query has produced at least one row, then the column count of the last
	 * row read.
	 */
	public final int columnCount() {
		int cnt = -1;
		if (this.row != null) {
			try {
				cnt = 0;
				if (this.row != null) {
					cnt = this.row.size();
				}
			} catch (SQLException e) {
				StringBuilder sb = new StringBuilder();
				sb.append("SQLException: ").append(e.getLocalizedMessage());
				cnt = -1;
			}
		} else {
			cnt = -1;
		}
		return cnt;
	}
	
    /**
     * Walks the row's keys in column order and returns the value at position idx, so idx 1 in
     * {a=1, b=2} gives 2; an idx past the last column gives an empty string, and a row outside the
     * stored rows throws IndexOutOfBoundsException, which the SQLException handler does not catch.
     */
    public final String getValueByIndex(int row, int idx) {
    	Map rowMap;
        String result = "";
        if (this.rows != null) {
        	try {
        		int i = 0;
        		rowMap = (Map) this.rows.get(row);
        		Iterator iterator = rowMap.keySet().iterator();
        		while (iterator.hasNext()) {
					String key = (String)iterator.next();
					if (idx == i) {
						result = (String)rowMap.get(key);
						return result;
					}
					i++;
				}
        	} catch (SQLException e) {
        		StringBuilder sb = new StringBuilder();
				sb.append("SQLException: ").append(e.getLocalizedMessage());
        	}
        } 
        return result;
    }

    /**
     * Returns each row as a list of its values in column order, or null when there is no result or
     * it has no rows.
     */
    public final ArrayList getAllValues() {
    	ArrayList resultRows = null;
        if (this.rows != null) {
        	if (this.rows.size() != 0) {
        		resultRows = new ArrayList();
        		ArrayList valueList = null;
	        	for(int i = 0; i < this.rows.size(); i++) {
	        		valueList = new ArrayList();
	        		Iterator iterator2 = ((Map) this.rows.get(i)).values().iterator();
	        		while (iterator2.hasNext()) {
						String value = (String)iterator2.next();
						valueList.add(value);
	        		}
	        		resultRows.add(valueList);
		        }
        	} else {
        		resultRows = null;
        	}
        } 
        return resultRows;
    }
	
    /**
     * Returns null when there is no result or the row has no column of that name.
     */
    public final String getValueByName (int row, String name) {
    	Map rowMap;
        String result = null;
        if (this.rows != null) {
        	try {
        		rowMap = (Map) this.rows.get(row);
        		result = (String)rowMap.get(name);
        	} catch (SQLException e) {
        		StringBuilder sb = new StringBuilder();
				sb.append("SQLException: ").append(e.getLocalizedMessage());
        	}
        }
        return result;
    }

	/**
	 * Returns an empty string when no result is stored; otherwise MomlHelper.toXmlRows builds the
	 * text from all stored rows.
	 */
	public final String toJson() {
		String result = "";
		if (this.rows != null) {
			StringBuilder sb = new StringBuilder();
			result = MomlHelper.toXmlRows(this.rows, sb);
		}
		return result;
	}
}
