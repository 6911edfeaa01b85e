/*
 * Creates playlists and playlist definitions by POSTing an XML playlistDefinition document, and
 * reads a playlist's items with a GET, either for the signed-in user or for a shared location.
 * Each request is built from ApiConfigManager paths and header names, sent through HttpRequest,
 * and on success parsed with XmlPlaylistParserFactory. Every operation makes up to two passes,
 * re-fetching the CloudSDK authentication manager and rebuilding the URL, headers and body each
 * time. A 401 or 403 on the first pass triggers refreshAccessToken before the retry. The manager
 * must implement IAuthenticationManagerEx, since it is cast to look up tokens and to refresh them.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.dv.user;

import com.minonia.cloudsdk.api.CloudSDK;
import com.minonia.cloudsdk.api.CloudSDKException;
import com.minonia.cloudsdk.api.CloudSDKException.ErrorCode;
import com.minonia.cloudsdk.api.authentication.IAuthenticationManager;
import com.minonia.cloudsdk.impl.authentication.atp.IAuthenticationManagerEx;
import com.minonia.cloudsdk.impl.configuration.ApiConfigManager;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.PlaylistDefinition;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.PlaylistDefinitionParameters;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.PlaylistElement;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.PlaylistNode;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.dto.query.SortInfoDto;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.xml.XmlPlaylistParserFactory;
import com.minonia.cloudsdk.utils.Converter;
import com.minonia.cloudsdk.utils.transport.http.HttpRequest;
import com.minonia.cloudsdk.utils.transport.http.HttpRequestData;
import com.minonia.cloudsdk.utils.transport.http.HttpResponseData;
import com.minonia.util.Log;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Provide an API to manage the playlists from DV.
 * 
 */
public class PlaylistManagerImpl {

    private final XmlPlaylistParserFactory parserFactory;
    private final ApiConfigManager configManager;
    private final HttpRequest httpRequest;
    /**
     * Passed into every HttpRequestData built by this class.
     */
    private final Converter converter;
    private final Log log;

    /**
     * Initializes the manager.
     * 
     * @param configManager Configuration manager
     * @param converterDefault converter instance
     * @param parserFactory Instance of XMLPlaylistParserFactory
     * @param httpRequest Instance of an HTTPRequest
     * @param log Instance of a logger
     */
    public PlaylistManagerImpl(final ApiConfigManager configManager,
                                final Log log,
                                final Converter converterDefault,
                                final XmlPlaylistParserFactory parserFactory,
            final HttpRequest httpRequest) {
        this.configManager = configManager;
        this.log = log;
        converter = converterDefault;
        this.parserFactory = parserFactory;
        this.httpRequest = httpRequest;
    }

    /**
     * Create a plylist.
     * 
     * @param name Playlist name
     * @param type Media type
     * @param playlistType Playlist type
     * @param token
     *            NBS token
     * @throws CloudSDKException Generic exception
     */
    public final void createPlaylist(final String name, final String type,
            final String playlistType, final String token) throws CloudSDKException {
        // A null paths array produces a document with no repositoryPath elements.
        postPlaylistDefinition(name, type, playlistType, null, token);
    }

    /**
     * Create a playlist with source paths.
     * 
     * @param name Playlist title/name
     * @param type Media type
     * @param playlistType Playlist type
     * @param paths Repository paths
     * @param token NBS token
     * @throws CloudSDKException Generic exception
     */
    public final void createPlaylistWithPaths(final String name, final String type,
            final String playlistType, final String[] paths, final String token)
            throws CloudSDKException {

        // Unlike createPlaylist, at least one path is required: null or an empty array is rejected
        // with ERR_ILLEGAL before any request is sent.
        if (isEmptyArray(paths)) {
            throw new CloudSDKException(ErrorCode.ERR_ILLEGAL);
        }

        postPlaylistDefinition(name, type, playlistType, paths, token);
    }

