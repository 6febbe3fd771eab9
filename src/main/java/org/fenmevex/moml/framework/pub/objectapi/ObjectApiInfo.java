/*
 * Keeps the script-visible properties and methods of one control type and resolves script calls to
 * Java method names. Each instance holds its own registered properties and methods, plus entries
 * it hides from its parent, and links to a parent instance obtained by reflectively calling a
 * getObjectApiInfo method. Every register or unregister call stamps a new revision from a shared
 * counter. Lookups rebuild a merged list, root ancestor first, whenever any instance in the chain
 * has a revision newer than the last merge; a child's entry replaces an equal parent entry in the
 * same position.
 */
package org.fenmevex.moml.framework.pub.objectapi;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.fenmevex.moml.core.framework.BaseObject;
import org.fenmevex.moml.core.framework.MethodCache;
import org.fenmevex.moml.framework.pub.ui.MOMLUIFrameLayout;
import org.fenmevex.moml.framework.util.MOMLMisc;

/**
 * Object API 정보를 저장하는 객체
 * <p> MOML에서 label 등 object의 attribute 또는 method에 대한 정보를 저장하고 있다.</p>
 */
public class ObjectApiInfo {
	private String name;
	private ObjectApiVersion version;
	private ObjectApiInfo parent;

	/**
	 * Properties and methods this type registers itself, in registration order.
	 */
	private ArrayList selfProperties;
	private ArrayList selfMethods;
	/**
	 * Entries to hide, carrying only type and name (and parameter count for methods); during a
	 * rebuild they are removed from what the ancestors contributed before this type's own entries
	 * are merged in.
	 */
	private ArrayList parentProperties;
	private ArrayList parentMethods;
	/**
	 * Merged view of the whole chain; replaced by a new list only when a rebuild finds a newer
	 * revision.
	 */
	private ArrayList allObjectApis;
	private int revision;
	/**
	 * Highest chain revision at the last merge; 0 means never merged, since every instance gets at
	 * least revision 1 in its constructor.
	 */
	private int mergedRevision;
	
	/**
	 * Shared by all instances and only ever incremented, so any change anywhere in a chain yields
	 * a number larger than any earlier merge saw.
	 */
	private static int revisionCounter = 0;
	
	private static int nextRevision() {
		return ++revisionCounter;
	}
	
	private ObjectApiInfo(String name, ObjectApiVersion version, ObjectApiInfo parent) {
		this.name = name;
		this.version = version;
		this.parent = parent;
		
		selfProperties = new ArrayList();
		selfMethods = new ArrayList();
		parentProperties = new ArrayList();
		parentMethods = new ArrayList();
		
		revision = nextRevision();
	}
	
	/**
	 * Looks up a no-argument getObjectApiInfo on baseClass, passing MOMLUIFrameLayout (checked
	 * first) or BaseObject to MethodCache.findMethod when baseClass extends one of them, and null
	 * otherwise. Returns null for a null class.
	 */
	public static Method getObjectApiInfoMethod(Class baseClass) {
		Class controlBaseClass = null;
		if (baseClass == null)
			return null;
		
		if (MOMLUIFrameLayout.class.isAssignableFrom(baseClass)) {
			controlBaseClass = MOMLUIFrameLayout.class;
		}
		else if (BaseObject.class.isAssignableFrom(baseClass)) {
			controlBaseClass = BaseObject.class;
		}
		
		return MethodCache.findMethod(baseClass, controlBaseClass, "getObjectApiInfo", new Class[0]);
	}
	
	/**
	 * Builds an instance whose parent comes from invoking getObjectApiInfo statically on
	 * parentClass. A missing method, a non-ObjectApiInfo result or any exception leaves the parent
	 * null without any report.
	 */
	public static ObjectApiInfo createObjectApiInfo(String name, String major, String minor, String micro, Class parentClass) {
		ObjectApiInfo oai = null;
		
		try {
			Method method = getObjectApiInfoMethod(parentClass);
			if (method != null) {
				Object result = method.invoke(null);
				if (result instanceof ObjectApiInfo) {
					oai = (ObjectApiInfo)result;
				}
			}
		}
		catch(Exception e) { }
		
		return new ObjectApiInfo(name, new ObjectApiVersion(major, minor, micro), oai);
	}
	
