/*
 * Callback that ActiveMapFragment calls each time the map resumes.
 */
package org.fenmevex.moml.core.framework;

public interface OnActiveListener {
	public void onActive();
}
