/*
 * Maps group names to EventFunctionGroup instances, kept in a list and searched by name. Groups
 * are created on the first callback added and dropped once their last function is removed. Queries
 * on an unknown group name return null or false.
 */
package org.fenmevex.moml.core.framework;

import java.util.ArrayList;
import java.util.Iterator;

import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.ObjectEventFunction;

public final class EventFunctionRegistry {
   private ArrayList groups = new ArrayList();

   /**
    * Both branches add the function. A new group is only appended to the list after its first
    * function is in it, so no empty group is ever stored.
    */
   public final void addCallback(String groupName, String funcName, CallContext context) {
      EventFunctionGroup group = this.findGroup(groupName);
      if(group == null) {
         group = new EventFunctionGroup(groupName);
         group.addFunction(funcName, context);
         this.groups.add(group);
      } else {
         group.addFunction(funcName, context);
      }

   }

   /**
    * Unknown group or function names are ignored. When the removal empties the group, the group
    * itself is removed, so a later addCallback creates it afresh.
    */
   public final void removeCallback(String groupName, String funcName) {
      EventFunctionGroup group = this.findGroup(groupName);
      if(group != null) {
         group.removeFunction(funcName);
         if(group.isEmpty()) {
            this.groups.remove(group);
         }
      }

   }

   /**
    * Returns null, not an empty list, for an unknown group; otherwise a copy of that group's
    * functions.
    */
   public final ArrayList getCallbacks(String groupName) {
      EventFunctionGroup group = this.findGroup(groupName);
      return group != null?group.getFunctions():null;
   }

   public final boolean hasCallbacks(String groupName) {
      EventFunctionGroup group = this.findGroup(groupName);
      return group != null && group.hasFunctions();
   }

   /**
    * Linear search by name, so it costs time proportional to the number of groups.
    */
   private EventFunctionGroup findGroup(String groupName) {
      Iterator iterator = this.groups.iterator();

      EventFunctionGroup group;
      do {
         if(!iterator.hasNext()) {
            group = null;
            break;
         }

         group = (EventFunctionGroup)iterator.next();
      } while(!group.getName().equals(groupName));

      return group;
   }

   public final boolean containsFunction(String groupName, ObjectEventFunction function) {
      EventFunctionGroup group = this.findGroup(groupName);
      return group != null && group.containsFunction(function);
   }
}
