/*
 * Lists the access owner's repositories through DvApi. fetchRepositories applies the same error
 * rule as RepoExistsCloudOperation, and postProcess returns the repository list from the
 * Repositories result.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.operations;

import com.minonia.cloudsdk.api.authentication.IAccessInfo;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.DvApi;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.DvConfiguration;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.model.Repositories;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.model.Repository;
import com.minonia.util.Log;

import java.util.ArrayList;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class RepoListCloudOperation extends DvOperation {

    @Override
    protected final Object postProcess(Object apiObjectResult, Object[] params) {
        return ((Repositories) apiObjectResult).repository;
    }

    @Override
    protected final Object runOperation(Object[] params) {
        return fetchRepositories();
    }

    public RepoListCloudOperation(Log log, DvConfiguration dvConfiguration,
	    DvApi dvApi, IAccessInfo info) {
        super(log, dvConfiguration, dvApi, info);
    }

    /**
     * Uses the same error rule as RepoExistsCloudOperation: a missing response, 401 and 403 are
     * rethrown. Other errors and a null result give an empty list. A response that has no
     * repository field still makes postProcess return null.
     */
    private Repositories fetchRepositories() {
        Repositories repositories;

        try {
            repositories = ((DvApi) api).repositoryList(accessInfo.getOwner());
        } catch (RetrofitError e) {
            Response response = e.getResponse();
            // -1 marks an error that has no HTTP response, so one check covers it together with
            // 401 and 403.
            int httpStatusCode = response == null ? -1 : response.getStatus();
            if (httpStatusCode == -1 || httpStatusCode == 403 || httpStatusCode == 401) {
                throw e;
            }
            repositories = null;
        }

        if (repositories == null) {
            repositories = new Repositories();
            repositories.repository = new ArrayList<Repository>();
        }
        return repositories;
    }
}
