/*
 * Holds web-view load options read from an argument map: a command and start and finish callbacks.
 * A delay and a JS plugin name are read too, but only when the client's web view reports isAgate.
 */
package org.fenmevex.moml.core.framework;

import java.util.HashMap;

import org.fenmevex.moml.framework.pub.ui.MOMLWebViewClient;
import org.fenmevex.moml.framework.util.MOMLMisc;

public final class WebViewLoadParams {
    public final String getUrl() {
        return url;
    }

    public final void setUrl(String url) {
        this.url = url;
    }
    private MOMLWebViewClient client;
    public String cmd;
    public String onStart;
    public String onFinish;
    public String jsPlugin;
    public int delay;
    private String url;
    public WebViewLoadParams(MOMLWebViewClient c) {
        client = c;
    }
    /**
     * The tag argument is ignored, so this behaves like the one-argument constructor.
     */
    public WebViewLoadParams(MOMLWebViewClient c, byte tag) {
        this(c);
    }
    /**
     * Missing keys set cmd, onStart and onFinish to null, and a non-String value fails the cast.
     * Outside Agate, delay and jsPlugin keep their earlier values.
     */
    public final void parseParams(HashMap args) {
        cmd      = (String)args.get("cmd");
        onStart  = (String)args.get("onStart");
        onFinish = (String)args.get("onFinish");
// delay and jsPlugin allowed in Agate only.
        if(MOMLWebViewClient.getWebView(client).isAgate()) {
            delay    = MOMLMisc.parseLenientInt((String)args.get("delay"));
            jsPlugin = (String)args.get("jsPlugin");
        }
    }
}
