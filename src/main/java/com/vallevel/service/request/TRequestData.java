package com.vallevel.service.request;

import java.io.Serializable;

/**
 * A row of the request table (RequestTables.RequestData), passed to the request manager.
 */
public class TRequestData implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Class name of the request connector. */
    public String RequestFactory;
    public int OperationId;
    public int RequestType;
    public int RequestMode;
    public String StringParam1, StringParam2, StringParam3, StringParam4, StringParam5;
    public int IntegerParam1, IntegerParam2, IntegerParam3;
    public long LongParam1, LongParam2;
    /** The bundle parameter, marshalled. */
    public byte[] BundleParam;
    public int Status;
    public String ResponseValue;
    public int ErrorType;
    public int RetryPolicy;
    public int Retried;
    public int Created;
}
