/*
 * Serves as the base for the DV cloud operations. It fixes the API type of CloudOperation to DvApi
 * and keeps the DvConfiguration alongside the log, API and access info passed to the parent.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.operations;

import com.minonia.cloudsdk.api.authentication.IAccessInfo;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.DvApi;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.DvConfiguration;
import com.minonia.cloudsdk.impl.pdstorage.media.rest.CloudOperation;
import com.minonia.util.Log;

public abstract class DvOperation<Params, OperationResult, Result> extends CloudOperation<Params, OperationResult, Result, DvApi>
{
    protected final DvConfiguration configuration;

    public DvOperation(Log log, DvConfiguration dvConfiguration, DvApi dvApi, IAccessInfo accessInfo)
    {
        super(log, dvApi, accessInfo);
        this.configuration = dvConfiguration;
    }
}
