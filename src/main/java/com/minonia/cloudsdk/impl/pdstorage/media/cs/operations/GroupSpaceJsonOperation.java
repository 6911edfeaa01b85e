package com.minonia.cloudsdk.impl.pdstorage.media.cs.operations;

import com.minonia.cloudsdk.impl.pdstorage.media.cs.CsApiJson;
import com.minonia.cloudsdk.impl.pdstorage.media.rest.CloudOperation;
import com.minonia.util.Log;

/**
 * Base class for Json Http REST-Operations on IPDGroupspaceItem
 *
 * @param <Params>
 *            specific parameter type
 * @param <OperationResult>
 *            Retrofit-Result or Json-Result
 * @param <Result>
 */
public abstract class GroupSpaceJsonOperation<Params, OperationResult, Result>
        extends
        CloudOperation<Params, OperationResult, Result, CsApiJson>
{
    public GroupSpaceJsonOperation(final Log log, final CsApiJson api)
    {
        // Passes null where GroupSpaceXmlOperation passes an IAccessInfo, so JSON operations get
        // none from here.
        super(log, api, null);
    }
}
