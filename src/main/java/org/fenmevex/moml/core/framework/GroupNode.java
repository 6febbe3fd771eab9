/*
 * Tree node of kind 0 that groups children. groupName names the descendant selected within it.
 */
package org.fenmevex.moml.core.framework;

public final class GroupNode extends LayoutNode {
	private String groupName;

	{
		setKind(0);
	}

	GroupNode() {
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}
}
