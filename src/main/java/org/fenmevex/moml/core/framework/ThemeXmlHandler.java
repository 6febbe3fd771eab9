/*
 * SAX handler that starts a new ThemeTable at each document start and adds to it the attributes of
 * every THEME element. Other elements are ignored, and getThemes returns null until parsing has
 * begun.
 */
package org.fenmevex.moml.core.framework;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public final class ThemeXmlHandler extends DefaultHandler {
	private ThemeTable themes;
	
	public final void startDocument() throws SAXException {
		super.startDocument();
		themes = new ThemeTable();
	}

 	public final void endDocument() throws SAXException {
		super.endDocument();
	}

 	/**
 	 * Matching uses localName, which SAX parsers fill in only when namespace processing is on.
 	 */
 	public final void startElement(String namespaceURI, String localName,
			String qName, Attributes atts){
 	
 		if (localName.equals("MOML") || localName.equals("CODAF")) {
 			// Root elements hold no theme attributes
 		} else
 		if (localName.equals("THEME")) {
 	 		themes.addTheme(atts);
 		}
 	}

 	public final void endElement(String namespaceURI, String localName,
			 String qName) {
 	}
    
    public final ThemeTable getThemes() {
    	return themes;
    }
}
