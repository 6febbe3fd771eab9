/*
 * MOML UI element that adds nothing to its base beyond this: no attribute gets a default, and
 * setMOMLAttribute runs the base setup, then reads the selectContainer attribute.
 */
package org.fenmevex.moml.framework.pub.ui;

import org.fenmevex.moml.core.framework.ElementBuilder;
import org.fenmevex.moml.core.framework.MOMLUIElement;
import org.fenmevex.moml.framework.pub.core.MOMLContext;

public class MOMLUIParallaxWindow extends MOMLUIElement {
	public MOMLUIParallaxWindow(MOMLContext context, MOMLUIFrameLayout parent, ElementBuilder elmBuilder) {
		super(context, parent, elmBuilder);

	}

	@Override
	protected final String getDefaultAttrValue(String name) {
		return null;
	}

	@Override
	protected void setMOMLAttribute() {

		super.setMOMLAttribute();
		getAttrValue("selectContainer");
	}
}
