/*
 * Two process-wide mutable boolean switches, both true until code assigns them.
 */
package org.fenmevex.moml.core.framework;

public final class FeatureFlags {
	public static boolean useGlTransitions = true;
	public static boolean useBitmapCache = true;
}
