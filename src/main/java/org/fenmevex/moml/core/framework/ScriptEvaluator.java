package org.fenmevex.moml.core.framework;

import android.os.Handler;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.InputStreamListener;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.core.MOMLScriptManager;
import org.fenmevex.moml.framework.pub.ui.MOMLUIContainer;
import org.fenmevex.moml.framework.pub.ui.MOMLUIFrameLayout;
import org.fenmevex.moml.framework.pub.ui.MOMLUINavigationWindow;
import org.fenmevex.moml.framework.util.MOMLMisc;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/** Script 처리를 위해 Control에 사용.
 *	 
 */
public class ScriptEvaluator {
    
    /** The lock. */
    private static Object lock = new Object();
    /** The depth counter. */
    private static int depthCounter = 0;
    /** The eval counter. */
    private static int evalCounter = 0;
    /** The call context. */
    private CallContext callContext = null;
    /**
     * Created lazily and used only by evaluateDoubleIn and evaluateLong while holding the lock.
     * The other paths create a new manager for each call.
     */
    private static MOMLScriptManager sharedManager = null;         
    /** The source name. */
    private String sourceName = null;

    /** 현재 호출되고 있는 context 정보를 저장. 이는 함수 내부에서 recursive하게 다른 함수를 호출하는 경우 대비 */
    private static final ThreadLocal currentCallContext = new ThreadLocal();
    
    /**
     * The Constructor.
     * 
     * @param momlContext the moml context
     * @param callContext the call context
     */   
    public ScriptEvaluator(MOMLContext momlContext, CallContext callContext) {
        this.momlContext = momlContext;
        this.callContext = callContext;
    }

    /**
     * 
     * 
     * @param momlContext Script 호출 context instance
     * @param callContext Script call context instance
     * @param sourceName XML File name.
     */
    public ScriptEvaluator(MOMLContext momlContext, CallContext callContext, String sourceName) {
        this.momlContext = momlContext;
        this.callContext = callContext;
        this.sourceName = sourceName;
    }
    
    /**
     * Gets the current call context.
     * 
     * 현재 호출되고 있는 script 의 context return
     * 
     * @return the current call context
     */
    public static CallContext getCurrentCallContext() {
        return (CallContext)currentCallContext.get();
    }
    
    /** 새로운 call context 설정하면서 기존 call context return. 
     * 
     * @param c
     *    새롭게 설정될 call context
     *    
     * @return 이전 call context
     */
    private static CallContext swapCallContext(CallContext c) {
        // The caller must pass the returned context back afterwards. Nested pairs let a script
        // that calls another script get its own context back.
        CallContext r = (CallContext)currentCallContext.get();
        currentCallContext.set(c);
        return r;            
    }

    /** The moml context. */
    private MOMLContext momlContext;

    /** 입력된 string 의 script 분석 및 동작 수행. action(), url(), script 동작 수행.
     * 
     * .url , .action 함수 처리
     *   "url:" 로 시작 할 경우  url로 ui load 동작 수행.
     *   "action:" 으로 시작할 경우  아래 기능 동작 수행
     *       ".close()"   속성값과 같음.
     *         go(ui, item) 해당 UI의 파라미터로 전달된 Item이 선택될 수 있도록 Library의 해당 Tab을 선택하고 
     *                      selectedIndex의 값을 Item으로 설정
     *          back(ui) 해당 UI에 대응되는 Library의 이전 위치로 돌아감. 
     *   예외에 대응되는 경우 evaluateScript호출하여 script 문장으로 처리.
     *
     * @param baseUrl
     *    MOML File 기본 위치 정보. 상대 경로일 경우 절대 경로로 변환을 위해 
     *    
     * @param text
     *    input source text.  "url:" or "action:" 으로 시작될 수 있다. 그 외는 script 문장으로 처리.
     * @return String
     *   action, url 명령으로 처리되는 경우 "" return.  그 외는 script 처리된 결과 return
     */
    public final String evaluateText(String baseUrl, String text) {
        return evaluateTextWithCallback(baseUrl, text, null);
    }
    
