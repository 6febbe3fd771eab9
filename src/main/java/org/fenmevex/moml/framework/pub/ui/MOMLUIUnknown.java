/*
 * Shows a placeholder for an element: red text reading "Unknown:" with the element's tag name and
 * id, on a translucent black background.
 */
package org.fenmevex.moml.framework.pub.ui;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import org.fenmevex.moml.core.framework.ElementBuilder;
import org.fenmevex.moml.core.framework.MOMLUIElement;
import org.fenmevex.moml.framework.pub.core.MOMLContext;

public class MOMLUIUnknown extends MOMLUIElement {
	private TextView unknownLabel;
	
	public MOMLUIUnknown(MOMLContext context, MOMLUIFrameLayout parent, ElementBuilder uiElement) {
		super(context, parent, uiElement);
		// Called here so the label exists as soon as the element is built.
		getCtrlView();
	}

	@Override
	public View getCtrlView() {
		// The label is created once and returned on later calls.
		if(unknownLabel == null) {
			unknownLabel = new TextView(getWindowContext());
			unknownLabel.setText("Unknown: <" + uiElement.getName() + "> " + id);
			// Alpha 80 out of 255 gives a faint dark backing.
			unknownLabel.setBackgroundColor(Color.argb(80, 0, 0, 0));
			unknownLabel.setTextColor(Color.RED);
	    	this.addView(unknownLabel);
		}
		
		return unknownLabel;
	}
}
