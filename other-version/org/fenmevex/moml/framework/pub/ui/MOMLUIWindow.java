/*
 * Provides a container control that passes most behavior to MOMLControl, adding optional touch
 * handling, removal of all children, and background-image updates.
 */
package org.fenmevex.moml.framework.pub.ui;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

import org.fenmevex.moml.core.framework.UIElement;
import org.fenmevex.moml.core.framework.MOMLControl;
import org.fenmevex.moml.framework.pub.core.MOMLContext;

public class MOMLUIWindow extends MOMLControl {

	public MOMLUIWindow(MOMLContext momlContext) {
		super(momlContext);
	}

	public MOMLUIWindow(MOMLContext momlContext, MOMLUIFrameLayout parentMOMLViewGroup, UIElement element) {
		super(momlContext, parentMOMLViewGroup, element);
	}

	public MOMLUIWindow(MOMLContext momlContext, UIElement element) {
		super(momlContext, null, element);
	}

	protected void setMOMLAttribute() {
		super.setMOMLAttribute();
		checkBackgroundSound();
		// The touch listener is registered only when bit 4 of the function call type is clear.
		if ((getFunctionCallType() & 4) == 0) {
			setTouchListener(this);
		}
	}
	
	private void checkBackgroundSound() {
		getAttrValue("backgroundSound");
	}
	
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}
	
	protected String getDefaultAttrValue(String attrName) {
		return null;
	}
	
	public void removeAllViews() {
		// The loop runs over a copy, so it is unaffected if removeView changes childViews.
		List<MOMLUIFrameLayout> iterList = new ArrayList<MOMLUIFrameLayout>(childViews);
		for (MOMLUIFrameLayout child : iterList) {
			removeView(child);
		}
	}

	@Override
	public void updateImage(String path, Drawable contentsDw, String areaName) {
		super.preUpdateImage(path, contentsDw);
		// Between the pre and post steps, the image view's background is set to defaultDw;
		// contentsDw is not applied here directly.
		getImgView().setBackgroundDrawable(defaultDw);
		super.postUpdateImage(path, areaName);
	}
}
