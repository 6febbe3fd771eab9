package org.fenmevex.moml.core.framework;

/**
 * How an element uses a requested image: shown now, or kept but hidden.
 */
public enum ImageMode {
	SHOW,
	HIDE
}
