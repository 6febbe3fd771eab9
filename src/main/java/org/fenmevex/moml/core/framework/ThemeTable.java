/*
 * Collects THEME attribute sets into maps keyed by id and element, merging sets that share a key.
 */
package org.fenmevex.moml.core.framework;

import java.util.HashMap;

import org.xml.sax.Attributes;

public final class ThemeTable {
	private HashMap themes = new HashMap();
	
	/**
	 * Every attribute, id and element included, is stored. A later set with the same key is merged
	 * into the earlier map, and its values win.
	 */
	public final void addTheme(Attributes attrs) {
		HashMap theme = new HashMap();
		String id = null;
		String element = null;
		String attrName;
		
		for (int i = 0 ; i < attrs.getLength(); i++) {
			attrName = attrs.getLocalName(i);
			
			if (attrName.equals("id"))
	 			id = attrs.getValue(i);

			if (attrName.equals("element")) 
	 			element = attrs.getValue(i);

	 		theme.put(attrName, attrs.getValue(i));
		}

		String key = buildKey(id, element);
 		HashMap theme2 = (HashMap)themes.get(key);
 		if (theme2 != null) {
			theme2.putAll(theme);
			theme = theme2;
		}
			
 		themes.put(key, theme);
	}
	
    public final HashMap getThemes() {
    	return themes;
    }
    
    /**
     * Null parts become empty, so id "a" with no element gives the key a followed by a double
     * quote.
     */
    private static String buildKey(String id, String element) {
		if (id == null) id = "";
		if (element == null) element = "";
		
		return id + "\"" + element;
    }
}
