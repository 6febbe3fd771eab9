/*
 * Parses an overlay layout given as an XML fragment and registers the result with the outer
 * overlay controller under a key. Callers pass the key, the fragment and the element id through
 * setArgs, which returns the task, and then run it. Configuration, parse and IO errors are printed
 * and otherwise ignored, so nothing is registered when they occur.
 */
package org.fenmevex.moml.core.framework;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.fenmevex.moml.webkit.ui.MOMLWebViewOverlayController;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public final class OverlayLayoutParseTask implements Runnable
{
    private String bodyXml;

    private String key;

    private String elementId;

    public OverlayLayoutParseTask(MOMLWebViewOverlayController.OverlayLayoutScriptObject scriptObject)
    {
        this.scriptObject = scriptObject;
    }

    private MOMLWebViewOverlayController.OverlayLayoutScriptObject scriptObject;

    /**
     * Returns this so the set-up task can be passed straight to a handler; a later call overwrites
     * the arguments of a task that has not run yet.
     */
    public final Runnable setArgs(String key, String bodyXml, String elementId)
    {
        this.key = key;
        this.bodyXml = bodyXml;
        this.elementId = elementId;
        return this;
    }

    @Override
    public final void run()
    {
        // parse and prepare
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            // Namespace awareness is needed for the moml prefix declared on the wrapper root.
            factory.setNamespaceAware(true);
            SAXParser parser = factory.newSAXParser();

            XMLReader xmlReader = parser.getXMLReader();
            MomlSaxHandler handler= new MomlSaxHandler(elementId, MOMLWebViewOverlayController.getUiWebViewOf(MOMLWebViewOverlayController.OverlayLayoutScriptObject.getOuterController(this.scriptObject)).uiElement);
            xmlReader.setContentHandler(handler);
            // The wrapper gives the fragment a single root element, so several top-level elements
            // parse as one document.
            InputSource is = new InputSource(new StringReader("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
                    "<moml xmlns:moml=\"http://www.fenmevex.org/moml\">" + bodyXml + "</moml>"));

            xmlReader.parse(is);
            ElementBuilder layout = handler.getLayout();

            // When the handler built no layout, nothing is registered.
            if (layout == null)
                return ;

            MOMLWebViewOverlayController.OverlayLayoutScriptObject.getOuterController(scriptObject).addNamedEntry(key, layout);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
