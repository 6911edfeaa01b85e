/*
 * Opens thumbnail image streams and finds the newest item of a playlist or shared playlist to use
 * as its thumbnail. openStream builds a request with an image Accept header and sends it through
 * ThumbnailHttpRequest. On 401 or 403 it calls the authentication manager and sends the request
 * once more. Only a 200 response is handed back, wrapped so that closing the stream also releases
 * the response. The playlist methods build one-item queries sorted by versionCreated descending,
 * and fetchPlaylistItem converts the first returned element into a movie or picture item.
 */
package com.bridato.syncdrive.android.model.thumbnails;

import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.datalayer.api.dvext.user.PlaylistManager;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.PlaylistDefinitionParameters;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.PlaylistElement;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.PlaylistNode;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.dto.query.SortInfoDto;
import com.bridato.syncdrive.android.model.gui.description.RemoteDescriptionFactory;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ShareResourcesQueryDto;
import com.bridato.syncdrive.android.model.gui.nativeintegration.OfflineModeManager;
import com.minonia.android.transport.http.HttpRequestData;
import com.minonia.android.transport.http.HttpResponseData;
import com.minonia.auth.AuthModelException;
import com.minonia.auth.AuthenticationManager;
import com.minonia.containers.DescriptionItem;
import com.minonia.thumbnails.ThumbnailCacheManager;
import com.minonia.thumbnails.ThumbnailCacheManagerImpl;
import com.minonia.thumbnails.ThumbnailModelException;
import com.minonia.thumbnails.ThumbnailRetryHash;
import com.minonia.util.Log;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Injected as a singleton, so one instance serves all thumbnail loads; it keeps no state of its
 * own beyond its collaborators.
 */
@Singleton
public class DownloaderImpl implements ThumbnailCacheManager.Downloader {
    private final Log log;

    private final ThumbnailHttpRequest thumbnailHttpRequest;

    private final ApiConfigManager apiConfigManager;

    private final OfflineModeManager offlineModeManager;

    private final AuthenticationManager authenticationManager;

    private final ThumbnailRetryHash thumbnailRetryHash;

    private final PlaylistManager playlistManager;
    
    private final RemoteDescriptionFactory remoteDescriptionFactory;
    
    @Inject
    public DownloaderImpl(Log log, ApiConfigManager apiConfigManager, AuthenticationManager authenticationManager,
                    OfflineModeManager offlineModeManager, ThumbnailHttpRequest thumbnailHttpRequest,
                    ThumbnailRetryHash thumbnailRetryHash, PlaylistManager playlistManager, 
                    RemoteDescriptionFactory remoteDescriptionFactory) {
        this.log = log;
        this.apiConfigManager = apiConfigManager;
        this.authenticationManager = authenticationManager;
        this.offlineModeManager = offlineModeManager;
        this.thumbnailHttpRequest = thumbnailHttpRequest;
        this.thumbnailRetryHash = thumbnailRetryHash;
        this.playlistManager = playlistManager;
        this.remoteDescriptionFactory = remoteDescriptionFactory;
    }

    @Override
    public final InputStream openStream(String url) throws ThumbnailModelException {
        // Fails before any network work when the app is offline.
        if (offlineModeManager.isOfflineMode()) {
            throw new ThumbnailModelException("offline mode!");
        }

        HttpResponseData response = null;
        try {
            HttpRequestData request = new HttpRequestData(url);
            // ThumbnailHttpRequest turns these elements into request headers, with the header name
            // taken from the API configuration.
            request.addElement(apiConfigManager.getAcceptHeader(), "image/*");

            response = thumbnailHttpRequest.execute(request);

            // On 401 or 403 the first response is released and the auth manager's getAuthToken is
            // called. The request is then sent exactly once more, and the retried response goes
            // through the status check below like any other.
            if (response.getStatusCode() == HttpURLConnection.HTTP_FORBIDDEN ||
                            response.getStatusCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                ThumbnailHttpRequest.closeResponse(response);

                authenticationManager.getAuthToken();
                response = thumbnailHttpRequest.execute(request);
            } else if (response.getStatusCode() == HttpURLConnection.HTTP_BAD_REQUEST &&
                            !thumbnailRetryHash.hasRetryHash(url, HttpURLConnection.HTTP_BAD_REQUEST)) {
                thumbnailRetryHash.addRetryHash(url, HttpURLConnection.HTTP_BAD_REQUEST);
            }

            // Read after any retry, so it reflects the response that will actually be used.
            final int code = response.getStatusCode();
            // Any status other than 200, including a failed retry, closes the response and throws
            // with its code and reason phrase.
            boolean ok = (code == HttpURLConnection.HTTP_OK);
            if (!ok) {
                ThumbnailHttpRequest.closeResponse(response);
                throw new ThumbnailModelException(code, response.getReasonPhrase());
            }

            // Final copy of the response so the anonymous stream can release it on close.
            final HttpResponseData streamResponse = response;
            InputStream inputStream = response.getInputStream();
            // releases the response once the caller closes the stream
            InputStream is = new FilterInputStream(inputStream) {
                @Override
                public void close() throws IOException {
                    // The response is released in finally, so it is freed even if closing the
                    // underlying stream throws.
                    try {
                        super.close();
                    } finally {
                        ThumbnailHttpRequest.closeResponse(streamResponse);
                    }
                }
            };

            return is;
        } catch (AuthModelException e) {
            ThumbnailHttpRequest.closeResponse(response);
            throw new ThumbnailModelException(e.getCode(), e.getMessage(), e.getException());
        } catch (IOException e) {
            ThumbnailHttpRequest.closeResponse(response);
            throw new ThumbnailModelException(e);
        }
    }

