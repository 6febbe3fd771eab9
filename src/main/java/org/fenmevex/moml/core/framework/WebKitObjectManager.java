/*
 * Bridges MOML objects into WebViews through JavaScript. getInstance keeps one manager per
 * MOMLContext, and construction loads a MOML-to-JavaScript name map from an embedded objects.xml.
 * addJavascriptBridge exposes an AgateObject to a view and copies the context's named objects into
 * the objects map. injectBridge then loads script defining, for each object's APIs, proxy
 * functions that pass object name, method name and string arguments to agate.exec, in the order
 * callObjectMethod reads through ArgIndex. Listeners added from script are kept in eventManager
 * under MOML names, and dispatchEvent calls them in every bridged view through javascript: URLs.
 */
package org.fenmevex.moml.core.framework;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.core.ObjectEventFunction;
import org.fenmevex.moml.framework.pub.core.ObjectInterfaceEventManager;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApi;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;
import org.fenmevex.moml.framework.pub.ui.MOMLUIWebView;
import org.fenmevex.moml.framework.util.MOMLMisc;
import org.fenmevex.moml.webkit.pub.core.AgateObject;

public class WebKitObjectManager {

    /**
     * One manager per context, filled only by getInstance.
     */
    private static HashMap<MOMLContext, WebKitObjectManager> instances = new HashMap<MOMLContext, WebKitObjectManager>();
    private MOMLContext context;
    /**
     * Maps MOML object names to objects. Filled by addJavascriptBridge; injectBridge and
     * describeObjects walk it in HashMap order.
     */
    private HashMap<String, Object> objects;

    /**
     * Maps MOML names to JavaScript names from objects.xml; stays null if loading failed, leaving
     * only the agate prefix rule.
     */
    private HashMap<String, String> objectNames;

    /**
     * Every AgateObject created by addJavascriptBridge; dispatchEvent targets each of their views.
     */
    private ArrayList<AgateObject> views;
    private ObjectInterfaceEventManager eventManager;
    /**
     * Bridge script built by the first injectBridge call with jsBridge on and reused afterwards,
     * so objects added later get no proxies from it.
     */
    private String injectedScript;

    /**
     * Maps a MOML object name to the JavaScript name it is exposed under. A mapped name wins
     * unless MOMLMisc.isNotEmpty rejects it; agate stays agate, and any other name is prefixed, so
     * camera with no mapping becomes agate.camera.
     */
    private String toJsName(final String momlName) {
        // Resolve by name mapping
        String jsName = null;
        if (objectNames != null) {
            jsName = objectNames.get(momlName);
        }
        if (MOMLMisc.isNotEmpty(jsName)) {
            return jsName;
        }

        // Apply 'agate' prefix if required
        if (MOMLMisc.isSameString(momlName, "agate")) {
            return "agate";
        } else {
            return "agate." + momlName;
        }
    }

    /**
     * Inverse of toJsName: scans the map values for jsName and returns its key, otherwise removes
     * the agate. prefix, so agate.camera becomes camera and a name without the prefix comes back
     * unchanged. If several keys share the value, the first one met in HashMap order wins.
     */
    private String toObjectName(final String jsName) {
        // Resolve by name mapping
        String foundKey = null;
        if (objectNames != null) {
            for (Map.Entry<String, String> e : objectNames.entrySet()) {
                if (e.getValue().equals(jsName)) {
                    foundKey = e.getKey();
                    break;
                }
            }
        }
        if (MOMLMisc.isNotEmpty(foundKey)) {
            return foundKey;
        }

        if (MOMLMisc.isSameString(jsName, "agate")) {
            return "agate";
        } else if (jsName.startsWith("agate.")) {
            return jsName.substring("agate".length() + 1);
        }
        return jsName;
    }

    /**
     * objects, views and eventManager exist before the descriptor load, which needs the context's
     * MOML view for its call context.
     */
    private WebKitObjectManager(MOMLContext context) {
        objects = new HashMap<String, Object>();

        this.context = context;
        this.views = new ArrayList<AgateObject>();
        this.eventManager = new ObjectInterfaceEventManager(this.context);

        loadObjectDescriptors();
    }

