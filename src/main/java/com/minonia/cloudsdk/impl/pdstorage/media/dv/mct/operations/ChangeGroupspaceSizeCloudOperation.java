/*
 * Sends a groupspace's new maximum size to the service and hands back the same PDGroupspaceItem it
 * was given.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.operations;

import com.minonia.cloudsdk.api.authentication.IAccessInfo;
import com.minonia.cloudsdk.impl.pdstorage.media.PDGroupspaceItem;
import com.minonia.cloudsdk.impl.pdstorage.media.PDGroupspaceKey;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.DvApi;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.DvConfiguration;
import com.minonia.util.Log;

public class ChangeGroupspaceSizeCloudOperation extends DvOperation
{
    @Override
    protected final Object postProcess(Object i, Object[] params)
    {
        // Returns the input unchanged; the cast only checks its type.
        PDGroupspaceItem item = (PDGroupspaceItem) i;

        return item;
    }

    @Override
    protected final Object runOperation(Object[] params)
    {
        // params[0] must be a PDGroupspaceItem whose key is a PDGroupspaceKey. The repository id
        // and max size are taken from it, and the API result is discarded.
        PDGroupspaceItem item = (PDGroupspaceItem) params[0];

        String groupspaceId = ((PDGroupspaceKey) item.getKey()).getRepositoryId();

        ((DvApi) api).groupspaceUpdate(accessInfo.getOwner(), groupspaceId, item.getMaxSize(), groupspaceId);

        return item;
    }

    public ChangeGroupspaceSizeCloudOperation(Log log, DvConfiguration config, DvApi api, IAccessInfo accessInfo)
    {
        super(log, config, api, accessInfo);
    }
}