    /** 입력된 string 의 script 분석 및 동작 수행. action(), url(), script 동작 수행.
     * evaluateText 와 동일. 동작 수행 결과 callback 처리 추가.
     * .url , .action 함수 처리
     *   "url:" 로 시작 할 경우  url로 ui load 동작 수행.  load 결과 listener로 전달.
     *   "action:" 으로 시작할 경우  아래 기능 동작 수행
     *       ".close()"   속성값과 같음.
     *         go(ui, item) 해당 UI의 파라미터로 전달된 Item이 선택될 수 있도록 Library의 해당 Tab을 선택하고 
     *                      selectedIndex의 값을 Item으로 설정.
     *          back(ui) 해당 UI에 대응되는 Library의 이전 위치로 돌아감.
     *   예외에 대응되는 경우 evaluateScript호출하여 script 문장으로 처리.
     *
     * @param baseUrl
     *    MOML File 기본 위치 정보. 상대 경로일 경우 절대 경로로 변환을 위해 
     *    
     * @param text
     *    input source text.  "url:" or "action:" 으로 시작될 수 있다. 그 외는 script 문장으로 처리.
     *    
     * @param listener
     *    "url:" 으로 전달된 텍스트가 처리되는 경우 결과를 전달할 ChangeListener. 없는 경우 null 설정.
     * @return String
     *   action, url 명령으로 처리되는 경우 "" return.  그 외는 script 처리된 결과 return
     */
    public final String evaluateTextWithCallback(String baseUrl, String text, ChangeListener listener) {
        String returnString = "";
        
        // Text that MOMLMisc.isNotEmpty rejects returns "" without any evaluation. Actions and URL
        // loads also return "".
        if(MOMLMisc.isNotEmpty(text)) {
            if(text.startsWith("action:")) {
                runAction(text);
            } else if(text.startsWith("url:")) {
                loadUrl(baseUrl, text, listener);
            } else {
                // Anything without an "action:" or "url:" prefix is evaluated as script.
                returnString = this.resolveRequest(text);
            }
        }
        return returnString;
    }    

    /**
     * Evaluate function.
     * 
     * @param baseUrl the base url
     * @param functionSource the function source
     * @return the string
     */
    public final String evaluateFunction(String baseUrl, String functionSource) {
        return callFunction(baseUrl, functionSource);
    }    
    
    /**
     * Expand template.
     * 
     * 입력 expression 에 { } 치환 처리.
     * 
     * @param expressionTemplate the expression template
     * @return the string
     */
    public final String expandTemplate(String expressionTemplate) {
        return expandScriptTemplate(expressionTemplate);
    }
  
    /** Script별 함수, 변수 Parsing 및 처리 수행.
     * 
     * Parameters:
     * context - 대응되는 call context
     * 
     * @param context the context
     * @param script the script text
     * @return the string
     */
    public static String evaluateScript(CallContext context, String script) {
        // All evaluation is serialized on one static lock, and depthCounter and evalCounter are
        // only touched inside it. Java monitors are reentrant, so nested evaluation on the same
        // thread does not block.
        synchronized(ScriptEvaluator.lock) {
            // Expects a local symbol table created earlier, e.g. by expandScriptTemplate. This is
            // checked only when assertions are enabled.
            assert MOMLScriptManager.getLocalSymbolTableId() != 0;
            String returnValue = "";
            
            // An empty script, or a null context, returns "" without evaluating.
            if(script.length() > 0) {
                MOMLScriptManager scriptManager = new MOMLScriptManager();
                returnValue = "";
                
                if(context != null) {
                    MOMLContext momlC = context.getCaller().getMomlContext();
                    String contexId = momlC.getId();
                    // Makes context current for the nested evaluation. The old context is put back
                    // after endUpdate.
                    CallContext oldContext = swapCallContext(context);                  
                    UIFrameManager uiFrameManager = momlC.getUIManager();
                    uiFrameManager.beginUpdate();
                    String indent = "";
                    // The number links the "> " and ": " log lines of one evaluation. The indent
                    // adds two spaces per nesting level, so depth 2 gives four.
                    int number = ++ScriptEvaluator.evalCounter;
                    boolean enabledLog = momlC.getApplicationInfo().isEnabledLog("script");
                    if (enabledLog) {
                        for (int i = 0; i < ScriptEvaluator.depthCounter; ++i) {
                            indent += "  ";
                        }
                        momlC.getApplicationInfo().log("script", number + indent + "> " + script);
                    }
                    // Counts nesting while evaluations call into one another.
                    ScriptEvaluator.depthCounter++;
                    returnValue = scriptManager.parserResultStr(contexId, context, script);
                    ScriptEvaluator.depthCounter--;
                    if (enabledLog) {
                        momlC.getApplicationInfo().log("script", number + indent + ": " + returnValue);
                    }
                    uiFrameManager.endUpdate();
                    swapCallContext(oldContext);
                } else {
                    returnValue = "";
                }
            }
            return returnValue;
        }
    }
    
