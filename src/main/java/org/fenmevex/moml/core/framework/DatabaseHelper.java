/*
 * Opens one SQLite database file at path plus name, after creating its directory, and calls the
 * subclass's onCreate or onUpgrade during the open. getWritableDatabase caches the open handle and
 * replaces it only when the handle is closed or read-only; close releases it. Both methods are
 * synchronized on the instance.
 */
package org.fenmevex.moml.core.framework;

import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.concurrent.locks.ReentrantLock;

public abstract class DatabaseHelper {
    static  {
        DatabaseHelper.class.getSimpleName();
    }

    public abstract void onCreate(SQLiteDatabase database);
    public abstract void onUpgrade(SQLiteDatabase database);
    
    private final ReentrantLock lock = new ReentrantLock(true);
    private SQLiteDatabase database = null;
    private boolean initializing = false;
    private final String name;
    private final String path;
    private boolean useTransactions;
    
    public final synchronized SQLiteDatabase getWritableDatabase() {
        if(database != null && database.isOpen() && !database.isReadOnly())
            return database;

        // Set while opening, so a hook that calls back into getWritableDatabase fails fast instead
        // of opening a second handle.
        if(initializing)
            throw new IllegalStateException("getWritableDatabase called recursively");

        boolean success = false;
        SQLiteDatabase db = null;
        
        if(database != null)
            lock.lock();

        // Plain concatenation, so path needs a trailing separator: "/data/db/" with "app.db" gives
        // "/data/db/app.db".
        String dbFileName = path + name;
        File file = new File(dbFileName);
        try {
        	
            initializing = true;
            
            if(name == null) db = SQLiteDatabase.create(null);
            else db = SQLiteDatabase.openOrCreateDatabase(file, null);
            
            int version = db.getVersion();
            // Without transactions neither hook runs and the version is left unchanged.
            if (useTransactions) {
				db.beginTransaction();
				try {
					if (version == 0)
						onCreate(db);
					else
						onUpgrade(db);

					// Version 0 marks a new file, so onCreate runs once; every later open sees 1
					// and runs onUpgrade.
					db.setVersion(1);
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
			}
            success = true;

            return db;
        } finally {
            initializing = false;
            // On success the old handle is closed and replaced; on failure the new one is closed
            // and the old one kept.
            if(success) {
                if(database != null) {
                    try {
                        database.close();
                    } catch (Exception e) {
                        /* Do nothing */
                    }

                    lock.unlock();
                }
                database = db;
            } else{
                if(database != null)
                    lock.unlock();

                if(db != null)
                    db.close();
            }
        }
    }	
    
    public final synchronized void close() {
        if (initializing)
            throw new IllegalStateException("Closed during initialization");

        if(database != null && database.isOpen()) {
            database.close();
            database = null;
        }
    }
    
	public DatabaseHelper(String dbName, String dbPath, boolean useTrans) {
		this.useTransactions = useTrans;
		name = dbName;
		path = dbPath;
		ensureDirectory();
	}
	
	private void ensureDirectory() {
		File file = new File(path);
		if (!file.exists()) {
			file.mkdirs();
		}
	}
    
}
