/*
 * Loads the embedded device description document once, in the constructor. For each DEVICE child
 * of the first loaded element, it stores that element's attribute map under its model value. The
 * getters then read one named attribute for a model. A getter returns null when the model is
 * unknown or the map lacks that attribute.
 */
package org.fenmevex.moml.core.framework;

import java.util.ArrayList;
import java.util.HashMap;

import org.fenmevex.moml.framework.core.MOMLElement;
import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.MOMLContext;

// Reads per-model device attributes from the embedded deviceInfo.xml.
// Each <DEVICE> element is keyed by its "model" attribute.
public final class DeviceInfoManager {
	
	private static String deviceInfoPath = "org_fenmevex_moml_framework/device/deviceInfo.xml";
	private static String embedPrefix = "embed:/";
	
	private MOMLContext context = null;
	
	private HashMap devices;
	
	public DeviceInfoManager(MOMLContext context) {
		this.context = context;
		this.devices = new HashMap();
		this.loadDeviceInfo();
	}
	
	@SuppressWarnings("unchecked")
	private void loadDeviceInfo() {
		CallContext cc = new CallContext(context.getMomlView().getRootContainer());
		ScriptEvaluator se = new ScriptEvaluator(context, cc);
		ArrayList<MOMLElement> elys = se.loadElements(embedPrefix, deviceInfoPath);
		// The script state is cleared before the null check, so it is reset whether or not loading
		// produced any elements.
		ScriptEvaluator.clearScriptState();
		if(elys == null)
			return;
		
		// Only the first top-level element is read, and its children are the device entries; any
		// child not named DEVICE is skipped.
		MOMLElement deviceListSet = elys.get(0);
		if(deviceListSet == null)
			return;
		
		ArrayList<MOMLElement> list = deviceListSet.getChilds();
		for(MOMLElement deviceSet : list) {
			if(deviceSet.getName().equals("DEVICE") == false)
				continue;
			
			String model = deviceSet.getAttrValue("model");
			// The model entry is removed before the map is stored, so the stored map holds only
			// the other attributes. A later DEVICE with the same model replaces the earlier one.
			deviceSet.getAttributes().remove("model");
			this.devices.put(model, deviceSet.getAttributes());
		}
	}
	
	public final String getDpiType(String model) {
		return getDeviceAttr(model, "dpiType");
	}
	
	public final String getOrientationChangedEffect(String model) {
		return getDeviceAttr(model, "orientationChangedEffect");
	}
	
	public final String getScreenSize(String model) {
		return getDeviceAttr(model, "screenSize");
	}
	
	/**
	 * A missing model returns null through the first check; a missing attribute returns null from
	 * the map lookup.
	 */
	private String getDeviceAttr(String model, String attrName) {
		HashMap device = (HashMap)this.devices.get(model);
		if(device == null)
			return null;
		return (String)device.get(attrName);
	}
}
