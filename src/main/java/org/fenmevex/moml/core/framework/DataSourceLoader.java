package org.fenmevex.moml.core.framework;

/**
 * The Class DataSourceLoader.
 * xml 파싱 수행.
 *	 
 */
final class DataSourceLoader implements ResultProvider {
    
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
    DataSourceLoader(ScriptEvaluator scriptEvaluator, String url) {
        this.scriptEvaluator = scriptEvaluator;
        this.url = url;
    }
    
    /**
     * Load data source.
     * 
     * @return the theme table
     */
    private ThemeTable loadDataSource() {
        // Type 1 yields a ThemeXmlHandler. A null handler, when the resource or parser could not
        // be set up, maps to a null table, while a partly parsed document still returns its
        // themes.
        ThemeXmlHandler themeXmlHandler =(ThemeXmlHandler)this.scriptEvaluator.parseXml(1, this.url);
        if(themeXmlHandler == null) {
            return null;
        }
        return themeXmlHandler.getThemes();    
    }
       
    /* (non-Javadoc)
     * @see ResultProvider#provide()
     */
    @Override
    public final Object provide() {
        return this.loadDataSource();
    }
    
}
