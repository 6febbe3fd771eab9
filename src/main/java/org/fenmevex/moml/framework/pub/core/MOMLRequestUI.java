/*
 * Sets up a namespace-aware SAX reader with a ContainerXmlHandler and parses the given stream on a
 * new worker thread. Parser configuration and SAX setup failures are reported through MomlError;
 * other exceptions are only printed.
 */
package org.fenmevex.moml.framework.pub.core;

import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.fenmevex.moml.core.framework.DataSourceNativeCallback;
import org.fenmevex.moml.core.framework.MomlError;
import org.fenmevex.moml.core.framework.ContainerXmlHandler;
import org.fenmevex.moml.core.framework.XmlParseTask;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class MOMLRequestUI
{
	public void requestUIXMLParser(MOMLContext context, CallContext parent, String defaultPrefix, String defaultNS, InputStream is, DownLoadNativeListener DownloadListener)
	{
		try
		{
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// ContainerXmlHandler reads localName, which SAX fills only when namespace aware.
			factory.setNamespaceAware(true);
			SAXParser parser;
			parser = factory.newSAXParser();
			XMLReader xmlReader = parser.getXMLReader();
			// do not resolve external entities; ignored where the parser does not know the features
			try
			{
				xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			}
			catch(SAXException ignored)
			{
			}
			ContainerXmlHandler handler = new ContainerXmlHandler(context, parent, defaultNS, defaultPrefix, new DataSourceNativeCallback(context, DownloadListener));
			// Without a target nothing is parsed, and the stream is closed here.
			if(handler.prepareTarget() == false)
			{
				is.close();
				return;
			}
			xmlReader.setContentHandler(handler);
			// The parse runs after this method returns, so the caller must not close or reuse is;
			// errors thrown while parsing surface on the worker thread, not in these catch blocks.
			Thread workerThread = new Thread(new XmlParseTask(xmlReader, is, context, defaultPrefix));
			workerThread.start();
		}
		catch(ParserConfigurationException pe)
		{
			MomlError.reportError(context, "unknown", pe.getMessage());
			pe.printStackTrace();
		}
		catch(SAXException se)
		{
			MomlError.reportError(context, "xml.parse", se.getMessage());
			se.printStackTrace();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
}
