/*
 * Turns SAX callbacks for MOML markup into an ElementBuilder tree hung under a given root. Each
 * element below the moml wrapper becomes a builder with an uppercase name, the root's document id
 * and source position, its own attributes and an isWebViewOverlay flag. elementStack holds the
 * open builders so each child attaches to its parent. Every top-level element gets a new LAYOUT
 * node of the given class added to the root, and getLayout returns the latest one.
 */
package org.fenmevex.moml.core.framework;

import java.util.Locale;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public final class MomlSaxHandler extends DefaultHandler {
    private ElementBuilder layoutNode;
    private ElementBuilder rootNode;
    /**
     * Open builders, innermost on top; pushed and popped only while depth is positive.
     */
    private Stack elementStack;
    private String layoutClass;
    private int depth;

    public MomlSaxHandler(String layout, ElementBuilder root) {
        depth = 0;
        elementStack = new Stack();
        this.rootNode = root;
        this.layoutClass = layout;
    }

    @Override
    public final void endDocument() throws SAXException {
        super.endDocument();
    }

    @Override
    public final void endElement(String uri, String localName, String qName)
            throws SAXException {
        super.endElement(uri, localName, qName);

        // The skipped moml element closes at depth 0, so nothing is popped for it.
        if (depth > 0) {
            depth--;
            elementStack.pop();
        }
    }

    @Override
    public final void startDocument() throws SAXException {
        super.startDocument();
    }

    @Override
    public final void startElement(String uri, String localName, String qName,
            Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);

        // Skip self
        if (localName.equals("moml")) return;

        this.depth++;
        ElementBuilder element = new ElementBuilder();
        element.setName(localName.toUpperCase(Locale.US));
        element.setDocumentId(rootNode.getDocumentId());
        // The position comes from the root, not from the parser, so every element reports the
        // root's file, line and column.
        element.setSrcFileInfo(rootNode.getFilePath(), rootNode.getLineNumber(),
                rootNode.getColumnNumber());
        for (int i = 0; i < attributes.getLength(); i++) {
            element.addAttr(attributes.getLocalName(i), attributes.getValue(i));
        }

        element.addAttr("isWebViewOverlay", "true");

        // Depth 1 means a direct child of moml, and each such element starts its own LAYOUT node.
        if (1 == this.depth) {
            createLayout();
            this.layoutNode.addElement(element);
        } else {
            ((ElementBuilder) this.elementStack.peek()).addElement(element);
        }
        this.elementStack.push(element);
    }

    private void createLayout() {
        this.layoutNode = new ElementBuilder();
        this.layoutNode.setName("LAYOUT");
        this.layoutNode.setDocumentId(rootNode.getDocumentId());
        this.layoutNode.setSrcFileInfo(rootNode.getFilePath(),
                rootNode.getLineNumber(), rootNode.getColumnNumber());
        this.layoutNode.addAttr("class", this.layoutClass);
        this.rootNode.addElement(this.layoutNode);
    }

    public final ElementBuilder getLayout() {
        return this.layoutNode;
    }

}
