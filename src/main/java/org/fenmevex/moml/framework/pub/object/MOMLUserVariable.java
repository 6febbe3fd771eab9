/*
 * In-memory store of named values, each kept in its own Bundle under "type" and "value". setValue
 * records a type code taken from the value's exact class. getValue reads it back into a result
 * array whose slot 0 holds the status, and it reports every numeric type as a Double.
 */
package org.fenmevex.moml.framework.pub.object;

import android.os.Bundle;

import java.util.HashMap;

import org.fenmevex.moml.core.framework.ResultCodes;

public class MOMLUserVariable {
	private HashMap values = new HashMap();

	/**
	 * A missing name leaves status 0 and the type and value slots null. A name stored with type 5
	 * reports RESULT_OK but also leaves both slots null. After setValue(.., "n", 7), getValue
	 * returns Double 7.0.
	 */
	public Object[] getValue(String appId, String valueName, Object[] result) {
		Object[] objValue = new Object[ResultCodes.RESULT_SIZE];

		objValue[0] = 0;

		Bundle valueInfo = (Bundle) values.get(valueName);

		if(valueInfo != null){
			objValue[0] = ResultCodes.RESULT_OK;
			int type = valueInfo.getInt("type");

			// type codes: 0 string, 1 int, 2 long, 3 double
			if (0 == type){
				objValue[ResultCodes.TYPE_INDEX] = String.class.getName();
				objValue[ResultCodes.VALUE_INDEX] = valueInfo.getString("value");
			} else if(1 == type ||
					3 == type ||
					2 == type){
				objValue[ResultCodes.TYPE_INDEX] = Double.class.getName();
				// the value may be stored as int, long or double
				objValue[ResultCodes.VALUE_INDEX] = ((Number) valueInfo.get("value")).doubleValue();
			}
		}

		return objValue;
	}

	public Object[] setValue(String appId, String valueName, Object value) {
		Object[] objValue = new Object[ResultCodes.RESULT_SIZE];

		objValue[0] = ResultCodes.RESULT_OK;

		// A null value deletes the name, and the result is still RESULT_OK.
		if (value == null) {
			values.remove(valueName);
			return objValue;
		}

		Bundle valueInfo = (Bundle) values.get(valueName);

		if(valueInfo == null) {
			valueInfo = new Bundle();
			values.put(valueName, valueInfo);
		}

		// 5 marks any class other than the four handled, and no value is written for it. A "value"
		// left from an earlier set stays in the reused Bundle but is ignored once the type is 5.
		int type = 5;
		if(value.getClass().getName().equals(Double.class.getName())) {
			type = 3;
		} else if(value.getClass().getName().equals(Integer.class.getName())) {
			type = 1;
		} else if(value.getClass().getName().equals(Long.class.getName())) {
			type = 2;
		} else if(value.getClass().getName().equals(String.class.getName())) {
			type = 0;
		}

		valueInfo.putInt("type", type);

		if(value.getClass().getName().equals(Double.class.getName())) {
			valueInfo.putDouble("value", (Double)value);
		} else if(value.getClass().getName().equals(Integer.class.getName())) {
			valueInfo.putInt("value", (Integer)value);
		} else if(value.getClass().getName().equals(Long.class.getName())) {
			valueInfo.putLong("value", (Long)value);
		} else if(value.getClass().getName().equals(String.class.getName())) {
			valueInfo.putString("value", (String)value);
		}

		return objValue;
	}

}
