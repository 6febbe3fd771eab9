/*
 * Tree node for one navigable view. url gives what prepareTarget loads, and container holds the
 * built UI, which stays null until first shown and is reset to null when released.
 */
package org.fenmevex.moml.core.framework;

import org.fenmevex.moml.framework.pub.ui.MOMLUIContainer;

public final class ViewNode extends LayoutNode {
	private String url;
	MOMLUIContainer container;

	{
		setKind(defaultType);
	}

	ViewNode() {
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public MOMLUIContainer getContainer() {
		return container;
	}

	public void setContainer(MOMLUIContainer container) {
		this.container = container;
	}
}
