/*
 * Hosts a pluggable MOMLUIComponent inside a MOMLUIElement. The constructor asks the context's
 * component manager for a component by the builder's name, hands it a placeholder host and the
 * element's UI object, and adds the view it creates as a child. From then on the window forwards
 * to the component: initial update after its own, layout using the current layout params, function
 * calls, and API lookups. Events fired at the window go to the component's onEvent, while
 * onEventComponent reaches the element's inherited event handling, which the override otherwise
 * hides.
 */
package org.fenmevex.moml.framework.pub.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import org.fenmevex.moml.core.framework.ElementBuilder;
import org.fenmevex.moml.core.framework.MOMLUIElement;
import org.fenmevex.moml.core.framework.PlaceholderUIComponent;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.core.MOMLUIObject;
import org.fenmevex.moml.framework.pub.object.MOMLComponent;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;

public class MOMLUIComponentWindow extends MOMLUIElement {

	private PlaceholderUIComponent componentHost;
	private MOMLUIComponent component;

	@Override
	protected final void onInitialUpdate() {
		super.onInitialUpdate();
		component.onInitialUpdate();
	}

	public String callFunction(String name, Object... params) {
		return component.callFunction(name, params);
	}

	public MOMLUIComponentWindow(MOMLContext momlContext,
			MOMLUIFrameLayout parent, ElementBuilder builder) {
		super(momlContext, parent, builder);
		componentHost = new PlaceholderUIComponent(this);
		
		// The component is always given a UI object, even when the superclass constructor left
		// this one unset.
		if(uiObject == null){
			uiObject = new MOMLUIObject(this);
		}
		
		component = momlContext.getComponentManager().createUIComponent(
				builder.getName(), componentHost, uiObject);
		// A component may have no view of its own; null adds no child.
		View componentView = component.createView(getContext());
		if (componentView != null){
			addView(componentView);
		}
	}

	@Override
	public void momlUpdateLayout() {
		super.momlUpdateLayout();
		// Frame and linear params carry margins, so those become left and top. Any other kind
		// places the component at 0,0. Width and height pass through as stored, so they can be the
		// negative MATCH_PARENT or WRAP_CONTENT constants.
		ViewGroup.LayoutParams lparams = getLayoutParams();
		if(lparams instanceof FrameLayout.LayoutParams){
			FrameLayout.LayoutParams frameLp = (FrameLayout.LayoutParams) lparams;
			component.layout(frameLp.leftMargin, frameLp.topMargin, lparams.width, lparams.height);
		}else if(lparams instanceof LinearLayout.LayoutParams){
			LinearLayout.LayoutParams frameLp = (LinearLayout.LayoutParams) lparams;
			component.layout(frameLp.leftMargin, frameLp.topMargin, lparams.width, lparams.height);
		}else{
			component.layout(0, 0, lparams.width, lparams.height);
		}
	}

	@Override
	public String fireEvent(String eventName, String... params) {
		// Events go to the component instead of the element's own handling.
		return component.onEvent(eventName, params);
	}

	public String onEventComponent(String eventName, String... params) {
		// Bypasses the override above so an event reaches the element's normal handling.
		return super.fireEvent(eventName, params);
	}

	public ObjectApiInfo getComponentObjectApiInfo() {
		return component.getObjectApiInfo();
	}

	public MOMLComponent getBase() {
		return component.getBase();
	}

	public MOMLComponent getComponent() {
		return component;
	}
	
}
