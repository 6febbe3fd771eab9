package org.fenmevex.moml.framework.pub.core;

import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.fenmevex.moml.core.framework.DownloadListenerAdapter;
import org.fenmevex.moml.core.framework.MOMLErrorInfo;
import org.fenmevex.moml.core.framework.XmlParseHandler;
import org.fenmevex.moml.core.framework.XmlParseTask;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * MOML parser is used to parse the XML file of MOML.
 * 
 * 
 */

public class MOMLRequestUI {

    /**
     * 앱 내에서 UI XML Script를 받아왔을 때 파싱을 하는 메소드 
     */
    public void requestUIXMLParser(MOMLContext context, CallContext callContext, String logId, String baseId, InputStream baseIs, DownLoadNativeListener listen) {

        XMLReader xmlReader = null;
        
        try {
            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser sp = spf.newSAXParser();
            xmlReader = sp.getXMLReader();

            // Do not resolve external entities, where the reader supports it
            try {
                xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (SAXException ignored) {
            }
            
            XmlParseHandler uiHandler = new XmlParseHandler(context, callContext, baseId, logId, new DownloadListenerAdapter(context, listen));
			// If the handler fails to prepare, nothing is parsed and no error is reported. The
			// stream is closed here, since no parse task takes it.
			if (!uiHandler.prepare()) {
				if (baseIs != null) {
					baseIs.close();
				}
    			return;
    		}

            xmlReader.setContentHandler(uiHandler);
            
            // Parse using another thread
            XmlParseTask xmlParseTask = new XmlParseTask(xmlReader, baseIs, context, logId);
            // Parsing runs on a new thread, so this method returns before the document is read.
            // Exceptions thrown during the parse do not reach the catch blocks below.
            Thread t = new Thread(xmlParseTask);
            t.start();
            
        } catch (ParserConfigurationException pce) {
        	// Parser setup failures are reported under the "unknown" type. Only SAX errors use
        	// "xml.parse".
        	MOMLErrorInfo.report(context, "unknown", pce.getMessage());
            pce.printStackTrace();
        } catch (SAXException se) {
        	MOMLErrorInfo.report(context, "xml.parse", se.getMessage());
            se.printStackTrace();
        } catch (Exception e) {
            // Other exceptions are only printed, not reported to the context.
            e.printStackTrace();
        }
    }
}
