package org.fenmevex.moml.core.framework;

import java.util.ArrayList;

/**
 * The Class ElementListLoader.
 *	 
 */
final class ElementListLoader implements ResultProvider {
    
    /** The url. */
    private final String url;
    
    /** The script evaluator. */
    private ScriptEvaluator scriptEvaluator;
    
    /**
     * The Constructor.
     * 
     * @param scriptEvaluator the script evaluator
     * @param url the url
     */
    ElementListLoader(ScriptEvaluator scriptEvaluator, String url) {
        this.scriptEvaluator = scriptEvaluator;
        this.url = url;
    }
    
    /**
     * Load elements.
     * 
     * @return the array list
     */
    private ArrayList loadElements() {        
        // Type 0 makes parseXml build a MomlXmlHandler, so the cast holds whenever a handler comes
        // back. After a parse error the roots collected so far are returned.
        MomlXmlHandler xmlHandler =(MomlXmlHandler)this.scriptEvaluator.parseXml(0, url);
        return xmlHandler.getElements();
    }

    /* (non-Javadoc)
     * @see ResultProvider#provide()
     */
    @Override
    public final Object provide() {
        return this.loadElements();
    }
}
