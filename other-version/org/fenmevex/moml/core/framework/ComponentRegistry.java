/*
 * Keeps a single shared registry of UI component and object component types, each a list of
 * name-keyed entries holding a class name, an optional parent name and opaque data. Components are
 * built by reflection from an entry's class name, and each entry's parent name is first resolved
 * recursively into its own component, which becomes the new one's parent. Registering an object
 * type also adds a component of that type to every MOMLContext the context manager currently
 * lists.
 */
package org.fenmevex.moml.core.framework;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;

import org.fenmevex.moml.framework.core.MOMLElement;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.core.MOMLContextManager;
import org.fenmevex.moml.framework.pub.core.MOMLObject;
import org.fenmevex.moml.framework.pub.core.MOMLUIObject;
import org.fenmevex.moml.framework.pub.object.MOMLComponent;
import org.fenmevex.moml.framework.pub.object.MOMLObjectComponent;
import org.fenmevex.moml.framework.pub.ui.MOMLUIComponent;
import org.fenmevex.moml.framework.pub.ui.MOMLUIComponentWindow;
import org.fenmevex.moml.framework.pub.ui.MOMLUIFrameLayout;
import org.fenmevex.moml.framework.util.MOMLMisc;

public class ComponentRegistry {
	
	/**
	 * Created lazily by getInstance under the class lock, so concurrent first calls share one
	 * registry.
	 */
	private static ComponentRegistry instance;

	/**
	 * The lists are searched linearly by name; registering a name again updates the existing
	 * entry, so each name appears at most once per list.
	 */
	private ArrayList uiEntries;
	private ArrayList objectEntries;

	public static ComponentRegistry getInstance() {
		synchronized (ComponentRegistry.class) {
			if (null == instance) {
				instance = new ComponentRegistry();
			}
			return instance;
		}
	}

	private ComponentRegistry() {
		uiEntries = new ArrayList();
		objectEntries = new ArrayList();
	}

	private RegistryEntry findUiEntry(String name) {
		return findEntry(uiEntries, name);
	}

	private RegistryEntry findObjectEntry(String name) {
		return findEntry(objectEntries, name);
	}

	/**
	 * Compares names with MOMLMisc.isEqual and returns the first match, or null when the list is
	 * empty or nothing matches.
	 */
	private static RegistryEntry findEntry(ArrayList entries, String name) {
		Iterator it = entries.iterator();
		while (it.hasNext()) {
			RegistryEntry entry = (RegistryEntry)it.next();
			if (MOMLMisc.isEqual(entry.name, name)) {
				return entry;
			}
		}
		return null;
	}

	/**
	 * Re-registering an existing name overwrites its fields in place and keeps its list position.
	 * The result is always true.
	 */
	public final boolean registerUiEntry(String className, String name, String parentName, Object data) {
		RegistryEntry entry = findUiEntry(name);
		if (null == entry) {
			entry = new RegistryEntry();
			uiEntries.add(entry);
		}
		entry.name = name;
		entry.parentName = parentName;
		entry.className = className;
		entry.data = data;
		return true;
	}

	/**
	 * Same update-in-place rule as registerUiEntry. Contexts created after this call are not given
	 * the component by this method.
	 */
	public final boolean registerObjectEntry(String className, String name, String parentName, Object data) {
		RegistryEntry entry = findObjectEntry(name);
		if (null == entry) {
			entry = new RegistryEntry();
			objectEntries.add(entry);
		}
		entry.name = name;
		entry.parentName = parentName;
		entry.className = className;
		entry.data = data;
		
		// 登録と同時にすべての存在するMOMLContextに新しい種類のコンポーネントを追加する
		addObjectToContexts(name);

		return true;
	}

	/**
	 * The entry is only checked for existence; its class and data are not used. uiobjtag must
	 * really be a UIElement, or the cast throws ClassCastException.
	 */
	public final MOMLUIFrameLayout createWindow(String name, MOMLContext context, MOMLUIFrameLayout parent, MOMLElement uiobjtag) {
		RegistryEntry uientry = findUiEntry(name);
		if (null == uientry) {
			return null;
		}
		
		MOMLUIFrameLayout newui = new MOMLUIComponentWindow(context, parent, (UIElement)uiobjtag);

		return newui;
	}
	
	/**
	 * Each context gets its own new MOMLObjectComponent, added to its object manager under the
	 * registered name.
	 */
	private static void addObjectToContexts(String name) {
		if (null == name) {
			return;
		}
		ArrayList contextList = (ArrayList)MOMLContextManager.getInstance().getMomlContextList();
		Iterator it = contextList.iterator();
		while (it.hasNext()) {
			MOMLContext context = (MOMLContext)it.next();
			MOMLObjectComponent object = new MOMLObjectComponent(context, name);
			context.getObjectManager().addObject(name, object);
		}
	}

	/**
	 * name must be non-null because equals is called on it. "WINDOW" ends the parent chain: the
	 * given parent itself is initialised with no parent and no data and returned. For example, A
	 * with parent B, and B with parent WINDOW: B is built on the passed parent, then A is built
	 * with B as its parent. Reflection failures are printed and yield null.
	 */
	public final MOMLUIComponent createUiComponent(Context androidcontext, String name, MOMLUIComponent parent, MOMLUIObject uiobjtag) {
		try {
			MOMLUIComponent newui = null;
			Object cd = null;
			MOMLUIComponent mappedparent = null;
			if (name.equals("WINDOW")) {
				newui = parent;
			} else {
				RegistryEntry uientry = findUiEntry(name);
				if (null == uientry) {
					return null;
				}
				Class cls = Class.forName(uientry.className);
				cd = uientry.data;
				if (null == cls) {
					return null;
				}
				newui = (MOMLUIComponent)cls.newInstance();
				if (null == uientry.parentName) {
					mappedparent = parent;
				} else {
					// Recursion uses the same arguments; parent names must not form a cycle, or
					// this never ends. A null result here becomes A's parent.
					MOMLUIComponent superui = createUiComponent(androidcontext, uientry.parentName, parent, uiobjtag);
					mappedparent = superui;
				}
			}
			newui.initBase(androidcontext, mappedparent, cd, uiobjtag);
			return newui;
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Same scheme as createUiComponent over the object entries, with "baseObject" ending the
	 * parent chain.
	 */
	public final MOMLComponent createComponent(Context androidcontext, String name, MOMLComponent parent, MOMLObject uiobjtag) {
		try {
			MOMLComponent newui = null;
			Object cd = null;
			MOMLComponent mappedparent = null;
			if (name.equals("baseObject")) {
				newui = parent;
			} else {
				RegistryEntry uientry = findObjectEntry(name);
				if (null == uientry) {
					return null;
				}
				Class cls = Class.forName(uientry.className);
				cd = uientry.data;
				if (null == cls) {
					return null;
				}
				newui = (MOMLComponent)cls.newInstance();
				if (null == uientry.parentName) {
					mappedparent = parent;
				} else {
					MOMLComponent superui = createComponent(androidcontext, uientry.parentName, parent, uiobjtag);
					mappedparent = superui;
				}
			}
			newui.initBase(androidcontext, mappedparent, cd, uiobjtag);
			return newui;
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns the names in registration order as a new array, which is empty when nothing is
	 * registered.
	 */
	public final String[] getUiEntryNames() {
		int size = uiEntries.size();
		String[] names = new String[size];
		for (int i = 0; i < size; i++) {
			RegistryEntry entry = (RegistryEntry)uiEntries.get(i);
			names[i] = entry.name;
		}
		return names;
	}

}
