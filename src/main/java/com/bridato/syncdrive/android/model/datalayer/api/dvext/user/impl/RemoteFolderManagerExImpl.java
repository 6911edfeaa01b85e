/*
 * Fetches a folder listing from a remote HTTP service for one named repository or for every
 * repository, and parses the XML response into a FolderNode with its total count. When the query
 * names no repository, fetchFolder gets a RepositoryManager from the injected provider and adds
 * one repository path parameter per repository. Each pass of the two-pass loop rebuilds the
 * request from the current context token and adds optional transformation, version, sort and
 * paging parameters. After a 401/403 the pass refreshes the auth token and continues. A callback
 * can cancel the call before the request is sent or after a 200.
 */
package com.bridato.syncdrive.android.model.datalayer.api.dvext.user.impl;

import com.bridato.syncdrive.android.model.Constants;
import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.RepositoryManager;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.ItemRepositoryQuery;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.dto.query.FolderDetailQueryParameters;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.resp.FolderNode;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.resp.RepositoryItem;
import com.bridato.syncdrive.android.model.datalayer.api.dvext.user.RemoteFolderManagerEx;
import com.bridato.syncdrive.android.model.datalayer.api.parsers.xml.XmlFolderParser;
import com.bridato.syncdrive.android.model.datalayer.api.parsers.xml.XmlFolderParserFactory;
import com.minonia.android.transport.TransportException;
import com.minonia.android.transport.http.HttpRequest;
import com.minonia.android.transport.http.HttpRequestData;
import com.minonia.android.transport.http.HttpResponseData;
import com.minonia.auth.AuthenticationManager;
import com.minonia.util.Log;

import java.io.IOException;
import java.util.ArrayList;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Provider;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Keeps only final injected collaborators, so every call works from locals.
 */
public class RemoteFolderManagerExImpl implements Constants, RemoteFolderManagerEx {

    private final ApiConfigManager apiConfigManager;

    private final AuthenticationManager authenticationManager;

    /**
     * The repository manager is fetched from the provider only when the query names no repository,
     * and it comes from the "non-sync" binding.
     */
    private final Provider<RepositoryManager> repositoryManagerProvider;

    private final Log                  log;

    private final XmlFolderParserFactory parserFactory;

    private final HttpRequest          httpRequest;

    @Inject
    public RemoteFolderManagerExImpl(ApiConfigManager apiConfigManager,
                                     AuthenticationManager authenticationManager,
                                     @Named("non-sync") Provider<RepositoryManager> repositoryManagerProvider,
                                     Log log,
                                     XmlFolderParserFactory parserFactory,
                                     HttpRequest httpRequest) {
        this.apiConfigManager = apiConfigManager;
        this.authenticationManager = authenticationManager;
        this.repositoryManagerProvider = repositoryManagerProvider;
        this.log = log;
        this.parserFactory = parserFactory;
        this.httpRequest = httpRequest;
    }

