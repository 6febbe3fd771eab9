package org.fenmevex.moml.core.framework;

/**
 * Implemented by objects that supply a name string.
 */
public interface NamedValue
{
	/**
	 * Answer the name string.
	 *
	 */
	public abstract String getName();
}