    /**
     * Returns null unless the request carries a SharePlaylistRequestTag under
     * "share_playlist_key". Otherwise it asks the share location for one element starting at 1,
     * newest versionCreated first.
     */
    @Override
    public final DescriptionItem getSharePlaylistThumbnail(ThumbnailCacheManagerImpl.CloudLoadRequest request) throws ModelException {
        DescriptionItem item = null;

        Object tag = request.getExtra("share_playlist_key");
        if (tag instanceof ThumbnailCacheManager.SharePlaylistRequestTag) {
            ThumbnailCacheManager.SharePlaylistRequestTag sharePlaylistTag = (ThumbnailCacheManager.SharePlaylistRequestTag)tag;

            PlaylistDefinitionParameters param = new PlaylistDefinitionParameters();
            param.setServer(sharePlaylistTag.server);
            param.setShareUid(sharePlaylistTag.shareUid);
            param.setShareLocation(sharePlaylistTag.shareLocation);
            param.setCount(1);
            param.setStart(1);
            SortInfoDto sortDao = new SortInfoDto();
            sortDao.setField("versionCreated");
            sortDao.setSortType("desc");
            param.setSort(sortDao);

            item = fetchPlaylistItem(request, param);
        }

        return item;
    }

    @Override
    public final DescriptionItem getPlaylistThumbnail(ThumbnailCacheManagerImpl.CloudLoadRequest request) throws ModelException {
        PlaylistDefinitionParameters param = new PlaylistDefinitionParameters();
        param.setSpecificPlaylistUID(request.getPlaylistUid());
        param.setCount(1);
        param.setStart(1);
        SortInfoDto sortDao = new SortInfoDto();
        sortDao.setField("versionCreated");
        sortDao.setSortType("desc");
        param.setSort(sortDao);

        String type = null;
        if (request.isImage()) {
            type = "image";
        } else if (request.isVideo()) {
            type = "video";
        } else if (request.isImageAndVideo()) {
            type = "image-video";
        }
        param.setType(type);

        return fetchPlaylistItem(request, param);
    }

    /**
     * Returns null when the playlist is null, reports a count of zero, or has no elements;
     * otherwise it converts only the first element.
     */
    private DescriptionItem fetchPlaylistItem(ThumbnailCacheManagerImpl.CloudLoadRequest request, PlaylistDefinitionParameters param)
                    throws ModelException {
        DescriptionItem item = null;

        PlaylistNode playlistNode;
        try {
            playlistNode = playlistManager.getPlaylist(param, true);
        } catch (AuthModelException e) {
            // Auth failures from the playlist call become ModelException with the same code and
            // message.
            throw new ModelException(e.getCode(), e.getMessage(), e.getException());
        }
        if (playlistNode != null && playlistNode.getCount() > 0) {
            List<PlaylistElement> list = playlistNode.getElements();
            if (list.size() > 0) {
                ShareResourcesQueryDto shareResourceQuery = new ShareResourcesQueryDto();
                // Only the video flag gives a movie item; image and image-video requests both give
                // a picture item.
                item = (request.isVideo()) ? remoteDescriptionFactory.createMovieItemFromPlaylist(shareResourceQuery, list.get(0))
                                : remoteDescriptionFactory.createPictureItemFromPlaylist(shareResourceQuery, list.get(0));
            }
        }

        return item;
    }
}
