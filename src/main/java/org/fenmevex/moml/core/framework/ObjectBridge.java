/*
 * Wraps an arbitrary object so its attributes and functions can be reached by name. Attribute
 * reads and writes act only when the target is a MOMLUIElement; otherwise writes are ignored and
 * reads return null. Function calls go through the context's callObjectFunctionForJni with a call
 * context built once in the constructor. That context uses the target frame itself, or the view's
 * root container for any other object.
 */
package org.fenmevex.moml.core.framework;

import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.ui.MOMLUIFrameLayout;

public class ObjectBridge {
    private MOMLContext momlContext;
    private Object target;
    private CallContext callContext;
    
    public ObjectBridge(MOMLContext momlContext, Object target) {
        this.momlContext = momlContext;
        this.target = target;
        if (target instanceof MOMLUIFrameLayout) {
            this.callContext = new CallContext((MOMLUIFrameLayout)target);
        } else {
            MOMLUIFrameLayout rootContainer = this.momlContext.getMomlView().getRootContainer();
            this.callContext = new CallContext(rootContainer);
        }
    }
    
    /**
     * Returns 0 whether or not anything was set. The value is cast to String, so a non-String
     * value on an element target throws ClassCastException.
     */
    public final int setAttribute(String attrName, Object attrValue) {
        if (this.target instanceof MOMLUIElement) {
            ((MOMLUIElement)this.target).setAttrValue(attrName, (String)attrValue);
        }

        
        return 0;
    }

    public final void setStringAttribute(String attrName, String attrValue) {
        if (this.target instanceof MOMLUIElement) {
            ((MOMLUIElement)this.target).setAttrValue(attrName, attrValue);
        }
    }
    
    
    /**
     * The number is written through String.valueOf, so 3 is stored as "3.0".
     */
    public final int setNumberAttribute(String attrName, double attrValue) {
        return setAttribute(attrName, String.valueOf(attrValue));
    }
    
    public final Object getAttribute(String attrName) {
        if (this.target instanceof MOMLUIElement) {
            return ((MOMLUIElement)this.target).getAttrValue(attrName);
        }

        return null;
    }
    
    
    public final String getStringAttribute(String attrName) {
        if (this.target instanceof MOMLUIElement) {
            return ((MOMLUIElement)this.target).getAttrValue(attrName);
        }

        return null;
    }
    
    
    /**
     * Returns -1 when the attribute is missing or the target is not an element. Otherwise the text
     * is parsed as a float and widened, so "1.5" gives 1.5, and non-numeric text throws
     * NumberFormatException.
     */
    public final double getNumberAttribute(String attrName) {
        Object value = getAttribute(attrName);
        if (value == null) {
            return -1;
        }
        
        return Float.parseFloat(value.toString());
    }
    
    
    /**
     * A null params array is replaced with an empty one. The result array carries a status at
     * index 0. The value at ResultCodes.VALUE_INDEX is returned only when that status equals
     * ResultCodes.SUCCESS, and null otherwise.
     */
    public final Object callFunction(String funcName, Object... params) {
        Object[] aparams = new Object[]{};
        
        if (params == null) {
            params = new Object[]{};
        }
        
        Object[] retVal = this.momlContext.callObjectFunctionForJni(callContext, target, funcName, aparams, params);
        
        if (retVal[0].equals(ResultCodes.SUCCESS)) {
            return retVal[ResultCodes.VALUE_INDEX];
        }
        
        return null;
    }

}
