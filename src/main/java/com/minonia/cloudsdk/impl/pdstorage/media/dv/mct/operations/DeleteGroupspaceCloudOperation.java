/*
 * Deletes a group space by name with a single DvApi call. params must be a String[] whose first
 * element is the name. The result is true only when the response exists and its status is 200;
 * postProcess passes it through.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.operations;

import com.minonia.cloudsdk.api.authentication.IAccessInfo;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.DvApi;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.DvConfiguration;
import com.minonia.util.Log;

import retrofit.client.Response;

public class DeleteGroupspaceCloudOperation extends DvOperation
{

    public DeleteGroupspaceCloudOperation(Log log, DvConfiguration dvConfiguration, DvApi dvApi, IAccessInfo accessInfo)
    {
        super(log, dvConfiguration, dvApi, accessInfo);
    }

    @Override
    protected final Object runOperation(final Object[] params)
    {
        Boolean success = false;
        final String repositoryName = ((String[]) params)[0];

        final Response response = ((DvApi) api).groupspaceDelete(accessInfo.getOwner(), repositoryName);

        if (response != null)
        {
            final int responseCode = response.getStatus();

            // Only 200 counts as success; for example, 204 is reported as failure.
            if (responseCode == 200)
            {
                success = true;
            }
        }

        return success;
    }

    @Override
    protected final Object postProcess(final Object success, final Object[] params)
    {
        return (Boolean) success;
    }
}
