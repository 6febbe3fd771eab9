/*
 * A container element that hands all item handling to a NavigationWindowManager: child syncing,
 * selection, back navigation, and add, modify, remove and find calls. Besides that it stores two
 * transition effect names read from attributes. Defaults are move:left for entering, move:right
 * for leaving and the script "caller.back" for the back key. The older selectItem property is kept
 * as a deprecated alias of selectedItem, and the manager's selection is refreshed after the
 * initial update.
 */
package org.fenmevex.moml.framework.pub.ui;

import org.fenmevex.moml.core.framework.ElementBuilder;
import org.fenmevex.moml.core.framework.NavigationWindowManager;
import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;

public class MOMLUINavigationWindow extends MOMLUIContainer {
	/**
	 * A field initializer, so it runs after the superclass constructor has returned.
	 */
	private NavigationWindowManager itemNavigator = new NavigationWindowManager(getMomlContext(), this);	
	private String transitionInEffect;
	private String transitionOutEffect;




public static ObjectApiInfo objApiInfo = null;
/**
 * Property entries name the getter and setter stems (selectViewItem, selectedViewItem); method
 * entries pass null as the second argument together with their argument count.
 */
public static ObjectApiInfo getObjectApiInfo() {
	if(objApiInfo == null) {
		objApiInfo = ObjectApiInfo.createObjectApiInfo("NAVIGATIONCONTAINER", "1.1.7", "1.0.0", "", MOMLUINavigationWindow.class.getSuperclass());
		objApiInfo.registerProperty("selectItem", "selectViewItem", "1.1.0", "1.0.0", "1.1.0");
		objApiInfo.registerProperty("selectedItem", "selectedViewItem", "1.1.0", "1.1.0", "");
		objApiInfo.registerMethod("back", null, 0, "1.0.0", "1.0.0", "");
		objApiInfo.registerMethod("canBack", null, 0, "1.1.7", "1.1.7", "");
		objApiInfo.registerMethod("addItem", null, 3, "1.0.0", "1.0.0", "");
		objApiInfo.registerMethod("modifyItem", null, 3, "1.1.2", "1.1.2", "");
		objApiInfo.registerMethod("removeItem", null, 1, "1.1.2", "1.1.2", "");
		objApiInfo.registerMethod("findItem", null, 2, "1.1.6", "1.1.6", "");
	}
	return objApiInfo;
}

	public MOMLUINavigationWindow(MOMLContext momlContext, MOMLUIFrameLayout parent, ElementBuilder uiElement) {
		super(momlContext, parent, uiElement);
	}
	
	@Override
	protected final String getDefaultAttrValue(String attrName) {
		// Attributes not listed fall through to the superclass defaults.
		if (attrName.equals("align"))
			return "relative";
		else if(attrName.equals("transitionInEffect"))
			return "move:left";
		else if(attrName.equals("transitionOutEffect"))
			return "move:right";
		else if(attrName.equals("onBackKey"))
			return "caller.back";
		else
			return super.getDefaultAttrValue(attrName);
	}
	
	// set attribute after update of layout attribute
	@Override
	protected void setMOMLAttribute() {
		super.setMOMLAttribute();
		// Runs before selectedItem is parsed, so anything it copies under the old name is seen by
		// that parse.
		copyDeprecatedAttr("selectItem", "selectedItem");
		parseLayoutAttrScript("selectedItem");
		
		// Stores the names only; nothing in this class applies the effects.
		this.setTransitionInEffect(getAttrValue("transitionInEffect"));
		this.setTransitionOutEffect(getAttrValue("transitionOutEffect"));
	}
	
	
	public void setTransitionInEffect(String transitionInEffect) {
		this.transitionInEffect = transitionInEffect;
	}
	
	public String getTransitionInEffect() {
		return this.transitionInEffect;
	}
	
	public void setTransitionOutEffect(String transitionOutEffect) {
		this.transitionOutEffect = transitionOutEffect;
	}
	
	public String getTransitionOutEffect() {
		return this.transitionOutEffect;
	}
	
	
	
	@Override
	public void setChildElement(ElementBuilder child, String beforeChild, int index) {
		// beforeChild and index are ignored; the manager syncs by element alone.
		itemNavigator.syncElement(child);
	}
	
	/**
	 * Both deprecated accessors forward to their selectedItem counterparts.
	 */
	@Deprecated
	public void setSelectViewItem(String selectedItem) {
		setSelectedViewItem(selectedItem);
	}
	
	@Deprecated
	public String getSelectViewItem(CallContext c) {
		return getSelectedViewItem(c);
	}

	public void setSelectedViewItem(String selectedItem) {
		itemNavigator.selectItem(selectedItem);
	}
	
	/**
	 * The call context is not used.
	 */
	public String getSelectedViewItem(CallContext c) {
		return itemNavigator.getCurrentId();
	}
	
	public boolean back() {
		// Returns whatever the manager's goBack reports.
		return itemNavigator.goBack();
	}



	/**
	 * 백 스탭이 존재하는 지 값을 반환
	 * 
	 * 스택의 카운트 값이 0인지 아닌 지 반환한다.
	 * 
	 * @since 1.1.7
	 * @return boolean(false = 스택 카운트가 0)
	 */
	public boolean canBack() {
		return itemNavigator.canGoBack();
	}
	
	public void addItem(String id, String title, String contents) {
		itemNavigator.addItem(id, title, contents);
	}
	
	public void modifyItem(String id, String title, String contents) {
		// Forwards to the manager's setItemAttribute, with title and contents passed in that
		// order.
		itemNavigator.setItemAttribute(id, title, contents);
	}
	
	public void removeItem(String id) {
		itemNavigator.removeItem(id);
	}
	
	public String findItem(String id, String attr) {
		return itemNavigator.getItemValue(id, attr);
	}
	
	@Override
	protected final void onInitialUpdate() {
		// The superclass update runs first, so the selection is refreshed on a fully initialized
		// container.
		super.onInitialUpdate();
		this.itemNavigator.refreshSelection();
	}
}
