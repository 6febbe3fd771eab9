/*
 * Three-valued state with the constants NONE, SAVED and USE, in that ordinal order.
 */
package org.fenmevex.moml.core.framework;

public enum SaveState {
	NONE,

	SAVED,

	USE,
}