    /**
     * Reads the embedded objects.xml through a ScriptEvaluator bound to the root container and
     * keeps the parser's name map; any exception is printed and leaves objectNames null.
     */
    private void loadObjectDescriptors() {
        try {
            SAXParserFactory f = SAXParserFactory.newInstance();
            SAXParser p = f.newSAXParser();
            CallContext callContext = new CallContext(
                    context.getMomlView().getRootContainer());
            ScriptEvaluator eval = new ScriptEvaluator(context, callContext);
            InputStream in = eval
                    .openResource("embed:/org_fenmevex_moml_framework/agate/objects.xml");
            ObjectDescriptorParser da = new ObjectDescriptorParser();
            p.parse(in, da);
            objectNames = da.getNameMap();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * Creates the manager on the first request for a context and registers it with that context
     * under webKitObjectManager; later calls return the stored one.
     */
    public static WebKitObjectManager getInstance(MOMLContext context) {
        if (instances.get(context) == null) {
            WebKitObjectManager o = new WebKitObjectManager(context);
            instances.put(context, o);
            context.registerManager("webKitObjectManager", o);
        }
        return instances.get(context);
    }

    private void registerObject(String name, Object o) {
        objects.put(name, o);
    }

    private Object getObject(String name) {
        return objects.get(name);
    }

    /**
     * Walks the entry set up to index and returns null past the end. Positions mean something only
     * while objects is unchanged, and each call is linear, so injectBridge's loop over all indices
     * is quadratic in the object count.
     */
    private Map.Entry<String, Object> getEntryAt(int index) {
        Map.Entry<String, Object> desired = null;

        int i = 0;
        for (Map.Entry<String, Object> e : objects.entrySet()) {
            if (index == i++) {
                desired = e;
                break;
            }
        }
        return desired;
    }

    private int getObjectCount() {
        return objects.size();
    }

    /**
     * Exposes a new AgateObject to the view under the JavaScript name of agate and records it for
     * dispatchEvent.
     */
    public final AgateObject addJavascriptBridge(MOMLUIWebView v) {
        AgateObject o = new AgateObject(this, v);
        views.add(o);

        v.getWebView().addJavascriptInterface(o,
                this.toJsName("agate"));

        Set<String> names;
        // Every object named by the context's object manager is stored in the shared instance's
        // map, and an empty Java object is bound under its JavaScript name; the callable members
        // come from the script injectBridge loads.
        if ((names = this.context.getObjectManager().getObjectNames()) != null) {
            for (String name : names) {
                getInstance(this.context).registerObject(name,
                        this.context.getObjectManager().findObject(name));
                v.getWebView().addJavascriptInterface(new Object(),
                        this.toJsName(name));
            }
        }
        return o;
    }

    /**
     * Lists agate first, then each stored object as a pair of MOML and JavaScript names; with one
     * unmapped object camera the result is [agate, agate], [camera, agate.camera].
     */
    public final String describeObjects() {
        StringBuffer arr = new StringBuffer();

        arr.append(String.format("[agate, %s]",
                this.toJsName("agate")));
        for (String momlName : objects.keySet()) {
            arr.append(String.format(", [%s, %s]", momlName,
                    this.toJsName(momlName)));
        }

        return arr.toString();
    }

    /**
     * Returns the API names of the object behind a JavaScript name as a bracketed list such as
     * [take, stop]. The static ObjectApiInfo method is called reflectively with no target. When it
     * yields no API list, or anything throws (an unknown name leaves o null), the result is [].
     */
    public final String describeApis(String jsObjectName) {
        String ret = "[]";
        String jsName = jsObjectName;
        String momlName = this.toObjectName(jsName);
        Object o = this.getObject(momlName);

        try {
            Object r;
            List<ObjectApi> l = null;
            r = ObjectApiInfo.getObjectApiInfoMethod(o.getClass()).invoke(null);
            if (r instanceof ObjectApiInfo) {
                l = ((ObjectApiInfo) r).getAllObjectApis();
            }

            if (l == null) {
                return ret;
            }

            int i = 0;
            StringBuffer arr = new StringBuffer();

            arr.append("[");
            for (ObjectApi api : l) {
                if (i++ != 0) {
                    arr.append(", ");
                }
                arr.append(api.getName());
            }
            arr.append("]");

            ret = arr.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Runs one call that arrives from script. args holds the JavaScript object name, the method
     * name and then string parameters, so with no name mapping [agate.camera, zoom, 2] calls zoom
     * on camera with one parameter. The result comes back as a string, or null when no method
     * matches, the method returns null or the call throws.
     */
    public final String callObjectMethod(AgateObject ao, String... args) {
        String result = null;

        String objectName = this.toObjectName(args[ArgIndex.OBJNAME.ordinal()]);
        Object o = this.getObject(objectName);

        MOMLUIWebView v = ao.getWebView();
        CallContext callContext = new CallContext(v);

        try {
            Method m;
            Object ret = null;
            String methodName = args[ArgIndex.METHODNAME.ordinal()];
            // Everything after the method name counts as a parameter, and the count selects among
            // overloads in findMethod.
            int paramCount = args.length - ArgIndex.PARAMS.ordinal();
            ObjectApiInfo objectApiInfo = MOMLContext.getObjectApiInfo(o);
            m = MOMLContext.findMethod(o, methodName, objectApiInfo, paramCount);
            if (m != null) {
                Object[] params = null;
                if (paramCount > 0) {
                    params = new Object[paramCount];
                    for (int i = 0; i < paramCount; i++) {
                        params[i] = args[i + ArgIndex.PARAMS.ordinal()];
                    }
                }
                // When a method's first parameter is a CallContext, getParametersWithCallContext
                // rebuilds the parameter array with this call's context.
                if (m.getParameterTypes().length > 0
                        && m.getParameterTypes()[0] == CallContext.class) {
                    params = MOMLContext.getParametersWithCallContext(this.context,
                            callContext, params);
                }
                // The string parameters are converted to m's parameter types before the reflective
                // call.
                if ((ret = m.invoke(o, MOMLContext.castParametersToProperTypes(m,
                        params))) != null) {
                    if (ret.getClass() == Integer.class) {
                        result = Integer.toString(((Integer) ret).intValue());
                    } else if (ret.getClass() == Float.class) {
                        float f = ((Float) ret).floatValue();
                        // Whole floats print without a fraction: 3.0 gives 3 and 2.5 gives 2.5.
                        // Values outside int range fail the comparison because the cast clamps, so
                        // 1e10 prints as 1.0E10.
                        if (f == (int) f) {
                            result = Integer.toString((int) f);
                        } else {
                            result = Float.toString(f);
                        }
                    } else if (ret.getClass() == Double.class) {
                        double d = ((Double) ret).doubleValue();
                        if (d == (int) d) {
                            result = Integer.toString((int) d);
                        } else {
                            result = Double.toString(d);
                        }
                    } else if (ret.getClass() == Boolean.class) {
                        result = Boolean.toString(((Boolean) ret)
                                .booleanValue());
                    } else {
                        result = ret.toString();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Evaluates script in the view's call context on the main UI thread and returns its result.
     */
    public final String execScript(AgateObject ao, String script) {
        MOMLUIWebView v = ao.getWebView();
        CallContext callContext = new CallContext(v);

        long uiThreadId = this.context.mainUIThread.getId();
        long threadId = Thread.currentThread().getId();
        // Off the UI thread the work is posted to mainUIHandler, and this thread polls done every
        // 10 ms until ExecScriptTask has stored the result, blocking the caller for the whole
        // evaluation. On the UI thread the script is evaluated directly, because waiting there
        // would stall the very thread that has to run the task.
        if (threadId != uiThreadId) {
            final String[] w = new String[1];
            final CallContext c = callContext;
            final String s = script;
            final boolean[] done = new boolean[1];
            done[0] = false;
            this.context.mainUIHandler.post(new ExecScriptTask(w, c, s, done));
            while (!done[0]) {
                try {
                    Thread.sleep(10L);
                } catch (InterruptedException e) {
                    // An interrupt is only printed; polling goes on until done is set.
                    e.printStackTrace();
                }
            }
            return w[0];
        } else {
            return ScriptEvaluator.evaluateScript(callContext, script);
        }
    }
    
    /**
     * Stores the listener under the MOML name, the same key dispatchEvent receives.
     */
    public final void addEventListener(AgateObject ao, String jsObjectName,
            String eventName, String jsFunctionName) {
        MOMLUIWebView v = ao.getWebView();
        CallContext callContext = new CallContext(v);
        String momlName = this.toObjectName(jsObjectName);
        this.eventManager.addEventListener(callContext, momlName, eventName,
                jsFunctionName);
    }

    /**
     * Calls every listener for this object and event in each bridged view and returns true when at
     * least one call was loaded. The list fetched is the same for every view, so each listener
     * runs in all of them, and a listener missing from the live registry when reached is skipped.
     */
    public boolean dispatchEvent(String objectName, String eventName,
            ArrayList<String> args) {
        boolean ret = false;
        for (AgateObject ao : views) {
            MOMLUIWebView view = ao.getWebView();
            List<ObjectEventFunction> list = this.eventManager
                    .getCloneFuncNames(objectName, eventName);
            if (list != null) {
                int count = list.size();
                String funcname;
                String params;
                params = toJsonObject(args);
                for (int i = 0; i < count; i++) {
                    if (!this.eventManager.existsObjectEventFunction(objectName,
                            eventName, list.get(i))) {
                        continue;
                    }
                    funcname = list.get(i).getFuncName();
                    // Strip the 'function.' prefix
                    String prefix = "function.";
                    if (funcname.startsWith(prefix)) {
                        funcname = funcname.substring(prefix.length());
                    }
                    String url = "javascript:{" + funcname + "(" + params
                            + ");" + "}";
                    view.getWebView().loadUrl(url);
                    ret = true;
                }
            }
        }
        return ret;
    }

    /**
     * Escapes text for a double-quoted JavaScript string, turning a"b into a\"b. Backslashes are
     * doubled first so that the backslashes added by the later replacements are not doubled again.
     */
    private static String escapeJs(final String w) {
        return w.replace("\\", "\\\\").replace("\r", "\\r")
                .replace("\t", "\\t").replace("\n", "\\n")
                .replace("\"", "\\\"");
    }

    /**
     * Reads args as key, value pairs into an object literal with escaped values. An odd last entry
     * is dropped, so three entries give one pair, and an empty list gives {}.
     */
    private static String toJsonObject(ArrayList<String> args) {
        StringBuffer buf = new StringBuffer();
        int keyslen = 0;

        buf.append("{");
        if (args.size() > 0) {
            keyslen = args.size() / 2;
        }

        for (int i = 0; i < keyslen; i++) {
            if (i != 0) {
                buf.append(", ");
            }
            buf.append("\"");
            buf.append(args.get(i * 2));
            buf.append("\" : ");
            buf.append("\"");
            buf.append(WebKitObjectManager.escapeJs(args.get(i * 2 + 1)));
            buf.append("\"");
        }
        buf.append("}");

        return buf.toString();
    }

    /**
     * Removes the listener under the MOML name, mirroring addEventListener.
     */
    public final void removeEventListener(AgateObject ao, String jsObjectName,
            String eventName, String jsFunctionName) {
        MOMLUIWebView v = ao.getWebView();
        CallContext callContext = new CallContext(v);
        String momlObjectName = this.toObjectName(jsObjectName);
        this.eventManager.removeEventListener(callContext, momlObjectName,
                eventName, jsFunctionName);
    }

    /**
     * Loads the bridge script into the view when its jsBridge attribute is truthy, and always
     * loads the ready script.
     */
    public final void injectBridge(MOMLUIWebView view) {
        String attrValue = view
                .getAttrValue("jsBridge");
        boolean usesBridge = MOMLMisc.isTruthy(attrValue);
        StringBuilder buf = new StringBuilder(10240);

        if (usesBridge) {
            if (this.injectedScript == null) {
                // Objects without an API list, or whose lookup throws, are skipped without
                // stopping the others.
                int count = getInstance(this.context).getObjectCount();
                StringBuilder script = new StringBuilder(10240);
                for (int i = 0; i < count; i++) {
                    try {
                        Map.Entry<String, Object> entry = getInstance(
                                this.context).getEntryAt(i);
                        String momlName = entry.getKey();
                        Object object = entry.getValue();
                        Object r;
                        List<ObjectApi> l = null;
                        String apiname;
                        String jsName;
                        String[] parts;

                        r = ObjectApiInfo.getObjectApiInfoMethod(
                                object.getClass()).invoke(null);
                        if (r instanceof ObjectApiInfo) {
                            l = ((ObjectApiInfo) r).getAllObjectApis();
                        }

                        if (l == null) {
                            continue;
                        }
                        String s = "";
                        // Build object identifiers
                        jsName = getInstance(this.context).toJsName(momlName);
                        // Declares each namespace level before use: agate.camera yields guards
                        // that create agate and then agate.camera as empty objects when they are
                        // undefined.
                        parts = jsName.split("\\.");
                        String jsNameChecker = "";
                        for (int j = 0; j < parts.length; j++) {
                            if (j != 0) {
                                jsNameChecker += ".";
                            }
                            jsNameChecker += parts[j];
                            s += "if (typeof(" + jsNameChecker
                                    + ") == 'undefined')" + jsNameChecker
                                    + " = {};\n";
                        }
                        for (ObjectApi api : l) {
                            apiname = api.getName();
                            api.getParameterCount();
                            s += buildProxyFunction(jsName, apiname);
                        }
                        script.append(s);

                        // Event listener function
                        String strEvtListener = buildEventListenerScript(jsName);
                        if (strEvtListener != null) {
                            script.append(strEvtListener);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                this.injectedScript = script.toString();
            }
            buf.append(this.injectedScript);
        }

        // AgateReady
        String onReadyScript = getOnReadyScript();
        buf.append(onReadyScript);

        view.getWebView().loadUrl(
                "javascript:" + buf.toString());
    }

    /**
     * Defines jsName.apiname as a function that collects jsName, apiname and each argument's
     * toString() into an array and returns agate.exec of it; calling agate.camera.zoom(2) passes
     * [agate.camera, zoom, 2].
     */
    private static String buildProxyFunction(String jsName, String apiname) {
        String proxyFunc;

        proxyFunc = "{" + jsName + "." + apiname + " = function() {"
                + "var args = [];" + "args.push('" + jsName + "');"
                + "args.push('" + apiname + "');"
                + "for (var i = 0; i < arguments.length; i++) {"
                + "args.push(arguments[i].toString());" + "}"
                + "return agate.exec(args); };" + "}\n";
        return proxyFunc;
    }

    /**
     * Defines addEventListener and removeEventListener on the object, forwarding to the agate
     * methods with jsName as the object name.
     */
    private static String buildEventListenerScript(String jsName) {
        StringBuffer w = new StringBuffer();
        w.append("javascript:{");
        w.append(jsName);
        w.append(".addEventListener = function(eventName, jsFunctionName) { "
                + "agate.addEventListener('");
        w.append(jsName);
        w.append("', eventName, jsFunctionName);" + "}; ");
        w.append(jsName);
        w.append(".removeEventListener = function(eventName, jsFunctionName) { "
                + "agate.removeEventListener('");
        w.append(jsName);
        w.append("', eventName, jsFunctionName);" + "}; ");

        w.append("}");
        return w.toString();
    }

    /**
     * The window flag makes onAgateReady run at most once per page, even when injectBridge loads
     * the script again, and only if the page defines it as a function.
     */
    private static String getOnReadyScript() {
        String onReadyFuncName = "onAgateReady";
        String readyScript = "";

        readyScript += "if (typeof(window.__onAgateReady_fired) == 'undefined') {"
                + "window.__onAgateReady_fired=true;" + "if(typeof("
                + onReadyFuncName + ")=='function') {" + onReadyFuncName
                + "();}} ";
        return readyScript;
    }
}
