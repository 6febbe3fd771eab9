/*
 * SAX handler that turns one MOML document into the content of a target container. prepareTarget
 * must succeed before parsing, because endDocument casts and fills the target it resolves. While
 * parsing, startElement and endElement track depth and section flags: FUNCTION bodies become
 * MomlNode trees kept in MethodSignature entries, function-item sections go to an
 * OrderedFunctionManager, DATASOURCE entries go to a DataSourceManager, THEMES become ThemeTable
 * entries and UILAYOUT children become ElementBuilder trees. When the document ends, layouts,
 * functions and the call manager are handed to the container, and data sources are loaded last.
 */
package org.fenmevex.moml.core.framework;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Stack;
import java.util.StringTokenizer;

import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.DownLoadNativeListener;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.core.MOMLFuncManager;
import org.fenmevex.moml.framework.pub.datasource.DataSourceManager;
import org.fenmevex.moml.framework.pub.ui.MOMLUIContainer;
import org.fenmevex.moml.framework.pub.ui.MOMLUIFrameLayout;
import org.fenmevex.moml.framework.util.MOMLMisc;
import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public final class ContainerXmlHandler extends DefaultHandler
{

	/**
	 * Path of the parsed document, used for source positions, for the function manager's relative
	 * path and as the base directory for data source and theme file lookups.
	 */
	private String sourceName;

	private MOMLContext momlContext;

    /**
     * Set while inside a level-2 DATASOURCELIST, so DATASOURCE children at level 3 are accepted.
     */
    private boolean inDataSourceList;

    /**
     * Set while inside a level-2 FUNCTIONLIST, letting FUNCTION be recognised at level 3 as well
     * as at level 2.
     */
    private boolean inFunctionList;

    /**
     * Set by a level-2 element whose name MOMLFuncManager accepts as a function item; that element
     * and its subtree are collected as MomlNode items for the OrderedFunctionManager.
     */
    private boolean inFunctionItem;

    /**
     * Created at the first FUNCTION element; holds each completed function whose method name is
     * non-empty, and stays null when the document has no FUNCTION.
     */
    private ElementGroup functions;

    /**
     * Non-null between a FUNCTION start tag and its end tag; elements inside it become handler
     * nodes of this signature.
     */
    private MethodSignature currentFunction;

    private String functionId;

    private String targetName;

    private CallContext callContext;

    private MOMLUIFrameLayout targetLayout;

    /**
     * Running count of all elements seen, stamped on each built node as its position in the
     * document.
     */
    private int elementIndex = 0;

    /**
     * Taken from the static counter in the constructor, so each handler created in the process
     * gets a distinct id.
     */
    private int documentId = 0;

    /**
     * Current element depth: the MOML root is 1 and its direct sections are 2; raised in
     * startElement and lowered near the end of endElement.
     */
    private int elementLevel = 0;

    private static int documentCounter = 0;

    private DataSourceManager dataSourceManager = null;

    private DownLoadNativeListener downloadListener;

    private boolean enabled = true;

    private OrderedFunctionManager uiFunctionCallManager;

    /**
     * startElement, pushLayoutElement and finishContainer read line and column from it, so the
     * parser must supply it before the first element.
     */
    private Locator locator;

    /**
     * True only between the start and end of a UILAYOUT whose os is not iOS; other elements
     * outside functions are kept only while it holds.
     */
    private boolean layoutApplicable = false;

    private String osName = null;

    private String portraitLayout = null;

    private String landscapeLayout = null;

    private String orientationChangedFunction = null;

    private String themeName;

    private String currentThemeId;

    /**
     * Maps a theme id to its ThemeTable, filled when a THEMES section closes.
     */
    private HashMap themes;

    private OrientationConfigList orientationLayouts = null;

    private ThemeTable currentTheme;

    /**
     * Number of open layout elements pushed by pushLayoutElement; each end tag while it is
     * positive pops one from layoutStack.
     */
    private int nestingDepth = 0;

    private boolean inThemes;

    /**
     * Top-level elements of the current UILAYOUT, a fresh list per UILAYOUT and shared by every
     * config built from it.
     */
    private ArrayList layoutElements = null;

    private Stack layoutStack = new Stack();

    /**
     * Open MomlNode elements of the current function or function item; the top is the parent of
     * the next node.
     */
    private Stack nodeStack = new Stack();

    public ContainerXmlHandler(MOMLContext momlContext, CallContext callContext, String containerTarget, String containerContent, DownLoadNativeListener downloadListener)
    {
        this.momlContext = momlContext;
        targetName = containerTarget;
        sourceName = containerContent;
        // Pre-increment, so the first handler gets id 1.
        documentId = ++documentCounter;
        // Points the function manager at this document's path before any function is parsed.
        momlContext.getFuncManager().setRelativePath(sourceName);
        this.callContext = callContext;
        this.downloadListener = downloadListener;
    }

    @Override
    public final void startDocument()
        throws SAXException
    {
        super.startDocument();
        if(!enabled)
        {
            return;
        } else
        {
            // A new OrderedFunctionManager per document; function-item nodes are added to it and
            // it is handed to the container at the end.
            uiFunctionCallManager = new OrderedFunctionManager(momlContext);
            return;
        }
    }

    @Override
    public final void endDocument()
        throws SAXException
    {
        super.endDocument();
        if(!enabled)
        {
            return;
        } else
        {
            // Runs only after the whole document is read, when every section has been collected.
            finishContainer();
            return;
        }
    }

    private void loadDataSources(MOMLUIContainer layout)
    {
        if(layout == null)
        {
            return;
        } else
        {
	        if(dataSourceManager != null)
	        {
	        	dataSourceManager.loadAllDataSource(layout, downloadListener);
	        }
			else
			{
	        	// With no DATASOURCE seen, the listener is still called directly with null, so it
	        	// is notified in both cases.
	        	downloadListener.downloadedDataSourcesNative(layout, null);
			}
            return;
        }
    }

    @Override
    public final void setDocumentLocator(Locator locator)
    {
        this.locator = locator;
    }

    @Override
    public final void startElement(String namespaceURI, String localName, String qName,final Attributes attributes)
    {

        if(!enabled)
        {
            return;
        }

        // Both counters move before any early return, so MOML and section tags are counted too;
        // endElement lowers only elementLevel.
        elementLevel++;
        elementIndex++;

        if(localName.equals("MOML"))
        {
            attributes.getValue("version");
            return;
        }
        if(elementLevel == 2 && localName.equals("DATASOURCELIST"))
        {
            inDataSourceList = true;
            return;
        }
        if(elementLevel == 2 && localName.equals("FUNCTIONLIST"))
        {
            inFunctionList = true;
            return;
        }
        // No return here: the function-item element falls through and becomes the first node
        // handed to the OrderedFunctionManager.
        if (elementLevel == 2 && MOMLFuncManager.isValidFunctionItemName(localName)) {
        	inFunctionItem = true;
        }
        // && binds tighter than ||, so FUNCTION is accepted at level 2 anywhere or at level 3
        // inside FUNCTIONLIST. The FUNCTION tag itself is not pushed on nodeStack, which is why
        // endElement pops nothing for it.
        if((inFunctionList == true && elementLevel == 3 || elementLevel == 2) && localName.equals("FUNCTION"))
        {
            if(functions == null)
            {
                String systemId = sourceName;
                functions = new ElementGroup();
                functions.setName(localName);
                functions.setElementIndex(elementIndex);
                functions.setDocumentId(documentId);
                functions.setSrcFileInfo(sourceName, locator.getLineNumber(), locator.getColumnNumber());
            }
            functionId = attributes.getValue("id");
            currentFunction = new MethodSignature(functionId);
            return;
        }
        // This whole block is skipped while collecting a function or function item, so inside
        // those every tag, DATASOURCE or UILAYOUT included, is stored as a plain node.
        if(!inFunctionItem && currentFunction == null)
        {
	        if((inDataSourceList == true && elementLevel == 3 || elementLevel == 2) && localName.equals("DATASOURCE"))
	        {
	            if(dataSourceManager == null)
	            {
	                dataSourceManager = new DataSourceManager(momlContext);
	                dataSourceManager.addDataSourceManager();
	            }
	            String dataSourceId = attributes.getValue("id");
	            String dataUrl = attributes.getValue("src");
	            ScriptEvaluator evaluator = new ScriptEvaluator(momlContext, callContext);
	            // The src value is expanded through the script evaluator; entries whose id or
	            // expanded src is null or empty are dropped, though the manager has already been
	            // created.
	            dataUrl = evaluator.expandTemplate(dataUrl);
	            if(dataSourceId != null && dataSourceId.length() != 0)
	            {
		            if(dataUrl != null && dataUrl.length() != 0)
		            {
		            	dataSourceManager.addDataSourceItem(dataSourceManager.managerId, dataSourceId, MOMLMisc.getDirectoryPath(sourceName), dataUrl);
		            }
	            }
	            return;
	        }
	        if(localName.equals("UI"))
	        {
	            return;
	        }
	        if(elementLevel == 2 && localName.equals("THEMES"))
	        {
	            // A THEMES without id is stored as __default_theme, the name buildThemeList always
	            // tries first.
	            currentThemeId = attributes.getValue("id");
	            if(currentThemeId == null)
	                currentThemeId = "__default_theme";
	            currentTheme = new ThemeTable();
	            inThemes = true;
	            return;
	        }
	        if(inThemes && localName.equals("THEME"))
	        {
	            // A THEME outside THEMES is not special and goes on to the layout checks below.
	            currentTheme.addTheme(attributes);
	            return;
	        }
	        if(localName.equals("UILAYOUT"))
	        {
	            // One OrientationConfigList collects configs from every UILAYOUT in the document,
	            // while the per-layout fields below are reset for this one.
	            if(orientationLayouts == null)
	                orientationLayouts = new OrientationConfigList();
	            layoutElements = new ArrayList();
	            layoutApplicable = true;
	            osName = null;
	            portraitLayout = null;
	            landscapeLayout = null;
	            orientationChangedFunction = null;
	            if(attributes.getValue("os") == null)
	            {
	                osName = "DEFAULT";
	            } else
	            {
	                osName = attributes.getValue("os");
	                // An iOS layout is read but ignored: its children are never pushed and
	                // finishLayout skips it.
	                if(osName.equals("iOS"))
	                    layoutApplicable = false;
	            }
	            if(attributes.getValue("portrait") != null)
	                portraitLayout = attributes.getValue("portrait");
	            if(attributes.getValue("landscape") != null)
	                landscapeLayout = attributes.getValue("landscape");
	            themeName = attributes.getValue("theme");
	            if(attributes.getValue("onOrientationChanged") != null)
	                orientationChangedFunction = attributes.getValue("onOrientationChanged");
	            return;
	        }
	        // Elements outside any UILAYOUT, or inside an ignored one, are dropped.
	        if(!layoutApplicable)
	        {
	            return;
	        }
	        else
	        {
	        	pushLayoutElement(localName, attributes);
	        	return;
	        }
        }

        MomlNode element = new MomlNode();
        element.setName(localName);
        element.setElementIndex(elementIndex);
        element.setDocumentId(documentId);
        element.setSrcFileInfo(sourceName, locator.getLineNumber(), locator.getColumnNumber());
        for(int i = 0; i < attributes.getLength(); i++)
            element.addAttr(attributes.getLocalName(i), attributes.getValue(i));
        // A node attaches to the open parent first; only roots go to the current function or to
        // the function-item manager.
        if(nodeStack.size() > 0)
        {
            MomlNode parant = (MomlNode)nodeStack.lastElement();
            parant.addElement(element);
        } else
        if(currentFunction != null)
            currentFunction.addHandler(element);
        else
        if(inFunctionItem) 
        {
        	uiFunctionCallManager.addItem(element);
        }
        nodeStack.push(element);
    }

    @Override
    public final void endElement(String namespaceURI, String localName, String qName)
    {
        if(!enabled)
        {
            return;
        }
        // Mirrors the start condition; a function whose method name is empty is discarded instead
        // of added.
        if(currentFunction != null && (elementLevel == 2 || inFunctionList == true && elementLevel == 3) && localName.equals("FUNCTION"))
        {
            if(MOMLMisc.isNotEmpty(currentFunction.getMethodName()))
            {
                functions.addElement(currentFunction);
            }
            currentFunction = null;
        }
        if((currentFunction != null || inFunctionItem) && nodeStack.size() > 0)
        {
            nodeStack.pop();
        }
        // Closing a level-2 section other than MOML clears at most one flag, tested in the order
        // function list, function item, data source list.
        if(!localName.equals("MOML"))
	        if(elementLevel == 2 && inFunctionList == true)
	        {
	            inFunctionList = false;
	        }
	        else
	        if(elementLevel == 2 && inFunctionItem == true) {
	            inFunctionItem = false;
	        }
	        else
	        if(elementLevel == 2 && inDataSourceList == true)
	            inDataSourceList = false;
        // A closing THEMES stores its table, replacing any earlier table with the same id.
        if(inThemes && localName.equals("THEMES"))
        {
            inThemes = false;
            if(currentThemeId != null)
            {
                if(themes == null)
                    themes = new HashMap();
                themes.put(currentThemeId, currentTheme);
            }
        }
        // Called for every end tag; it acts only on UILAYOUT.
        finishLayout(localName);
        elementLevel--;
        // Only layout elements are pushed on layoutStack, so this pop closes the innermost open
        // one.
        if(nestingDepth > 0)
        {
            nestingDepth--;
            layoutStack.pop();
        }
    }

    /**
     * Turns a finished UILAYOUT into orientation configs that share its element list and theme
     * sheets. A missing orientation is added as a tmp config carrying a possibly null layout name,
     * later handled by resolveTemporaryConfigs. For example portrait="p" alone gives portrait with
     * p and tmplandscape with null; both attributes give four configs: portrait, tmplandscape with
     * the landscape name, landscape, and tmpportrait with the portrait name.
     */
    private void finishLayout(String name)
    {
        if(name.equals("UILAYOUT") && layoutApplicable)
        {
            if(orientationLayouts != null)
            {
                ArrayList styleSheets = buildThemeList();
                if(portraitLayout == null && landscapeLayout == null)
                {
                    OrientationConfig config = new OrientationConfig("tmpportrait", portraitLayout, layoutElements, styleSheets);
                    orientationLayouts.addConfig(config);
                    config = new OrientationConfig("tmplandscape", landscapeLayout, layoutElements, styleSheets);
                    orientationLayouts.addConfig(config);
                }
                if(portraitLayout != null)
                {
                    OrientationConfig config = new OrientationConfig("portrait", portraitLayout, layoutElements, styleSheets);
                    orientationLayouts.addConfig(config);
                    config = new OrientationConfig("tmplandscape", landscapeLayout, layoutElements, styleSheets);
                    orientationLayouts.addConfig(config);
                }
                if(landscapeLayout != null)
                {
                    OrientationConfig config = new OrientationConfig("landscape", landscapeLayout, layoutElements, styleSheets);
                    orientationLayouts.addConfig(config);
                    config = new OrientationConfig("tmpportrait", portraitLayout, layoutElements, styleSheets);
                    orientationLayouts.addConfig(config);
                }
            } 
            layoutApplicable = false;
        }
    }

    /**
     * Depth 1 means a direct child of UILAYOUT, added to layoutElements; deeper elements attach to
     * the builder on top of layoutStack.
     */
    private void pushLayoutElement(String name, Attributes attributes)
    {
        nestingDepth++;
        ElementBuilder child;
        child = new ElementBuilder();
        child.setName(name);
        child.setElementIndex(elementIndex);
        child.setDocumentId(documentId);
        child.setSrcFileInfo(sourceName, locator.getLineNumber(), locator.getColumnNumber());
        for(int i = 0; i < attributes.getLength(); i++)
            child.addAttr(attributes.getLocalName(i), attributes.getValue(i));

        if(1 == nestingDepth)
        {
            layoutElements.add(child);
        } else
        {
            ElementBuilder parent = (ElementBuilder)layoutStack.peek();
            parent.addElement(child);
        }
        layoutStack.push(child);
    }

    /**
     * targetLayout must already hold a MOMLUIContainer set by prepareTarget before this runs.
     */
    private void finishContainer()
    {
        MOMLUIContainer layout = (MOMLUIContainer)targetLayout;
        layout.setLoadedFromFile(true);

        if(orientationLayouts != null)
        {
            // Temporary configs are resolved before the list is given to the container.
            orientationLayouts.resolveTemporaryConfigs();
            layout.setUI(orientationLayouts);
        }
        layout.uiElement.setDocumentId(documentId);
        // The locator now points at the end of the document.
        layout.uiElement.setSrcFileInfo(sourceName, locator.getLineNumber(), locator.getColumnNumber());
        layout.setUiFunctionCallManager(uiFunctionCallManager);
        layout.setFunctions(functions);

		// Data sources load only after the container has its UI, call manager and functions.
		loadDataSources(layout);
    }

    /**
     * Resolves targetName to the container to fill, recording ui.invalidTarget and returning false
     * when the name is null or empty or the result is not a MOMLUIContainer. Without a call
     * context the view's own container is used; with one, the name is resolved relative to the
     * caller and the target is created if needed.
     */
    public final boolean prepareTarget()
    {
        if(targetName != null && !targetName.equals("")) {
	        targetLayout = momlContext.getMomlViewInternal().getContainer();
	        if(callContext != null)
	        {
	            momlContext.getUIManager();
	            targetLayout = UIFrameManager.resolveCallTarget(callContext, targetName, true);
	        }
	        if (!(targetLayout instanceof MOMLUIContainer)) {
	            MomlError error = new MomlError("ui.invalidTarget", targetName);
	            momlContext.getErrorManager().addError(error);
		        return false;
	        }
        } else {
            MomlError error = new MomlError("ui.invalidTarget", targetName);
            momlContext.getErrorManager().addError(error);
	        return false;
        }
	    return true;
    }

    /**
     * Returns null when the layout names no theme and the document defines none. Otherwise it
     * looks up __default_theme followed by the layout's theme value, whose | separators can name
     * several themes. For theme="dark.xml" the tokens are __default_theme, taken from THEMES, and
     * dark.xml, loaded from the document's directory. Names not found are skipped, so the list can
     * be empty, and each new sheet receives the list holding the sheets made before it.
     */
    private ArrayList buildThemeList()
    {
        if(themeName == null && (themes == null || themes.size() == 0))
            return null;
        String ids = "__default_theme";
        if(themeName != null)
            ids = (new StringBuilder("__default_theme")).append("|").append(themeName).toString();
        org.fenmevex.moml.core.framework.StyleSheet sheet = null;
        ArrayList stylesheets = new ArrayList();
        for(StringTokenizer tokenizer = new StringTokenizer(ids, "|"); tokenizer.hasMoreTokens();)
        {
            String name = tokenizer.nextToken();
            sheet = null;
            if(name.contains(".xml"))
                sheet = loadThemeFile(stylesheets, name);
            else
            if(themes != null)
            {
                ThemeTable table = (ThemeTable)themes.get(name);
                if(table != null)
                    sheet = new StyleSheet(stylesheets, table, momlContext);
            }
            if(sheet != null)
                stylesheets.add(sheet);
        }

        return stylesheets;
    }

    /**
     * Gives null when no name is given or the file yields no ThemeTable.
     */
    private StyleSheet loadThemeFile(ArrayList stylesheetList, String themeFileName)
    {
        StyleSheet result = null;
        if(themeFileName != null)
        {
            ScriptEvaluator scriptEvaluator = new ScriptEvaluator(momlContext, callContext);
            ThemeTable table = scriptEvaluator.loadDocument(MOMLMisc.getDirectoryPath(sourceName), themeFileName);
            if(table == null)
            {
                result = null;
            } else
            {
                result = new StyleSheet(stylesheetList, table, momlContext);
            }
        }
        return result;
    }
}
