/*
 * Creates, deletes and lists folders on the remote storage service over HTTP. Each request URL is
 * built from the API configuration and the current context token, optionally under a named
 * repository. All three public operations follow one pattern: up to three attempts, where a 401 or
 * 403 response closes the response, obtains a fresh token and rebuilds the request, and any other
 * outcome ends the loop. Successful create and list responses are XML that is parsed into a
 * FolderNode, whose total count is then read from the parser class. Transport, I/O and XML
 * failures are rethrown as ModelException with an error code.
 */
package com.bridato.syncdrive.android.model.datalayer.api.dv.user.impl;

import android.text.TextUtils;
import android.util.Xml;

import com.bridato.syncdrive.android.model.Constants;
import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.RemoteFolderManager;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.req.FolderItem;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.ItemRepositoryQuery;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.dto.query.DeleteQueryParameters;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.dto.query.FolderDetailQueryParameters;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.resp.FolderNode;
import com.bridato.syncdrive.android.model.datalayer.api.parsers.xml.XmlFolderListParser;
import com.bridato.syncdrive.android.model.datalayer.api.parsers.xml.XmlFolderListParserFactory;
import com.bridato.syncdrive.android.model.datalayer.api.parsers.xml.XmlFolderParser;
import com.bridato.syncdrive.android.model.datalayer.api.parsers.xml.XmlFolderParserFactory;
import com.bridato.syncdrive.android.model.util.Converter;
import com.minonia.android.transport.TransportException;
import com.minonia.android.transport.http.HttpRequest;
import com.minonia.android.transport.http.HttpRequestData;
import com.minonia.android.transport.http.HttpResponseData;
import com.minonia.auth.AuthenticationManager;
import com.minonia.cloudsdk.api.CloudSDK;
import com.minonia.cloudsdk.api.authentication.AuthenticationException;
import com.minonia.cloudshare.ShareManager;
import com.minonia.cloudshare.ShareModelException;
import com.minonia.util.Log;

import java.io.IOException;
import java.io.StringWriter;
import java.util.HashMap;

import javax.inject.Inject;
import javax.net.ssl.SSLException;

