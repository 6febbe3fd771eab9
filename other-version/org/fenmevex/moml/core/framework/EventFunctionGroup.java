/*
 * Keeps a named set of event functions in which each function name appears once, tracked in
 * insertion order. addFunction reuses an existing entry or appends a new one, then always sets its
 * call context. Lookups walk the list and compare names with equals, except containsFunction,
 * which compares by object identity.
 */
package org.fenmevex.moml.core.framework;

import java.util.ArrayList;
import java.util.Iterator;

import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.ObjectEventFunction;

public final class EventFunctionGroup {
   private ArrayList functions = new ArrayList();
   private String name;

   public EventFunctionGroup(String groupName) {
      this.name = groupName;
   }

   /**
    * Registering a name that already exists adds no second entry; it only swaps in the new
    * context. For example, adding "onTap" twice leaves one function holding the second context.
    */
   public final void addFunction(String funcName, CallContext context) {
      ObjectEventFunction function = this.findFunction(funcName);
      if(function == null) {
         function = new ObjectEventFunction(funcName);
         this.functions.add(function);
      }

      function.setCallContext(context);
   }

   public final void removeFunction(String funcName) {
      Iterator itr = this.functions.iterator();

      // Only the first function with a matching name is removed.
      while(itr.hasNext()) {
         ObjectEventFunction func = (ObjectEventFunction)itr.next();
         if(func.getFuncName().equals(funcName)) {
            itr.remove();
            return;
         }
      }

   }

   public final boolean isEmpty() {
      return this.functions.size() <= 0;
   }

   /**
    * Returns the first function whose name equals funcName, or null once the iterator runs out
    * without a match.
    */
   private ObjectEventFunction findFunction(String funcName) {
      Iterator iterator = this.functions.iterator();

      ObjectEventFunction function;
      do {
         if(!iterator.hasNext()) {
            function = null;
            break;
         }

         function = (ObjectEventFunction)iterator.next();
      } while(!function.getFuncName().equals(funcName));

      return function;
   }

   /**
    * Callers get a shallow copy, so adding to or removing from the returned list leaves this group
    * unchanged, but the function objects are shared.
    */
   public final ArrayList getFunctions() {
      return (ArrayList)this.functions.clone();
   }

   public final boolean hasFunctions() {
      return this.functions.size() > 0;
   }

   public final String getName() {
      return this.name;
   }

   /**
    * Matches the exact instance, so a different object with the same name gives false.
    */
   public final boolean containsFunction(ObjectEventFunction eventFunction) {
      Iterator iterator = this.functions.iterator();

      ObjectEventFunction function;
      do {
         if(!iterator.hasNext()) {
            return false;
         }

         function = (ObjectEventFunction)iterator.next();
      } while(function != eventFunction);

      return true;
   }
}
