/*
 * Script object for a database, backed by a DataFacade built from the context in the constructor.
 * The create, select, insert, update, delete and exec calls forward their arguments to that
 * facade. The count and data getters read back through the same facade instance, so they rely on
 * it holding earlier results. The API table is registered under "db.result" and maps script names
 * to Java ones, for example rowCount to getRowCount and getData to getDataByName.
 */
package org.fenmevex.moml.framework.pub.object;

import java.util.ArrayList;

import org.fenmevex.moml.core.framework.BaseObject;
import org.fenmevex.moml.core.framework.DataFacade;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;

public class MOMLDBObject extends BaseObject {
	public static final String OBJ_NAME = "db";
	public static final String OBJ_RESULT_NAME = "db.result";
	public final static String CLASS_NAME = MOMLDBObject.class.getName();
	private DataFacade dbHelper;
	public static ObjectApiInfo objApiInfo;

	// get objectApiInfo static instance
 	public static ObjectApiInfo getObjectApiInfo() {
 		// Created lazily and shared by all instances; the third argument gives the number of
 		// arguments each script method takes.
 		if (objApiInfo == null) {
 			objApiInfo = ObjectApiInfo.createObjectApiInfo(OBJ_RESULT_NAME, "1.0.1", "1.0.1", "", 
 				MOMLDBObject.class.getSuperclass());
 			objApiInfo.registerMethod("exec", null, 1, "1.0.1", "1.0.1", "");
 			objApiInfo.registerMethod("rowCount", "getRowCount", 0, "1.0.1", "1.0.1", "");
 			objApiInfo.registerMethod("columnCount", "getColumnCount", 0, "1.0.1", "1.0.1", "");
 			objApiInfo.registerMethod("getData", "getDataByName", 2, "1.0.1", "1.0.1", "");
 			// Two Java methods are named getDataByValue, and the registered count of 2 matches the
 			// row-and-column one.
 			objApiInfo.registerMethod("data", "getDataByValue", 2, "1.0.1", "1.0.1", "");
 			objApiInfo.registerMethod("getXmlData", null, 0, "1.0.1", "1.0.1", "");
 		}
 		return objApiInfo;
 	}

	public MOMLDBObject(MOMLContext context) {
		super(context);
		dbHelper = new DataFacade(context);
	}

	public void create(String aID, String[] aKeys) {
		dbHelper.createTable(aID, aKeys);
	}

	public boolean select(String obj, 
							String condition, 
							String orderBy,
							String order, 
							String limit) {
			
		// The facade's result is not used; this returns false whatever the select did.
		dbHelper.select(obj, condition, orderBy, order, limit);
		return false;
	}

	public void insert(String objName, String columns, String value) {
		dbHelper.insert(objName, columns, value);
	}

	public void update(String column, String newValue, String tName, String cond) {
		dbHelper.update(column, newValue, tName, cond);
	}

	public void delete(String tableName, String cond) {
		dbHelper.delete(tableName, cond);
	}
	
	public boolean exec(String sql) {
		dbHelper.execute(sql);
		return true;
	}

	public int getRowCount() {
		return dbHelper.countRows();
	}

	public int getColumnCount() {
		// Returns 0 when there is no facade, rather than calling into it.
		if (dbHelper == null) {
			return 0;
		} else {
			return dbHelper.countColumns();
		}
 	}

	public String errorCode(String a1, String a2, String a3) {
		return null;
	}

	public String getDataByName(int rowNum, String key) {
		return dbHelper.getValueByName(rowNum, key);
	}

	public String getDataByValue(int row, int column) {
		return dbHelper.getValueByIndex(row, column);
	}

	/**
	 * No-argument overload that hands back the facade's row list as it stands.
	 */
	public ArrayList getDataByValue() {
		return dbHelper.getRows();
	}

	/**
	 * Despite the name, this returns the facade's toJson output.
	 */
	public String getXmlData()
	{
		return dbHelper.toJson();
	}
}
