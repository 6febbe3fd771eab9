/*
 * Stores a setup script and runs it when the database is created or upgraded, at most once per
 * helper instance.
 */
package org.fenmevex.moml.core.framework;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public final class SetupDatabaseHelper extends DatabaseHelper {
	private String initSql = "";
	
	public SetupDatabaseHelper(String databaseName, String sql, String databasePath, boolean autoFlush) {
		super(databaseName, databasePath, autoFlush);
		this.initSql = sql;
	}
	
	@Override
	public final void onCreate(SQLiteDatabase database) {
		try {
			// the setup script runs only once
			if (this.initSql == null) {
				return;
			}
			database.execSQL(this.initSql);
			// With the script cleared, a later onCreate or onUpgrade on this instance returns at
			// once; a SQLException still reaches the caller.
			this.initSql = null;
		} catch (SQLException e) {
			throw e;
		}
	}
	
	@Override
	public final void onUpgrade(SQLiteDatabase database) {
		this.onCreate(database);
	}
}
