/*
 * Runs searches against the remote drive service over HTTP and turns its XML replies into result
 * objects: a summary search, a plain search, a folder search and a detailed search that can narrow
 * queries to configured document extensions. Each public method builds a URL from the config
 * manager's base URL, the user path, the current context token and, for some, an optional
 * repository segment, then adds headers and query parameters from the caller's parameter object
 * and sends a GET. Every method makes at most two attempts: a 401 or 403 reply releases the
 * response, asks the authentication manager for a token and rebuilds the request, so a refreshed
 * context token is picked up. A cancellation callback, when given, is checked before sending and
 * again before parsing. The document extension list is static, filled once from configuration and
 * shared by every instance.
 */
package com.bridato.syncdrive.android.model.datalayer.api.dv.user.impl;

import android.text.TextUtils;

import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.SearchManager;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.repo.FileNode;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.ItemRepositoryQuery;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.dto.query.FolderDetailQueryParameters;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.req.dto.query.SearchQueryParameters;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.SearchQueryItem;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.resp.SearchResult;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.resp.SummaryResultHolder;
import com.bridato.syncdrive.android.model.datalayer.api.parsers.xml.XmlFileParser;
import com.bridato.syncdrive.android.model.datalayer.api.parsers.xml.XmlFileParserFactory;
import com.bridato.syncdrive.android.model.datalayer.api.parsers.xml.XmlSummaryParser;
import com.bridato.syncdrive.android.model.datalayer.api.parsers.xml.XmlSummaryParserFactory;
import com.bridato.syncdrive.android.model.gui.nativeintegration.OfflineModeManager;
import com.bridato.syncdrive.android.model.util.Converter;
import com.bridato.syncdrive.android.model.util.WifiStatusProvider;
import com.minonia.android.transport.TransportException;
import com.minonia.android.transport.http.ConnectionClient;
import com.minonia.android.transport.http.HttpRequest;
import com.minonia.android.transport.http.HttpRequestData;
import com.minonia.android.transport.http.HttpResponseData;
import com.minonia.auth.AuthenticationManager;
import com.minonia.util.Log;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;

import javax.inject.Inject;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.xmlpull.v1.XmlPullParserException;

public class SearchManagerImpl implements SearchManager {
    private final String logTag;
    private final ApiConfigManager apiConfigManager;
    private final AuthenticationManager authenticationManager;
    private final OfflineModeManager offlineModeManager;
    private final Log log;
    private final ConnectionClient connectionClient;
    private final Converter converter;
    private final XmlFileParserFactory xmlFileParserFactory;
    private final XmlSummaryParserFactory xmlSummaryParserFactory;
    /**
     * Sends the requests for searchSummary, search and searchWithDetails and closes their
     * responses; searchFolder sends through connectionClient instead and uses this only for the
     * auth header, client settings and releasing responses.
     */
    private final HttpRequest httpRequest;
    private final WifiStatusProvider wifiStatusProvider;
    /**
     * Split from the comma-separated document extensions in configuration, so "pdf,doc" gives
     * {"pdf","doc"}; being static, it is shared by all instances and read by buildExtensionQuery.
     */
    private static String[] searchExtensions;

    /**
     * Besides storing the injected dependencies, construction may fill the shared static extension
     * list.
     */
    @Inject
    public SearchManagerImpl(ApiConfigManager apiConfigManager, AuthenticationManager authenticationManager, OfflineModeManager offlineModeManager, Log log, ConnectionClient connectionClient,
                                Converter converter, XmlFileParserFactory xmlFileParserFactory, XmlSummaryParserFactory xmlSummaryParserFactory, HttpRequest httpRequest,
                                WifiStatusProvider wifiStatusProvider) {
        this.logTag = "datalayer.api.dv.user.impl.SearchManagerImpl";
        this.apiConfigManager = apiConfigManager;
        this.authenticationManager = authenticationManager;
        this.offlineModeManager = offlineModeManager;
        this.log = log;
        this.connectionClient = connectionClient;
        this.converter = converter;
        this.xmlFileParserFactory = xmlFileParserFactory;
        this.xmlSummaryParserFactory = xmlSummaryParserFactory;
        this.httpRequest = httpRequest;
        this.wifiStatusProvider = wifiStatusProvider;
        // Filled only while still null, so later instances never replace the list even if their
        // configuration differs; a null setting leaves it null, and buildExtensionQuery then falls
        // back to plain "file:true".
        if (searchExtensions == null && this.apiConfigManager.getDocumentExtensions() != null) {
            searchExtensions = this.apiConfigManager.getDocumentExtensions().split(",");
        }
    }

