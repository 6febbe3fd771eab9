/*
 * Builds a table from device model to that device's attribute map by evaluating an embedded XML
 * document with ScriptEvaluator once, during construction, and then answers attribute queries by
 * model. Loading needs the context's view root container to build the call context. The three
 * public getters share one private lookup.
 */
package org.fenmevex.moml.core.framework;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.fenmevex.moml.framework.core.MOMLElement;
import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.MOMLContext;

/**
 * Device attributes are loaded once, in the constructor, from the embedded deviceInfo.xml.
 */
public final class DeviceInfoRegistry {
   private static String deviceInfoPath = "org_fenmevex_moml_framework/device/deviceInfo.xml";
   private static String embedRoot = "embed:/";
   private MOMLContext context;
   private HashMap devices;

   public DeviceInfoRegistry(MOMLContext cx) {
      this.context = cx;
      this.devices = new HashMap();
      this.loadDeviceInfo();
   }

   private void loadDeviceInfo() {
      CallContext callContext = new CallContext(this.context.getMomlView().getRootContainer());
      ScriptEvaluator loader = new ScriptEvaluator(this.context, callContext);
      ArrayList results = loader.loadElements(embedRoot, deviceInfoPath);
      // Runs before the null check, so script state is cleared even when nothing loads.
      ScriptEvaluator.clearScriptState();
      // When nothing loads, the table stays empty and every lookup returns null.
      if(results == null) {
         return;
      }

      // Only the first loaded element is treated as the root.
      MOMLElement root = (MOMLElement)results.get(0);
      if(root == null) {
         return;
      }

      Iterator iterator = root.getChilds().iterator();

      // Each DEVICE element maps its model to the remaining attributes.
      while(iterator.hasNext()) {
         MOMLElement dev = (MOMLElement)iterator.next();
         // The name match is case-sensitive, and children with any other name are skipped.
         if(dev.getName().equals("DEVICE")) {
            String deviceName = dev.getAttrValue("model");
            dev.getAttributes().remove("model");
            // If two DEVICE elements share a model, the later one replaces the earlier.
            this.devices.put(deviceName, dev.getAttributes());
         }
      }

   }

   public final String getDpiType(String model) {
      return this.getAttribute(model, "dpiType");
   }

   public final String getOrientationChangedEffect(String model) {
      return this.getAttribute(model, "orientationChangedEffect");
   }

   public final String getScreenSize(String model) {
      return this.getAttribute(model, "screenSize");
   }

   /**
    * Null when the model is unknown or lacks the attribute.
    */
   private String getAttribute(String model, String attributeName) {
      // For example, getScreenSize("X") returns null if "X" has no entry, and also if its map has
      // no screenSize key.
      HashMap attributes = (HashMap)this.devices.get(model);
      return attributes == null?null:(String)attributes.get(attributeName);
   }
}
