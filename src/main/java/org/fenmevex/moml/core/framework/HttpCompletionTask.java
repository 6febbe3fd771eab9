/*
 * Delivers a finished HTTP response to script code. It temporarily overwrites the Http object's
 * result properties with values from the response, runs the callback script with them as
 * parameters, dispatches onComplete with name and value pairs, then puts the earlier properties
 * back, so after the run the object holds what it held before.
 */
package org.fenmevex.moml.core.framework;

import java.util.ArrayList;

import org.fenmevex.moml.framework.pub.core.ScriptObject;
import org.fenmevex.moml.framework.pub.object.http.Http;

public final class HttpCompletionTask implements Runnable {

    private Http http;
    private final HttpResponse response;
    private final ScriptObject script;

    public HttpCompletionTask(Http http, HttpResponse response, ScriptObject script) {
        super();
        this.http = http;
        this.response = response;
        this.script = script;
    }

    @Override
    public void run() {
        // Httpのプロパティを一時的に退避する。
        String url = Http.getResponseValue(http);
        int responseCode = Http.getResponseCode(http);
        boolean req_result = Http.getReqResult(http);
        String errmsg = Http.getErrMsg(http);
        int mobjId = Http.getReqId(http);

        // Success is any result state other than FAIL.
        Http.setReqId(http, response.getRequestId());
        Http.setReqResult(http, response.getResultState() != ResultState.FAIL.ordinal());
        Http.setResponseValue(http, response.getErrorMessage());
        Http.setResponseCode(http, response.getResponseCode());
        Http.setErrMsg(http, response.getResponseValue());

        // HTTP error codes override the stored state: a 404 makes the result false and blanks the
        // response value even when the result state was SUCCESS.
        if (Http.getResponseCode(http) >= 400) {
            Http.setReqResult(http, false);
            Http.setResponseValue(http, "");
        }

        // The script gets five positional string parameters: response value, request id, result
        // flag, response code and error message.
        script.setParameters(new String[]{
                Http.getResponseValue(http),
                String.valueOf(Http.getReqId(http)),
                String.valueOf(Http.getReqResult(http)),
                String.valueOf(Http.getResponseCode(http)),
                Http.getErrMsg(http)});

        // The script runs before the event, and both see the same temporary values.
        script.runScript();

        ArrayList<String> eventArgs = new ArrayList<>();
        // Names come from the Http object's field-name array, indexed by HttpResultField ordinals.
        eventArgs.add(Http.getResultFieldNames(http)[HttpResultField.REQ_ID.ordinal()]);
        eventArgs.add(Integer.toString(Http.getReqId(http)));
        eventArgs.add(Http.getResultFieldNames(http)[HttpResultField.REQ_RESULT.ordinal()]);
        eventArgs.add(Boolean.toString(Http.getReqResult(http)));
        eventArgs.add(Http.getResultFieldNames(http)[HttpResultField.RESPONSE_CODE.ordinal()]);
        eventArgs.add(Integer.toString(Http.getResponseCode(http)));
        eventArgs.add(Http.getResultFieldNames(http)[HttpResultField.RESPONSE_VALUE.ordinal()]);
        eventArgs.add(Http.getResponseValue(http));
        eventArgs.add(Http.getResultFieldNames(http)[HttpResultField.ERRMSG.ordinal()]);
        eventArgs.add(Http.getErrMsg(http));

        http.dispatchEvent("onComplete", eventArgs);

        // 退避したプロパティを元に戻す。
        Http.setReqId(http, mobjId);
        Http.setReqResult(http, req_result);
        Http.setResponseValue(http, url);
        Http.setResponseCode(http, responseCode);
        Http.setErrMsg(http, errmsg);
    }

}
