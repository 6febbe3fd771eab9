package org.fenmevex.moml.core.framework;

import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads agate/objects.xml: each OBJECT element maps a MOML object name to the JavaScript name it
 * gets in the page, e.g. &lt;OBJECT name="device" jsName="agate.device"/&gt;.
 */
public final class ObjectDescriptorParser extends DefaultHandler {
	private HashMap<String, String> nameMap = new HashMap<String, String>();

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		String tag = (localName != null && localName.length() > 0) ? localName : qName;
		if (!"OBJECT".equalsIgnoreCase(tag)) {
			return;
		}
		String name = attributes.getValue("name");
		String jsName = attributes.getValue("jsName");
		if (name != null && name.length() > 0 && jsName != null && jsName.length() > 0) {
			nameMap.put(name, jsName);
		}
	}

	public HashMap<String, String> getNameMap() {
		return nameMap;
	}
}