    @Override
    public final SummaryResultHolder searchSummary(ItemRepositoryQuery itemQuery, SearchQueryParameters params) throws ModelException {

        authenticationManager.isLoggedIn();
        // Returned still empty if both attempts end in 401 or 403.
        SummaryResultHolder response = new SummaryResultHolder();
        // Two passes at most; the second exists only for a retry after an auth failure, and the
        // URL is rebuilt on each pass so that a context token refreshed in the first pass is used.
        for (int current = 0; current < 2; current++) {
            String requestUrl;
            // A null query, a null repository name or an empty one gives the URL without a
            // repository segment; otherwise the repository path and name go between the context
            // token and the summary path.
            if (itemQuery == null || itemQuery.getRepositoryName() == null ||
                    itemQuery.getRepositoryName().length() == 0) {
                requestUrl = apiConfigManager.getDvUrl()
                        + apiConfigManager.getUserPath()
                        + authenticationManager.getContextToken()
                        + apiConfigManager.getSummaryPath();
            } else {
                requestUrl =
                        apiConfigManager.getDvUrl() +
                                apiConfigManager.getUserPath() +
                                authenticationManager.getContextToken() +
                                apiConfigManager.getRepositoryPath() +
                                itemQuery.getRepositoryName() +
                                apiConfigManager.getSummaryPath();
            }

            // Headers go in with addElement and query parameters with addParameter;
            // httpRequest.get sends them together.
            HttpRequestData request = new HttpRequestData(requestUrl);
            request.addElement(apiConfigManager.getAcceptHeader(), "application/vnd.bridato.dv-1.5+xml");

            // The transformation header is sent only for a non-empty value.
            if (params.getHeaderXTrans() != null
                    && params.getHeaderXTrans().length() > 0) {
                request.addElement(
                        "X-Vault-Response-Transformation", params.getHeaderXTrans());
            }

            String queryValue = params.getQuery();
            if (queryValue != null && queryValue.length() > 0) {
                // A query holding the file:true term is wrapped in parentheses, so "file:true
                // extension:pdf" is sent as "(file:true extension:pdf)".
                if (queryValue.contains("file:true")) {
                    queryValue = "(" + queryValue + ")";
                }

                // The query is encoded only when a range with a non-empty start is present;
                // otherwise it is added as it stands.
                boolean encodeQueryParams = params.getRange() != null
                        && !TextUtils.isEmpty(params.getRange()
                        .getStart(converter));
                if (encodeQueryParams) {
                    queryValue = converter.encodeQueryValue(queryValue);
                }
                request.addParameter(
                        apiConfigManager.getQueryParam(), queryValue);
                // Alternates and alternate sorting are requested only when a query is present.
                request.addParameter("alternates", "true");
                request.addParameter("altsort", "true");
            }
            // The range writes its own parameters into the request through the converter.
            if (params.getRange() != null) {
                params.getRange().fillRequest(converter, request);
            }
            request.addIntParameter(
                    apiConfigManager.getStartParam(), Integer.valueOf(params.getStart()));
            request.addIntParameter(
                    apiConfigManager.getCountParam(), Integer.valueOf(params.getCount()));

            request.addParameter(
                    apiConfigManager.getFieldParam(), params.getField());

            // A non-empty sort type is added under the query parameter name, so the request can
            // carry that name twice.
            if (params.getSortQueryType() != null && params.getSortQueryType().length() != 0) {
                request.addParameter(apiConfigManager.getQueryParam(), params.getSortQueryType());
            }

            HttpResponseData httpResponse = null;
            try {
                // Cancellation is checked before any network traffic, so a call already cancelled
                // sends nothing.
                if (params.getCallback() != null) {
                    if (params.getCallback().isCancelled()) {
                        throw new ModelException("err_callback_cancelled");
                    }
                }

                httpResponse =
                        httpRequest.get(request);

                // On 401 or 403 the response is closed and a token fetched; the result is not
                // checked, so the loop goes on to its second pass, or ends with the empty holder
                // after it.
                if (httpResponse.getStatusCode() == 403 || httpResponse.getStatusCode() == 401) {
                    httpRequest.closeResponseData(httpResponse);
                    authenticationManager.getAuthToken();
                } else {
                    if (httpResponse.getStatusCode() == 200) {

                        // Checked again after the reply arrives, so a call cancelled while waiting
                        // is not parsed.
                        if (params.getCallback() != null) {
                            if (params.getCallback().isCancelled()) {
                                throw new ModelException("err_callback_cancelled");
                            }
                        }

                        // Parsing runs before the return completes and before the finally block
                        // closes the response, so the stream is read first; the total count then
                        // comes from a static call on the parser class, not from this parser
                        // instance.
                        response.setSummaryResults(xmlSummaryParserFactory.createParser(httpResponse.getInputStream())
                                .parseSummaryResults());
                        response.setTotalCount(XmlSummaryParser.getTotalCount());
                        return response;
                    } else {
                        // Any status other than 200, 401 or 403 ends the search at once with that
                        // status code, without a retry.
                        httpRequest.closeResponseData(httpResponse);
                        throw new ModelException(httpResponse.getStatusCode());
                    }
                }
            } catch (IOException e) {
                // I/O and XML failures map to the err_io and err_xml codes with message and cause
                // kept; transport failures keep their own code and inner exception.
                throw new ModelException("err_io", e.getMessage(), e);
            } catch (XmlPullParserException e) {
                throw new ModelException("err_xml", e.getMessage(), e);
            } catch (TransportException e) {
                throw new ModelException(e.getCode(), e.getMessage(), e.getException());
            } finally {
                // Runs on every exit from the try, including the return and every throw.
                httpRequest.closeResponseData(httpResponse);
            }
        }
        // Reached only when both passes end in 401 or 403.
        return response;

    }

