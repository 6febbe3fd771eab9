/*
 * Lets an input source report a name; the file stream reports its path.
 */
package org.fenmevex.moml.core.framework;

public interface NamedSource {
	public String getName();
}
