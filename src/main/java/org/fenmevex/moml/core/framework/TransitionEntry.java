/*
 * Pairs a registered view with its TransitionTag, so pending entries can be found by view identity
 * or by tag equality.
 */
package org.fenmevex.moml.core.framework;

import android.view.View;

final class TransitionEntry {
	public TransitionTag target;
	public View view;
	
	public TransitionEntry(TransitionTag target, View view) {
		this.target = target;
		this.view = view;
	}
}
