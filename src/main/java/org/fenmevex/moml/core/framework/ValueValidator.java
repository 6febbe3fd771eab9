/*
 * Checks strings against a size or color pattern, tests for plain decimals, and looks for property
 * references.
 */
package org.fenmevex.moml.core.framework;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ValueValidator {
	
	/**
	 * Each pattern's index equals its ValidationKind ordinal. Sizes are digits with an optional
	 * dot and one of cm, mm, in, px or pt, as in "12.5mm", and the empty string passes. Colors are
	 * one or more '#' then 6 to 8 hex digits, as in "#FF00aa".
	 */
	private final static String[] patternSources = {
		  "^([0-9]*[.]?[0-9]*)$" + "|^([0-9]*[.]?[0-9]*+cm)$" + "|^([0-9]*[.]?[0-9]*+mm)$" + "|^([0-9]*[.]?[0-9]*+in)$" + "|^([0-9]*[.]?[0-9]*+px)$" + "|^([0-9]*[.]?[0-9]*+pt)$"
		, "^(#+[[a-f][A-F][0-9]]{6,8})$"
	};
	private final static Pattern[] patterns = { Pattern.compile(patternSources[0]), Pattern.compile(patternSources[1]) };

	public static boolean matchesKind(ValidationKind kind, String valueString) {
		if (valueString == null) {
			return false;
		}
		if (kind.ordinal() < ValidationKind.SIZE.ordinal() || kind.ordinal() >= ValidationKind.MAX.ordinal()) {
			return false;
		}
		return patterns[kind.ordinal()].matcher(valueString).matches();
	}

	/**
	 * Accepts only ASCII digits and at most one '.': "1.5" and the empty string pass, "1.2.3"
	 * fails; s must not be null.
	 */
	public static boolean isNumeric(String s) {
		boolean hasDot = false;
		for (int i = 0, len = s.length(); i < len; i++) { 
			char c = s.charAt(i); 
			if (c >= 48 && c <= 57) {
				continue; 
			} else {
				if (c == 46 && !hasDot) {
					hasDot = true;
				} else {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * True when a run of non-space characters is followed by .left, .top, .width, .height, .bottom
	 * or .right, as in "btn.width+4".
	 */
	public static boolean containsPropertyRef(String valueString) {
		final String propertyPattern = "([^\\s]+(\\.(left|top|width|height|bottom|right)))";
		Pattern p = Pattern.compile(propertyPattern);
		Matcher m = p.matcher(valueString);
		return m.find();
	}
}
