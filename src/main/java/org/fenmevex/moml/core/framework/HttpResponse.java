/*
 * Mutable result of one HTTP request, tied to the request id given at construction; setters fill
 * in the code, body, error text and success state, and HttpCompletionTask reads them.
 */
package org.fenmevex.moml.core.framework;

public final class HttpResponse {

    private int requestId = -1;
    /**
     * Stored as a ResultState ordinal with FAIL as the default, so a response never marked
     * successful reads as failed; -1 marks a response code not yet set.
     */
    private int resultState = ResultState.FAIL.ordinal();
    private int responseCode = -1;
    private String responseValue = "";
    private String errorMessage = "";

    public HttpResponse(int requestId) {
        super();
        this.requestId = requestId;
    }

    public final int getResponseCode() {
        return responseCode;
    }

    public final void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public final String getResponseValue() {
        return responseValue;
    }

    public final void setResponseValue(String responseValue) {
        this.responseValue = responseValue;
    }

    public final String getErrorMessage() {
        return errorMessage;
    }

    public final void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public final int getRequestId() {
        return requestId;
    }

    public final int getResultState() {
        return resultState;
    }

    public final void setSuccess(boolean success) {
        if (success) {
            resultState = ResultState.SUCCESS.ordinal();
        } else {
            resultState = ResultState.FAIL.ordinal();
        }
    }

}
