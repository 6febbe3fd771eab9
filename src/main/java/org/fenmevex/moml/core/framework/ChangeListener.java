/*
 * Callback interface that receives a change notification together with a boolean flag.
 */
package org.fenmevex.moml.core.framework;

public interface ChangeListener {
	public void onChanged(boolean bLast);
}
