/*
 * Runnable that parses an XML stream with a prepared SAX reader, whose own handler receives the
 * parse events. SAX errors are reported through MomlError as "xml.parse" with the name and
 * message, and I/O errors as "xml.fileNotFound". Any other exception is only printed. The stream
 * is not closed here.
 */
package org.fenmevex.moml.core.framework;

import java.io.IOException;
import java.io.InputStream;

import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public final class XmlParseTask implements Runnable {
	private final XMLReader reader;
	private final InputStream stream;
	private final MOMLContext context;
	private final String name;

	public XmlParseTask(XMLReader reader, InputStream stream, MOMLContext context, String name) {
		this.reader = reader;
		this.stream = stream;
		this.context = context;
		this.name = name;
	}

	public final void run() {
		try {
			this.reader.parse(new InputSource(this.stream));
		} catch (SAXException e) {
			// String.valueOf turns a null name into "null"; e.g., the name "main" gives "main : "
			// followed by the parser message.
			StringBuilder paramBuilder = new StringBuilder(String.valueOf(this.name));
			paramBuilder.append(" : ");
			paramBuilder.append(e.getMessage());
			MomlError.reportError(this.context, 
				"xml.parse", paramBuilder.toString());
			e.printStackTrace();
		} catch (IOException e) {
			MomlError.reportError(this.context, 
				"xml.fileNotFound", e.getMessage());
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
