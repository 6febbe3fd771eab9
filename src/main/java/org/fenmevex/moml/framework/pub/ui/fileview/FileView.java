/*
 * Declares a UI element with no behavior of its own; its constructor only hands the context,
 * parent and element builder to MOMLUIElement.
 */
package org.fenmevex.moml.framework.pub.ui.fileview;

import org.fenmevex.moml.core.framework.ElementBuilder;
import org.fenmevex.moml.core.framework.MOMLUIElement;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.ui.MOMLUIFrameLayout;

public class FileView extends MOMLUIElement {
    
    public FileView(MOMLContext momlContext, MOMLUIFrameLayout parent, ElementBuilder element) {
        super(momlContext, parent, element);
    }

}
