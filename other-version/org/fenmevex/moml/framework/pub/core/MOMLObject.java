package org.fenmevex.moml.framework.pub.core;

import org.fenmevex.moml.core.framework.ObjectInternal;

/**
 * <p>
 * MOML object contains MOML object properties.
 * </p>
 * 
 */
public class MOMLObject {

	/**
	 * Contains object information.
	 */
	public ObjectInternal internal;

	/**
	 * Constructs a MOMLObject instance with MOMLContext instance and an control.
	 * @param context The MOML context.
	 * @param obj A control.
	 */
	public MOMLObject(MOMLContext context, Object obj) {
		// createInternal runs from this constructor, so an override in a subclass runs before that
		// subclass's own field initializers. It may rely only on its arguments.
		if (this.internal == null) {
			this.internal = createInternal(context, obj);
		}
	}
	
	 /**
     * Create an ObjectInternal instance as the internal object. 
     * This function can be overridden in the sub-class.
     */
	protected ObjectInternal createInternal(MOMLContext context, Object obj) {
		// Default internal object. Subclasses replace it by overriding createInternal.
		return new ObjectInternal(context, obj);
	}
	
	/**
	 * Gets the selected MOML object with the object id.
	 * This implementation always returns null.
	 * @param id The object id.
	 * @param type The type of object.
	 * @return The selected MOML object.
	 */
	public MOMLObject getObject(String id, int type) {
		return null;
	}
	
	/**
     * Sets the property for the object.
     * @param propertyName The property name.
     * @param value The property value.
     */
	public void setProperty(String propertyName, Object value) {
		this.internal.setProperty(propertyName, value);
	}
	
	/**
	 * Numeric variant that takes the value as a double, not an Object.
	 */
	public void setPropertyFloat(String propName, double newVal) {
		this.internal.setPropertyFloat(propName, newVal);
	}

    /**
     * Gets the property for the object by the property name.
     * @param propertyName The property name.
     * @return The property value.
     */
	public Object getProperty(String propertyName) {
		return this.internal.getProperty(propertyName);
	}
	
	public double getPropertyFloat(String propName) {
		return this.internal.getPropertyFloat(propName);
	}

    /**
     * Calls a function in object.
     * @param functionName The function name.
     * @param tokens The parameters of function.
     * @return The result of the function call.
     */
	public Object functionCall(String functionName, Object... tokens) {
		return this.internal.functionCall(functionName, tokens);
	}

}