import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class RemoteFolderManagerImpl implements Constants, RemoteFolderManager {

    private final HttpRequest httpRequest;

    private final XmlFolderParserFactory folderParserFactory;

    private final XmlFolderListParserFactory folderListParserFactory;

    private final ApiConfigManager apiConfigManager;

    private final Converter converter;

    private final AuthenticationManager authenticationManager;

    private final ShareManager shareManager;

    private final Log log;

    @Inject
    public RemoteFolderManagerImpl(ApiConfigManager apiConfigManager, AuthenticationManager authenticationManager, Log log,
                                   XmlFolderParserFactory folderParserFactory, XmlFolderListParserFactory folderListParserFactory,
                                   HttpRequest httpRequest, Converter converter, ShareManager shareManager) {
        this.apiConfigManager = apiConfigManager;
        this.authenticationManager = authenticationManager;
        this.log = log;
        this.folderParserFactory = folderParserFactory;
        this.folderListParserFactory = folderListParserFactory;
        this.httpRequest = httpRequest;
        this.converter = converter;
        this.shareManager = shareManager;
    }

    /**
     * Posts a new folder and returns the server's description of it. When the item carries any
     * system or client attribute, the folder is sent as an XML body; otherwise only its parent
     * path and name go as parameters. A status other than 200 or 201 after the retry loop becomes
     * a ModelException carrying that status and the server's status message.
     */
    @Override
    public final FolderNode createFolder(ItemRepositoryQuery repo, FolderItem item) throws ModelException {
        FolderNode result = null;
        HttpResponseData responseData = null;

        authenticationManager.isLoggedIn();
        int status = 0;
        String url = null;

        // The URL is rebuilt on each attempt because it embeds the context token, so a token
        // obtained after a 401 or 403 is used on the next attempt.
        for (int i = 0; i < 3; i++) {
            // A named repository inserts the repository path and its name before the folder path;
            // a null or empty name targets the user's default folder URL.
            if (repo != null && repo.getName() != null && repo.getName().length() != 0) {
                url = apiConfigManager.getDvUrl() +
                        apiConfigManager.getUserPath() +
                        authenticationManager.getContextToken() +
                        apiConfigManager.getRepositoryPath() + repo.getName() + apiConfigManager.getFolderPath();
            } else {
                url = apiConfigManager.getDvUrl() +
                        apiConfigManager.getUserPath() +
                        authenticationManager.getContextToken() +
                        apiConfigManager.getFolderPath();
            }
            HttpRequestData request = new HttpRequestData(url);
            request.addElement(apiConfigManager.getAcceptHeader(), apiConfigManager.getDvContentType());

            HashMap<String, String> sysAttributes = item.getSystemAttributes();
            HashMap<String, String> attributes = item.getClientAttributes();
            // Either map being non-empty selects the XML body. For example, a client attribute map
            // {color=red} sends XML with a Content-Type header, while two empty or null maps send
            // path and name parameters instead.
            if ((sysAttributes != null && !sysAttributes.isEmpty()) ||
                    (attributes != null && !attributes.isEmpty())) {
                request.setBody(buildFolderXml(item));
                request.addElement(apiConfigManager.getContentTypeHeader(), apiConfigManager.getDvContentType());
            } else {
                request.addParameter(apiConfigManager.getPathParam(), item.getParentPath());
                request.addParameter(apiConfigManager.getNameParam(), item.getName());
            }
            try {
                responseData = httpRequest.post(request);
                status = responseData.getStatusCode();
                // An authorization failure closes this response, requests a new auth token and
                // loops. Any other status leaves the loop with the response still open for the
                // checks below.
                if (status == 403 || status == 401) {
                    httpRequest.closeResponseData(responseData);
                    authenticationManager.getAuthToken();
                } else {
                    break;
                }
            } catch (IOException ioe) {
                // I/O and transport failures are not retried: the response, if any, is closed and
                // the error is rethrown as a ModelException.
                httpRequest.closeResponseData(responseData);
                throw new ModelException("err_io", ioe.getMessage(), ioe);
            } catch (TransportException t) {
                httpRequest.closeResponseData(responseData);
                throw new ModelException(t.getCode(), t.getMessage(), t.getException());
            }
        }
        // Reads the status of the last response received, which is the one that ended the loop.
        status = responseData.getStatusCode();
        if (status == 201 || status == 200) {
            try {
                XmlFolderParser parser = folderParserFactory.createParser(responseData.getContent());
                result = parser.parse();
                // The total count comes from a static method on the parser class, not from the
                // parser instance just used.
                result.setTotalCount(XmlFolderParser.getTotalCount());
            } catch (IOException ioe) {
                throw new ModelException("err_io", ioe.getMessage());
            } catch (XmlPullParserException xpe) {
                throw new ModelException("err_xml", xpe.getMessage());
            } finally {
                httpRequest.closeResponseData(responseData);
            }
        } else {
            // The status message is read before the response is closed so it can go into the
            // exception.
            String message = responseData.getStatusMessage();
            httpRequest.closeResponseData(responseData);
            throw new ModelException(status, message);
        }
        return result;
    }

    /**
     * Serializes the folder as a standalone UTF-8 XML document: a folder element with namespace
     * declarations, then name and parentPath elements, then one element per system attribute
     * followed by one per client attribute. Serializer argument, state and I/O failures all map to
     * the err_xml code.
     */
    private String buildFolderXml(FolderItem item) throws ModelException {
        XmlSerializer xmlSerializer = Xml.newSerializer();
        StringWriter stringWriter = new StringWriter();
        try {
            xmlSerializer.setOutput(stringWriter);
            xmlSerializer.startDocument("UTF-8", true);
            xmlSerializer.startTag("", "folder");
            // Namespace declarations are written as plain attributes with an empty namespace on
            // the folder element.
            xmlSerializer.attribute("", "xmlns", "http://dv.vendor.example/ns/1.0");
            xmlSerializer.attribute("", "xmlns:dvi", "http://internal.dv.vendor.example/ns/1.0");
            xmlSerializer.attribute("", "xmlns:a", "http://alternate.vendor.example/ns/1.0");
            xmlSerializer.startTag("", "name");
            xmlSerializer.text(item.getName());
            xmlSerializer.endTag("", "name");
            xmlSerializer.startTag("", "parentPath");
            xmlSerializer.text(item.getParentPath());
            xmlSerializer.endTag("", "parentPath");
            HashMap<String, String> sysAttributes = item.getSystemAttributes();
            HashMap<String, String> attributes = item.getClientAttributes();
            if (sysAttributes != null) {
                writeAttributes(xmlSerializer, sysAttributes, "systemAttribute");
            }
            if (attributes != null) {
                writeAttributes(xmlSerializer, attributes, "clientAttribute");
            }
            xmlSerializer.endTag("", "folder");
            xmlSerializer.endDocument();
        } catch (IllegalArgumentException e) {
            throw new ModelException("err_xml", e.getMessage());
        } catch (IllegalStateException e) {
            throw new ModelException("err_xml", e.getMessage());
        } catch (IOException e) {
            throw new ModelException("err_xml", e.getMessage());
        }
        return stringWriter.toString();
    }

    /**
     * Writes one element per map entry, named by tag, with the key in a name attribute and the
     * value as text. For tag clientAttribute and entry color=red this gives <clientAttribute
     * name="color">red</clientAttribute>. Entries follow HashMap iteration order, not insertion
     * order.
     */
    private static void writeAttributes(XmlSerializer xmlSerializer, HashMap<String, String> attributes, String tag) throws IOException {
        for (String name : attributes.keySet()) {
            xmlSerializer.startTag("", tag);
            xmlSerializer.attribute("", "name", name);
            xmlSerializer.text(attributes.get(name));
            xmlSerializer.endTag("", tag);
        }
    }

    /**
     * Deletes the folder named by the first branch of the parameters. Only status 200 returns
     * normally; any other status except 401 or 403 throws at once with that status. When all three
     * attempts get 401 or 403, the last status and message are thrown.
     */
    @Override
    public final void deleteFolder(ItemRepositoryQuery repo, DeleteQueryParameters parameters) throws ModelException {
        HttpResponseData responseData = null;
        String path;
        String resultUrl;

        authenticationManager.isLoggedIn();
        int status = 0;
        for (int i = 0; i < 3; i++) {
            if (repo != null && repo.getName() != null && repo.getName().length() > 0) {
                resultUrl = apiConfigManager.getDvUrl() +
                        apiConfigManager.getUserPath() +
                        authenticationManager.getContextToken() +
                        apiConfigManager.getRepositoryPath() + repo.getName() + apiConfigManager.getFolderPath();
            } else {
                resultUrl = apiConfigManager.getDvUrl() +
                        apiConfigManager.getUserPath() +
                        authenticationManager.getContextToken() +
                        apiConfigManager.getFolderPath();
            }
            HttpRequestData request = new HttpRequestData(resultUrl);
            request.addElement(apiConfigManager.getAcceptHeader(), apiConfigManager.getDvContentType());
            // Only the first branch is used. Its file path is preferred, with its plain path as
            // the fallback when the file path is null or empty, and the chosen path is RFC 3986
            // encoded before being added.
            if (parameters.getListOfBranches() != null && !parameters.getListOfBranches().isEmpty()) {
                path = parameters.getListOfBranches().get(0).getFilePath();
                if (path == null || path.length() == 0) {
                    path = parameters.getListOfBranches().get(0).getPath();
                }
                path = Converter.encodeRfc3986(path);
                request.addParameter(apiConfigManager.getPathParam(), path);
            }
            // The purge flag is sent whether it is true or false.
            request.addBooleanParameter(apiConfigManager.getPurgeParam(), parameters.isPurge());

            try {
                responseData = httpRequest.delete(request);
                status = responseData.getStatusCode();
                // On 401 or 403 the response is closed, a new auth token is requested and the next
                // attempt follows.
                if (status == 403 || status == 401) {
                    httpRequest.closeResponseData(responseData);
                    authenticationManager.getAuthToken();
                } else {
                    if (status != 200) {
                        throw new ModelException(status, responseData.getStatusMessage());
                    }
                    return;
                }
            } catch (TransportException t) {
                throw new ModelException(t.getCode(), t.getMessage(), t.getException());
            } finally {
                httpRequest.closeResponseData(responseData);
            }

        }
        // Reached only when all three attempts got 401 or 403.
        throw new ModelException(status, responseData.getStatusMessage());
    }

    /**
     * Lists a folder either from the user's own storage or from a share. For a share, the share
     * token is fetched on every attempt and set as the request's account name. A shared subfolder
     * reuses a ready-made link, while a share root lists the share location on the share's server.
     * Paging, sorting, filter, version and show-deleted options are added as parameters, and a
     * cancelled callback stops the call both before the request and before parsing.
     */
    @Override
    public final FolderNode listFolder(ItemRepositoryQuery repo,
                                       FolderDetailQueryParameters parameters) throws ModelException {
        FolderNode result = null;
        String url;
        String path;
        String accountUid = null;

        authenticationManager.isLoggedIn();
        int status = 0;

        for (int i = 0; i < 3; i++) {
            HttpRequestData request;
            if (parameters.isShareItem()) {
                // it's a share
                try {
                    accountUid = shareManager.getShareToken(parameters.getShareUid(), false);
                } catch (ShareModelException e) {
                    throw new ModelException(e.getCode(), e.getMessage(), e.getException());
                }
                if (parameters.isSharedSubFolder()) {
                    url = parameters.getSubFolderLinks();
                    int idx = url.indexOf('?');
                    if (idx < 0) {
                        throw new ModelException("err_url", "invalid [2]url, " + url);
                    }
                    String baseUrl = url.substring(0, idx);
                    int endName = url.indexOf('=');
                    if (endName <= idx) {
                        throw new ModelException("err_url", "invalid [1]url, " + url);
                    }
                    request = new HttpRequestData(baseUrl);
                    idx++;
                    request.addParameter(url.substring(idx, endName), url.substring(endName + 1));
                } else {
                    // request folder list
                    url = String.format("%s%s/list", parameters.getServer(), apiConfigManager.getFolderPath());
                    request = new HttpRequestData(url);
                    // path
                    path = parameters.getShareLocation();
                    // The share location is RFC 3986 encoded, and any slash left afterwards
                    // becomes %2F, so the whole location is sent as the single uri value.
                    path = Converter.encodeRfc3986(path);
                    path = path.replaceAll("/", "%2F");
                    request.addParameter("uri", path);
                }
            } else {
                // folder list of the user's own repository
                if (repo != null && repo.getName() != null && repo.getName().length() > 0) {
                    url = apiConfigManager.getDvUrl() +
                            apiConfigManager.getUserPath() +
                            authenticationManager.getContextToken() +
                            apiConfigManager.getRepositoryPath() + repo.getName() + apiConfigManager.getFolderPath();
                } else {
                    url = apiConfigManager.getDvUrl() +
                            apiConfigManager.getUserPath() +
                            authenticationManager.getContextToken() +
                            apiConfigManager.getFolderPath();
                }

                request = new HttpRequestData(url);
            }
            if (parameters.isShareItem()) {
                request.setAccountName(accountUid);
            }

            if (parameters.getHeaderXTrans() != null && parameters.getHeaderXTrans().length() > 0) {
                request.addElement("X-Vault-Response-Transformation", parameters.getHeaderXTrans());
            }
            // A fixed media type is requested here, not the configured DV content type used by
            // create and delete.
            request.addElement(apiConfigManager.getAcceptHeader(), "application/vnd.vendor.dv-1.11+xml");
            // As in deleteFolder, only the first branch counts, but here its plain path is sent
            // without encoding.
            if (parameters.getListOfBranches() != null && !parameters.getListOfBranches().isEmpty()) {
                path = parameters.getListOfBranches().get(0).getPath();
                request.addParameter(apiConfigManager.getPathParam(), path);
            }
            if (parameters.getVersionUid() != null && parameters.getVersionUid().length() > 0) {
                request.addParameter(apiConfigManager.getVersionUidParam(), parameters.getVersionUid());
            }
            request.addBooleanParameter(apiConfigManager.getShowDeletedParam(),
                    parameters.isShowDeleted());
            if (parameters.getSort() != null) {
                // several comma-separated sort fields, each paired with its sort type
                String field = parameters.getSort().getField();
                // A comma after the first character means several fields. Each field is joined
                // with the sort type at the same position, and the trailing comma is cut, so
                // fields name,size with types asc,desc give name+asc,size+desc. A single field
                // gives field+type, such as name+asc. The sort types string must have at least as
                // many entries as there are fields.
                int noOfSorts = field.indexOf(",");
                if (noOfSorts > 0) {
                    String fields[] = field.split(",");
                    int count = 0;
                    String sortTypes[] = parameters.getSort().getSortType().split(",");
                    StringBuilder sortParam = new StringBuilder();
                    for (String sortField : fields) {
                        sortParam.append(sortField).append("+").append(sortTypes[count]).append(",");
                        count++;
                    }
                    String commaEliminator = sortParam.toString();
                    commaEliminator = commaEliminator.substring(0, commaEliminator.lastIndexOf(","));
                    request.addParameter(apiConfigManager.getSortParam(), commaEliminator);
                } else {
                    request.addParameter(apiConfigManager.getSortParam(), parameters.getSort()
                            .getField() + "+" + parameters.getSort().getSortType());
                }
            }

            // Page and count are sent as the start and count parameters on every request.
            request.addIntParameter(apiConfigManager.getStartParam(), parameters.getPage());
            request.addIntParameter(apiConfigManager.getCountParam(), parameters.getCount());

            if (!TextUtils.isEmpty(parameters.getFilter())) {
                request.addParameter("filter",parameters.getFilter());
            }

            HttpResponseData responseData = null;
            try {
                // Cancellation is checked before sending, so no request goes out for an already
                // cancelled callback.
                if (parameters.getCallback() != null && parameters.getCallback().isCancelled()) {
                    throw new ModelException("err_callback_cancelled");
                }
                responseData = httpRequest.get(request);
                status = responseData.getStatusCode();
                if (status == 403 || status == 401) {
                    httpRequest.closeResponseData(responseData);
                    // A share refreshes its share token by passing true. The user's own storage
                    // first tries an access token refresh, ignoring its runtime failures, and then
                    // requests a new auth token. Either way the loop retries.
                    if (parameters.isShareItem()) {
                        try {
                            shareManager.getShareToken(parameters.getShareUid(), true);
                        } catch (ShareModelException e) {
                            throw new ModelException(e.getCode(), e.getMessage(), e.getException());
                        }
                    } else {
                        try {
                            // refresh the access token before requesting a new auth token
                            CloudSDK.getInstance().getAuthenticationManager().refreshAccessToken(null);
                        } catch (RuntimeException e) {
                            // ignored, a new auth token is requested below
                        }

                        authenticationManager.getAuthToken();
                    }
                } else {
                    // Any status other than 200, 401 and 403 ends the call with that status and
                    // message.
                    if (status != 200) {
                        httpRequest.closeResponseData(responseData);
                        String message = responseData.getStatusMessage();
                        throw new ModelException(status, message);
                    }
                    if (parameters.getCallback() != null && parameters.getCallback().isCancelled()) {
                        throw new ModelException("err_callback_cancelled");
                    }
                    // Share responses use the folder list parser. Own folders use the folder
                    // parser, which collects client attributes only when the parameters ask for
                    // them.
                    if (parameters.isShareItem()) {
                        XmlFolderListParser parser = folderListParserFactory.createParser(responseData.getContent());
                        result = parser.parse();
                        result.setTotalCount(XmlFolderListParser.getTotalCount());
                    } else {
                        XmlFolderParser parser = folderParserFactory.createParser(responseData.getContent());
                        parser.setCollectClientAttributes(parameters.isRetrieveClientAttributes());
                        result = parser.parse();
                        result.setTotalCount(XmlFolderParser.getTotalCount());
                    }
                    return result;
                }
            } catch (SSLException sslException) {
                // retried, except on the last attempt
                if (i >= 2) {
                    throw new ModelException("err_io", sslException.getMessage());
                }
            } catch (IOException ioe) {
                throw new ModelException("err_io", ioe.getMessage());
            } catch (TransportException t) {
                throw new ModelException(t.getCode(), t.getMessage(), t.getException());
            } catch (XmlPullParserException xpe) {
                throw new ModelException("err_xml", xpe.getMessage());
            } finally {
                // Runs on every exit from the try, including the return of a parsed result, so the
                // response is closed after parsing.
                httpRequest.closeResponseData(responseData);
            }
        }
        // Reached only when every attempt ended in 401, 403 or an SSL failure before the third
        // attempt; result is then still null.
        return result;
    }
}
