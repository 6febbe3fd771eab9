/*
 * Turns a parsed markup element into its UI view. createView tries, in order, a component factory
 * from the context, a UI class registered with the context's UI manager, the built-in tag names,
 * and finally an unknown-element view. Most built-in tags are instantiated reflectively by simple
 * class name through createByClass; a few are constructed directly. Every view receives the same
 * three constructor arguments: the context, the parent view and this element. WINDOW picks its
 * view class by a themed scroll attribute, and MAPVIEW picks by the hosting activity's type.
 */
package org.fenmevex.moml.core.framework;

import android.app.Activity;

import java.util.HashMap;

import org.fenmevex.moml.framework.core.MOMLElement;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.core.MOMLContextManager;
import org.fenmevex.moml.framework.pub.ui.MOMLUIAccelCoverFlow;
import org.fenmevex.moml.framework.pub.ui.MOMLUIContainer;
import org.fenmevex.moml.framework.pub.ui.MOMLUIFrameLayout;
import org.fenmevex.moml.framework.pub.ui.MOMLUIGLControl;
import org.fenmevex.moml.framework.pub.ui.MOMLUILabel;
import org.fenmevex.moml.framework.pub.ui.MOMLUINavigationWindow;
import org.fenmevex.moml.framework.pub.ui.MOMLUIRadioButton;
import org.fenmevex.moml.framework.pub.ui.MOMLUIScrollView;
import org.fenmevex.moml.framework.pub.ui.MOMLUITabBar;
import org.fenmevex.moml.framework.pub.ui.MOMLUIUnknown;
import org.fenmevex.moml.framework.pub.ui.MOMLUIWindow;

public class ElementBuilder extends MOMLElement {
	/**
	 * StyleSheet iterates these tag names when it expands an "all" element and when it applies an
	 * element-less style to every element, so a tag absent here gets no such generated styles.
	 */
	public static final String[] ELEMENT_NAMES = {  "CONTAINER",
													"WINDOW",
													"IMAGE",
													"BUTTON",
													"LIST",
													"LIST2",
													"GROUPLIST",
													"LISTLAYOUT",
													"LABEL",
													"EDIT",
													"CHECKBOX", // 10
													"SWITCH",
													"RADIO",
													"TABBAR",
													"CALENDAR",
													"DATETIMEPICKER",
													"NAVIGATIONCONTAINER",
													"VIEWITEMGROUP",
													"VIEWITEM",
													"AR",
													"POPUP", // 20
													"MAPVIEW",
													"SRCVIEWBUTTON",
													"PROGRESSBAR",
													"SLIDER",
													"GALLERY",
													"COVERFLOW",
													"ACCELCOVERFLOW",
													"WEBVIEW",
													"VIDEO",
													"FRAMEANIMATION", // 30
													"FLIPIMAGE",
													"ACCELHOLEIN",
													"SPINNER",
													"RUBVIEW",
													"FILEVIEW",
													"SHAPEBUTTON",
													"SHAPELABEL",
													"SHAPEIMAGE",
													"BASE64IMAGE",
													"STYLEBUTTON"
													};

