/*
 * Attribute names paired with upper-case labels, read through getLabel.
 */
package org.fenmevex.moml.core.framework;

public enum HtmlAttribute
{
	TITLE("TITLE"), 
	SRC("SRC"), 
	;
	
	private final String label;

	private HtmlAttribute(String label) {
		this.label = label;
	}

	public final String getLabel() {
		return label;
	}
}
