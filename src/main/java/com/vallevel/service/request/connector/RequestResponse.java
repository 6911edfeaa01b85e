/*
 * Plain holder of a request's outcome: each setter stores its value unchecked and the matching
 * getter returns it, so a negative error status comes back as given.
 */
package com.vallevel.service.request.connector;

/**
 * IResponse read from the request table.
 */
public class RequestResponse implements IResponse {

    /**
     * Fixed so serialized responses stay readable while the fields are unchanged.
     */
    private static final long serialVersionUID = 1L;

    private int requestType;
    private int status;
    private String responseValue;
    private int errorType;

    public int getRequestType() {
        return requestType;
    }

    public void setRequestType(int requestType) {
        this.requestType = requestType;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getResponseValue() {
        return responseValue;
    }

    public void setResponseValue(String responseValue) {
        this.responseValue = responseValue;
    }

    public int getErrorType() {
        return errorType;
    }

    public void setErrorType(int errorType) {
        this.errorType = errorType;
    }
}
