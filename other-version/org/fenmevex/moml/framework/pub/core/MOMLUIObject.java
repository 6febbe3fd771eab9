package org.fenmevex.moml.framework.pub.core;

import android.widget.FrameLayout;

import org.fenmevex.moml.core.framework.ObjectInternal;
import org.fenmevex.moml.core.framework.UIObjectInternal;
import org.fenmevex.moml.framework.pub.ui.MOMLUIFrameLayout;

/**
 * <p>
 * MOML UI object contains MOML object properties and UI component
 * </p>
 * 
 */
public class MOMLUIObject extends MOMLObject {
	
	/**
	 * Typed reference to the same object as internal, so UI calls need no cast. It is assigned in
	 * the constructor, not in createInternal, because this "= null" initializer runs after the
	 * superclass constructor and would overwrite it.
	 */
	private UIObjectInternal m_uiInternal = null;

	/**
	 * Constructs a MOMLUIObject instance with MOMLUIFrameLayout instance.
	 * @param obj an MOMLUIFrameLayout instance.
	 */
	public MOMLUIObject(MOMLUIFrameLayout obj) {
		// The superclass constructor calls createInternal below. A null obj throws
		// NullPointerException at getMomlContext.
		super(obj.getMomlContext(), obj);
		// The cast always holds because createInternal is final and returns a UIObjectInternal.
		this.m_uiInternal = (UIObjectInternal) this.internal;
	}
	
	@Override
	final protected ObjectInternal createInternal(MOMLContext context, Object obj) {
		// Final so no subclass can return a type that breaks the cast in the constructor. The
		// context argument is not passed on.
		return new UIObjectInternal((MOMLUIFrameLayout) obj);
	}

	/**
	  * Sets the MOMLUIObjectHandler as the UI Handle for this MOMLUIObject instance.
	  * @param handler a MOMLUIObjectHandler instance.
	  */
	public void setHandler(MOMLUIObjectHandler handler) {
		this.m_uiInternal.setHandler(handler);
	}

	public MOMLUIObjectHandler getHandler() {
		return this.m_uiInternal.getHandler();
	}
	
    /**
     * Gets the element name of this UI Object.
     * @return The element type.
     */
	public String getElementName() {
		return this.m_uiInternal.getElementName();
	}
	
    /**
     * Gets the ID name of this UI object.
     * @return The ID name.
     */
	public String getIdName() {
		return this.m_uiInternal.getIdName();
	}

	/**
	 * Gets the layout of UI Object.
	 * @return The frame layout.
	 */
	public FrameLayout getFrameLayout() {
		return this.m_uiInternal.getFrameLayout();
	}
	
    /**
     * {@inheritDoc}
     */
	@Override
	public MOMLUIObject getObject(String id, int type) {
		// Narrows the return type to MOMLUIObject. It still always returns null.
		return null;
	}
	
    /**
     * Finds a window with window id.
     * @param windowId The id of window.
     * @return The found window.
     */
	public MOMLUIObject findWindow(String windowId) {
		return this.m_uiInternal.findWindow(windowId);
	}
	
	/**
     * Runs a command.
     * @param funcType The command type.
     * @param params The parameters of function call.
     * @return The result of the command.
     */
	public String runCommand(String funcType, String params) {
		return this.m_uiInternal.runCommand(funcType, params);
	}
	
	/**
     * Sets the UI control for UI object.
     * @param uiCtrl The ui control to be set.
     */
	public void setUiControl(MOMLUIFrameLayout uiCtrl) {
		this.m_uiInternal.setUiControl(uiCtrl);
	}
}
