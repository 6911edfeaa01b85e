/*
 * Sends playlist requests to a remote HTTP service and parses the playlist it returns. The add and
 * update methods POST an XML playlist definition built by string concatenation, and getPlaylist
 * GETs a listing and turns the XML into a PlaylistNode. Every call runs a loop of at most two
 * passes. Each pass rebuilds the URL and headers from the current context and access tokens, sends
 * the request and closes the response in a finally block. On the first 401 or 403 a pass refreshes
 * the token and moves on to the next pass. Share items in getPlaylist authenticate with a share
 * token from ShareManager instead of the login session.
 */
package com.bridato.syncdrive.android.model.datalayer.api.dvext.user.impl;

import com.bridato.syncdrive.android.model.Constants;
import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.datalayer.api.dvext.user.PlaylistManager;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.PlaylistDefinitionParameters;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.PlaylistElement;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.PlaylistNode;
import com.bridato.syncdrive.android.model.datalayer.api.parsers.xml.XmlPlaylistParserFactory;
import com.bridato.syncdrive.android.model.util.Converter;
import com.minonia.android.transport.TransportException;
import com.minonia.android.transport.http.HttpRequest;
import com.minonia.android.transport.http.HttpRequestData;
import com.minonia.android.transport.http.HttpResponseData;
import com.minonia.auth.AuthenticationManager;
import com.minonia.cloudshare.ShareManager;
import com.minonia.cloudshare.ShareModelException;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.dto.query.SortInfoDto;
import com.minonia.containers.SortInfo;
import com.minonia.util.Log;

import java.io.IOException;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Holds only final collaborators set once by injection, so the single instance keeps all per-call
 * state in locals.
 */
@Singleton
public class PlaylistManagerImpl implements Constants, PlaylistManager {

    private final AuthenticationManager authenticationManager;

    private final ApiConfigManager apiConfigManager;

    private final Log                      log;

    private final Converter                converter;

    private final XmlPlaylistParserFactory parserFactory;

    private final HttpRequest              httpRequest;
    /**
     * Used only by getPlaylist, to get a share token for share items and to get a fresh one after
     * a 401/403.
     */
    private final ShareManager             shareManager;

    @Inject
    public PlaylistManagerImpl(ApiConfigManager apiConfigManager,
            AuthenticationManager authenticationManager, Log log,
            Converter converter, XmlPlaylistParserFactory parserFactory,
            HttpRequest httpRequest,
            ShareManager shareManager) {
        this.apiConfigManager = apiConfigManager;
        this.authenticationManager = authenticationManager;
        this.log = log;
        this.converter = converter;
        this.parserFactory = parserFactory;
        this.httpRequest = httpRequest;
        this.shareManager = shareManager;
    }

    /**
     * Treats null and "" the same, so updatePlaylistItems rejects both with one check.
     */
    private static boolean isNullOrEmpty(String stringToTest) {
        return stringToTest == null || stringToTest.length() == 0;
    }

    /**
     * A null array and a zero-length array both count as empty.
     */
    private static boolean isEmptyArray(String[] stringArrayToTest) {
        return stringArrayToTest == null || stringArrayToTest.length == 0;
    }