    @Override
    public final SearchResult search(ItemRepositoryQuery itemQuery, FolderDetailQueryParameters params)
            throws
            ModelException {
        authenticationManager.isLoggedIn();
        // Same two-pass retry as searchSummary, except that a token fetch returning null ends the
        // search with err_cannot_login instead of trying again.
        for (int current = 0; current < 2; current++) {
            String requestUrl;
            if (itemQuery == null || itemQuery.getRepositoryName() == null ||
                    itemQuery.getRepositoryName().length() == 0) {
                requestUrl =
                        apiConfigManager.getDvUrl()
                                + apiConfigManager.getUserPath()
                                + authenticationManager.getContextToken()
                                + apiConfigManager.getSearchPath();
            } else {
                requestUrl = apiConfigManager.getDvUrl()
                        + apiConfigManager.getUserPath()
                        + authenticationManager.getContextToken()
                        + apiConfigManager.getRepositoryPath()
                        + itemQuery.getRepositoryName()
                        + apiConfigManager.getSearchPath();
            }
            HttpRequestData request = new HttpRequestData(requestUrl);

            // Configuration can ask the server to leave alternates metadata out of the reply.
            if (apiConfigManager.shouldExcludeAlternates()) {
                request.addElement("X-Exclude-Metadata", "alternates");
            }

            request.addElement(apiConfigManager.getAcceptHeader(), "application/vnd.bridato.dv-1.5+xml");

            if (params.getHeaderXTrans() != null && params.getHeaderXTrans().length() > 0) {
                request.addElement(
                        "X-Vault-Response-Transformation", params.getHeaderXTrans());
            }

            // The start parameter carries the page value from the folder query parameters.
            request.addIntParameter(
                    apiConfigManager.getStartParam(), params.getPage());
            request.addIntParameter(
                    apiConfigManager.getCountParam(), params.getCount());


            SearchQueryItem searchQueryItem = params.getSearchQuery();

            // A missing search item or an empty query sends no query parameter at all; a query
            // containing file:true is bracketed as in searchSummary.
            if(searchQueryItem!=null)
            {
            	String queryValue = searchQueryItem.getQuery();
            	if ((queryValue != null) && (queryValue.length() > 0))
            	{
            		if(queryValue.contains("file:true"))
            		queryValue = "(" + queryValue + ")";
 
            		request.addParameter( 
                		apiConfigManager.getQueryParam(), queryValue);
            	}
            }
            
            if (params.getSort() != null
                    && params.getSort().getField() != null) {
                String sortparam = params.getSort().getField();

                // indexOf gives -1 with no comma and 0 for a leading comma, and both take the
                // single-field form, so field "name" with type "asc" gives "name+asc".
                if (sortparam.indexOf(",") <= 0) {
                    request.addParameter(apiConfigManager
                                    .getSortParam(),
                            params.getSort().getField() + "+"
                                    + params.getSort().getSortType()
                    );
                } else {
                    // Fields and types are paired by position: "name,size" with "asc,desc" gives
                    // "name+asc,size+desc"; the type list needs at least as many entries as the
                    // field list, or the lookup by index runs past its end.
                    String[] sortFields = sortparam.split(",");
                    String[] sortTypes = params.getSort().getSortType()
                            .split(",");
                    StringBuilder queryBuilder = new StringBuilder();
                    int index = 0;

                    for (String field : sortFields) {
                        queryBuilder.append(field);
                        queryBuilder.append("+");
                        queryBuilder.append(sortTypes[index]);
                        queryBuilder.append(",");
                        index++;
                    }
                    sortparam = queryBuilder.toString();
                    // Drops the trailing comma the loop leaves after the last pair.
                    sortparam = sortparam.substring(0, sortparam
                            .lastIndexOf(","));
                    request.addParameter(apiConfigManager
                            .getSortParam(), sortparam);
                }
            }
            HttpResponseData httpResponse = null;
            try {
                if (params.getCallback() != null) {
                    if (params.getCallback().isCancelled()) {
                        throw new ModelException("err_callback_cancelled");
                    }
                }
                httpResponse =
                        httpRequest.get(request);
                if (httpResponse.getStatusCode() == 403 || httpResponse.getStatusCode() == 401) {
                    httpRequest.closeResponseData(httpResponse);
                    // A null token means the login could not be renewed, so the search fails
                    // rather than retrying with the same credentials.
                    if (authenticationManager.getAuthToken() == null) {
                        throw new ModelException("err_cannot_login");
                    }
                } else {
                    if (httpResponse.getStatusCode() == 200) {

                        if (params.getCallback() != null) {
                            if (params.getCallback().isCancelled()) {
                                throw new ModelException("err_callback_cancelled");
                            }
                        }

                        // Nodes are parsed from the stream before the total count is read from the
                        // same parser.
                        XmlFileParser parser =
                                xmlFileParserFactory.createParser(httpResponse.getInputStream());
                        ArrayList<FileNode> fileNodeArray = parser
                                .parseFileNodes();
                        int totalCount = parser.getTotalCount();
                        SearchResult info = new SearchResult();
                        info.setFileNodes(fileNodeArray);
                        info.setTotalCount(totalCount);
                        return info;
                    } else {
                        httpRequest.closeResponseData(httpResponse);
                        throw new ModelException(httpResponse.getStatusCode());
                    }
                }
            } catch (IOException e) {
                throw new ModelException("err_io", e.getMessage(), e);
            } catch (XmlPullParserException e) {
                throw new ModelException("err_xml", e.getMessage(), e);
            } catch (TransportException e) {
                throw new ModelException(e.getCode(), e.getMessage(), e.getException());
            } finally {
                httpRequest.closeResponseData(httpResponse);
            }
        }

        // Reached only when both passes end in 401 or 403 with a token each time, so callers get
        // null rather than an empty result.
        return null;
    }

