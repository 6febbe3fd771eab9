/*
 * Caches reflective method lookups in static maps that every caller shares, storing a marker
 * method in place of a failed lookup. getCachedMethod and cacheMethod key entries by class name,
 * method name and parameter count. findMethod keys by method name and argument count, then by
 * class, and searches declared methods up the class chain.
 */
package org.fenmevex.moml.core.framework;

import java.lang.reflect.Method;
import java.util.HashMap;

import org.fenmevex.moml.framework.util.MOMLMisc;

public final class MethodCache {
	
	private static Method waitMethod = null;
	private static HashMap methodCache = new HashMap();
	private static HashMap nestedMethodCache = null;
	
	public static Method getWaitMethod() {
		if (waitMethod==null) {
			try {
				waitMethod = Object.class.getDeclaredMethod("wait", null);
			} catch (Exception e) {
			}
		}
        return waitMethod;
    }

	/**
	 * Returns the entry as stored, so a found-nothing entry comes back as the wait method rather
	 * than null; null means nothing was cached under the key.
	 */
	public static Method getCachedMethod(Class cls, String fname, int pnumber) {
		String key = MOMLMisc.appendStringNum(MOMLMisc.appendString(cls.getName(), fname), pnumber);
		return (Method)methodCache.get(key);
	}
	
	public static void cacheMethod(Class cls, String fname, int pnumber, Method method) {
		String key = MOMLMisc.appendStringNum(MOMLMisc.appendString(cls.getName(), fname), pnumber);
		// the wait method marks a lookup that found nothing
		Method fallback = getWaitMethod();
		methodCache.put(key, (method!=null)? method: fallback);
	}
	
	public static Method findMethod(Class cls, Class superCls, String fname, Class[] objs) {
		if (nestedMethodCache==null) {
			nestedMethodCache = new HashMap();
		}
		HashMap m;
		Method usemethod = null;
		String key = MOMLMisc.appendStringNum(fname, objs.length);
		m = (HashMap)nestedMethodCache.get(key);
		if (m==null) {
			m= new HashMap();
			nestedMethodCache.put(key, m);
		} else {
			usemethod = (Method)m.get(cls);
		}
		// A failed search stores the waitMethod field in place of a method, and the comparison
		// below reports it as null.
		if (usemethod==null) {
			Method resultmethod = searchDeclaredMethod(cls, superCls, fname, objs);
			usemethod = (resultmethod!=null)? resultmethod: waitMethod;
			m.put(cls, usemethod);
		}
		return (usemethod!=waitMethod)? usemethod: null;
	}

	/**
	 * Checks declared methods of any visibility with exactly these parameter types, walking up
	 * from cls. The walk stops after superCls is checked and never searches Object unless cls is
	 * Object itself.
	 */
	private static Method searchDeclaredMethod(Class cls, Class superCls, String fname, Class[] objs) {
		if (cls==null) {
			return null;
		}
		Class nowcls = cls; 
		do {
			if (nowcls==null) break;
			Method m = null;
			try {
				m = nowcls.getDeclaredMethod(fname, objs);
			} catch (Exception e) {
			}
			if (m!=null) {
				return m;
			}
			if (
					superCls==null ||
					!(nowcls==superCls)
					) {
				nowcls = nowcls.getSuperclass(); 
			} else {
				break;
			}
		} while(nowcls!=Object.class);
		
		return null;
	}
}