    /**
     * Evaluate double.
     * 
     * @param script the script
     * @return the double
     */
    public final double evaluateDouble(String script) {        
        synchronized(ScriptEvaluator.lock) {
            assert MOMLScriptManager.getLocalSymbolTableId() != 0;
            double returnValue=0.0;
                // The script must not be empty. If it starts with '{' it must contain '}', and
                // only the text between them is evaluated: "{a+1}px" evaluates "a+1".
                String pre=script.substring(0, 1);
                MOMLScriptManager scriptManager = new MOMLScriptManager();
                CallContext oldContext = swapCallContext(callContext);
                if (pre.equals("{")){
                    int end =script.indexOf("}");
                    String toAnalyzescript = script.substring(1, end);
                    returnValue = scriptManager.parserResultDouble(momlContext.getId(), callContext, toAnalyzescript);   
                } else {
                    returnValue = scriptManager.parserResultDouble(momlContext.getId(), callContext, script);
                }
                
            swapCallContext(oldContext);
            return returnValue;
        }
    }

    /**
     * Evaluate double in context.
     * 
     * @param context Script 호출  Context
     * @param script the script
     * @return the double
     */
    public static double evaluateDoubleIn(CallContext context, String script) {
        // The parent is preferred over the caller when choosing whose MOML context id is used.
        MOMLUIFrameLayout caller = context.getParent();
        
        if (caller == null) {
            caller = context.getCaller();
        }

        MOMLContext context2 = caller.getMomlContext();
        double returnValue = 0.0;
        synchronized(ScriptEvaluator.lock) {
            CallContext oldContext = swapCallContext(context);
            MOMLScriptManager scriptManager = (getScriptManager());
            returnValue = scriptManager.parserResultDouble(context2.getId(), context, script);   
            swapCallContext(oldContext);
        }
        return returnValue;
    }
    
    /**
     * Gets the script manager.
     * 
     * @return the script manager
     */
    private static MOMLScriptManager getScriptManager() {
        // Lazy creation. In the shown code it is only called while the lock is held.
        if (sharedManager == null) sharedManager = new MOMLScriptManager();
        return sharedManager;
    }

    /**
     * 입력 script의 처리를 통한 수행 결과를 Long형으로 리턴. 
     * 
     * @param context
     *    입력 call  context
     *    
     * @param script
     *    입력 script text
     *    
     * @return
     * parsing 결과 long type 값
     */
    public static long evaluateLong(CallContext context, String script) {
        // Null or empty script gives 0.
        if (script == null) return 0;
        int length = script.length();
        if (length == 0) return 0;
        long returnValue = 0;
        int i = 0;
        // Fast path: leading decimal digits are accumulated directly, so "120" becomes 120 without
        // using the script engine.
        for (; i < length; ++i) {
            char ch = script.charAt(i);
            if ((ch >= '0') && (ch < '9')) {
                returnValue = returnValue * 10 + (ch - '0');
            } else {
                break;
            }            
        }
        // Only a string made entirely of accepted digits takes the fast path. Something like
        // "12px" is evaluated as script.
        if (i == length) return returnValue;
        // Outer braces are stripped, and a leading '{' requires a '}' later in the text.
        if (script.charAt(0) == '{') {
            int end = script.indexOf("}");
            script = script.substring(1, end);
        }
        // The caller is resolved before taking the lock. Evaluation uses the shared manager.
        MOMLUIFrameLayout caller = context.getParent();
        
        if (caller == null) {
            caller = context.getCaller();
        }

        MOMLContext callerContext = caller.getMomlContext();
        
        synchronized(ScriptEvaluator.lock) {
            MOMLScriptManager scriptManager;                
            CallContext oldContext = swapCallContext(context);
            scriptManager = (getScriptManager());
            returnValue = scriptManager.parserResultLong(callerContext.getId(), context, script);
            swapCallContext(oldContext);    
        }
        
        return returnValue;
    }
    
