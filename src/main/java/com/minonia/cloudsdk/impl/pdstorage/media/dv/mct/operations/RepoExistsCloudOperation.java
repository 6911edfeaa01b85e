/*
 * Tells whether the access owner has a repository with a given name, by listing repositories
 * through DvApi. runOperation fetches the list with fetchRepositories, which never returns null.
 * postProcess then searches that list for the name in params[0] and returns Boolean TRUE or FALSE.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.operations;

import com.minonia.cloudsdk.api.authentication.IAccessInfo;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.DvApi;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.DvConfiguration;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.model.Repositories;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.model.Repository;
import com.minonia.util.Log;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class RepoExistsCloudOperation extends DvOperation {

    @Override
    protected final Object postProcess(Object apiObjectResult, Object[] params) {
        Boolean retval = Boolean.FALSE;

        Repositories result = (Repositories) apiObjectResult;

        String[] keys = (String[]) params;
        final String repositoryName = keys[0];

        if (repositoryName != null) {
            if (result.repository != null) {
            for (Repository repository : result.repository) {
                if (repositoryName.equals(repository.name)) {
                    retval = Boolean.TRUE;
                    break;
                }
            }
            }
        }

        return retval;
    }

    @Override
    protected final Object runOperation(Object[] params) {
        return fetchRepositories();
    }

    public RepoExistsCloudOperation(Log log, DvConfiguration dvConfiguration,
	    DvApi dvApi, IAccessInfo info) {
        super(log, dvConfiguration, dvApi, info);
    }

    /**
     * A missing response, 401 and 403 are rethrown so that authentication failures reach the
     * caller. Any other HTTP error is treated as no repositories. A null result becomes an empty
     * Repositories, so postProcess never gets null.
     */
    private Repositories fetchRepositories() {
        Repositories repositories;

        try {
            repositories = ((DvApi) api).repositoryList(accessInfo.getOwner());
        } catch (RetrofitError e) {
            Response response = e.getResponse();
            int httpStatusCode = response == null ? -1 : response.getStatus();
            if (httpStatusCode == -1 || httpStatusCode == 403 || httpStatusCode == 401) {
                throw e;
            }
            repositories = null;
        }

        if (repositories == null) {
            repositories = new Repositories();
        }
        return repositories;
    }
}