	/**
	 * Same as the class form, but an ObjectApiInfo argument is used directly as the parent, and
	 * any other object has getObjectApiInfo invoked on it; a reflection failure is printed and
	 * yields no parent.
	 */
	public static ObjectApiInfo createObjectApiInfo(String name, String major, String minor, String micro, Object parentControlObject) {
		ObjectApiInfo oai = null;
		
		if (parentControlObject != null) {
			if (parentControlObject instanceof ObjectApiInfo) {
				oai = (ObjectApiInfo)parentControlObject;
			}
			else {
				try {
					Method method = getObjectApiInfoMethod(parentControlObject.getClass());
					if (method != null) {
						Object result = method.invoke(parentControlObject);
						if (result instanceof ObjectApiInfo) {
							oai = (ObjectApiInfo)result;
						}
					}
				}
				catch(Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		return new ObjectApiInfo(name, new ObjectApiVersion(major, minor, micro), oai);
	}
		
	/**
	 * When MOMLMisc.isNotEmpty rejects globalFuncPrefix, the script name becomes the internal
	 * name, so the accessors resolve to get/set plus that name. No duplicate check is made here;
	 * at merge time a later equal entry replaces an earlier one.
	 */
	public void registerProperty(String name, String globalFuncPrefix, String major, String minor, String micro) {
		if(! MOMLMisc.isNotEmpty(globalFuncPrefix)) {
			globalFuncPrefix = name;
		}
		ObjectApi oapi = new ObjectApi(ObjectApi.ObjectApiType.Property, name, globalFuncPrefix, false, 0, new ObjectApiVersion(major, minor, micro));
		selfProperties.add(oapi);
		this.revision = nextRevision();
	}
	
	/**
	 * Registers a method with its arity and dynamicParameter flag; an internal name that
	 * isNotEmpty rejects defaults to the script name. The revision bump makes the next lookup
	 * remerge.
	 */
	public void registerMethod(String name, String globalFuncName, boolean dynamicParameter, int parameterCount, String major, String minor, String micro) {
		if(! MOMLMisc.isNotEmpty(globalFuncName)) {
			globalFuncName = name;
		}
		ObjectApi oapi = new ObjectApi(ObjectApi.ObjectApiType.Method, name, globalFuncName, dynamicParameter, parameterCount, new ObjectApiVersion(major, minor, micro));
		selfMethods.add(oapi);
		this.revision = nextRevision();
	}
	
	/**
	 * Fixed-arity form of the method above, with dynamicParameter set to false.
	 */
	public void registerMethod(String name, String globalFuncName, int parameterCount, String major, String minor, String micro) {
		if(! MOMLMisc.isNotEmpty(globalFuncName)) {
			globalFuncName = name;
		}
		ObjectApi oapi = new ObjectApi(ObjectApi.ObjectApiType.Method, name, globalFuncName, false, parameterCount, new ObjectApiVersion(major, minor, micro));
		selfMethods.add(oapi);
		this.revision = nextRevision();
	}
	
	/**
	 * Hides a parent property; the removal matches this partial entry against the merged list by
	 * ObjectApi.equals.
	 */
	public void unregisterParentProperty(String parentName) {
		ObjectApi oapi = new ObjectApi(ObjectApi.ObjectApiType.Property, parentName, null, false, 0, null);
		parentProperties.add(oapi);
		this.revision = nextRevision();
	}
	
	/**
	 * Hides a parent method of the given arity, matched the same way as unregisterParentProperty.
	 */
	public void unregisterParentMethod(String parentName, int parameterCount) {
		ObjectApi oapi = new ObjectApi(ObjectApi.ObjectApiType.Method, parentName, null, false, parameterCount, null);
		parentMethods.add(oapi);
		this.revision = nextRevision();
	}
	
	/**
	 * Walks from this instance up through its parents, collecting the chain and its highest
	 * revision, and rebuilds only if that beats mergedRevision. Example: the root registers
	 * show(0); a child unregisters show(0) and registers hide(0). Root level gives [show], then
	 * the child level removes show and adds hide, giving [hide].
	 */
	private void rebuildAllObjectApis() {
		int rev = mergedRevision;
		ObjectApiInfo cur;
		ArrayList oais = new ArrayList();
		
		for(cur=this; cur!=null; cur=cur.parent) {
			oais.add(cur);
			if (rev < cur.revision) {
				rev = cur.revision;
			}
		}
		
		if (rev > mergedRevision) {
			allObjectApis = new ArrayList();
			// The last index is the root ancestor, so each descendant is applied after the
			// ancestors it overrides.
			for(int i=oais.size()-1;i>=0;i--) {
				cur = (ObjectApiInfo)oais.get(i);
				removeObjectApis(allObjectApis, cur.parentProperties);
				removeObjectApis(allObjectApis, cur.parentMethods);
				mergeObjectApis(allObjectApis, cur.selfProperties);
				mergeObjectApis(allObjectApis, cur.selfMethods);
			}
			mergedRevision = rev;
		}
	}
	
	/**
	 * Linear search by ObjectApi.equals; returns -1 for a null list or no match.
	 */
	private static int indexOfObjectApi(ArrayList oais, ObjectApi oai) {
		if(oais == null)
			return -1;
	
		for(int i=0,cnt=oais.size(); i<cnt; i++) {
			if(oai.equals((ObjectApi)oais.get(i))) {
				return i;
			}
		}
		
		return -1;
	}
	
	/**
	 * Replaces an equal entry in place, keeping its position, or appends a new one; a null list on
	 * either side makes this a no-op.
	 */
	private static void mergeObjectApis(ArrayList baseOais, ArrayList mergeOais) {
		if(baseOais == null || mergeOais == null)
			return;
		
		int pos;
		ObjectApi oai; 
		for(int i=0, cnt=mergeOais.size(); i<cnt; i++) {
			oai = (ObjectApi)mergeOais.get(i);
			if ((pos = indexOfObjectApi(baseOais, oai)) != -1) {
				baseOais.set(pos, oai);
			}
			else {
				baseOais.add(oai);
			}
		}
	}

	/**
	 * Removes the first equal entry for each item; items not present in baseOais are skipped.
	 */
	private static void removeObjectApis(ArrayList baseOais, ArrayList removeOais) {
		if(baseOais == null || removeOais == null)
			return;
		
		int pos;
		for(int i=0,cnt=removeOais.size(); i<cnt; i++) {
			if((pos = indexOfObjectApi(baseOais, (ObjectApi)removeOais.get(i))) != -1) {
				baseOais.remove(pos);
			}
		}
	}
	
	/**
	 * Maps a script call to a Java method name, scanning the merged list in order and returning on
	 * the first hit. With no arguments, a property whose name equals the decapitalized call name
	 * yields get plus its capitalized internal name, e.g. getCaption for internal name caption. A
	 * one-argument call starting with set matches the rest of the name to a property in the same
	 * way. Returns null when nothing matches.
	 */
	public String getInternalFuncName(String name, int argCount) {
		ObjectApi oai;
		rebuildAllObjectApis();
		
		if(allObjectApis == null)
			return null;
		
		for(int i=0, cnt=allObjectApis.size(); i<cnt; i++) {
			oai = (ObjectApi)allObjectApis.get(i);
			if(argCount == 0) {
				String decapName = MOMLMisc.decapitalize(name);
				if(oai.getType() == ObjectApi.ObjectApiType.Property && oai.getName().equals(decapName)) {
					return "get" + MOMLMisc.capitalize(oai.getInternalName());
				}
			}
			else if(name.startsWith("set") && argCount == 1) {
				String decapName = MOMLMisc.decapitalize(name.substring(3));
				if(oai.getType() == ObjectApi.ObjectApiType.Property && oai.getName().equals(decapName)) {
					return "set" + MOMLMisc.capitalize(oai.getInternalName());
				}				
			}	
			// Checked for every entry, properties included, once the accessor forms have not
			// matched it; a parameter count of -1 accepts any argument count.
			if(oai.getName().equals(name)) {
				if(argCount == oai.getParameterCount() || oai.getParameterCount() == -1)
					return oai.getInternalName();
			}
		}

		return null;
	}
		
	/**
	 * Returns the internal list itself; a later rebuild replaces it with a new list object, so a
	 * caller that holds the old one does not see newer changes.
	 */
	public List getAllObjectApis() {
		rebuildAllObjectApis();
		return allObjectApis;
	}
	
	/**
	 * Builds a fresh list of only this type's own entries, properties before methods; parent
	 * entries and hidden entries are not included.
	 */
	public List getSelfObjectApis() {
		ArrayList selfApis = new ArrayList();
		selfApis.addAll(selfProperties);
		selfApis.addAll(selfMethods);
			
		return selfApis; 
	}
	
	public String getName() {
		return this.name;
	}
	
	public ObjectApiVersion getVersion() {
		return this.version;
	}
}
