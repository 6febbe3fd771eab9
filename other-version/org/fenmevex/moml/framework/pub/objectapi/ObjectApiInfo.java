/*
 * Describes the properties and methods a class exposes as a chain of ObjectApiInfo objects, each
 * pointing to the info of the class it builds on. The factory methods find that parent by calling
 * a getObjectApiInfo method through reflection. Registration calls add this level's own entries or
 * mark inherited ones for removal, and each change takes a new stamp from a shared counter.
 * getAllObjectApis and getInternalFuncName rebuild a cached merged list only when some stamp in
 * the chain is newer than the one recorded at the last merge, then search it.
 */
package org.fenmevex.moml.framework.pub.objectapi;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.fenmevex.moml.core.framework.MOMLObject2;
import org.fenmevex.moml.core.framework.ReflectionUtil;
import org.fenmevex.moml.framework.pub.ui.MOMLUIFrameLayout;
import org.fenmevex.moml.framework.util.MOMLMisc;

public class ObjectApiInfo {
	/**
	 * Shared by all instances, so stamps rise across every object; a change anywhere in a chain
	 * yields a stamp above any earlier mergedStamp.
	 */
	private static int idCounter = 0;
	private static int nextId() {
		++idCounter;
		return idCounter;
	}

	// 참고: Multi-thread safety를 고려하지 않음. Need synchronization.
	
	private String name;
	private ObjectApiVersion version;
	private ObjectApiInfo parent; 
	private ArrayList selfProperties;
	private ArrayList selfMethods;
	private ArrayList parentPropertyRemovals;
	private ArrayList parentMethodRemovals;
	/**
	 * Stays null until the first rebuildAllApis call; the constructor's stamp of at least 1 makes
	 * that first call build it.
	 */
	private ArrayList allApis; // cached allApis: type: ObjectApi
	private int versionStamp = 0;
	/**
	 * Highest stamp seen in the chain at the last rebuild; 0 means never merged.
	 */
	private int mergedStamp = 0;
	
 	public static Method getObjectApiInfoMethod(Class c) {
		if(c == null) {
			return null;
		}
		
		// MOMLUIFrameLayout is tested first, so a class assignable to both gets it; a class
		// matching neither passes null.
		Class fixedClass = null;
		if(MOMLUIFrameLayout.class.isAssignableFrom(c)) {
			fixedClass = MOMLUIFrameLayout.class;
		} else	if(MOMLObject2.class.isAssignableFrom(c)) {
			fixedClass = MOMLObject2.class;
		}
		
		return ReflectionUtil.findMethod(c, fixedClass, "getObjectApiInfo", new Class[] {});
	}
	
	public static ObjectApiInfo createObjectApiInfo(String name, String version, String addedVersion, String deletedVersion, Class c) {
		ObjectApiInfo parent = null;
		try {
			Method pm;
			if((pm = getObjectApiInfoMethod(c)) != null) {
				// Invoked with no target, so the found method is used as static; any failure, or a
				// null class, leaves parent null and the new info becomes a chain root.
				Object o = pm.invoke(null);
				if(o instanceof ObjectApiInfo) {
					parent = (ObjectApiInfo) o;
				}
			}
		} catch(Exception ex) {
		}
		return new ObjectApiInfo(name, new ObjectApiVersion(version, addedVersion, deletedVersion), parent);
	}