    @Override
    public final SearchResult searchFolder(FolderDetailQueryParameters params) {
        // Any Throwable from the body is rethrown through rethrowUnchecked, so a ModelException
        // still reaches the caller although this method declares no checked exception.
        try {
            authenticationManager.isLoggedIn();
            ArrayList<FileNode> fileNodes = null;
            int totalCount = 0;
            // Unlike the other searches, this one never adds a repository segment and sends the
            // request itself as an Apache HttpGet through connectionClient.
            for (int current = 0; current < 2; current++) {
                String
                        requestUrl =
                        (new StringBuilder())
                                .append(apiConfigManager.getDvUrl())
                                .append(apiConfigManager.getUserPath())
                                .append(authenticationManager.getContextToken())
                                .append(apiConfigManager.getSearchPath())
                                .toString();
                Object[] aobject = new Object[2];
                aobject[0] = Integer.valueOf(current);
                aobject[1] = requestUrl;
                HttpRequestData request = new HttpRequestData(requestUrl);
                request.addIntParameter(
                        apiConfigManager.getStartParam(), params.getPage());
                request.addIntParameter(
                        apiConfigManager.getCountParam(), params.getCount());
                // The search item and the sort are required here: a null one throws
                // NullPointerException, which leaves unchanged through the outer catch.
                request.addParameter(
                        apiConfigManager.getQueryParam(), params.getSearchQuery().getQuery());
                request.addParameter(apiConfigManager
                                .getSortParam(),
                        (new StringBuilder()).append(params.getSort().getField()).append("+")
                                .append(params.getSort().getSortType()).toString()
                );

                // The full address is built from the sorted query string and its spaces encoded,
                // so spaces in the query do not fail URI parsing below.
                String url = request.getUrl() + "?" + request.getSortedQuery();
                url = Converter.encodeSpaces(url);

                Object aobject1[] = new Object[1];
                aobject1[0] = url;


                URI uri = null;

                // The URI is parsed only to get the host; a malformed address fails with err_url.
                try {
                    uri = new URI(url);
                } catch (URISyntaxException e) {
                    throw new ModelException("err_url", e.getMessage(), e);
                }
                HttpHost targetHost;

                // HTTPS goes to port 443. Otherwise the address's own port is used (the scheme
                // default when it names none).
                if (requestUrl.startsWith("https://")) {
                    targetHost = new HttpHost(uri.getHost(), 443, "https");
                } else {
                    targetHost = new HttpHost(uri.getHost(), uri.getPort());
                }
                HttpGet httpGet = new HttpGet(url);

                if (apiConfigManager.shouldExcludeAlternates()) {
                    httpGet.addHeader("X-Exclude-Metadata", "alternates");
                }

                // The Accept value comes from configuration, as in searchWithDetails, while
                // searchSummary and search send a fixed media type.
                httpGet.addHeader(apiConfigManager.getAcceptHeader(),
                        apiConfigManager.getDvContentType());

                if (params.getHeaderXTrans() != null
                        && params.getHeaderXTrans().length() > 0) {
                    httpGet.addHeader(
                            "X-Vault-Response-Transformation", params.getHeaderXTrans());
                }

                // Because this request does not go through httpRequest.get, the auth header and
                // client configuration are applied here by hand.
                httpRequest.addAuthHeader(httpGet);
                httpRequest.applyClientConfiguration(httpGet);

                if (params.getCallback() != null) {
                    if (params.getCallback().isCancelled()) {
                        throw new ModelException("err_callback_cancelled");
                    }
                }

                HttpResponse httpResponse = null;
                try {
                    httpResponse = connectionClient.execute(targetHost, httpGet);
                    if (httpResponse != null) {
                        int returnCode = httpResponse.getStatusLine().getStatusCode();

                        aobject1[0] = returnCode;
                    }
                } catch (ClientProtocolException e) {
                    // Neither catch has a response to release, so null is passed.
                    httpRequest.releaseResponse((HttpResponse) null);
                    throw new ModelException("err_clientprotocol", e.getMessage(), e);
                } catch (IOException e) {
                    httpRequest.releaseResponse((HttpResponse) null);
                    // With a network connection an I/O failure is thrown as err_io; without one it
                    // is dispatched to offline handling and the code below, finding no response,
                    // throws err_conn.
                    if (wifiStatusProvider.isNetworkConnected()) {
                        throw new ModelException("err_io", e.getMessage(), e);
                    } else {
                        // Without a network connection the error goes to offline mode handling
                        offlineModeManager.dispatchNetworkError(e);
                        httpResponse = null;
                    }
                }

                // Same auth retry as search: a null token fails with err_cannot_login, otherwise
                // the loop makes its second attempt.
                if (httpResponse != null &&
                        ((httpResponse.getStatusLine().getStatusCode() == 403) || (httpResponse.getStatusLine().getStatusCode() == 401))
                        ) {
                    httpRequest.releaseResponse(httpResponse);
                    if (authenticationManager.getAuthToken() == null) {
                        throw new ModelException("err_cannot_login");
                    }
                } else {


                    // A missing response or status line counts as an error
                    boolean isErrorOccurred = true;
                    if (httpResponse != null) {
                        StatusLine statusLine = httpResponse.getStatusLine();
                        if (statusLine != null) {
                            int statusCode = statusLine.getStatusCode();
                            // Every status except 401 and 403 goes to maintenance-mode handling
                            // before the error check.
                            apiConfigManager.handleMaintenanceMode(statusCode);
                            // Any status below 400 counts as success, so a 2xx or 3xx reply goes
                            // on to parsing.
                            isErrorOccurred = (statusCode >= 400);
                        }
                    }
                    if (isErrorOccurred) {
                        if (httpResponse != null) {
                            // The message holds code and reason phrase, for example "500 Internal
                            // Server Error".
                            final String reasonAndStatusFormat = "%d %s";
                            String statusReason =
                                    String.format(reasonAndStatusFormat, httpResponse.getStatusLine().getStatusCode(), httpResponse.getStatusLine().getReasonPhrase());

                            httpRequest.releaseResponse(httpResponse);
                            throw new ModelException("err_conn", statusReason);
                        } else {
                            // No response at all, as after an offline I/O failure, gives err_conn
                            // with no reason text.
                            throw new ModelException("err_conn");
                        }
                    } else {

                        if (params.getCallback() != null) {
                            if (params.getCallback().isCancelled()) {
                                throw new ModelException("err_callback_cancelled");
                            }
                        }

                        try {
                            // getContent can throw IllegalStateException, which is mapped to
                            // err_io like I/O failures.
                            XmlFileParser parser =
                                    xmlFileParserFactory.createParser(httpResponse
                                            .getEntity().getContent());

                            fileNodes = parser.parseFileNodes();

                            totalCount = parser.getTotalCount();

                        } catch (IllegalStateException e) {
                            throw new ModelException("err_io", e.getMessage(), e);
                        } catch (IOException e) {
                            throw new ModelException("err_io", e.getMessage(), e);
                        } catch (XmlPullParserException e) {
                            // An XML error is not thrown: the search returns whatever nodes were
                            // assigned, null if parseFileNodes itself failed, with a count of
                            // zero.
                            totalCount = 0;
                        } finally {
                            // The response is released whether parsing succeeded or not.
                            httpRequest.releaseResponse(httpResponse);
                        }

                        SearchResult info = new SearchResult();
                        info.setFileNodes(fileNodes);
                        info.setTotalCount(totalCount);
                        return info;
                    }
                }

            }
            // Reached only after two auth failures with a non-null token, so fileNodes is still
            // null and the count zero.
            SearchResult info = new SearchResult();
            info.setFileNodes(fileNodes);
            info.setTotalCount(totalCount);

            return info;
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * Builds a query limited to the configured document extensions. With extensions "pdf,doc" the
     * filter is "(file:true<AND>extension:(pdf<OR>doc))", where the operators come from config. A
     * query of exactly "file:true" returns the filter alone. Otherwise the search item comes
     * first, narrowed by the filter with the AND operator.
     */
    private String buildExtensionQuery(SearchQueryItem searchQueryItem) {
        boolean userQueryIsEmpty;
        // A null item and an empty query both count as empty, which keeps fileTrueOnly false.
        if (searchQueryItem == null || TextUtils.isEmpty(searchQueryItem.getQuery())) {
            userQueryIsEmpty = true;
        } else {
            userQueryIsEmpty = false;
        }

        boolean fileTrueOnly = false;
        if (!userQueryIsEmpty && "file:true".equals(searchQueryItem.getQuery())) {
            fileTrueOnly = true;
        }

        // The AND operator joins file:true to the extension group; both operators come from
        // configuration rather than fixed text.
        String extensionPart = "(file:true" + apiConfigManager.getAndOperator() + "extension:(";

        String searchQuery;
        if (searchExtensions != null && searchExtensions.length > 0) {
            for (String e : searchExtensions) {
                String currentExt = e;
                // Each extension is followed by the OR operator, so the last one leaves a trailing
                // operator behind.
                extensionPart += currentExt + apiConfigManager.getOrOperator();
            }
            // Cuts the trailing OR operator by its length, so "pdf<OR>doc<OR>" becomes
            // "pdf<OR>doc".
            extensionPart = extensionPart.substring(0, extensionPart.length() - apiConfigManager.getOrOperator().length());
            searchQuery = extensionPart + "))";
        } else {
            // With no configured extensions the filter is plain file:true.
            searchQuery = "file:true";
        }

        if (!fileTrueOnly) {
            searchQuery = String.format("%s%s%s", searchQueryItem, apiConfigManager.getAndOperator(), searchQuery);
        }
        return searchQuery;
    }

    @Override
    public final SearchResult searchWithDetails(ItemRepositoryQuery itemQuery, FolderDetailQueryParameters params) throws com.bridato.syncdrive.android.model.ModelException {
        authenticationManager.isLoggedIn();
        // Follows search step by step, except that Accept comes from configuration, the extension
        // filter below may replace the query, and, as in searchSummary, a failed token fetch is
        // not checked before the second pass.
        for (int current = 0; current < 2; current++) {
            String requestUrl;

            if (itemQuery == null || itemQuery.getRepositoryName() == null || itemQuery.getRepositoryName().length() == 0) {
                requestUrl =
                        apiConfigManager.getDvUrl()
                                + apiConfigManager.getUserPath()
                                + authenticationManager.getContextToken()
                                + apiConfigManager.getSearchPath();
            } else {
                requestUrl = apiConfigManager.getDvUrl()
                        + apiConfigManager.getUserPath()
                        + authenticationManager.getContextToken()
                        + apiConfigManager.getRepositoryPath()
                        + itemQuery.getRepositoryName()
                        + apiConfigManager.getSearchPath();
            }

            HttpRequestData request = new HttpRequestData(requestUrl);

            if (apiConfigManager.shouldExcludeAlternates()) {
                request.addElement("X-Exclude-Metadata", "alternates");
            }

            request.addElement(apiConfigManager.getAcceptHeader(), apiConfigManager.getDvContentType());

            if (params.getHeaderXTrans() != null && params.getHeaderXTrans().length() > 0) {
                request.addElement(
                        "X-Vault-Response-Transformation", params.getHeaderXTrans());
            }

            request.addIntParameter(apiConfigManager.getStartParam(), params.getPage());
            request.addIntParameter(apiConfigManager.getCountParam(), params.getCount());

            SearchQueryItem searchQueryItem = params.getSearchQuery();
            if (searchQueryItem != null) {
                String queryValue = searchQueryItem.getQuery();
                if ((queryValue != null) && (queryValue.length() > 0)) {
                    if (queryValue.contains("file:true")) {
                        queryValue = "(" + queryValue + ")";
                    }

                    // Bracketing keeps file:true in the text, so a query with file:true or a
                    // contentType: term is replaced by the query that buildExtensionQuery builds
                    // from the search item.
                    if (queryValue.contains("file:true") || queryValue.contains("contentType:")) {
                        queryValue = buildExtensionQuery(searchQueryItem);
                        requestUrl = requestUrl.substring(0, requestUrl.length() - apiConfigManager.getDocumentPath().length());
                    }
                    request.addParameter(apiConfigManager.getQueryParam(), queryValue);
                }
            }

            if (params.getSort() != null
                    && params.getSort().getField() != null) {
                String sortparam = params.getSort().getField();

                // Same sort encoding as search, including the positional pairing of fields and
                // types.
                if (sortparam.indexOf(",") <= 0) {
                    request.addParameter(apiConfigManager
                                    .getSortParam(),
                            params.getSort().getField() + "+"
                                    + params.getSort().getSortType()
                    );
                } else {
                    String[] sortFields = sortparam.split(",");
                    String[] sortTypes = params.getSort().getSortType().split(",");
                    StringBuilder queryBuilder = new StringBuilder();
                    int index = 0;
                    for (String field : sortFields) {
                        queryBuilder.append(field);
                        queryBuilder.append("+");
                        queryBuilder.append(sortTypes[index]);
                        queryBuilder.append(",");
                        index++;
                    }
                    sortparam = queryBuilder.toString();
                    sortparam = sortparam.substring(0, sortparam
                            .lastIndexOf(","));
                    request.addParameter(apiConfigManager.getSortParam(), sortparam);
                }
            }
            HttpResponseData httpResponse = null;
            try {
                if (params.getCallback() != null) {
                    if (params.getCallback().isCancelled()) {
                        throw new ModelException("err_callback_cancelled");
                    }
                }
                String url = request.getUrl() + "?" + request.getSortedQuery();
                url = Converter.encodeSpaces(url);
                Object aobject1[] = new Object[1];
                aobject1[0] = url;

                httpResponse =
                        httpRequest.get(request);
                // On 401 or 403 the token is refreshed without a check; after two such replies the
                // method returns null.
                if (httpResponse.getStatusCode() == 403 || httpResponse.getStatusCode() == 401) {
                    httpRequest.closeResponseData(httpResponse);
                    authenticationManager.getAuthToken();
                } else {
                    if (httpResponse.getStatusCode() == 200) {

                        if (params.getCallback() != null) {
                            if (params.getCallback().isCancelled()) {
                                throw new ModelException("err_callback_cancelled");
                            }
                        }

                        XmlFileParser parser =
                                xmlFileParserFactory.createParser(httpResponse.getInputStream());
                        ArrayList<FileNode> fileNodeArray = parser
                                .parseFileNodes();
                        int totalCount = parser.getTotalCount();
                        SearchResult info = new SearchResult();
                        info.setFileNodes(fileNodeArray);
                        info.setTotalCount(totalCount);
                        return info;
                    } else {
                        httpRequest.closeResponseData(httpResponse);
                        throw new ModelException(httpResponse.getStatusCode());
                    }
                }
            } catch (IOException e) {
                throw new ModelException("err_io", e.getMessage(), e);
            } catch (XmlPullParserException e) {
                throw new ModelException("err_xml", e.getMessage(), e);
            } catch (TransportException e) {
                throw new ModelException(e.getCode(), e.getMessage(), e.getException());
            } finally {
                httpRequest.closeResponseData(httpResponse);
            }
        }

        // Reached only when both passes end in 401 or 403.
        return null;
    }

    // Rethrows a checked exception from a method that does not declare it.
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // At the call site T is inferred as RuntimeException and the cast is erased at runtime, so
        // the original Throwable leaves unchanged; the declared return type only lets callers
        // write throw in front of the call.
        throw (T) thrown;
    }

}
