package org.fenmevex.moml.framework.pub.core;

/**
 * <p>
 * ObjectEventFunction is an object function, which can be added by the event listener.
 * </p>
 * 
 */
public class ObjectEventFunction {
    private String funcName;
    private CallContext callContext;
    
    /**
     * Creates an ObjectEventFunction with the event function names.
     * @param name The function name which is used in events.
     */
    public ObjectEventFunction(String name) {
        // The name is stored as given. Null is not rejected.
        this.funcName = name;
    }

    /**
     * Binds a context to this event function.
     * @param context The context of event function.
     */
    public void setCallContext(CallContext context) {
    	// A null context is ignored, so an earlier binding is kept. The context stays null until a
    	// non-null one is set.
    	if (context == null) {
    		return;
    	}
        this.callContext = context;
    }

    /**
     * Gets the name of event function.
     * @return The name of event function.
     */
    public String getFuncName() {
        return funcName;
    }
    
    /**
     * Gets the context of this event function.
     * @return The context of event function.
     */
    public final CallContext getCallContext() {
        return callContext;
    }
}
