package org.fenmevex.moml.core.framework;

/**
 * While enabled, elements ignore MOML visibility changes. Nothing in this build enables it.
 */
public final class RuntimeChecks {
	private static boolean enabled = false;

	public static boolean isEnabled() {
		return enabled;
	}
}