	public static ObjectApiInfo createObjectApiInfo(String name, String version, String addedVersion, String deletedVersion, Object obj) {
		ObjectApiInfo parent = null;
		try {
			if(obj != null) {
				Method pm;
				if((pm = getObjectApiInfoMethod(obj.getClass())) != null) {
					// Unlike the Class overload, the method runs on the given instance, and
					// failures are printed before falling back to a null parent.
					Object o = pm.invoke(obj);
					if(o instanceof ObjectApiInfo) {
						parent = (ObjectApiInfo) o;
					}
				}
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		return new ObjectApiInfo(name, new ObjectApiVersion(version, addedVersion, deletedVersion), parent);
	}
	
	private ObjectApiInfo(String name, ObjectApiVersion version, ObjectApiInfo parentApiInfo) {
		this.name = name;
		this.version = version;
		this.parent = parentApiInfo;
		this.selfProperties = new ArrayList();
		this.selfMethods = new ArrayList();
		this.parentPropertyRemovals = new ArrayList();
		this.parentMethodRemovals = new ArrayList();
		versionStamp = ObjectApiInfo.nextId();
	}
	
	public void registerProperty(String name, String internalName, String version, String addedVersion, String deletedVersion) {
		// If MOMLMisc reports internalName as empty, the public name is used as the internal one.
		if(!MOMLMisc.isNotEmpty(internalName)) {
			internalName = name;
		}
		ObjectApi property = new ObjectApi(ObjectApi.ObjectApiType.Property, name, internalName, false, 0, new ObjectApiVersion(version, addedVersion, deletedVersion));
		selfProperties.add(property);
		// Each mutation takes a fresh stamp, so the next lookup on this info or any descendant
		// rebuilds its merged list.
		versionStamp = ObjectApiInfo.nextId();
	}
	
	public void registerMethod(String name, String internalName, boolean useCallContext, int parameterCount, String version, String addedVersion, String deletedVersion) {
		if(!MOMLMisc.isNotEmpty(internalName)) {
			internalName = name;
		}
		ObjectApi method = new ObjectApi(ObjectApi.ObjectApiType.Method, name, internalName, useCallContext, parameterCount, new ObjectApiVersion(version, addedVersion, deletedVersion));
		selfMethods.add(method);
		versionStamp = ObjectApiInfo.nextId();
	}
	
	public void registerMethod(String name, String internalName, int parameterCount, String version, String addedVersion, String deletedVersion) {
		if(!MOMLMisc.isNotEmpty(internalName)) {
			internalName = name;
		}
		ObjectApi method = new ObjectApi(ObjectApi.ObjectApiType.Method, name, internalName, false, parameterCount, new ObjectApiVersion(version, addedVersion, deletedVersion));
		selfMethods.add(method);
		versionStamp = ObjectApiInfo.nextId();
	}

	public void unregisterParentProperty(String name) {
		// ObjectApi.equals matches properties by type and name only, so this removal key needs no
		// internal name or version.
		ObjectApi property = new ObjectApi(ObjectApi.ObjectApiType.Property, name, null, false, 0, null);
		parentPropertyRemovals.add(property);
		versionStamp = ObjectApiInfo.nextId();
	}
	
	public void unregisterParentMethod(String name, int parameterCount) {
		// A method removal matches a parent method only with the same name and parameter count.
		ObjectApi method = new ObjectApi(ObjectApi.ObjectApiType.Method, name, null, false, parameterCount, null);
		parentMethodRemovals.add(method);
		versionStamp = ObjectApiInfo.nextId();
	}
	
	private void rebuildAllApis() {
		// Starting from mergedStamp means only a stamp newer than the last merge triggers a
		// rebuild.
		int latestVersionStamp = mergedStamp;
		
		ArrayList objectApiInfos = new ArrayList();
		
		ObjectApiInfo info = this;
		while(info != null) {
			objectApiInfos.add(info);
			if(latestVersionStamp < info.versionStamp) {
				latestVersionStamp = info.versionStamp;
			}
			info = info.parent;
		}
		
		if(latestVersionStamp <= mergedStamp) { // No changes in the family.
			return;
		}
		
		allApis = new ArrayList();
		
		// Walks from the root ancestor down to this info; at each level the removals strike
		// inherited entries before that level's own entries merge in. Example: root registers foo
		// with 1 parameter, the child unregisters foo/1 and registers foo/1 again, and the list
		// ends with the child's foo.
		for(int i = objectApiInfos.size()-1; i >= 0; i--) {
			info = ((ObjectApiInfo) objectApiInfos.get(i));
			removeFrom(allApis, info.parentPropertyRemovals);
			removeFrom(allApis, info.parentMethodRemovals);
			mergeInto(allApis, info.selfProperties);
			mergeInto(allApis, info.selfMethods);
		}
		
		mergedStamp = latestVersionStamp;
	}
	
	private static int findIndex(ArrayList arrayList, ObjectApi apiInfo) {
		if(arrayList == null) {
			return -1;
		}
		int capacity = arrayList.size();
		for(int i = 0; i < capacity; i++) {
			ObjectApi element = (ObjectApi) arrayList.get(i);
			if(apiInfo.equals(element)) {
				return i;
			}
		}
		return -1;
	}
	
	private static void mergeInto(ArrayList targetArrayList, ArrayList sourceArrayList) {
		if(targetArrayList == null || sourceArrayList == null) {
			return;
		}
		
		int capacity = sourceArrayList.size();
		for(int i = 0; i < capacity; i++) {
			ObjectApi element = (ObjectApi) sourceArrayList.get(i);
			
			int ii;
			// Replacement keeps the entry's original position, so lookups scan entries in
			// first-registration order.
			if((ii = findIndex(targetArrayList, element)) != -1) {
				// Replace existing API.
				targetArrayList.set(ii, element);
			} else {
				targetArrayList.add(element);
			}
		}
	}

	private static void removeFrom(ArrayList targetArrayList, ArrayList sourceArrayList) {
		if(targetArrayList == null || sourceArrayList == null) {
			return;
		}

		int capacity = sourceArrayList.size();
		for(int i = 0; i < capacity; i++) {
			ObjectApi element = (ObjectApi) sourceArrayList.get(i);
			int ii;
			if((ii = findIndex(targetArrayList, element)) != -1) {
				targetArrayList.remove(ii); // Delete the API.
			}
		}
	}
	
	// mode: 0/1: getter/setter. n: n parameter method.
	public String getInternalFuncName(String name, int mode) {
		// Scans the merged list in order and returns the first hit. In mode 0, a property named
		// MOMLMisc.toPropertyName(name) yields "get" plus the accessor suffix of its internal
		// name. In mode 1, the "set" prefix is stripped and matched the same way. Otherwise, an
		// entry with exactly this name and a parameter count equal to mode, or -1, returns its
		// internal name.
		rebuildAllApis();
		if(allApis == null) {
			return null;
		}
		int size = allApis.size();
		for(int i = 0; i < size; i++) {
			ObjectApi api = (ObjectApi) allApis.get(i);
			if(mode == 0) {
				String name_ = MOMLMisc.toPropertyName(name);
				if(api.getType() == ObjectApi.ObjectApiType.Property && api.getName().equals(name_)) {
					return "get" + MOMLMisc.toAccessorSuffix(api.getInternalName());
				}
			} else if(name.startsWith("set") && mode == 1) {
				String name_ = MOMLMisc.toPropertyName(name.substring(3));
				if(api.getType() == ObjectApi.ObjectApiType.Property && api.getName().equals(name_)) {
					return "set" + MOMLMisc.toAccessorSuffix(api.getInternalName());
				}
			}
			
			if(api.getName().equals(name) && 
					(mode == api.getParameterCount() ||
							api.getParameterCount() == -1)) { /* Vararg function */
				return api.getInternalName();
			}
		}
		return null;
	}
	
	public List getAllObjectApis() {
		rebuildAllApis();
		// A later rebuild assigns a new list, leaving lists returned earlier unchanged.
		return allApis;
	}
	
	public List getSelfObjectApis() {
		// Holds only this level's own entries, properties first, with no parent entries or
		// removals applied; the cache is not touched.
		ArrayList apis = new ArrayList();
		apis.addAll(selfProperties);
		apis.addAll(selfMethods);
		return apis;
	}

	public String getName() { return name; }
	public ObjectApiVersion getVersion() { return version; }
}
