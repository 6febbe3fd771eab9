package org.fenmevex.moml.core.framework;

import java.util.ArrayList;
import java.util.Stack;

import org.fenmevex.moml.framework.core.MOMLElement;
import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/** XML file을 읽어서 MOMLElement 객체 Builder Class
 */
public final class MomlXmlHandler extends DefaultHandler {
    /** XML File locator.(위치 정보) 각 element들의 XML 상에서 실제 정의된 위치 정보. */
    private Locator locator;
    /** XML Root element 구성.. */
    private ArrayList rootElements = null;
    /** 각 XML File의 깊이 정보 Parsing 과정에서 실제 XML 파일의 depth를 보면서 구분. */
    private int depth = 0;
    /** 각 element로 생성된 객체들을 관리하여 Xml parsing 시 부모 clild 관계 설정을 위해 사용. */
    private Stack elementStack = new Stack();
    /** Xml 파일명. */
    private String sourceName;

    /**
     * Instantiates a new moml xml handler.
     */
    public MomlXmlHandler() {
        super();
    }
    
    /**
     * XML File 명 설정.
     * 
     * @param sourceName the xml file name
     */
    public final void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }
    
    
    @Override
    public final void startDocument() throws SAXException {
        super.startDocument();
        // The root list is replaced for each document, so reusing the handler drops the roots of
        // an earlier parse.
        this.rootElements = new ArrayList();
    }


    @Override
    public final void endDocument() throws SAXException {
        super.endDocument();
    }
    

    @Override
    public final void setDocumentLocator(Locator locator) {
        this.locator = locator;
    }
   
    /* 
     * (non-Javadoc)
     * 
     * Xml Parser 가 한 Element를 시작 하는 지점. Element 별 객체 생성
     * Parent , Child 관계 설정. 생성한 객체는 elementStack 관리. Depth는 해당 Element 의 깊이 정보.
     *   (parser 생성 객체 특성상 link list로 구성 되기 때문에 현재의 parent 정보 구성을 위해 필요.)
     *
     * @see org.xml.sax.helpers.DefaultHandler#startElement(java.lang.String, java.lang.String, java.lang.String, org.xml.sax.Attributes)
     */
    @Override
    public final void startElement(String namespaceURI, String localName, String qualifiedName, Attributes attrs) {
        // The MOML wrapper is not made into an element and does not count toward depth, so its
        // direct children become roots.
        if(localName.equals("MOML")) {
            return;
        }
        this.depth++;
        MOMLElement mobj = new MOMLElement();
        mobj.setName(localName);
        // setDocumentLocator must have been called before the first element arrives.
        mobj.setSrcFileInfo(this.sourceName, this.locator.getLineNumber(), this.locator.getColumnNumber());
        new StringBuilder("object name : ").append(localName).append(" depth: ").append(this.depth).append(" size: ").append(this.elementStack.size());
        int attrsSize = attrs.getLength();
        for (int i=0 ; i < attrsSize ; i++) {
            // Attributes are stored by local name in document order.
            mobj.addAttr(attrs.getLocalName(i), attrs.getValue(i));
        }
        // Depth 1 marks a top-level element. Deeper elements attach to the element on top of the
        // stack, which is their enclosing start tag.
        if (1 == this.depth){
            this.rootElements.add(mobj);
        } else {
            mobj.setParentElement((MOMLElement)this.elementStack.peek());
            ((MOMLElement)this.elementStack.peek()).addElement(mobj);
        }
        this.elementStack.push(mobj);
    }

    
    /* (non-Javadoc)
     * 
     * Element 별 parsing 종료 시점. depth 정보 갱신 및 stack (elementStack) 정보 갱신
     * 
     * @see org.xml.sax.helpers.DefaultHandler#endElement(java.lang.String, java.lang.String, java.lang.String)
     */
    @Override
    public final void endElement(String namespaceURI, String localName, String qualifiedName) {
        // MOML end tags do not pop the stack, matching the MOML start tag, which pushed
        // nothing.
        if(localName.equals("MOML")) {
            return;
        }
        // Keeps depth from going below zero and the stack from being popped when empty.
        if(this.depth > 0) {
            this.depth--;
            this.elementStack.pop();
        }
    }

    /* (non-Javadoc)
     * 
     * 최상위 root element 구성. 생성된 MOMLElment 객체
     * @return the elements
     */
    public final ArrayList getElements() {
        // This is null until startDocument has run.
        return this.rootElements;   
    }
}
