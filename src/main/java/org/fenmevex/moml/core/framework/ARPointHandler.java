package org.fenmevex.moml.core.framework;

import java.util.ArrayList;

import org.fenmevex.moml.framework.pub.ui.MOMLUIARItem;
import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the AR point source: every element with latitude and longitude attributes becomes one
 * MOMLUIARItem, with its id attribute. A value that is not a number ends the parse with an error.
 */
public final class ARPointHandler extends DefaultHandler {
	private ArrayList items;

	public ARPointHandler(final ArrayList items) {
		this.items = items;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		String latitude = attributes.getValue("latitude");
		String longitude = attributes.getValue("longitude");
		if (latitude == null || longitude == null)
			return;

		MOMLUIARItem item = new MOMLUIARItem();
		item.setLatitude(Double.parseDouble(latitude));
		item.setLongitude(Double.parseDouble(longitude));
		item.setId(attributes.getValue("id"));
		items.add(item);
	}
}
