/*
 * Resolves theme styles, keyed as id, a double quote, then element, into flat maps with
 * inheritance applied. The theme-table constructor runs three steps in order: it expands "all"
 * elements per tag and component, merges id-only and element-only styles into full entries, then
 * repeatedly merges styles naming a parent over that parent. Parents are looked up here, then in
 * the parent sheets, then in the theme manager's root and default sheets. The entries map is the
 * ThemeTable's own map, so resolution writes into it.
 */
package org.fenmevex.moml.core.framework;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.fenmevex.moml.framework.pub.core.MOMLContext;

public final class StyleSheet {
	private HashMap entries;
	/**
	 * Earlier sheets consulted by lookupStyle; the last one in the list is searched first.
	 */
	private ArrayList parents;
	/**
	 * Set only by the three-argument constructor; the no-argument sheets never resolve styles, so
	 * they never use it.
	 */
	private MOMLContext context;
	/**
	 * Set when a style could not inherit yet because its parent style still names a parent of its
	 * own.
	 */
	private boolean changed;
	
	public StyleSheet() {
		entries = new HashMap();
	}
	
	public StyleSheet(ArrayList parents, ThemeTable themes, MOMLContext context) {
		this.entries = new HashMap();
		
		if (themes != null)
			entries = themes.getThemes();
		
		this.context = context;
		this.parents = parents;
		this.resolveStyles();
	}

	/**
	 * Returns this sheet's own entry only, with no fallback to parents or themes.
	 */
	public final HashMap getStyle(String key) {
		return (HashMap)entries.get(key);
	}
	
	private void indexStyles() {
		for (Iterator iter = entries.values().iterator() ; iter.hasNext();) {
			HashMap m = (HashMap)iter.next();
			String id  = (String)m.get("id");
			String element  = (String)m.get("element");
			
			// Only entries with both an id and an element are completed from the id-only and
			// element-only styles.
			if (id == null || element == null)
				// Invalid entry
				continue;
			
			// Both merges write the same id"element key; the second starts from the result of the
			// first, so id-level properties take precedence over element-only ones.
			mergeStyle((HashMap)entries.get(id + "\""), m);
			mergeStyle((HashMap)entries.get("\"" + element), (HashMap)entries.get(id + "\"" + element));
		}
	}
	
	private void resolveStyles() {
		boolean bIndexed = false;
		
		expandAll();
		indexStyles();

		// Passes repeat while some parent was still unresolved and the pass merged something. A
		// pass with no progress ends the loop, so a parent chain that never resolves cannot loop
		// forever.
		do {
			changed = false;
			bIndexed = false;
			
			// HashMap's entry set is modified during iteration
			HashMap entries = new HashMap(this.entries);
			
			for (Iterator iter = entries.values().iterator() ; iter.hasNext();) {
				HashMap m = (HashMap)iter.next();
				String parent  = (String)m.get("parent");
				
				if (parent == null)
					continue; // Not my concern
				
				String element  = (String)m.get("element");
				
				// The style first inherits the parent's style for its element, then the parent's
				// id-only style. When the first step succeeded, the second is applied to the
				// just-written entry so both layers are kept.
				if (null != element) {
					boolean bElement = inheritStyle(lookupStyle(parent + "\"" + element), m);
					bIndexed |= bElement;
					String id = (String)m.get("id");
					bIndexed |= inheritStyle(lookupStyle(parent + "\""), bElement ? (HashMap)this.entries.get((id == null ? "" : id) + "\"" + element) : m);
				} else {
					// An element-less style is merged over the parent's style for every tag and
					// component, giving one entry per tag, and then inherits the parent's id-only
					// style.
					for (int i = 0; i < ElementBuilder.ELEMENT_NAMES.length; i++)
						replaceStyle(lookupStyle(parent + "\"" + ElementBuilder.ELEMENT_NAMES[i]), m);

					String components[] = this.context.getComponentManager().getEntryNames();
					int componentsCount = components.length;
					
					for (int i = 0; i < componentsCount; i++)
						replaceStyle(lookupStyle(parent + "\"" + components[i]), m);

					bIndexed |= inheritStyle(lookupStyle(parent + "\""), m);
				}
			}
		} while (changed && bIndexed);
	}

