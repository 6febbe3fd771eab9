package org.fenmevex.moml.core.framework;

/**
 * Indexes of the current and previous show/hide flags and counts; USING_MAX is the array size.
 */
public enum VisibilityState {
	CUR_SHOW,
	CUR_HIDE,
	PAST_SHOW,
	PAST_HIDE,
	USING_MAX
}
