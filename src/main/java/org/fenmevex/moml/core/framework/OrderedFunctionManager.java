/*
 * Collects function items in the order they are added and runs them in that same order.
 * executeFunctions uses the inherited executeFunctionsInOrder with no call context; executeItems
 * runs them one by one with a given call context. Nothing here removes items, so each run repeats
 * every item added so far.
 */
package org.fenmevex.moml.core.framework;

import java.util.ArrayList;
import java.util.Iterator;

import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.core.MOMLFuncManager;

public final class OrderedFunctionManager extends MOMLFuncManager {
    
    private ArrayList functionItems = new ArrayList();

    public OrderedFunctionManager(MOMLContext momlContext) {
        super(momlContext);
    }
    
    public final void addItem(MomlNode momlNode) {
        functionItems.add(momlNode);
    }
    
    public final void executeFunctions() {
        executeFunctionsInOrder(null, functionItems);
    }
    
    public final void executeItems(CallContext callContext) {
        for (Iterator it = functionItems.iterator(); it.hasNext(); ) {
            MomlNode item = (MomlNode)it.next();
            item.execute(callContext);
        }
    }
    
}
