package org.fenmevex.moml.core.framework;

/**
 * Told which tab (by index) was clicked.
 */
public interface TabClickListener {
	void onUIClick(int index);
}