    /**
     * 각 element 별 값을 얻기위해 부분 XML File Parsing. MOMLElement return.
     * 
     * @param baseUrl 입력 element의 parent URL 정보. 상대 경로일 경우 기본 경로 
     * @param srcUrl 해당 element의 XML URL 절대 | 상대 경로
     * @return ArrayList
     *   Parsing 된 MOMLEelement 객체 목록.  최상위 root 목록
     */
    public final ArrayList loadElements(String baseUrl, String srcUrl) {
        // A relative srcUrl is resolved against baseUrl. runAndWait blocks until the loader
        // returns its result.
        String url = MOMLMisc.resolveUrl(baseUrl, srcUrl);
        return (ArrayList)MOMLMisc.runAndWait(new ElementListLoader(this, url));
    }
    
    /**
     * Load docuemnt.
     * 
     * @param baseUrl the base url
     * @param srcUrl the src url
     * @return the theme table
     */
    public final ThemeTable loadDocument(String baseUrl, String srcUrl) {
        String url = MOMLMisc.resolveUrl(baseUrl, srcUrl);
        return (ThemeTable)MOMLMisc.runAndWait(new DataSourceLoader(this, url));
    }
        
    /**
     * 설정된 url 의 MOML File Parsing 수행 후 parsing 결과 return
     * 
     * @param parserType
     * Parsing이 수행될 file type ..입력 가능 0: moml file , 1: theme file
     * 
     * @param url
     *  절대 url 위치 
     * @return
     * 
     * parsing된 결과. parameter parserType에 따라 입력 가능 object type 변경
     * 
     */
    DefaultHandler parseXml (int parserType, String url)
    {
        // Type 0 builds a MomlXmlHandler tagged with the URL, and type 1 builds a ThemeXmlHandler.
        // Any other type leaves the handler null.
        SAXParserFactory factory = SAXParserFactory.newInstance();
        // The handlers read localName, which SAX fills only when namespace aware.
        factory.setNamespaceAware(true);
        DefaultHandler defaultHandler = null;
        InputStream in = null;
        try {
            // openResource expands script in the URL first. A failure here or in parser creation
            // returns null because no handler has been chosen yet.
            in = this.openResource(url);
            SAXParser parser = factory.newSAXParser();
            XMLReader xmlReader = parser.getXMLReader();
            
            if (parserType == 0) {
                MomlXmlHandler xmlHandler =new MomlXmlHandler();
                xmlHandler.setSourceName(url);
                defaultHandler = xmlHandler;
            } else {
                if (parserType == 1) {
                    defaultHandler = new ThemeXmlHandler();
                }                
            }

            xmlReader.setContentHandler(defaultHandler);
            xmlReader.parse(new InputSource(in));
            return defaultHandler;
        } catch (ParserConfigurationException e) {
            MomlError error = new MomlError("unknown", e.getMessage());
            this.momlContext.getErrorManager().addError(error);
            e.printStackTrace();
        } catch(SAXParseException e) {
            MomlError error = new MomlError("xml.parse", url + ", " + e.getMessage());
            this.momlContext.getErrorManager().addError(error);
        } catch (SAXException e) {
            MomlError error = new MomlError("xml.fileNotFound", url + ", " + e.getMessage());
            this.momlContext.getErrorManager().addError(error);
            e.printStackTrace();
        } catch (IOException e) {
            MomlError error = new MomlError("xml.fileNotFound", e.getMessage());
            this.momlContext.getErrorManager().addError(error);
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }  
        // Reached only after an exception. A handler chosen before the failure is returned with
        // whatever it had built.
        return defaultHandler;
    }

   /**
    * UI 호출 및 화면 변경.
    * 
    * @param context
    *   동작 수행 요청한 context 정보
    *   
    * @param src
    *   url  절대 위치 정보
    * @param target
    *  새 UI가 추가되는  대상 UI 지정
    * @param listener
    *  동작 수행 결과 전달할 listener
    */
    public static void loadUi(CallContext context, String src, String target, ChangeListener listener) {
        MOMLContext momlContext = context.getMomlContext();
        InputStreamListener l = new RequestUiListener(listener, momlContext);
        // The Handler is created on the calling thread for the loading thread to post back to, so
        // the caller needs a Looper.
        Thread t = new InputStreamThread(momlContext, context, src, target, l, new Handler());
        t.start();
    }
    
