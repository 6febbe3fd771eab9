/*
 * Popup element: it registers showEffect and hideEffect as script properties, opts into the base
 * class's popup effect, supplies default onClick and onBackKey scripts, and sets itself as its own
 * touch listener after the base attribute setup.
 */
package org.fenmevex.moml.framework.pub.ui;

import org.fenmevex.moml.core.framework.ElementBuilder;
import org.fenmevex.moml.core.framework.MOMLUIElement;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;

public class MOMLUIPopup extends MOMLUIElement {

	public static ObjectApiInfo objApiInfo;
	public static ObjectApiInfo getObjectApiInfo() {
		if (objApiInfo == null) {
			objApiInfo = ObjectApiInfo.createObjectApiInfo("POPUP", "1.1.2", "1.1.2", "", MOMLUIPopup.class.getSuperclass());
			objApiInfo.registerProperty("showEffect", null, "1.1.2", "1.1.2", "");
			objApiInfo.registerProperty("hideEffect", null, "1.1.2", "1.1.2", "");
		}
		return objApiInfo;
	}
	
	public MOMLUIPopup(MOMLContext context, MOMLUIFrameLayout parent, ElementBuilder elmBuilder) {
		super(context, parent, elmBuilder);
	}

	@Override
	public boolean usePopupEffect() {
		return true;
	}

	@Override
	protected final String getDefaultAttrValue(String name) {
		String value = null;
		// Defaults are script source: onClick is a string literal, onBackKey closes the container
		// and yields true, and any other name falls back to the base default.
		if (name.equals("onClick")) {

			value = "'popup'";
		} else if (name.equals("onBackKey")) {
			
			value = "container.close;true;";
		} else
			value = super.getDefaultAttrValue(name);
		
		return value;		
	}

	@Override
	protected void setMOMLAttribute() {

		super.setMOMLAttribute();
		setTouchListener(this);

	}
}
