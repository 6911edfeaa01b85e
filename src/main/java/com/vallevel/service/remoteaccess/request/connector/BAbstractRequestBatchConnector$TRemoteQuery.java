package com.vallevel.service.remoteaccess.request.connector;

/**
 * The answer to one sub-request of a batch: its name, HTTP status and the ETag and Date headers.
 */
public class BAbstractRequestBatchConnector$TRemoteQuery {

    public String name;
    public int status;
    public String etag;
    public String date;
}
