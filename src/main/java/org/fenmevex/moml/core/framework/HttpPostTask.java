/*
 * Runnable that sends a prepared request for an Http object, either as a plain POST or as a file
 * upload, and passes the response with the callback script to Http.handleResponse.
 */
package org.fenmevex.moml.core.framework;

import org.fenmevex.moml.framework.pub.core.ScriptObject;
import org.fenmevex.moml.framework.pub.object.http.Http;
import org.fenmevex.moml.framework.pub.object.http.Http.REQMETHOD_TYPE;
import org.fenmevex.moml.framework.pub.object.http.HttpRequest;

public final class HttpPostTask implements Runnable {

    private final ScriptObject script;
    private Http http;
    private HttpRequest request;

    public HttpPostTask(Http http, ScriptObject script) {
        super();
        this.http = http;
        this.script = script;
    }

    public Runnable prepare(int mobjId, String url, String parameters) {
        request = Http.createRequest(http, mobjId);
        request.setUrl(url);
        request.setParameters(parameters);
        return this;
    }

    @Override
    public void run() {
        // Without a prior prepare call the run does nothing and no response is handled.
        if (request == null) {
            return;
        }

        // A request with no post-file entries goes through getInputStream with the connection
        // options; otherwise uploadFile is used, which gets no connection options.
        if (request.getPostFileInfoSize() == 0) {
            HttpResponse response = Http.getConnector(http).getInputStream(REQMETHOD_TYPE.POST,
                            request, Http.getConnectionOptions(http));

            Http.handleResponse(http, response, script);
        } else {
            HttpResponse response = Http.getConnector(http).uploadFile(request);
            Http.handleResponse(http, response, script);
        }
    }

}
