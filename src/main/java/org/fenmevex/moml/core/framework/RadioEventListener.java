package org.fenmevex.moml.core.framework;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.fenmevex.moml.framework.pub.ui.MOMLUIRadioButton;

public final class RadioEventListener {
   private HashMap buttonGroups = new HashMap();

   /**
    * The name must already have a group from addRadioButton. Only the button whose mIndex equals
    * index ends up checked, and its "selected" attribute mirrors that as "true" or "false".
    */
   public final void onRadioSelected(String name, int index) {
      Iterator iterator = ((ArrayList)this.buttonGroups.get(name)).iterator();

      while(iterator.hasNext()) {
         MOMLUIRadioButton momluiRadioButton = (MOMLUIRadioButton)iterator.next();
         boolean bSelected = momluiRadioButton.mIndex == index;
         momluiRadioButton.setChecked(bSelected);
         momluiRadioButton.setAttrValue("selected", String.valueOf(bSelected));
      }

   }

   public final void addRadioButton(String name, MOMLUIRadioButton button) {
      button.mRadioEventUIListener = this;
      ArrayList group = (ArrayList)this.buttonGroups.get(name);
      if(group == null) {
         group = new ArrayList();
         group.add(button);
         this.buttonGroups.put(name, group);
      } else if(group.indexOf(button) == -1) {
         // Later buttons get an mIndex one above the highest mIndex in the group. A button already
         // in the group is not added twice.
         int nextIndex = 0;
         Iterator iterator = group.iterator();
         while(iterator.hasNext()) {
            MOMLUIRadioButton other = (MOMLUIRadioButton)iterator.next();
            if(other.mIndex >= nextIndex) {
               nextIndex = other.mIndex + 1;
            }
         }
         button.mIndex = nextIndex;
         ((ArrayList)this.buttonGroups.get(name)).add(button);
      }

   }

   /**
    * The remaining buttons are not renumbered, and an emptied group stays in the map.
    */
   public final void removeRadioButton(String name, MOMLUIRadioButton button) {
      ArrayList group = (ArrayList)this.buttonGroups.get(name);
      if(group != null) {
         group.remove(button);
      }

   }
}
