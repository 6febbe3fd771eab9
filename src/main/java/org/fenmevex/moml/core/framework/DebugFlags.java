package org.fenmevex.moml.core.framework;

/**
 * Process-wide switches of the element code.
 */
public final class DebugFlags {
	/**
	 * Remembers attribute look-ups (hits and misses) per element until its layout attributes are
	 * set again. On by default: copyDeprecatedAttr writes into that cache.
	 */
	public static boolean cacheEnabled = true;
}