    /**
     * Returns the node from the pass that got a 200 and parsed its body. Every other outcome
     * throws a ModelException.
     */
    @Override
    public final FolderNode fetchFolder(ItemRepositoryQuery query, FolderDetailQueryParameters folderDetailQueryParameters) throws ModelException {
        FolderNode items = null;

        authenticationManager.isLoggedIn();
        for (int i = 0; i < 2; ++i) {
            // Rebuilt on each pass so that a context token refreshed by the previous pass is used.
            // The four parts are joined with no slash normalisation.
            String url = apiConfigManager.getDvextUrl() +
                         apiConfigManager.getUserPath() +
                         authenticationManager.getContextToken() +
                         apiConfigManager.getFolderPath();
            HttpRequestData request = new HttpRequestData(url);
            request.addElement(apiConfigManager.getAcceptHeader(), "application/vnd.bridato.dv-1.11+xml");
            // The transformation header is sent only when the value is non-null and non-empty.
            if (folderDetailQueryParameters.getHeaderXTrans() != null && folderDetailQueryParameters.getHeaderXTrans().length() > 0) {
                request.addElement("X-Vault-Response-Transformation", folderDetailQueryParameters.getHeaderXTrans());
            }

            if (query.getRepositoryName() != null && !query.getRepositoryName().equals("")) {
                // "%3A" is a percent-encoded colon, so a repository named "photos" is sent as
                // "photos%3A/".
                String param = query.getRepositoryName() + "%3A/";
                request.addParameter(apiConfigManager.getRepositoryPathParam(), param);
            } else {
                // The repository list is fetched again on every pass. The same parameter name is
                // added once per repository, and an empty list adds none.
                RepositoryManager repManager = repositoryManagerProvider.get();
                ArrayList<RepositoryItem> repositories = repManager.getRepositories();

                if(repositories != null){
                    for(RepositoryItem repositoryItem : repositories){
                        String param = repositoryItem.getName() + "%3A/";
                        request.addParameter(apiConfigManager.getRepositoryPathParam(), param);
                    }
                } else {
                    // With no repository list, the call fails with 404 before any request is sent.
                    throw new ModelException(404);
                }
            }


            if (folderDetailQueryParameters.getVersionUid() != null && folderDetailQueryParameters.getVersionUid().length() > 0) {
                request.addParameter(apiConfigManager.getVersionUidParam(), folderDetailQueryParameters.getVersionUid());
            }
            // Always sent, as either true or false.
            request.addBooleanParameter(apiConfigManager.getShowDeletedParam(), folderDetailQueryParameters.isShowDeleted());
            if (folderDetailQueryParameters.getSort() != null) {
                String fields = folderDetailQueryParameters.getSort().getField();
                // Uses the same sort format as the playlist listing. For example, fields
                // "name,size" with types "asc,desc" give "name+asc,size+desc", and a single field
                // gives "field+type".
                if (fields.indexOf(",") <= 0) {
                    request.addParameter(apiConfigManager.getSortParam(), folderDetailQueryParameters.getSort().getField() + "+" + folderDetailQueryParameters.getSort().getSortType());
                }else{
                String sortTypes = folderDetailQueryParameters.getSort().getSortType();
                String[] fieldsArray = fields.split(",");
                String[] sortTypeArray = sortTypes.split(",");
                int i1 = 0;
                StringBuilder sortString = new StringBuilder();
                for(String sortString2:fieldsArray) {
                    sortString.append(sortString2).append("+").append(sortTypeArray[i1]);
                    sortString.append(",");
                    i1++;
                }
                String finalSortURLString = sortString.toString();
                finalSortURLString = finalSortURLString.substring(0, finalSortURLString.lastIndexOf(","));
                request.addParameter(apiConfigManager.getSortParam(), finalSortURLString);
                }
            }
            // Page and count are always sent, even when zero, and the page travels under the start
            // parameter name.
            request.addIntParameter(apiConfigManager.getStartParam(), folderDetailQueryParameters.getPage());
            request.addIntParameter(apiConfigManager.getCountParam(), folderDetailQueryParameters.getCount());

            HttpResponseData response = null;
            try {
                if (folderDetailQueryParameters.getCallback() != null && folderDetailQueryParameters.getCallback().isCancelled()) {
                    throw new ModelException("err_callback_cancelled");
                }
                response = httpRequest.get(request);

                if (response.getStatusCode() == 403 || response.getStatusCode() == 401) {
                    // If no token can be obtained the call fails with "err_cannot_login".
                    // Otherwise the loop moves to the next pass after the finally block closes
                    // this response.
                    Object authToken = authenticationManager.getAuthToken();
                    if (authToken == null) {
                        throw new ModelException("err_cannot_login");
                    }
                    continue;
                }
                // Only 200 is accepted. Any other non-401/403 status throws with that code.
                if (response.getStatusCode() != 200) {
                    throw new ModelException(response.getStatusCode());
                }
                if (folderDetailQueryParameters.getCallback() != null && folderDetailQueryParameters.getCallback().isCancelled()) {
                    throw new ModelException("err_callback_cancelled");
                }
                XmlFolderParser parser = parserFactory.createParser(response.getContent());
                items = parser.parse();
                // The total count comes from a static getter on XmlFolderParser, read right after
                // this parse.
                items.setTotalCount(XmlFolderParser.getTotalCount());

            } catch (IOException ioe) {
                // Only the message is kept here. The IOException is not attached as a cause.
                throw new ModelException("err_io", ioe.getMessage());

            } catch (XmlPullParserException e) {
                throw new ModelException("err_xml", e.getMessage());

            } catch (TransportException e) {
                throw new ModelException(e.getCode(), e.getMessage(), e.getException());

            } finally {
                httpRequest.closeResponseData(response);
            }
            break;

        }

        return items;
    }
}