    /**
     * 입력 url 에 해당하는 MOML 파일 다운로드. (threaded)
     * 
     * @param baseUrl
     *    MOML File 기본 위치 정보. 상대 경로일 경우 절대 경로로 변환을 위해
     *    
     * @param src
     *    download 요청 url
     * @param listener
     *  다운로드 완료  결과 전달할 listener
     */
    private void loadUrl(String baseUrl, String src, ChangeListener listener) {
        // Requires the "url:" prefix plus at least one more character. The template is expanded
        // before the prefix is removed, so "url:{dir}/a.xml" works. The new UI targets sourceName.
        if (src != null && src.length() >= 5 && src.startsWith("url:")) {
            src = expandScriptTemplate(src);
            src = src.substring(4, src.length());
            src = MOMLMisc.resolveUrl(baseUrl, src);
            loadUi(callContext, src, sourceName, listener);
        }
    }
        
    /**
     * Call function.
     * 
     * @param baseUrl the base url
     * @param functionSource the function source
     * @return the string
     */
    private String callFunction(String baseUrl, String functionSource) {
        ContentLoader loader = new ContentLoader(this, functionSource, baseUrl);
        return (String)MOMLMisc.runAndWait(loader);
    }
    
    private void runAction(String src) {        
        if (!src.startsWith("action:")) return;
        // Drops the 7-character "action:" prefix.
        src = src.substring(7);
        // Only the exact text "close()" matches, and it acts only when the caller is a
        // MOMLUIContainer.
        if (src.equals("close()")) {
            MOMLUIFrameLayout caller = this.callContext.getCaller();
            if (caller != null && caller instanceof MOMLUIContainer) {
                ((MOMLUIContainer)caller).momlClose();
            }
            return;
        }
        if (src.indexOf("go(") == 0) { //libary 화면전환
            // go(ui,item)
            try {
                int t ,e;
                // Uses the first ',' and the first ')'. In "go('tab','home')", t is 8 and e is 15,
                // so target is "'tab'" and item is "'home'".
                t = src.indexOf(",");
                e = src.indexOf(")");
                if (t<=3 || e<=6) return;
                String target = src.substring(3, t);
                String item = src.substring(t+1, e);
                
                String targetStr = null;
                String itemStr = null;
                // Script arguments are expanded. Literals are taken between the first and last
                // quote, and an unquoted literal throws, which is caught below.
                if (containsScript(target)) {
                    targetStr = expandTemplate(target);
                } else {
                    targetStr = target.substring(target.indexOf("'")+1, target.lastIndexOf("'"));
                }
                
                if (containsScript(item)) {
                    itemStr = expandTemplate(item);
                } else {
                    itemStr = item.substring(item.indexOf("'")+1, item.lastIndexOf("'"));
                }
                
                
                UIFrameManager um = momlContext.getUIManager();
                // A target that is not a MOMLUINavigationWindow fails the cast and ends in the
                // catch below.
                MOMLUINavigationWindow window = (MOMLUINavigationWindow)UIFrameManager.resolveCallTarget(callContext,  targetStr, false);
                if (window != null) {
                    window.setSelectViewItem(itemStr);
                } else {
                    // An unresolved target is recorded as a script error together with the action
                    // text.
                    momlContext.setError("script", "can't find \"" + targetStr + "\"", "action:" + src);
                }
                
                
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (src.indexOf("back(") == 0) { //libary back
            // back(ui)
            try {
                int t;
                // "back()" has ')' at index 5 and returns without doing anything.
                t = src.indexOf(")");
                if (t<=5) return;
                String target = src.substring(5, t);
                
                String targetStr = null;
                if (containsScript(target)) {
                    targetStr = expandTemplate(target);
                } else {
                    targetStr = target.substring(target.indexOf("'")+1, target.lastIndexOf("'"));
                }
                
                UIFrameManager um = momlContext.getUIManager();
                MOMLUINavigationWindow window = (MOMLUINavigationWindow)UIFrameManager.resolveCallTarget(callContext,  targetStr, false);
                // Unlike go, a missing target is silent here.
                if (window == null) return;
                
                window.back();
                
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
        
    /**
     * Content로부터 Script function 호출 처리
     * 
     * @param contentString 입력 String
     * @return
     *   function 수행 return 값 
     */
    private String resolveRequest(String contentString) {
        String result = contentString;
        
        // With a leading '{', the text up to the last '}' is evaluated, or the rest of the text if
        // there is none: "{a.b()}" evaluates "a.b()". Escaped braces are unescaped afterwards.
        // Other text is evaluated as it is.
        int i = contentString.indexOf("{");
        if (i  == 0) {
            int count = contentString.lastIndexOf("}");
            String body;
            if (count == contentString.length() - 1) {
                body = contentString.substring(i+1, count);
            }
            else if (count > 0) {
                body = contentString.substring(i+1, count);
            } else {
                body = contentString.substring(i+1);
            }
            
            result = unescapeBraces(body);                
        }
        new StringBuilder("request function: ").append(result).append(" contexId: ").append(this.momlContext.getId());
        result = evaluateScript(callContext, result);      
          
        return result;
    }
        
    /**
     * Find brace.
     * 
     * 입력된 다중 script str에서 MOML Script함수 parsing을 위한 index값 return 처리.
     * 해당 인덱스 위치 및 script str 길이 값은 입력 script str의 시작위치 index부터 { , } 순으로 확인하여.  length= { end 끝 index+1. 값 return
     * 
     * @param codafText the codaf text
     * @param start the start
     * @param open the open
     * @return the int
     */
    private static int findBrace(String codafText, int start, boolean open) {
        // Only the first brace at or after start is checked. If it is escaped (preceded by a
        // single backslash) the result is -1, even when a later brace is not. An opening match
        // returns the index after '{', and a closing match returns the index of '}'.
        if (start < 0) start = 0;
        char ch = (open) ? '{' : '}';
        int i = codafText.indexOf(ch, start);
        if (i < 0) return -1;
        if ((i == start) || (((i > start) && (codafText.charAt(i - 1) != '\\')) || ((i > start + 1) && (codafText.charAt(i - 2) == '\\')))) {
            if (open) return i + 1;
            else return i;
        }
        
        return -1;                
    }

    /**
     * Contains script.
     * 
     * 입력 str script parsing대상 문장 여부 true | false
     * 
     * @param s the source
     * @return true, if successful
     */
    public static boolean containsScript(String s) {
        // True only when an unescaped '{' is followed by an unescaped '}'.
        if (s == null) return false;        
        if (s.indexOf('{') < 0) return false;        
        int start = ScriptEvaluator.findBrace(s, -1, true);
        if (start < 0) return false;
        int end = ScriptEvaluator.findBrace(s, start, false);
        if (end < 0) return false;
        return true;
    }
    
    /**
     * Resolve expression.
     * 
     * @param momlContext the moml context
     * @param context the context
     * @param text the text
     * @return the string
     */
    public static String resolveExpression(MOMLContext momlContext, CallContext context, String text) {
        // Text with no script is only unescaped, not evaluated.
        if (!ScriptEvaluator.containsScript(text)) {
            return ScriptEvaluator.unescapeBraces(text);
        }
        ScriptEvaluator se = new ScriptEvaluator(momlContext, context, "");
        return se.expandTemplate(text);
    }
    
    /**
     * Unescape braces.
     * 
     * @param text the text
     * @return the string
     */
    private static String unescapeBraces(String text) {
        if (text == null) return null;
        // Early returns skip the replace calls for text without escaped braces.
        if (text.indexOf('\\') < 0) return text;
        if (!text.contains("\\{") && !text.contains("\\}")) return text;
        text = text.replace("\\{", "{");        
        text = text.replace("\\}", "}");
        return text;
    }

    /**
     * Expand script template.
     * 
     * 입력 expression 에 { } 치환 처리.
     * 
     * @param expressionTemplate the expression template
     * @return the string
     */
    private String expandScriptTemplate(String expressionTemplate) {
        if (expressionTemplate == null) return expressionTemplate;
        if (!containsScript(expressionTemplate)) {
            return unescapeBraces(expressionTemplate);
        }
        
        // A local symbol table is created per expansion and released at the end, so variables set
        // by embedded expressions stay local. evaluateScript's assert expects it.
        int id = MOMLScriptManager.createLocalSymbolTable();
        StringBuilder returnValue = new StringBuilder();
        int length = expressionTemplate.length();
        for (int i = 0; i < length; ++i) {
            // Each pass copies the text before '{' and evaluates the text up to '}'. i is set to
            // end and the loop increment skips '}'. With a=3, "w={a}px" becomes "w=3px".
            int start = ScriptEvaluator.findBrace(expressionTemplate, i, true);
            if (start < 0) {
                String s = expressionTemplate.substring(i);
                returnValue.append(unescapeBraces(s));
                break;
            }
            String s = expressionTemplate.substring(i, start - 1);
            returnValue.append(unescapeBraces(s));                
            int end = ScriptEvaluator.findBrace(expressionTemplate, start, false);                
            // For an unclosed expression the rest after '{' is appended as literal text, and the
            // '{' itself is dropped.
            if (end < start) {
                s = expressionTemplate.substring(start);
                returnValue.append(unescapeBraces(s));
                break;
            }
            s = expressionTemplate.substring(start, end);
            s = unescapeBraces(s);
            String s2 = evaluateScript(callContext, s);
            returnValue.append(s2);
            i = end;
        }
        MOMLScriptManager.restoreLocalSymbolTable(id, true);
        return returnValue.toString();
    }

    public final InputStream openResource(String url) {
        // URL 안의 script 표현식은 resource를 열기 전에 평가
        url = expandScriptTemplate(url);
        return this.momlContext.getResFileManager().getResource(url);
    }

    /**
     * Clear script state.
     * 
     * 현재 수행하는 동작 없음.
     */
    public static void clearScriptState() {
    }

    /**
     * Save parameter state.
     * 
     * checkpoint 를 설정하는 함수.
     * 함수의 파라메터 값을 초기화 하기전에 call한다.
     * 이후의 함수 실행으로 인해 파라메터가 변경될 경우 체크포인트를 기반으로 이전 파라메터 값을 설정.
     * depth 를 지원해 recursive 하게 처리.
     * 
     * @return int
     *   checkpoint
     */
    public static int saveParameterState() {
        // The returned checkpoint is passed back to setParameterState and restoreParameterState.
        return MOMLScriptManager.saveFunctionParameters();
    }
    
    /**
     * Set parameter state.
     * 
     * 입력값를 함수의 파라메터 설정.
     * checkpoint 를 설정한 후, 파라메터 값을 초기화 수행.
     * 이후의 함수 수행 후 설정 checkpoint의 index 정보를 기반으로 해당 파라메터를 설정.
     * 
     * @param cp the checkpoint
     */
    public static void setParameterState(int cp) {
        MOMLScriptManager.setFunctionParameters(cp);
    }
    
    /**
     * Restore parameter state.
     * 
     * 설정된 checkpoint를 기반으로 파라메터 값을 재설정한다.
     * 
     * @param cp the checkpoint
     */
    public static void restoreParameterState(int cp) {
        MOMLScriptManager.restoreFunctionParameters(cp);
    }
    
    /**
     * Builds the function call.
     * 
     * script format buid. 입력된 param에  ", " 추가해 script fuction format string return
     * 
     * @param functionName 로딩 시 호출할 함수명
     *    함수명이 function.으로 시작하기 않는경우 return param 값 넘겨줌
     * @param params function.**() 함수의 매개변수 입려
     * @return
     *   function script Format
     */
    public static String buildFunctionCall(String functionName, String... params) {
        // Returns null for an empty name. The name comes back unchanged when there are no params,
        // when it does not start with "function.", or when it already holds ',' or '('.
        // ("function.load", "a", "b") gives "function.load('a', 'b')".
        if (!MOMLMisc.isNotEmpty(functionName)) return null;
        String result = functionName;
        if (params == null || params.length == 0) return result;
        if (!result.startsWith("function.")) return result;
        if (result.indexOf(',') >= 0) return result;
        if (result.indexOf('(') >= 0) return result;
        StringBuffer buffer = new StringBuffer(result);
        buffer.append("(");
        for (int i = 0; i < params.length; ++i) {
            if (i != 0) buffer.append(", ");
            buffer.append("'");
            buffer.append(MOMLMisc.escapeString(params[i]));
            buffer.append("'");
        }
        buffer.append(")");
        return buffer.toString();
    }

}