	/**
	 * Loads the named class from the pub.ui package and calls its public (MOMLContext,
	 * MOMLUIFrameLayout, ElementBuilder) constructor. Any failure is printed and yields null: a
	 * missing class, a missing constructor, a constructor that throws, or a class that is not a
	 * MOMLUIFrameLayout.
	 */
	private MOMLUIFrameLayout createByClass(String name, MOMLContext context,
			MOMLUIFrameLayout parent) {
		String pkgName = "org.fenmevex.moml.framework.pub.ui";
		MOMLUIFrameLayout obj  = null;
		
		try {
			obj = (MOMLUIFrameLayout)Class.forName(pkgName + "." + name)
				.getConstructor(new Class[] {MOMLContext.class , MOMLUIFrameLayout.class, ElementBuilder.class })
				.newInstance(context, parent, this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return obj;
	}
	
	public final MOMLUIFrameLayout createView(MOMLContext context, MOMLUIFrameLayout parent) {		
		MOMLUIFrameLayout newObject = null;

		// A nameless element produces no view at all.
		if ( getName() == null )
			return null;
		
		String name = getName();
		
		// Check if the context objects own a factory for this component
		newObject = context.getComponentManager().createWindow(name, context, parent, this);
		
		// A component factory result wins over every other lookup, so components can take over
		// built-in tag names.
		if (newObject != null)
			return newObject;
		
		// A class registered for the name is tried before the built-in tags. If its reflective
		// construction fails, newObject stays null and the built-in cases are not tried.
		Class cls = context.getUIManager().findUIClass(name);
		
		if (cls != null) {
			try {
				newObject = (MOMLUIFrameLayout)cls
					.getConstructor(new Class[] {MOMLContext.class , MOMLUIFrameLayout.class, ElementBuilder.class })
					.newInstance(context, parent, this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else
		if ( getName().equals("CONTAINER") ) {
			newObject = new MOMLUIContainer(context, parent, this);
		} else
		if ( getName().equals("WINDOW") ) {
			// The element's own scroll attribute wins, else the theme's. Absent or "none" gives a
			// plain window; any other value, for example "vertical", gives a scroll view.
			String scroll = getThemedAttr(parent, "scroll");

			if (scroll == null || scroll.equals("none"))
				newObject = new MOMLUIWindow(context, parent, this);
			else
				newObject = new MOMLUIScrollView(context, parent, this);
		} else
		if ( getName().equals("NAVIGATIONCONTAINER") ) {
			newObject = new MOMLUINavigationWindow(context, parent, this);
		} else
		if ( getName().equals("TABBAR") ) {
			newObject = new MOMLUITabBar(context, parent, this);
		} else
		if ( getName().equals("AR") ) {
			// Tags built through createByClass yield null instead of a view when the reflective
			// construction fails.
			newObject = createByClass("MOMLUIAR", context, parent);
		} else
		if ( getName().equals("IMAGE") ) {
			newObject = createByClass("MOMLUIImage", context, parent);
		} else
		if ( getName().equals("LABEL") ) {
			newObject = new MOMLUILabel(context, parent, this);
		} else
		if ( getName().equals("EDIT") ) {
			newObject = createByClass("MOMLUIEditText", context, parent);
		} else
		if ( getName().equals("BUTTON") ) {
			newObject = createByClass("MOMLUIButton", context, parent);
		} else
		if ( getName().equals("POPUP") ) {
			newObject = createByClass("MOMLUIPopup", context, parent);
		} else
		if ( getName().equals("LIST") ) {
			newObject = createByClass("MOMLUIList", context, parent);
		} else 
		if ( getName().equals("LIST2") ) {
			newObject = createByClass("MOMLUIList2", context, parent);
		} else 
		if ( getName().equals("GROUPLIST") ) {
			newObject = createByClass("MOMLUIGroupList", context, parent);
		} else
		if ( getName().equals("CALENDAR") ) {
			newObject = createByClass("MOMLUICalendar", context, parent);
		} else
		if ( getName().equals("CHECKBOX") ) {
			newObject = createByClass("MOMLUICheckbox", context, parent);
		} else
		if ( getName().equals("RADIO") ) {
			newObject = new MOMLUIRadioButton(context, parent, this);
		} else
		if ( getName().equals("DATETIMEPICKER") ) {
			newObject = createByClass("MOMLUIDateTimePicker", context, parent);
		} else
		if ( getName().equals("SRCVIEWBUTTON") ) {
			newObject = createByClass("MOMLUISrcViewButton", context, parent);
		} else
		if ( getName().equals("PROGRESSBAR") ) {
			newObject = createByClass("MOMLUIProgressBar", context, parent);
		} else
		if ( getName().equals("SLIDER") ) {
			newObject = createByClass("MOMLUISeekBar", context, parent);
		} else
		if ( getName().equals("GALLERY") ) {
			newObject = createByClass("MOMLUIGallery", context, parent);
		} else
		if ( getName().equals("COVERFLOW") ) {
			newObject = new MOMLUIGLControl(context, parent, this);
		} else
		if ( getName().equals("ACCELCOVERFLOW") ) {
			newObject = new MOMLUIAccelCoverFlow(context, parent, this);
		} else
		if ( getName().equals("CAMERA") ) {
			newObject = createByClass("MOMLUICamera", context, parent);
		} else
		if ( getName().equals("WEBVIEW") ) {
			newObject = createByClass("MOMLUIWebView", context, parent);
		} else
		if ( getName().equals("MAPVIEW") ) {
			// The map view class depends on the activity hosting this context's view: a
			// MapActivity subclass gets MOMLUIMapView, any other activity gets MOMLUIMapView2.
			Activity activity = MOMLContextManager.getInstance().getActivity(context.getMomlView());
			
			if (isMapActivity(activity))
				newObject = createByClass("MOMLUIMapView", context, parent);
			else
				newObject = createByClass("MOMLUIMapView2", context, parent);
		} else
		if ( getName().equals("VIDEO") ) {
			newObject = createByClass("MOMLUIVideo", context, parent);
		} else
		if ( getName().equals("FRAMEANIMATION") ) {
			newObject = createByClass("MOMLUIFrameAnimation", context, parent);
		} else
		if ( getName().equals("FLIPIMAGE") ) {
			newObject = createByClass("MOMLUIFlipImage", context, parent);
		} else
		if ( getName().equals("ACCELHOLEIN") ) {
			newObject = createByClass("MOMLUIAccelHoleIn", context, parent);
		} else
		if ( getName().equals("SPINNER") ) {
			newObject = createByClass("MOMLUISpinner", context, parent);
		} else
		if ( getName().equals("CALENDAR") ) {
			newObject = createByClass("MOMLUICalendar", context, parent);
		} else
		if ( getName().equals("RUBVIEW") ) {
			newObject = createByClass("MOMLUIRubView", context, parent);
		} else
		if ( getName().equals("PAINT") ) {
			newObject = createByClass("MOMLUIPaintView", context, parent);
		} else
		if ( getName().equals("SHAPEBUTTON") ) {
			newObject = createByClass("MOMLUIShapeButton", context, parent);
		} else
		if ( getName().equals("SHAPELABEL") ) {
			newObject = createByClass("MOMLUIShapeLabel", context, parent);
		} else
		if ( getName().equals("SHAPEIMAGE") ) {
			newObject = createByClass("MOMLUIShapeImage", context, parent);
		} else
		if ( getName().equals("BASE64IMAGE") ) {
			newObject = createByClass("MOMLUIBase64Image", context, parent);
		} else
		if ( getName().equals("MAPVIEW2") ) {
			newObject = createByClass("MOMLUIMapView2", context, parent);
		} else
		if ( getName().equals("STYLEBUTTON") ) {
			newObject = createByClass("MOMLUIEffectButton", context, parent);
		} else
		{
			// Names matched by nothing above still get a placeholder view, so an unrecognized tag
			// never yields null.
			newObject = new MOMLUIUnknown(context, parent, this);
		}
		
		return newObject;
	}

	/**
	 * Looks the attribute up on this element first. When it is absent, reads the theme item
	 * selected by this element's themeId and tag name from the parent's nearest document
	 * container. Returns null when there is no container, no matching theme item, or no such key
	 * in it.
	 */
	private String getThemedAttr(MOMLUIFrameLayout parent, String name) {
		String value = null;
		
		value = getAttrValue(name);
		
		if (value != null)
			return value;

		String id = getAttrValue("themeId");
		HashMap theme = null;
		MOMLUIContainer container = MOMLUIElement.findDocumentContainer(parent);
		
		if (container != null) {
			theme = container.getThemeItem(id, getName());
		}

		if (theme != null) {
 			return (String)theme.get(name);
		}
		
		return null;
	}
	
	/**
	 * Walks the activity's superclass chain, comparing class names as strings, so the code holds
	 * no compile-time reference to the maps library class.
	 */
	private static boolean isMapActivity(Activity activity) {
		Class<? extends Activity> cls = activity.getClass();
		
		while (cls != null) {
			  String name = cls.getName();
			  
			  if (name != null) {
				  // The walk stops at the platform Activity class, so classes above it are never
				  // checked.
				  if (name.equals("android.app.Activity"))
					  break;
				  
				  if (name.equals("com.google.android.maps.MapActivity"))
					  return true;
			  }
			  cls = (Class)(cls.getSuperclass());
		 }

		return false;
	}
}
