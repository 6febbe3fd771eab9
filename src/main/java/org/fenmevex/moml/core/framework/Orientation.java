package org.fenmevex.moml.core.framework;

/**
 * This enumeration defines the orientation states.
 */
public enum Orientation {
	PORTRAIT,
	LANDSCAPE,
	/**
	 * MAX has no entry in OrientationConfig.orientationNames.
	 */
	MAX
};
