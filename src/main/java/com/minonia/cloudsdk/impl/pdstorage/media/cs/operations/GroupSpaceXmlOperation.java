package com.minonia.cloudsdk.impl.pdstorage.media.cs.operations;

import com.minonia.cloudsdk.api.authentication.IAccessInfo;
import com.minonia.cloudsdk.impl.pdstorage.media.cs.CsApi;
import com.minonia.cloudsdk.impl.pdstorage.media.rest.CloudOperation;
import com.minonia.util.Log;

/**
 * Base class for Http REST-Operations on IPDGroupspaceItem
 *
 * @param <Params>
 *            specific parameter type
 * @param <OperationResult>
 *            Retrofit-Result or Json-Result
 * @param <Result>
 */
public abstract class GroupSpaceXmlOperation<Params, OperationResult, Result>
        extends
        CloudOperation<Params, OperationResult, Result, CsApi>
{
    /**
     * @param log
     * @param api
     * @param optional
     */
    public GroupSpaceXmlOperation(final Log log, final CsApi api, final IAccessInfo optional)
    {
        // All three arguments are forwarded unchanged; optional is not checked for null here.
        super(log, api, optional);
    }
}
