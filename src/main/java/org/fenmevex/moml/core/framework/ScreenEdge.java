package org.fenmevex.moml.core.framework;

/**
 * The edges of the screen.
 */
public enum ScreenEdge {
	/**
	 * Ordinal values follow this declaration order: LEFT 0, TOP 1, RIGHT 2, BOTTOM 3.
	 */
	LEFT,
	TOP,
	RIGHT,
	BOTTOM
}
