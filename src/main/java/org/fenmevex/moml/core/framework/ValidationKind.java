/*
 * Selects a pattern in ValueValidator by ordinal; MAX only marks the bound.
 */
package org.fenmevex.moml.core.framework;

public enum ValidationKind {
	SIZE, COLOR, MAX
}