    /**
     * Sends one playlistDefinition document per pass and returns normally only after a 200. Pass 0
     * refreshes the token on a 401 or 403, pass 1 throws on them, and any other status throws at
     * once.
     */
    private void postPlaylistDefinition(final String name, final String type,
            final String playlistType,
            final String[] paths, final String token) throws CloudSDKException {
        for (int i = 0; i < 2; i++) {
            // Fetched on each pass, so the retry uses the current user id and a fresh token
            // lookup.
            IAuthenticationManager pAuthenticationManager = CloudSDK.getInstance()
                    .getAuthenticationManager();
            // Upload URL.
            String uploadUrl = configManager.getUploadUrl()
                    + configManager.getUserPath()
                    + pAuthenticationManager.getAuthenticationInfo().getUserid()
                    + configManager.getPlaylistItemsPath();

            // Add last "/" if necessary.
            if (uploadUrl.charAt(uploadUrl.length() - 1) != '/') {
                // For example, if the joined URL ends in "abc" it becomes "abc/" before type is
                // appended; a URL already ending in "/" gets no second slash.
                uploadUrl += "/";
            }

            uploadUrl += type;

            // A new request object is made on each pass, so headers and body from a failed attempt
            // are not carried over.
            final HttpRequestData httpData = new HttpRequestData(converter, uploadUrl);
            httpData.addElement(configManager.getAcceptHeader(),
                    configManager.getDvV110MimeType());
            // The header value comes from getTokenByKey(token) and is looked up again on each
            // pass, after any refresh.
            httpData.addElement(configManager.getNwbHeader(), ((IAuthenticationManagerEx) pAuthenticationManager).getTokenByKey(token));
            httpData.addElement(configManager.getContentTypeHeader(),
                    "application/vnd.vendor.dv-1.0+xml");

            final StringBuilder xmlEntity = new StringBuilder();
            xmlEntity.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                    + "<playlistDefinition "
                    + "xmlns=\"http://playlist.dv.vendor.example/ns/1.0\" "
                    + "xmlns:a=\"http://alternate.vendor.example/ns/1.0\">");
            // The name passes through Converter.escapeHtml before insertion, while playlistType is
            // appended unchanged.
            xmlEntity.append("<name>").append(Converter.escapeHtml(name)).append("</name>");
            xmlEntity.append("<type>").append(playlistType).append("</type>");
            // Only a non-empty array adds repositoryPath elements, so the null paths passed by
            // createPlaylist add nothing.
            if (!isEmptyArray(paths)) {
                appendRepositoryPaths(paths, xmlEntity);
            }
            xmlEntity.append("</playlistDefinition>");

            httpData.setBody(xmlEntity.toString());

            HttpResponseData httpResponseData = null;
            try {
                // Posts the playlist definition.
                httpResponseData = httpRequest.doPost(httpData);

                // If 403 is returned by the verb.
                if ((httpResponseData.getStatusCode() == 403)
                        || (httpResponseData.getStatusCode() == 401)) {
                    // Connection has been forbidden.
                    if (i > 0) {
                        // A second 401 or 403 follows a refresh that did not help, so the status
                        // is thrown instead of retried.
                        throw new CloudSDKException(
                                ErrorCode.ERR_HTTP_CODE,
                                httpResponseData.getStatusCode());
                    }

                    // Refresh token.
                    ((IAuthenticationManagerEx) pAuthenticationManager).refreshAccessToken(token, true, null);
                } else if (httpResponseData.getStatusCode() != 200) {
                    // Any other status fails here, including 201; this endpoint treats only 200 as
                    // success.
                    throw new CloudSDKException(
                            ErrorCode.ERR_HTTP_CODE,
                            httpResponseData.getStatusCode());
                } else {
                    break;
                }
            } catch (final IOException e) {
                // A read or transport failure ends both passes at once as ERR_IO.
                throw new CloudSDKException(ErrorCode.ERR_IO,
                        e.getMessage());
            }
        }
    }

    /**
     * Get a playlist by giving a list of parameters held by the
     * PlaylistDefinitionParameters instance.
     * 
     * @param parameters
     *            Required parameters.
     * @param playlistType Unused.
     * 
     * @return PlaylistNode Playlist Elements.
     * @throws CloudSDKException Generic exception
     */
    public final PlaylistNode getPlaylistNode(
            final PlaylistDefinitionParameters parameters,
            final boolean playlistType) throws CloudSDKException {

        // Stays null unless a 200 response is parsed.
        PlaylistNode result = null;
        for (int i = 0; i < 2; i++) {
            IAuthenticationManager authenticationManager = CloudSDK.getInstance()
                    .getAuthenticationManager();

            String uploadUrl;

            final HttpRequestData httpData;

            // Share items address another server: the URL is server plus items path plus "list",
            // and the shared location goes in the uri parameter instead of a user id and UID.
            if (parameters.isShareItem()) {
                uploadUrl = String.format(
                        "%s%s" + "list", parameters.getServer(),
                        configManager.getPlaylistItemsPath());
                httpData = new HttpRequestData(converter, uploadUrl);
                // After component encoding, every "/" is replaced with "%2F", so slashes are
                // percent-encoded even if encodeUrlComponent leaves them; for example "a/b"
                // becomes "a%2Fb".
                httpData.addParameter("uri",
                        Converter.encodeUrlComponent(
                                parameters.getShareLocation()).replaceAll("/", "%2F"));
            } else {
                // For the user's own playlist, the URL is the user path, user id and items path,
                // followed by the playlist UID and "/list".
                uploadUrl = configManager.getUploadUrl()
                        + configManager.getUserPath()
                        + authenticationManager.getAuthenticationInfo().getUserid()
                        + configManager.getPlaylistItemsPath()
                        + parameters.getSpecificPlaylistUID() + "/list";
                httpData = new HttpRequestData(converter, uploadUrl);
            }

            if (parameters.isShareItem()) {
                // clearToken is called only for share-item requests.
                httpData.clearToken(null);
            }

            // Accept header.
            httpData.addElement(configManager.getAcceptHeader(),
                    configManager.getDvV110MimeType());

            // Count.
            if (parameters.getCount() > 0) {
                // count and start are sent only when above 0; a value of 0 or below leaves the
                // parameter out.
                httpData.addIntParameter(configManager.getCountParam(),
                        parameters.getCount());
            }
            // Start.
            if (parameters.getStart() > 0) {
                httpData.addIntParameter(configManager.getStartParam(),
                        parameters.getStart());
            }

            final SortInfoDto sortInformation = parameters.getSort();
            // Sorting is added only when a SortInfoDto with a non-null field is present.
            if (sortInformation != null && sortInformation.getField() != null) {
                final String sortField = sortInformation.getField();

                // A comma after the first character selects the multi-field form; a comma at index
                // 0 falls through to the single-field form.
                if (sortField.indexOf(",") > 0) {
                    // Fields and sort types are paired by position: field "title,date" with
                    // sortType "asc,desc" gives "title+asc,date+desc". sortType needs at least as
                    // many comma-separated entries as field, or sortTypes[index] throws
                    // ArrayIndexOutOfBoundsException; extra sort types are ignored.
                    final String[] sortFields = sortField.split(",");
                    final String[] sortTypes = sortInformation.getSortType().split(
                            ",");
                    int index = 0;
                    final StringBuilder sb = new StringBuilder();
                    for (final String sortElement : sortFields) {
                        sb.append(sortElement).append("+")
                                .append(sortTypes[index]).append(",");
                        index++;
                    }
                    final String params = sb.toString();
                    // Drops the comma appended after the last pair.
                    final String paramWithoutLastComma = params.substring(0,
                            params.lastIndexOf(","));
                    httpData.addParameter(configManager.getSortParam(),
                            paramWithoutLastComma);
                } else {
                    // Single field: field "title" with sortType "asc" gives "title+asc".
                    httpData.addParameter(
                            configManager.getSortParam(),
                            sortInformation.getField() + "+"
                                    + sortInformation.getSortType());
                }
            }

            HttpResponseData httpResponseData = null;
            try {
                httpResponseData = httpRequest.doGet(httpData);

                // A 401 or 403 on the first pass closes the response, refreshes the token and
                // tries again; on the second pass it is thrown.
                if ((httpResponseData.getStatusCode() == 403)
                        || (httpResponseData.getStatusCode() == 401)) {
                    // Connection has been forbidden.
                    if (i > 0) {
                        throw new CloudSDKException(
                                ErrorCode.ERR_HTTP_CODE,
                                httpResponseData.getStatusCode());
                    }
                    httpRequest.closeResponse(httpResponseData);

                    // Refresh token.
                    ((IAuthenticationManagerEx) authenticationManager).refreshAccessToken(
                            "1", true, null);
                } else if (httpResponseData.getStatusCode() != 200) {
                    // Other non-200 statuses throw without reaching the token refresh.
                    throw new CloudSDKException(
                            ErrorCode.ERR_HTTP_CODE,
                            httpResponseData.getStatusCode());
                } else {
                    // Each parsed element is tagged with the request's playlist UID as its source
                    // and marked unselected; a null parse result is passed through unchanged.
                    result = parserFactory.createParser(httpResponseData.getContent())
                            .parsePlaylist();
                    configureElements(result, parameters.getSpecificPlaylistUID(), false);
                    break;
                }
            } catch (final IOException e) {
                throw new CloudSDKException(ErrorCode.ERR_IO,
                        e.getMessage());
            } catch (final XmlPullParserException e) {
                throw new CloudSDKException(ErrorCode.ERR_XML,
                        e.getMessage());
            }

        }

        // The loop ends only by break after a 200 or by an exception, so this returns whatever
        // parsePlaylist produced.
        return result;
    }

    /**
     * Create playlist with media source.
     * 
     * @param name Playlist name
     * @param type Playlist type
     * @param uids Repository paths
     * @param isItem Unused.
     * @param token NBS token
     * @return PLaylistDefinition entity, or null if the request or the parsing failed
     * @throws CloudSDKException Generic exception
     */
    public final PlaylistDefinition createPlaylistDefinition(final String name,
                final String type,
                final String[] uids, final boolean isItem, final String token)
            throws CloudSDKException {

        PlaylistDefinition result = null;

        // A null or empty name or type fails with ERR_ILLEGAL before any request, while
        // whitespace-only values pass.
        if (isBlank(name) || isBlank(type)) {
            final Object[] invalidArguments = {name, type};
            throw new CloudSDKException(ErrorCode.ERR_ILLEGAL);
        }

        // Unlike postPlaylistDefinition, a 401 or 403 on the second pass is not thrown: the loop
        // simply ends and null is returned.
        for (int i = 0; i < 2; i++) {
            IAuthenticationManager pAuthenticationManager = CloudSDK.getInstance()
                    .getAuthenticationManager();
            // Upload URL.
            String uploadUrl = configManager.getUploadUrl()
                    + configManager.getUserPath()
                    + pAuthenticationManager.getAuthenticationInfo().getUserid()
                    + configManager.getPlaylistItemsPath();

            // Remove the trailing "/".
            if (uploadUrl.charAt(uploadUrl.length() - 1) == '/') {
                // The collection URL is used without a trailing slash, so "abc/" becomes "abc".
                uploadUrl = uploadUrl
                        .substring(0, uploadUrl.length() - 1);
            }

            final HttpRequestData httpData = new HttpRequestData(converter, uploadUrl);
            httpData.addElement(configManager.getAcceptHeader(),
                    configManager.getDvV110MimeType());
            httpData.addElement(configManager.getNwbHeader(), ((IAuthenticationManagerEx) pAuthenticationManager).getTokenByKey(token));
            httpData.addElement(configManager.getContentTypeHeader(),
                    "application/vnd.vendor.dv-1.0+xml");

            final StringBuilder xmlEntity = new StringBuilder();
            xmlEntity.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                    + "<playlistDefinition "
                    + "xmlns=\"http://playlist.dv.vendor.example/ns/1.0\" "
                    + "xmlns:a=\"http://alternate.vendor.example/ns/1.0\">");
            xmlEntity.append("<name>").append(Converter.escapeHtml(name)).append("</name>");
            // type is inserted unchanged, while name is escaped.
            xmlEntity.append("<type>").append(type).append("</type>");
           
            // uids is not checked: null throws NullPointerException in the loop inside
            // appendRepositoryPaths, and an empty array yields a document with no repositoryPath
            // elements.
            appendRepositoryPaths(uids, xmlEntity);
            xmlEntity.append("</playlistDefinition>");

            httpData.setBody(xmlEntity.toString());

            HttpResponseData httpResponseData = null;
            try {
                // Posts the playlist definition.
                httpResponseData = httpRequest.doPost(httpData);

                // If 403 is returned by the verb.
                if ((httpResponseData.getStatusCode() == 403)
                        || (httpResponseData.getStatusCode() == 401)) {
                    // Connection has been forbidden.

                    // Refresh token.
                    ((IAuthenticationManagerEx) pAuthenticationManager).refreshAccessToken(token, true, null);
                } else if (httpResponseData.getStatusCode() != 201) {
                    // Success here is 201, so a 200 is treated as an error.
                    throw new CloudSDKException(
                            ErrorCode.ERR_HTTP_CODE,
                            httpResponseData.getStatusCode());
                } else {
                    // Only the first parsed definition is returned; an empty definitions list
                    // makes get(0) throw IndexOutOfBoundsException.
                    result = parserFactory.createParser(httpResponseData.getContent())
                            .parsePlaylistDefinitions().getDefinitions().get(0);
                    break;
                }
            } catch (final IOException e) {
                // Read and parse failures stop the loop without retrying, and the method returns
                // null.
                break;
            } catch (final XmlPullParserException e) {
                break;
            }
        }

        return result;
    }

    /**
     * Only null and zero length count as blank, so whitespace-only strings pass.
     */
    private static boolean isBlank(final String name) {
        return name == null || name.length() == 0;
    }

    /**
     * True for null or for a zero-length array.
     */
    private static boolean isEmptyArray(final String[] paths) {
        return paths == null || paths.length == 0;
    }

    /**
     * This method configure the element list.
     * 
     * @param node Playlist node
     * @param source Source UID
     * @param selected Identifies whether the objects are selected or not
     */
    private static void configureElements(final PlaylistNode node, final String source,
                final boolean selected) {
        // A null node is ignored; otherwise the source and selected flag of every element are
        // overwritten.
        if (node != null) {
            for (final PlaylistElement element : node.getElements()) {
                element.setSource(source);
                element.setSelected(selected);
            }
        }
    }

    /**
     * Appends one escaped repositoryPath element per entry, in array order; paths must not be
     * null.
     */
    private void appendRepositoryPaths(final String[] paths, final StringBuilder xmlEntity) {
        for (final String path : paths) {
            xmlEntity.append("<repositoryPath>").append(Converter.escapeHtml(path))
                    .append("</repositoryPath>");
        }
    }
}
