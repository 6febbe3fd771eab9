/*
 * Tree node for a selectable item. src names the content loaded into its container. The container
 * is created on first selection, may be set to null by cleanup, and is then built again.
 */
package org.fenmevex.moml.core.framework;

import org.fenmevex.moml.framework.pub.ui.MOMLUIContainer;

public final class NavigationItem extends LayoutNode {
    
    NavigationItem() {
        setKind(NavigationItem.defaultType);
    }
    
    private String src;
    MOMLUIContainer container;

    public final String getSrc() {
        return src;
    }
    public final void setSrc(String src) {
        this.src = src;
    }
    
    public final MOMLUIContainer getContainer() {
        return container;
    }
    public final void setContainer(MOMLUIContainer container) {
        this.container = container;
    }
}