	/**
	 * Returns the first hit from this sheet, the parent sheets, then the theme manager's root and
	 * default sheets, or null.
	 */
	private HashMap lookupStyle(String key) {
		HashMap m = (HashMap)entries.get(key);
		
		if (m == null)
			m = findInParents(key);
		
		if (m == null)
			m = this.context.getThemeManager().getRoot().getStyle(key);

		if (m == null)
			m = this.context.getThemeManager().getDefault().getStyle(key);

		return m;
	}

	private HashMap findInParents(String key) {
		HashMap m;
		
		if (parents == null)
			return null;
		
		for (int i = parents.size() - 1; i >= 0; i--) {
			StyleSheet styleSheet = (StyleSheet)parents.get(i);
			m = styleSheet.getStyle(key);

			if (m != null)
				return m;
		}

		return null;
	}

	private void expandAll() {
		// HashMap's entry set is modified during iteration
		HashMap map = new HashMap(entries);
		
		for (Iterator iter = map.values().iterator() ; iter.hasNext();) {
			HashMap m = (HashMap)iter.next();
			String id = (String)m.get("id");
			String element  = (String)m.get("element");
			HashMap mm;
			
			if (id == null)
				id = "";
			
			// An "all" style is copied once per tag and component under id plus quote plus tag,
			// replacing any entry already under that key. Id "x", for instance, yields entries for
			// x with CONTAINER, WINDOW and so on, and x with "all" is removed.
			if ("all".equals(element)) {
				for (int i = 0; i < ElementBuilder.ELEMENT_NAMES.length; i++) {
					mm = new HashMap(m);
					mm.put("element", ElementBuilder.ELEMENT_NAMES[i]);
					entries.put(id + "\"" + ElementBuilder.ELEMENT_NAMES[i], mm);
				}

				String components[] = this.context.getComponentManager().getEntryNames();
				int componentsCount = components.length;
				
				for (int i = 0; i < componentsCount; i++) {
					mm = new HashMap(m);
					mm.put("element", components[i]);
					entries.put(id + "\"" + components[i], mm);
				}
				
				entries.remove(id + "\"all");
			}
		}
	}
	
	/**
	 * Values from derived override those from style, and the result replaces derived's own entry.
	 * A missing id or element is keyed as empty and dropped from the merged map.
	 */
	private void mergeStyle(HashMap style, HashMap derived) {
		if (style == null || derived == null)
			return;
		
		HashMap mm = new HashMap(style);
		mm.putAll(derived);
		String id = (String)derived.get("id");
		String element = (String)derived.get("element");

		if (id == null) {
			id = "";
			mm.remove("id");
		}
		
		if (element == null) {
			element = "";
			mm.remove("element");
		}

		entries.put(id + "\"" + element, mm);
	}
	
	/**
	 * When the parent still names its own parent, returns false and marks the sheet changed, so
	 * that parent is resolved first and this style is retried on a later pass. Otherwise derived
	 * overrides the parent and the "parent" key is dropped, so the result counts as resolved.
	 */
	private boolean inheritStyle(HashMap parent, HashMap derived) {
		if (parent == null || derived == null)
			return false;
		
		// Order of inheritance is important.
		if (parent.get("parent") != null) {
			changed = true;
			return false;
		}
		
		HashMap mm = new HashMap(parent);
		mm.putAll(derived);
		mm.remove("parent");
		
		String id = (String)derived.get("id");
		String element = (String)derived.get("element");

		if (id == null) {
			id = "";
			mm.remove("id");
		}
		
		if (element == null) {
			element = "";
			mm.remove("element");
		}

		entries.put(id + "\"" + element, mm);
		
		return true;
	}

	/**
	 * Keyed by the merged map, so an element-less derived style takes the parent's element. Parent
	 * "base" for LABEL with derived id "title" writes the title/LABEL entry and removes the
	 * title-only entry. It reports nothing, so it never counts as progress.
	 */
	private void replaceStyle(HashMap parent, HashMap derived) {
		if (parent == null || derived == null)
			return;

		// Order of inheritance is important.
		if (parent.get("parent") != null) {
			changed = true;
			return;
		}
		
		HashMap mm = new HashMap(parent);
		mm.putAll(derived);
		mm.remove("parent");
		entries.put((String)mm.get("id") + "\"" + (String)mm.get("element"), mm);
		entries.remove((String)derived.get("id") + "\"");
	}
}
