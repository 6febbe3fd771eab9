/*
 * Runnable that performs an HTTP GET for an Http object and hands the response to
 * Http.handleResponse together with the callback script.
 */
package org.fenmevex.moml.core.framework;

import org.fenmevex.moml.framework.pub.core.ScriptObject;
import org.fenmevex.moml.framework.pub.object.http.Http;
import org.fenmevex.moml.framework.pub.object.http.Http.REQMETHOD_TYPE;
import org.fenmevex.moml.framework.pub.object.http.HttpRequest;

public final class HttpGetTask implements Runnable {

    private final ScriptObject script;
    private Http http;
    private HttpRequest request;

    public HttpGetTask(Http http, ScriptObject script) {
        super();
        this.http = http;
        this.script = script;
    }

    /**
     * Must be called before run, since run uses the request built here without checking it;
     * returning this lets the prepared task be passed straight on as a Runnable.
     */
    public Runnable prepare(int mobjId, String url, String parameters) {
        request = Http.createRequest(http, mobjId);
        request.setUrl(url);
        request.setParameters(parameters);
        return this;
    }

    @Override
    public void run() {
        HttpResponse response = Http.getConnector(http).getInputStream(REQMETHOD_TYPE.GET,
                        request, Http.getConnectionOptions(http));
        Http.handleResponse(http, response, script);
    }

}
