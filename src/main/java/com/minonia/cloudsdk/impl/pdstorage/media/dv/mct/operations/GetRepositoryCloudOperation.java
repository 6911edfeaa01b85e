/*
 * Fetches a repository from the Dv service by user id and repository id. It returns null instead
 * of calling the service when the parameters are not exactly two non-null values with non-empty
 * text.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.operations;

import android.text.TextUtils;

import com.minonia.cloudsdk.api.authentication.IAccessInfo;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.DvApi;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.DvConfiguration;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.model.Repository;
import com.minonia.util.Log;

public class GetRepositoryCloudOperation extends DvOperation {

    public GetRepositoryCloudOperation(final Log log, final DvConfiguration configuration, final DvApi api,
            final IAccessInfo accessInfo) {
        super(log, configuration, api, accessInfo);
    }

    @Override
    protected final Object runOperation(Object[] params) {
        Repository result = null;
        // Parameters are converted with toString, so any non-null objects are accepted. For
        // example, two values whose text is empty give null without a request.
        if (params != null && params.length == 2 && params[0] != null && params[1] != null) {
            String userId = params[0].toString();
            String repoId = params[1].toString();
            if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(repoId)) {
                result = ((DvApi) api).repositoryGet(userId, repoId);
            }
        }
        return result;
    }

    /**
     * The cast does not change the value, and a null result passes through.
     */
    @Override
    protected final Object postProcess(final Object result, final Object[] params) {
        return (Repository) result;
    }

}
