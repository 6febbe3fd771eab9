/*
 * Named play state with a settable icon; its constructor is package-private, so only same-package
 * code creates one.
 */
package org.fenmevex.moml.core.framework;

import android.graphics.drawable.Drawable;

public final class PlayState {
	public Drawable icon;
	public final String name;
	
	PlayState(String name) {
		this.name = name;
	}
}
