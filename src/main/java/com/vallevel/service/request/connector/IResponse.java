package com.vallevel.service.request.connector;

import java.io.Serializable;

/**
 * Outcome of a request, as its row in the request table holds it.
 */
public interface IResponse extends Serializable {

    int getRequestType();

    /** Status of the request (0 done, 1 waiting, 2 running, 3 suspended, 5 not modified, negative on error). */
    int getStatus();

    String getResponseValue();

    int getErrorType();
}
