/*
 * Holds style sheets by scope name, starting with empty "root" and "default" sheets; putScope adds
 * or replaces a sheet.
 */
package org.fenmevex.moml.core.framework;

import java.util.HashMap;

public final class ThemeRegistry {
	private HashMap scopes;
	
	public ThemeRegistry() {
		initScopes();
	}
	
	private void initScopes() {
		scopes = new HashMap();
		scopes.put("root", new StyleSheet());
		scopes.put("default", new StyleSheet());
	}

	public final void putScope(String name, StyleSheet styleSheet) {
		scopes.put(name, styleSheet);
	}
		
	public final StyleSheet getRoot() {
		return (StyleSheet)scopes.get("root");
	}
	
	public final StyleSheet getDefault() {
		return (StyleSheet)scopes.get("default");
	}
	
	/**
	 * Maps a theme name to its embedded theme file; any unrecognized name gets the android theme
	 * path.
	 */
	public static String getThemePath(String themeName) {
		if (themeName.equals("android"))
			return "embed:/org_fenmevex_moml_framework/theme/androidTheme.xml";
		else if (themeName.equals("ios"))
			return "embed:/org_fenmevex_moml_framework/theme/iosTheme.xml";
		else if (themeName.equals("fenmevex"))
			return "embed:/org_fenmevex_moml_framework/theme/fenmevexTheme.xml";
		else
			return "embed:/org_fenmevex_moml_framework/theme/androidTheme.xml";
	}
	
  	/**
  	 * Replaces the root and default sheets with empty ones and drops every sheet added through
  	 * putScope.
  	 */
  	public final void reset() {
  		initScopes();
	}
}
