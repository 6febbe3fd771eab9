/*
 * Holds a text and a long timestamp; text starts as an empty string rather than null, and
 * timestamp starts at zero.
 */
package org.fenmevex.moml.core.framework;

public final class TimedText {
	public String text;
	public long timestamp;
	
	
	public TimedText() {
		super();
		
		text = "";
	}
}