    /*
     * (non-Javadoc)
     * @see com.bridato.syncdrive.android.model.datalayer.api.dvext.user.PlaylistManager
     * #addPlaylistItem(java.lang.String, java.lang.String,java.lang.String)
     */
    @Override
    public final void addPlaylistItem(String albumUrl, String albumUid, String itemType)
            throws ModelException {
        HttpResponseData response = null;
        authenticationManager.isLoggedIn();
        // There are at most two passes. A 401 or 403 refreshes the auth token and retries, and
        // anything else breaks out. If the second pass also gets 401/403, a ModelException is
        // thrown.
        for (int i = 0; i < 2; ++i) {
            // Built inside the loop so that a context token changed by the refresh on the first
            // pass is used on the second.
            String urlString = apiConfigManager.getDvextUrl()
                    + apiConfigManager.getUserPath()
                    + authenticationManager.getContextToken()
                    + apiConfigManager.getPlaylistPath();

            // Makes sure exactly one slash comes before the album UID. For example ".../playlists"
            // becomes ".../playlists/" + albumUid, and a path that already ends in '/' gets
            // nothing added.
            if (urlString.charAt(urlString.length() - 1) != '/') {
                urlString += "/";
            }

            urlString += albumUid;
            HttpRequestData request = new HttpRequestData(urlString);
            request.addElement(apiConfigManager.getAcceptHeader(),
                    "application/vnd.bridato.dv-1.11+xml");
            // The access token is read again on every pass, so a retry sends the token that
            // getAuthToken just refreshed.
            request.addElement(apiConfigManager.getNwbHeader(),
                    authenticationManager.getAccessToken());
            request.addElement(apiConfigManager.getContentTypeHeader(),
                    "application/vnd.bridato.dv-1.0+xml");
            StringBuilder bodyPostBuilder;
            // Both values go through escapeHtml, so characters such as '<' or '&' in a name cannot
            // break the XML body.
            bodyPostBuilder = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><playlistDefinition xmlns=\"http://playlist.dv.bridato.com/ns/1.0\" xmlns:a=\"http://alternate.bridato.com/ns/1.0\"><name>")
                    .append(Converter.escapeHtml(albumUrl))
                    .append("</name><type>")
                    .append(Converter.escapeHtml(itemType))
                    .append("</type></playlistDefinition>");
            request.setBody(bodyPostBuilder.toString());
            try {
                response = httpRequest.post(request);
                if (response.getStatusCode() == 403
                        || response.getStatusCode() == 401) {
                    // i > 0 means the retry already happened, so a second 401/403 ends the call
                    // with the status code.
                    if (i > 0) {
                        throw new ModelException(response.getStatusCode());
                    }
                    // The finally block still closes this response before continue starts the next
                    // pass.
                    authenticationManager.getAuthToken();
                    continue;
                }
                // Only 200 counts as success here. Any other status, including other 2xx codes,
                // throws with that status.
                if (response.getStatusCode() != 200) {
                    throw new ModelException(response.getStatusCode());
                }
            } catch (IOException ioe) {
                // The IOException is kept as the cause, and the error key is "err_io".
                throw new ModelException("err_io", ioe.getMessage(), ioe);
            } catch (TransportException e) {
                throw new ModelException(e.getCode(), e.getMessage(),
                        e.getException());
            } finally {
                // Runs on break, continue and throw alike. If post threw, response still holds its
                // value from before the call.
                httpRequest.closeResponseData(response);
            }
            // This is reached after a 200, and it ends the retry loop.
            break;
        }

    }

    /*
     * (non-Javadoc)
     * @see com.bridato.syncdrive.android.model.datalayer.api.dvext.user.PlaylistManager
     * #addPlaylistItems(java.lang.String, java.lang.String,java.lang.String,
     * java.lang.String[])
     */
    @Override
    public final void addPlaylistItems(String albumUrl, String albumUid,
            String type, String[] itemuids) throws ModelException {
        // A null or zero-length item list is rejected before any login check or network call.
        if (isEmptyArray(itemuids)) {
            throw new ModelException("err_illegalargument");
        }
        authenticationManager.isLoggedIn();
        HttpResponseData response = null;
        for (int i = 0; i < 2; ++i) {
            String urlString = apiConfigManager.getDvextUrl()
                    + apiConfigManager.getUserPath()
                    + authenticationManager.getContextToken()
                    + apiConfigManager.getPlaylistPath();
            if (urlString.charAt(urlString.length() - 1) != '/') {
                urlString += "/";
            }

            urlString += albumUid;
            HttpRequestData request = new HttpRequestData(urlString);
            request.addElement(apiConfigManager.getAcceptHeader(),
                    "application/vnd.bridato.dv-1.11+xml");
            request.addElement(apiConfigManager.getNwbHeader(),
                    authenticationManager.getAccessToken());
            request.addElement(apiConfigManager.getContentTypeHeader(),
                    "application/vnd.bridato.dv-1.0+xml");
            StringBuilder bodyPostBuilder;
            // The type is inserted exactly as passed, while name and repository paths go through
            // escapeHtml, so the caller must pass a value that is already valid in XML.
            bodyPostBuilder = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><playlistDefinition xmlns=\"http://playlist.dv.bridato.com/ns/1.0\" xmlns:a=\"http://alternate.bridato.com/ns/1.0\">")
                    .append("<name>").append(Converter.escapeHtml(albumUrl))
                    .append("</name>").append("<type>").append(type)
                    .append("</type>");
            // Adds one repositoryPath element per UID, in array order, after name and type.
            appendRepositoryPaths(itemuids, bodyPostBuilder);
            bodyPostBuilder.append("</playlistDefinition>");
            request.setBody(bodyPostBuilder.toString());
            try {
                response = httpRequest.post(request);
                if (response.getStatusCode() == 403
                        || response.getStatusCode() == 401) {
                    if (i > 0) {
                        throw new ModelException(response.getStatusCode());
                    }
                    authenticationManager.getAuthToken();
                    continue;
                }
                if (response.getStatusCode() != 200) {
                    throw new ModelException(response.getStatusCode());
                }
            } catch (IOException ioe) {
                throw new ModelException("err_io", ioe.getMessage(), ioe);
            } catch (TransportException e) {
                throw new ModelException(e.getCode(), e.getMessage(),
                        e.getException());
            } finally {
                httpRequest.closeResponseData(response);
            }
            break;
        }

    }

    /**
     * Appends one escaped repositoryPath element per UID and keeps duplicates. It loops over the
     * array directly, so callers must pass a non-null array.
     */
    private void appendRepositoryPaths(String[] itemuids,
            StringBuilder bodyPostBuilder) {
        for (String itemuid : itemuids) {
            bodyPostBuilder
                    .append("<repositoryPath>")
                    .append(Converter.escapeHtml(itemuid))
                    .append("</repositoryPath>");
        }
    }

    /*
     * (non-Javadoc)
     * @see com.bridato.syncdrive.android.model.datalayer.api.dvext.user.PlaylistManager
     * #updatePlaylistItems(java.lang.String, java.lang.String,java.lang.String,
     * java.lang.String[], boolean)
     */
    @Override
    public final void updatePlaylistItems(String albumUrl, String albumUid,
            String[] itemuids, String theURI, boolean flag)
            throws ModelException {
        // && binds tighter than ||, so itemuids may be null or empty only when flag is true. For
        // example, flag=true with itemuids=null passes, and flag=false with an empty array throws.
        // albumUrl and albumUid must always be non-empty.
        if (isNullOrEmpty(albumUrl) || isNullOrEmpty(albumUid)
                || !flag && isEmptyArray(itemuids)) {
            Object[] messageArguments =
                    new Object[] { albumUrl, albumUid };

            throw new ModelException("err_illegalargument");
        }

        authenticationManager.isLoggedIn();
        HttpResponseData response = null;
        for (int i = 0; i < 2; ++i) {
            String urlString = apiConfigManager.getDvextUrl()
                    + apiConfigManager.getUserPath()
                    + authenticationManager.getContextToken()
                    + apiConfigManager.getPlaylistPath();

            // Unlike the add methods, this strips a trailing slash and appends no UID, so the POST
            // goes to the collection path itself, e.g. ".../playlists/" becomes ".../playlists".
            if (urlString.charAt(urlString.length() - 1) == '/') {
                urlString = urlString.substring(0, urlString.length() - 1);
            }
            HttpRequestData request = new HttpRequestData(urlString);
            request.addElement(apiConfigManager.getAcceptHeader(),
                    "application/vnd.bridato.dv-1.11+xml");
            request.addElement(apiConfigManager.getNwbHeader(),
                    authenticationManager.getAccessToken());
            request.addElement(apiConfigManager.getContentTypeHeader(),
                    "application/vnd.bridato.dv-1.0+xml");
            StringBuilder bodyPostBuilder;
            bodyPostBuilder = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><playlistDefinition xmlns=\"http://playlist.dv.bridato.com/ns/1.0\" xmlns:a=\"http://alternate.bridato.com/ns/1.0\">")
                    .append("<name>").append(Converter.escapeHtml(albumUrl))
                    .append("</name>")
                    .append("<type>").append(albumUid)
                    .append("</type>");
            // Null is only possible here when flag was true. In that case the body has no
            // repositoryPath elements.
            if (itemuids != null) {
                appendRepositoryPaths(itemuids, bodyPostBuilder);
            }

            // The comparison ignores case, so "Music" and "MUSIC" also send theURI as albumArt.
            // Every other type sends it as thumb128.
            if (albumUid.equalsIgnoreCase("music")) {
                bodyPostBuilder.append("<clientAttribute name=\"albumArt\" >")
                        .append(Converter.escapeHtml(theURI))
                        .append("</clientAttribute>");
            } else {
                bodyPostBuilder.append("<clientAttribute name=\"thumb128\" >")
                        .append(Converter.escapeHtml(theURI))
                        .append("</clientAttribute>");
            }
            bodyPostBuilder.append("</playlistDefinition>");
            request.setBody(bodyPostBuilder.toString());
            try {
                response = httpRequest.post(request);
                if (response.getStatusCode() == 403
                        || response.getStatusCode() == 401) {
                    if (i > 0) {
                        throw new ModelException(response.getStatusCode());
                    }
                    authenticationManager.getAuthToken();
                    continue;
                }
                // Actually Http_201 result is return
                if (response.getStatusCode() != 201) {
                    throw new ModelException(response.getStatusCode());
                }
            } catch (IOException ioe) {
                throw new ModelException("err_io", ioe.getMessage(), ioe);
            } catch (TransportException e) {
                throw new ModelException(e.getCode(), e.getMessage(),
                        e.getException());
            } finally {
                httpRequest.closeResponseData(response);
            }
            break;
        }
    }

    /*
     * (non-Javadoc)
     * @see com.bridato.syncdrive.android.model.datalayer.api.dvext.user.PlaylistManager
     * #getPlaylist(com.bridato.syncdrive.android.model.datalayer.api.dvext.user
     * .req.PlaylistDefinitionParameters, boolean)
     */
    @Override
    public final PlaylistNode getPlaylist(PlaylistDefinitionParameters parameters,
            boolean isAndroidDefaultPlaylist) throws ModelException {
        // Stays null for non-share requests. For share items it is replaced by a forced refresh
        // after a 401/403.
        String token = null;
        if (parameters.isShareItem()) {
            try {
                // The first request passes false. The retry path below passes true for the same
                // share UID.
                token = shareManager.getShareToken(parameters.getShareUid(), false);
            } catch (ShareModelException e) {
                throw new ModelException(e.getCode(), e.getMessage(), e.getException());
            }
        } else {
            authenticationManager.isLoggedIn();
        }
        PlaylistNode items = null;
        HttpResponseData response = null;
        // This uses the same two-pass retry as the other calls. If both passes get 401/403, a
        // ModelException is thrown.
        for (int i = 0; i < 2; ++i) {
            HttpRequestData request = null;
            String url = "";
            if (parameters.isShareItem()) {
                // Share URLs use the share's own server plus the playlist path and "list", with no
                // user path or context token. The item is picked by the uri parameter instead.
                url = String.format("%s%slist", parameters.getServer(), apiConfigManager.getPlaylistPath());
                request = new HttpRequestData(url);
                // Checked on every pass before any request is sent, so a missing share location
                // fails without network traffic.
                if (parameters.getShareLocation() == null) {
                    throw new ModelException("err_url", "ShareLocation is null");
                }
                // Any '/' left after RFC 3986 encoding becomes "%2F", so the whole share location
                // travels as a single query value.
                request.addParameter("uri", Converter.encodeRfc3986(parameters.getShareLocation()).replaceAll("/", "%2F"));
            } else {
                // The six parts are joined as given, with no slash added or removed between the
                // playlist path, the playlist UID and "/list".
                url = String.format("%s%s%s%s%s%s",
                        apiConfigManager.getDvextUrl(),
                        apiConfigManager.getUserPath(),
                        authenticationManager.getContextToken(),
                        apiConfigManager.getPlaylistPath(),
                        parameters.getSpecificPlaylistUID(),
                        "/list");
                request = new HttpRequestData(url);
            }

            if (parameters.isShareItem()) {
                // The share token goes in the request's account name, and it is re-read each pass,
                // so a token refreshed on retry is used.
                request.setAccountName(token);
            }
            request.addElement(apiConfigManager.getAcceptHeader(),
                    "application/vnd.bridato.dv-1.11+xml");

            // Count and start are sent only when positive. A zero or negative value leaves the
            // parameter off the request.
            if (parameters.getCount() > 0) {
                request.addIntParameter(apiConfigManager.getCountParam(),
                        parameters.getCount());
            }

            if (parameters.getStart() > 0) {
                request.addIntParameter(apiConfigManager.getStartParam(),
                        parameters.getStart());
            }

            SortInfoDto sort = parameters.getSort();
            if (sort != null && sort.getField() != null) {
                String fields = sort.getField();
                // No comma, or a comma only at index 0, sends a single "field+type", e.g. "name"
                // with "asc" gives "name+asc".
                if (fields.indexOf(",") <= 0) {
                    request.addParameter(apiConfigManager.getSortParam(),
                            sort.getField() + "+" + sort.getSortType());
                }else{
                String sortTypes = sort.getSortType();
                // Each field is paired with the sort type at the same position. For example,
                // fields "name,date" with types "asc,desc" give "name+asc,date+desc,", and the
                // trailing comma is cut off below.
                String[] fieldsArray = fields.split(",");
                String[] sortTypeArray = sortTypes.split(",");
                int sortTypeIndex = 0;
                StringBuilder sortString = new StringBuilder();
                for (String sortString2 : fieldsArray) {
                    sortString.append(sortString2).append("+").append(sortTypeArray[sortTypeIndex]);
                    sortString.append(",");
                    sortTypeIndex++;
                }
                String finalSortURLString = sortString.toString();
                finalSortURLString = finalSortURLString.substring(0, finalSortURLString.lastIndexOf(","));
                 request.addParameter(apiConfigManager.getSortParam(),
                         finalSortURLString);
                }

            }
            // Cancellation is checked before sending and again after the response arrives. Both
            // checks throw "err_callback_cancelled".
            if (parameters.getCallback() != null && parameters.getCallback().isCancelled()) {
                throw new ModelException("err_callback_cancelled");
            }

            // Reset on each pass, so only a pass that reaches the parser leaves a result.
            items = null;
            try {

                response = httpRequest.get(request);
                if (response.getStatusCode() == 403
                        || response.getStatusCode() == 401) {
                    if (i > 0) {
                        throw new ModelException(response.getStatusCode(), response.getStatusMessage());
                    }
                    // A first 401/403 refreshes the share token for share items and the auth token
                    // for the rest, then retries.
                    if (parameters.isShareItem()) {
                        try {
                            token = shareManager.getShareToken(parameters.getShareUid(), true);
                        } catch (ShareModelException e) {
                            throw new ModelException(e.getCode(), e.getMessage(), e.getException());
                        }
                    } else {
                        authenticationManager.getAuthToken();
                    }
                    continue;
                }

                if (parameters.getCallback() != null && parameters.getCallback().isCancelled()) {
                    throw new ModelException("err_callback_cancelled");
                }
                // Only 200 is accepted. The status message is carried into the exception together
                // with the code.
                if (response.getStatusCode() != 200) {
                    throw new ModelException(response.getStatusCode(), response.getStatusMessage());
                }
                // The parser gets the share UID and both server addresses along with the body,
                // then builds the node from the XML.
                items = parserFactory.createParser(response.getContent(),
                        parameters.getShareUid(),
                        parameters.getServer(),
                        parameters.getDvServer()).parsePlaylist();
                // Every element is stamped with the UID that was asked for and the
                // default-playlist flag.
                setNodeOptions(items, parameters.getSpecificPlaylistUID(),
                        isAndroidDefaultPlaylist);
            } catch (OutOfMemoryError me) {
                throw new ModelException("err_xml", me.getMessage());
            } catch (IOException ioe) {
                throw new ModelException("err_io", ioe.getMessage(), ioe);
            } catch (XmlPullParserException e) {
                throw new ModelException("err_xml", e.getMessage(), e);
            } catch (TransportException e) {
                throw new ModelException(e.getCode(), e.getMessage(), e
                        .getException());
            } finally {
                httpRequest.closeResponseData(response);
            }

            break;
        }
        // This holds the playlist parsed on the pass that succeeded.
        return items;
    }

    /**
     * Does nothing for a null playlist. Otherwise it gives every element the same playlist UID and
     * flag.
     */
    private static void setNodeOptions(PlaylistNode playList,
            String playlistUid, boolean isAndroidDefaultPlayList) {
        if (playList != null) {
            for (PlaylistElement element : playList.getElements()) {
                element.setPlaylistUid(playlistUid);
                element.setFlag(isAndroidDefaultPlayList);
            }
        }

    }

}
