/*
 * Plain mutable holder pairing a Drawable with its name and position.
 */
package org.fenmevex.moml.core.framework;

import android.graphics.drawable.Drawable;

public final class DrawableItem {
	
	public Drawable drawable;

	public String name;
	
	public int position;

}
