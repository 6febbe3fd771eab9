/*
 * Persists script variables across runs in a saveVariable.dat file under the application's data
 * path, using Java serialization of a map. Values are read from and written to an in-memory map
 * cached per file path, which is loaded on first access. setValue changes the map and posts a
 * delayed SaveVariableTask, so several changes close together share one pending task.
 */
package org.fenmevex.moml.framework.pub.object;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;

import org.fenmevex.moml.core.framework.BaseObject;
import org.fenmevex.moml.core.framework.FileUtils;
import org.fenmevex.moml.core.framework.ResultCodes;
import org.fenmevex.moml.core.framework.SaveVariableTask;
import org.fenmevex.moml.framework.pub.core.MOMLContext;

public class MOMLSaveVariable extends BaseObject {

	/**
	 * Static, so instances that resolve to the same data path share one map.
	 */
	private static HashMap cache = new HashMap();
	/**
	 * True from the first change until save clears it; it keeps scheduleSave from posting more
	 * than one pending task.
	 */
	private boolean dirty = false;

	public MOMLSaveVariable(MOMLContext c) {
		super(c);
	}

	private HashMap getCurrentMap() {
		final String filePath = getFilePath();
		HashMap map = (HashMap)cache.get(filePath);
		if(null == map) {
			load();
			map = (HashMap)cache.get(filePath);
		}
		return map;
	}

	/**
	 * A missing file gives an empty map, and so does a read or cast failure. The result replaces
	 * any cached map, so changes not yet written are dropped.
	 */
	public void load() {
		final String filePath = getFilePath();
		HashMap map = new HashMap();
		
		FileInputStream fis = null;
		ObjectInputStream ois = null;

		try {
			if(FileUtils.fileExists(filePath)) {
				fis = new FileInputStream(getFilePath());
				ois = new ObjectInputStream(fis);
				final Object o = ois.readObject();
				if(o != null) map = (HashMap)o;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if(fis!=null) fis.close();
				if(ois!=null) ois.close();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}

		cache.put(filePath, map);
	}

	private String getFilePath() {
		StringBuilder builder = new StringBuilder();
		builder.append(getMomlContext().getApplicationInfo().getDataPath());
		builder.append("saveVariable.dat");
		return builder.toString();
	}

	public void save() {
		if(!dirty) {
			return;
		}
		// Cleared before writing, so a change made after this point schedules a new task instead
		// of being lost.
		dirty = false;
		
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		
		final String filePath = getFilePath();
		final HashMap map = (HashMap)cache.get(filePath);
		
		FileUtils.createParentDirs(filePath);
		
		try {
			fos = new FileOutputStream(filePath);
			oos = new ObjectOutputStream(fos);
			oos.writeObject(map);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				if(fos!=null)fos.close();
				if(oos!=null)oos.close();
			} catch (Exception e2) {}
		}

	}

	/**
	 * Each variable is stored as a map with string entries "type" and "value". retVal[0] stays 0
	 * when the name is unknown. Stored types 1, 2 and 3 all come back as a Double, so an Integer 7
	 * saved by setValue returns 7.0. For type 5 the status is SUCCESS, but no type or value is
	 * filled in.
	 */
	public Object[] getValue(String objectName, String functionName, Object[] params) {
		final HashMap map = getCurrentMap();
		final Object[] retVal = new Object[ResultCodes.RESULT_SIZE];
		retVal[0] = 0;
		final HashMap value = (HashMap)map.get(functionName);
		if (value != null) {
			retVal[0] = ResultCodes.SUCCESS;
			final int i = Integer.parseInt((String)value.get("type"));
			if (0 == i) {
				retVal[ResultCodes.TYPE_INDEX] = String.class.getName();
				retVal[ResultCodes.VALUE_INDEX] = value.get("value");
			} else if(1 == i || 3 == i || 2 == i){
				retVal[ResultCodes.TYPE_INDEX] = Double.class.getName();
				final String d = (String)value.get("value");
				retVal[ResultCodes.VALUE_INDEX] = Double.parseDouble(d);
			}
		}
		return retVal;
	}

	public Object[] setValue(String objectName, String functionName, Object v) {
		final HashMap savevariables = getCurrentMap();
		final Object[] retVal = new Object[ResultCodes.RESULT_SIZE];

		HashMap svVal = (HashMap)savevariables.get(functionName);

		// A null value deletes the variable; any other value creates or updates its entry.
		if(null != v) {
			if(null == svVal) {
				svVal = new HashMap();
				savevariables.put(functionName, svVal);
			}

			// Type 5 marks a class other than Double, Integer, Long or String. No "value" is
			// written for it, so any older value stays.
			int type = 5;
			if (v.getClass().getName().equals(Double.class.getName())) {
				type = MOMLObjectManager.TYPE_DOUBLE;
			} else if (v.getClass().getName().equals(Integer.class.getName())) {
				type = MOMLObjectManager.TYPE_INT;
			} else if (v.getClass().getName().equals(Long.class.getName())) {
				type = MOMLObjectManager.TYPE_LONG;
			} else if (v.getClass().getName().equals(String.class.getName())) {
				type = MOMLObjectManager.TYPE_STRING;
			}
			svVal.put("type", Integer.toString(type));

			if (v.getClass().getName().equals(Double.class.getName())) {
				svVal.put("value", Double.toString(((Double)v).doubleValue()));
			} else if (v.getClass().getName().equals(Integer.class.getName())) {
				svVal.put("value", Integer.toString(((Integer)v).intValue()));
			} else if (v.getClass().getName().equals(Long.class.getName())) {
				svVal.put("value", Long.toString(((Long)v).longValue()));
			} else if (v.getClass().getName().equals(String.class.getName())) {
				svVal.put("value", (String)v);
			}
			retVal[0] = ResultCodes.SUCCESS;
		} else {
			if(null != svVal) {
				savevariables.remove(functionName);
			}
			retVal[0] = 0;
		}

		// Called for deletions too, even when nothing was removed.
		scheduleSave();
		return retVal;
	}

	private void scheduleSave() {
		if(!dirty) {
			dirty = true;
			// The task is posted to the main UI handler to run after 100 ms; setValue calls within
			// that window only update the cached map.
			getMomlContext().mainUIHandler.postDelayed(new SaveVariableTask(this), 100);
		}
	}

}
