/*
 * Tree node for a group. nodeId names the child that showNode descends into; it starts as the
 * first child id and is updated on each selection.
 */
package org.fenmevex.moml.core.framework;

public final class NavigationGroup extends LayoutNode {
    NavigationGroup() {
        setKind(0);
    }

    private String nodeId;

    public final String getNodeId() {
        return nodeId;
    }
    public final void setNodeId(String nodeId) {
        this.nodeId = nodeId;
    }
}
