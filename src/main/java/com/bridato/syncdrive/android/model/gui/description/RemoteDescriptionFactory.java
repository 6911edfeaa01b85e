/*
 * Converts server metadata (file nodes, playlist elements, summary results, playlist definitions
 * and shared resources) into DescriptionItem view models for songs, pictures, movies, documents,
 * folders and groups, along with their detail variants. Each public create method builds an item
 * and copies common state through populateFromNode or populateFromPlaylistElement. It then adds
 * fields for the media type. When apiConfigManager.isBooleanFlagO() is false, links stored on the
 * item are picked by content type and size; when it is true, URL and thumbnail builders are
 * attached instead. Thumbnail, preview and album-art choices go through findBestLink,
 * findPreviewLink and isBetterMatch, which compare link sizes with the dimensions cached in
 * refreshSettings. Group items are passed to the group manager through registerGroup, and the
 * cached sizes are reloaded once when a client configuration change arrives.
 */
package com.bridato.syncdrive.android.model.gui.description;

import android.text.TextUtils;

import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager.ApiConfigManagerChangeListener;
import com.bridato.syncdrive.android.model.configuration.ApiConfigUpdater.ConfigChangedType;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.RemoteFileManager;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.repo.FileNode;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.repo.Link;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.repo.Path;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.repo.SummaryResult;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.ItemRepositoryQuery;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.dto.query.FileDetailQueryParameters;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.resp.FolderNode;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.PlaylistDefinition;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.PlaylistElement;
import com.bridato.syncdrive.android.model.gui.description.dto.DownloadUrlBuilderImpl;
import com.bridato.syncdrive.android.model.gui.description.dto.IdUrlBuilderImpl;
import com.bridato.syncdrive.android.model.gui.description.dto.SharePlaylistDownloadUrlBuilderImpl;
import com.bridato.syncdrive.android.model.gui.description.dto.ShareThumbnailLinkBuilder;
import com.bridato.syncdrive.android.model.gui.description.dto.ThumbnailLinkBuilderImpl;
import com.bridato.syncdrive.android.model.gui.description.dto.ThumbnailLinkBuilderImpl.MediaType;
import com.bridato.syncdrive.android.model.gui.description.dto.UriBuilderImpl;
import com.bridato.syncdrive.android.model.gui.description.dto.UriBuilderImpl.UriType;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ListQueryDto;
import com.bridato.syncdrive.android.model.gui.description.dto.query.QueryDto;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ShareQueryDto;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ShareResourcesQueryDto;
import com.bridato.syncdrive.android.model.gui.description.local.LocalDescriptionHelper;
import com.bridato.syncdrive.android.model.util.Converter;
import com.bridato.syncdrive.android.model.util.sync.dv.VaultCache;
import com.minonia.auth.AuthenticationManager;
import com.minonia.cloudshare.api.dto.CsDtoBuilder;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.containers.ShareDescriptionItem;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.containers.ShareResourceDescriptionItem;
import com.minonia.containers.ContentPermission;
import com.minonia.containers.ContentType;
import com.minonia.containers.DescriptionItem;
import com.minonia.containers.DescriptionItem.OfflineAccessItemState;
import com.minonia.containers.DetailFormatter;
import com.minonia.containers.DocumentDescriptionItem;
import com.minonia.containers.FolderDescriptionItem;
import com.minonia.containers.GalleryAlbumsDescriptionItem;
import com.minonia.containers.GroupDescriptionItem;
import com.minonia.containers.MovieDescriptionItem;
import com.minonia.containers.NotSupportedDescriptionItem;
import com.minonia.containers.PictureAlbumsDescriptionItem;
import com.minonia.containers.PictureDescriptionItem;
import com.minonia.containers.SongDescriptionItem;
import com.minonia.containers.SongGroupsDescriptionItem;
import com.minonia.containers.TimeLineDescriptionItem;
import com.minonia.containers.TimeLineDescriptionItem.TimelineType;
import com.minonia.containers.VideoCollectionsDescriptionItem;
import com.minonia.containers.detail.DetailDescriptionItem;
import com.minonia.containers.detail.DocumentDetailDescriptionItem;
import com.minonia.containers.detail.FolderDetailDescriptionItem;
import com.minonia.containers.detail.MovieDetailDescriptionItem;
import com.minonia.containers.detail.NotSupportedDetailDescriptionItem;
import com.minonia.containers.detail.PictureDetailDescriptionItem;
import com.minonia.containers.detail.SongDetailDescriptionItem;
import com.minonia.thumbnails.ThumbnailCachingConfig;
import com.minonia.util.Log;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.apache.commons.io.FilenameUtils;

/**
 * One shared factory instance is injected everywhere. It listens for configuration changes so that
 * the size fields below can be reloaded. Every create method reads those fields without taking a
 * lock, while refreshSettings writes them under the instance lock.
 */
@Singleton
public class RemoteDescriptionFactory implements ApiConfigManagerChangeListener {
    /**
     * Only the initial value of defaultWidth. The constructor calls refreshSettings, which
     * replaces it before any create method can run.
     */
    private static final String DEFAULT_IMAGE_WIDTH = null;
    /**
     * Relation name of the link that createFolderItem stores as the folder's sub-folder listing
     * link. Only the first link with this relation is used.
     */
    private static final String LINK_FOLDER_LIST = "folder.list";
    /**
     * Written only through registerGroup, which updates keys the manager already contains and
     * never adds new ones.
     */
    private final GroupDescriptionItemManager groupItemManager;
    private final ApiConfigManager apiConfigManager;
    private final Log logger;
    private final Converter converter;
    private final LocalDescriptionHelper localDescriptionHelper;
    private final AuthenticationManager authenticationManager;
    private final TypeRecognized typeRecognizer;
    private final VaultCache vaultCache;
    private final RemoteFileManager remoteFileManager;
    private final DetailFormatter detailFormatter;
    /**
     * Text form of getVideoTranscodeRecipeWidth. hasVideoLink compares it exactly with a link's
     * width string, so "640" matches only a link whose width text is "640".
     */
    private String defaultWidth = DEFAULT_IMAGE_WIDTH;
    /**
     * Square target (used as both width and height) for album-art selection in findAlbumArtPath,
     * taken from getChunkRetryCount in refreshSettings.
     */
    private int albumArtSize;
    /**
     * thumbWidth and thumbHeight are the thumbnail target passed to findBestLink by
     * findThumbnailLink. They are also handed to every ThumbnailLinkBuilderImpl created here.
     */
    private int thumbWidth;
    private int thumbHeight;
    /**
     * targetWidth and targetHeight are the preview target in findPreviewLink. findBestLink has
     * parameters with the same names, so inside that method these fields are hidden and the
     * caller's values are used.
     */
    private int targetWidth;
    private int targetHeight;

    /**
     * Set after the first qualifying onConfigChanged. Nothing in this class clears it, so at most
     * one reload follows the one done in the constructor.
     */
    private boolean configRefreshed = false;

    /**
     * Every collaborator is stored before refreshSettings runs as the last step, so the cached
     * sizes are filled in before the first create call.
     */
    @Inject
    public RemoteDescriptionFactory(GroupDescriptionItemManager aGroupItemManager, ApiConfigManager anApiConfigManager,
                                    Log aLog, Converter aConverter, LocalDescriptionHelper localDescriptionHelper,
                                    AuthenticationManager authManager, TypeRecognized typeRecognized, VaultCache vaultCache,
                                    ThumbnailCachingConfig thumbnailConfig,
                                    @Named("sync") RemoteFileManager fileManager, DetailFormatter detailFormatter) {
        groupItemManager = aGroupItemManager;
        apiConfigManager = anApiConfigManager;
        // Registers for configuration callbacks. onConfigChanged reads only apiConfigManager and
        // converter through refreshSettings.
        apiConfigManager.addChangeListener(this);
        logger = aLog;
        converter = aConverter;
        this.localDescriptionHelper = localDescriptionHelper;
        authenticationManager = authManager;
        typeRecognizer = typeRecognized;
        this.vaultCache = vaultCache;
        remoteFileManager = fileManager;
        this.detailFormatter = detailFormatter;
        // Loads the size fields. Until this runs, defaultWidth is null and the int targets are
        // zero, which would break hasVideoLink and the size comparisons.
        refreshSettings();
    }

    /**
     * Reads all six size values in one synchronized block, so a reload from onConfigChanged and
     * the constructor's own load never interleave their assignments.
     */
    private synchronized void refreshSettings() {
        // String.valueOf turns the configured width, for example 640, into "640", the form
        // hasVideoLink needs for its exact text comparison.
        defaultWidth = String.valueOf(apiConfigManager.getVideoTranscodeRecipeWidth());
        albumArtSize = apiConfigManager.getChunkRetryCount();
        thumbWidth = apiConfigManager.getDownloadSizeOverride();
        thumbHeight = apiConfigManager.getTranscodeSizeOverride();
        // The page size setting comes as text and is converted through converter.parseInt. The
        // other values are already numeric.
        targetWidth = converter.parseInt(apiConfigManager.getPageSizeSetting());
        targetHeight = apiConfigManager.getPageSizeLimit();
    }

    /**
     * Extracts the limited state copied to all descriptors from the FileNode data structure received from the server.
     *
     * @param aDescriptionItem Description Item instance that will hold the copied data from the node.
     * @param aNode            File node containing the server state retreived for the item represented by aDescriptionItem.
     * @param fastforward      when has a true value does not process common properties already processed (i.e: dimensions in pictures)
     */
    private void populateFromNode(DescriptionItem aDescriptionItem, FileNode aNode, boolean fastforward) {
        // A null node leaves the item untouched, including its ContentType, which fillFileFields
        // expects to exist.
        if (aNode != null) {
            // With the flag on, items that are not shared get a builder for their id URL from
            // config paths, the context token and the node's repository, parent path and name.
            // Shared nodes, or any node when the flag is off, use the server id directly.
            if (apiConfigManager.isBooleanFlagO() && !aNode.isShare()) {
                aDescriptionItem.setIdUrlBuilder(new IdUrlBuilderImpl(apiConfigManager.getDvUrl(),
                        apiConfigManager.getUserPath(), apiConfigManager.getRepositoryPath(),
                        apiConfigManager.getFilePathSuffix(), authenticationManager.getContextToken(),
                        aNode.getRepository(), parentPathOf(aNode), aNode.getName()));
            } else {
                aDescriptionItem.setIdPathFile(aNode.getId());
            }
            // Every node gets a URI builder. FolderNode instances are marked as FOLDER and all
            // other nodes as FILE, so callers can tell the two apart later.
            aDescriptionItem.setUriBuilder(new UriBuilderImpl(authenticationManager.getContextToken(),
                    aNode.getRepository(), parentPathOf(aNode), aNode.getName(),
                    aNode instanceof FolderNode ? UriType.FOLDER : UriType.FILE));
            // The MIME type is left null here. fillFileFields fills it in, with a fallback, when
            // it runs after this method.
            aDescriptionItem.setContentType(new ContentType(null, aNode.getSize()));
            aDescriptionItem.setExtension(aNode.getExtension());
            aDescriptionItem.setContentToken(aNode.getContentToken());
            aDescriptionItem.setFileName(aNode.getName());
            aDescriptionItem.setSize(aNode.getSize());
            aDescriptionItem.setChecksum(aNode.getChecksum());
            // Creation and capture dates both prefer the capture date and fall back to
            // last-modified. fillFileFields later overwrites the creation date with last-modified.
            aDescriptionItem
                    .setCreationDate(aNode.getCaptureDate() == null ? aNode.getLastModified() : aNode.getCaptureDate());
            aDescriptionItem.setCaptureDate(
                    aNode.getCaptureDate() == null ? aNode.getLastModified() : aNode.getCaptureDate());
            aDescriptionItem.setUploadDate(aNode.getLastModified());
            // The null check keeps the item's parent folder path unset for nodes without a parent,
            // even though parentPathOf would return "/" for them.
            if (aNode.getParentPath() != null) {
                aDescriptionItem.setParentFolderPath(parentPathOf(aNode));
            }

            // With the flag on and the node not shared, the download URL is built from
            // configuration. Otherwise it comes from the node's own links.
            if (apiConfigManager.isBooleanFlagO() && !aNode.isShare()) {
                aDescriptionItem.setRepoName(detailFormatter, aNode.getRepository());
                aDescriptionItem.setDownloadUrlBuilder(new DownloadUrlBuilderImpl(apiConfigManager.getDvUrl(),
                        apiConfigManager.getUserPath(), apiConfigManager.getRepositoryPath(),
                        apiConfigManager.getFilePathSuffix(), authenticationManager.getContextToken(),
                        aNode.getRepository(), parentPathOf(aNode), aNode.getName()));
            } else {
                // The repository name comes from the first link's path. An empty or missing link
                // list leaves it unset.
                if (aNode.getLinks() != null && !aNode.getLinks().isEmpty()) {
                    aDescriptionItem.setRepoName(detailFormatter, aNode.getLinks().get(0).getPath());
                }
                // The loop scans every link and does not stop early, so with several matching
                // links the last one decides the transcoded path and the download URL.
                for (Link aLink : aNode.getLinks()) {
                    // Only "content.alternate" links whose path contains "alternateUid" count as
                    // transcoded paths. Other alternate links are skipped.
                    if (aLink.getRel().equalsIgnoreCase("content.alternate") && aLink.getPath() != null
                            && aLink.getPath().contains("alternateUid")) {
                        aDescriptionItem.setTranscodedPath(aLink.getPath());
                    } else if (aLink.getRel().equalsIgnoreCase("content")) {
                        aDescriptionItem.setDownloadUrl(aLink.getPath());
                        // Dimensions come from the content link only when the caller has not
                        // already set them (fastforward false) and the item is a picture.
                        if (!fastforward && aDescriptionItem instanceof PictureDescriptionItem) {
                            applyDimensionStrings((PictureDescriptionItem) aDescriptionItem, aLink.getWidth(), aLink.getHeight());
                        }
                    }
                }
            }
        }
    }

    /**
     * Retrieves all properties of a playlist element.
     *
     * @param listQueryDto listQueryDto
     * @param itemToCreate Item to be created
     * @param playelement  Playlist element
     * @param proccessed   has a true value if the dimensions are processed
     */
    private void populateFromPlaylistElement(ListQueryDto listQueryDto, DescriptionItem itemToCreate,
                                             PlaylistElement playelement, boolean proccessed) throws ModelException {
        // Elements listed from a share carry no share data of their own: it comes from the query.
        final ShareResourcesQueryDto share = listQueryDto instanceof ShareResourcesQueryDto ? (ShareResourcesQueryDto) listQueryDto : null;
        // Uses the same choice between id builder and raw id as populateFromNode, but "shared" is
        // decided by the query type (ShareResourcesQueryDto) rather than by the element.
        if (apiConfigManager.isBooleanFlagO() && share == null) {
            itemToCreate.setIdUrlBuilder(new IdUrlBuilderImpl(apiConfigManager.getDvUrl(),
                    apiConfigManager.getUserPath(), apiConfigManager.getRepositoryPath(),
                    apiConfigManager.getFilePathSuffix(), authenticationManager.getContextToken(),
                    playelement.getRepository(), playelement.getParentPath(), playelement.getName()));
        } else {
            // An element without an id gets an id built from its URI. For example, URI
            // "/x/song.mp3" gives "uri=/x/song.mp3".
            itemToCreate.setIdPathFile(
                    TextUtils.isEmpty(playelement.getId()) ? ("uri=" + playelement.getUri()) : playelement.getId());
        }
        /*
         * URI to be used if item is to be added to another playlist
         */
        if (apiConfigManager.isBooleanFlagO() && share == null) {
            // With the flag on and no share, the URI is built from the playlist uid and element
            // name as a PLAYLIST_ITEM, so the item can be added to another playlist. Otherwise the
            // element's raw URI is kept.
            itemToCreate.setUriBuilder(new UriBuilderImpl(playelement.getPlaylistUid(), playelement.getName(),
                    UriType.PLAYLIST_ITEM));
        } else {
            itemToCreate.setUri(playelement.getUri());
        }

        // One size value feeds both the ContentType and the item's size field, so the two always
        // agree.
        long size = playelement.getSize();
        itemToCreate.setContentType(new ContentType(playelement.getMimeType(), size));
        itemToCreate.setExtension(playelement.getExtension());
        itemToCreate.setSize(size);
        itemToCreate.setContentToken(playelement.getContentToken());
        itemToCreate.setRepoName(detailFormatter, playelement.getRepository());
        itemToCreate.setFileName(playelement.getName());
        // The completeness flag is stored as text, "true" or "false".
        itemToCreate.setCiComplete(String.valueOf(playelement.isCiComplete()));
        itemToCreate.setGroupUID(playelement.getPlaylistUid());
        itemToCreate.setParentFolderPath(playelement.getParentPath());
        // The share uid and DV server are copied from the share query. Outside a share they are
        // set to null explicitly.
        itemToCreate.setShareUid(share != null ? share.getShareUid() : null);
        itemToCreate.setDvServer(share != null ? share.getDvServer() : null);

        // With the flag off, a "content" link overrides the id chosen above with its own path and
        // also becomes the download URL. Any link with another relation becomes the transcoded
        // path, so the last such link wins.
        if (!apiConfigManager.isBooleanFlagO()) {
            for (Link aLink : playelement.getLinks()) {
                if (aLink.getRel().equalsIgnoreCase("content")) {
                    itemToCreate.setIdPathFile(aLink.getPath());
                    itemToCreate.setDownloadUrl(aLink.getPath());
                    if (!proccessed && itemToCreate instanceof PictureDescriptionItem) {
                        // Only the attempt to set the width and height matters here; the if has an
                        // empty body.
                        if (applyDimensionStrings((PictureDescriptionItem) itemToCreate, aLink.getWidth(), aLink.getHeight())) {
                        }
                    }
                } else {
                    itemToCreate.setTranscodedPath(aLink.getPath());
                }
            }
        } else {
            itemToCreate.setRepoName(detailFormatter, playelement.getRepository());
            // In shares, the element URI is RFC 3986 encoded and each "/" is then replaced by
            // "%2F", so the whole URI travels as one value. For example, "/a b/c" becomes
            // "%2Fa%20b%2Fc".
            itemToCreate.setDownloadUrlBuilder(share != null ? new SharePlaylistDownloadUrlBuilderImpl(
                    share.getServer(), Converter.encodeRfc3986(playelement.getUri()).replaceAll("/", "%2F")) : new DownloadUrlBuilderImpl(
                    apiConfigManager.getDvUrl(), apiConfigManager.getUserPath(), apiConfigManager.getRepositoryPath(),
                    apiConfigManager.getFilePathSuffix(), authenticationManager.getContextToken(),
                    playelement.getRepository(), playelement.getParentPath(), playelement.getName()));
        }
        // The favorite flag is read only outside shares. For share queries it is left as is.
        if (!(listQueryDto instanceof ShareQueryDto) && !(listQueryDto instanceof ShareResourcesQueryDto)) {
            ItemRepositoryQuery query = new ItemRepositoryQuery();

            query.setRepository(playelement.getRepository());

            FileDetailQueryParameters params = new FileDetailQueryParameters();
            // Builds the full node path from the parent path and name. Parent "/Music" and name
            // "a.mp3" give "/Music/a.mp3", parent "/Music/" gives the same, and a null parent
            // gives "/a.mp3".
            String nodeName = playelement.getParentPath();

            // Should never really be null, but being safe never hurts...
            if (nodeName != null) {
                // avoids a duplicate slash "/"
                if (!nodeName.endsWith("/")) {
                    nodeName += "/";
                }
            } else {
                nodeName = "/";
            }

            nodeName += playelement.getName();

            params.getListOfBranches().add(new Path(nodeName));

            // For these two list types the element already carries the favorite flag, which avoids
            // a server lookup for each element.
            if ((listQueryDto != null) && (("GALLERY_WITH_SPECIFIC_ALBUM"
                    .equals(listQueryDto.getTypeOfItem())) || ("SONG_WITH_SPECIFIC_PLAYLIST"
                    .equals(listQueryDto.getTypeOfItem())))) {
                itemToCreate.setFavorite(playelement.isFavorite());
            } else {
                // Any other list type looks up each element's node through remoteFileManager, one
                // call per element. A null result leaves the favorite flag unchanged.
                FileNode node = remoteFileManager.getFileNodeByName(query, params, params.getContentToken());
                if (node != null) {
                    itemToCreate.setFavorite(node.isFavorite());
                }
            }
        }
    }

    /**
     * Detail items wrap a plain DescriptionItem filled from the node. fastforward is true, so no
     * picture dimensions are parsed and the inner item is never a picture.
     */
    private void fillDetailItem(DetailDescriptionItem descriptionItem, FileNode fileNode) {
        final DescriptionItem aDescriptionItem = new DescriptionItem();
        populateFromNode(aDescriptionItem, fileNode, true);
        descriptionItem.setDescriptionItem(aDescriptionItem);
    }

    /**
     * Extracts the limited state from FileNode data structure related to the files received from the server.
     *
     * @param aDescriptionItem Description Item where the data should be copied.
     * @param aNode            File node where the data should be retreived
     */
    private void fillFileFields(DescriptionItem aDescriptionItem, FileNode aNode) {
        aDescriptionItem.setAuthor(aNode.getArtist());
        aDescriptionItem.setTitle(aNode.getTitle());
        // A node without a MIME type gets the text "Mime-Type". createItemForNode has already
        // chosen the item type from the real value (null) before this runs.
        String aMimeType = aNode.getMimeType();
        if (aMimeType == null) {
            aMimeType = "Mime-Type";
        }
        aDescriptionItem.setContentPermission(createNodePermission(aNode));
        // getContentType() must not be null here, so populateFromNode has to run first with a
        // non-null node; it creates the ContentType this line updates.
        aDescriptionItem.getContentType().setType(aMimeType);
        // Replaces the capture-date-based creation date set by populateFromNode, so callers that
        // run both end up with last-modified as the creation date.
        aDescriptionItem.setCreationDate(aNode.getLastModified());
        aDescriptionItem.setFavorite(aNode.isFavorite());
    }

    /**
     * Fills specific fields from a PlaylistElement.
     *
     * @param itemToCreate Playlist item to be filled
     * @param playelement  Playlist element
     */
    private static void fillPlaylistFields(DescriptionItem itemToCreate, PlaylistElement playelement) {
        // The author comes from the element's "Author" attribute. If the key is missing, the
        // author is set to whatever the map returns for it.
        itemToCreate.setAuthor(playelement.getAttributes().get("Author"));
        itemToCreate.setTitle(playelement.getTitle());
        final ContentPermission permission = new ContentPermission();
        permission.setPermission(playelement.getContentPermissions());
        permission.setDetail(playelement.getContentPermissionsDetail());
        itemToCreate.setContentPermission(permission);
    }

    /**
     * A null node gives a ContentPermission with nothing set, so callers always receive an object.
     */
    private static ContentPermission createNodePermission(FileNode aNode) {
        final ContentPermission permission = new ContentPermission();
        if (null != aNode) {
            permission.setPermission(aNode.getContentPermissions());
            permission.setDetail(aNode.getContentPermissionsDetail());
        }
        return permission;
    }

    /**
     * Wraps the permission and detail strings of a summary or group in a new ContentPermission,
     * used by the timeline and song-group items.
     */
    private static ContentPermission createPermission(String permission, String permissionDetail) {
        final ContentPermission cPermission = new ContentPermission();
        cPermission.setPermission(permission);
        cPermission.setDetail(permissionDetail);
        return cPermission;
    }

    /**
     * Public entry for songs that keeps the node's own title, as buildSongItem does with fillTitle
     * true.
     */
    public final SongDescriptionItem createSongItem(FileNode aNode) {
        return buildSongItem(aNode, true);
    }

    /**
     * Builds a timeline bucket whose name is both its label and its date source. The item is
     * registered with the group manager only when it reaches the end of the method.
     */
    public final DescriptionItem createTimelineItem(SummaryResult summary, TimelineType type) {
        final TimeLineDescriptionItem timelineItem = new TimeLineDescriptionItem();
        timelineItem.setCollectionName(summary.getName());
        timelineItem.setNumberOfElements(summary.getCount());
        timelineItem.setContentPermission(createPermission(summary.getContentPermissions(),
                summary.getContentPermissionsDetail()));
        // A null type leaves the item's default timeline type in place.
        if (type != null) {
            timelineItem.setType(type);
        }
        // The name is parsed as a date. If it cannot be parsed, the creation date stays unset and
        // the item is still returned.
        try {
            timelineItem.setCreationDate(converter.parseDate(summary.getName()));
        } catch (ParseException aException) {
            String message = aException.toString();
        }
        // With the flag off, the thumbnail and content token come from the summary's manifest
        // link.
        if (!apiConfigManager.isBooleanFlagO()) {
            final Link manifest = summary.getLink();
            // With no manifest link the item is returned early: it has no thumbnail and no token,
            // and registerGroup is skipped for it.
            if (manifest == null) {
                return timelineItem;
            }
            // The token is "T" plus everything after "alternateUid=", whose 13 characters are
            // skipped. Example: a path ending in "?alternateUid=abc" gives "Tabc". Without that
            // marker, no content token is set.
            final int uidIndex = manifest.getPath().indexOf("alternateUid=");
            if (uidIndex >= 0) {
                timelineItem.setContentToken("T" + manifest.getPath().substring(uidIndex + 13));
            }
            timelineItem.setThumbnailProperties(manifest.getPath(), manifest.getIntWidth(), manifest.getIntHeight());
        } else {
            // With the flag on, a link is always reported as found. The token is "T" followed by
            // the summary's token, and a PHOTO thumbnail builder uses the cached thumbnail size.
            timelineItem.setLinkFound(true);
            timelineItem.setContentToken("T" + summary.getContentToken());
            timelineItem.setThumbnailLinkBuilder(new ThumbnailLinkBuilderImpl(apiConfigManager.getMediaUrl(),
                    apiConfigManager.getTwParam(), apiConfigManager.getThParam(), apiConfigManager.getChunkRetryCount(),
                    apiConfigManager.getVideoTranscodeRecipe(),
                    apiConfigManager.getVideoTranscodeRecipeString(), apiConfigManager.getThumbnailRecipe(),
                    summary.getContentToken(), thumbWidth, thumbHeight, MediaType.PHOTO));
        }
        // Refreshes a copy the manager already holds, so an existing group reflects the new count
        // and permissions.
        registerGroup(timelineItem);
        return timelineItem;
    }

    /**
     * fillTitle false replaces the title with the file name after all other title handling.
     * createItemForNode uses this for name-based listings.
     */
    private SongDescriptionItem buildSongItem(FileNode aNode, boolean fillTitle) {
        final SongDescriptionItem song = new SongDescriptionItem();
        populateFromNode(song, aNode, true);
        fillFileFields(song, aNode);
        // A song without a tag title shows "-" as the title and the file name as the author. For
        // example, an untagged "track01.mp3" gets title "-" and author "track01.mp3".
        if ((song.getTitle() == null) || (song.getTitle().length() == 0)) {
            song.setTitle("-");
            song.setAuthor(aNode.getName());
        }
        song.setLenghtTime(aNode.getDuration());
        song.setCollectionName(aNode.getAlbum());
        song.setTrack(aNode.getTrack());
        // Runs after the fallback above, so with fillTitle false the title is the file name
        // whether or not a tag title existed.
        if (!fillTitle) {
            song.setTitle(aNode.getName());
        }
        // The first link with type audio/mpeg, compared case-insensitively, gives the transcoded
        // path. Later audio links are ignored.
        if (!apiConfigManager.isBooleanFlagO()) {
            for (Link aLink : aNode.getLinks()) {
                if (aLink.getContentType() != null && aLink.getContentType().equalsIgnoreCase("audio/mpeg")) {
                    song.setTranscodedPath(aLink.getPath());
                    break;
                }
            }
            // Album-art candidates are alternate links with an image MIME type and a path.
            // findBestLink then keeps only image/jpeg among them.
            final List<Link> manifestLinks = new ArrayList<>();
            for (Link aLink : aNode.getLinks()) {
                if (aLink.getRel().equalsIgnoreCase("content.alternate") && aLink.getPath() != null) {
                    if (TypeRecognized.isImageMimeType(aLink.getContentType())) {
                        manifestLinks.add(aLink);
                    }
                }
            }
            // Picks the JPEG closest to the albumArtSize × albumArtSize square, or null when no
            // candidate has a usable size.
            song.setAlbumArtPath(findAlbumArtPath(manifestLinks, albumArtSize, albumArtSize));
            // A link counts as found only if some audio/mpeg link has a non-empty path.
            song.setLinkFound(hasAudioLink(aNode.getLinks()));
            Link thumbnailLink = findThumbnailLink(aNode.getLinks(), false);
            if (thumbnailLink != null) {
                song.setThumbnailProperties(thumbnailLink.getPath(), thumbnailLink.getIntWidth(),
                        thumbnailLink.getIntHeight());
            }
            // For audio, findPreviewLink returns the first audio/mpeg link with a path. The -1
            // sizes are not used on that branch.
            Link previewLink = findPreviewLink(aNode.getLinks(), "audio/mpeg", -1, -1);
            if (previewLink != null) {
                song.setPreviewProperties(previewLink.getPath());
            }
        } else {
            // With the flag on, no links are inspected. The item is always marked as found, and an
            // AUDIO thumbnail builder is keyed by the node's content token.
            song.setLinkFound(true);
            song.setThumbnailLinkBuilder(new ThumbnailLinkBuilderImpl(apiConfigManager.getMediaUrl(),
                    apiConfigManager.getTwParam(), apiConfigManager.getThParam(), apiConfigManager.getChunkRetryCount(),
                    apiConfigManager.getVideoTranscodeRecipe(), apiConfigManager.getVideoTranscodeRecipeString(),
                    apiConfigManager.getThumbnailRecipe(), aNode.getContentToken(), thumbWidth, thumbHeight,
                    MediaType.AUDIO));
        }
        return song;
    }

    /**
     * Returns the path of the JPEG link closest to the given size, or null if there is none.
     */
    private String findAlbumArtPath(List<Link> links, int targetWidth, int targetHeight) {
        Link bestLink = findBestLink(links, targetWidth, targetHeight, "image/jpeg");
        return bestLink == null ? null : bestLink.getPath();
    }

    /**
     * Scores the links of the given MIME type against the target and returns an exact match at
     * once, otherwise the best one by isBetterMatch. For target 100×100 with JPEGs of 50×50 and
     * then 120×120, the first is taken as the first candidate (diff 0.5, smaller), and the second
     * replaces it (diff 0.2, within 200%). Returns null if no link of that type has a positive
     * size.
     */
    private Link findBestLink(List<Link> links, int targetWidth, int targetHeight, String mimeType) {
        int winningDiffWidth = Integer.MAX_VALUE;
        int winningDiffHeight = Integer.MAX_VALUE;
        Link smallestLink = null;
        float diff = Float.MAX_VALUE;
        boolean smaller = false;
        for (int aX = 0; aX < links.size(); aX++) {
            Link aLink = links.get(aX);
            // The local called height holds the link's width and the local called width holds its
            // height. They are compared with targetWidth and targetHeight in that order.
            int height = aLink.getIntWidth();
            int width = aLink.getIntHeight();
            // Only links of the requested type with at least one positive dimension take part.
            // Type matching is case-insensitive and a null link type never matches.
            if ((height > 0 || width > 0) && mimeType.equalsIgnoreCase(aLink.getContentType())) {
                // A missing dimension copies the other, so a link 80 wide with no height is scored
                // as 80×80.
                if (height <= 0) {
                    height = width;
                } else if (width <= 0) {
                    width = height;
                }
                // Check if we have a better solution
                int offWidth = (targetWidth > height) ? targetWidth - height : height - targetWidth;
                int offHeight = (targetHeight > width) ? targetHeight - width : width - targetHeight;
                // An exact hit on both sides ends the search, so later links cannot replace it.
                if (offWidth == 0 && offHeight == 0) {
                    smallestLink = aLink;
                    break;
                }
                // Make sure it does not autoscale too much, so to ignore small thumbs
                if (((offWidth < winningDiffWidth) && (offHeight < winningDiffHeight)) || smaller) {
                    // Ratio of link width to target width. Outside 0.15 to 3 a candidate is
                    // rejected unless it is the first one: for target 100, widths 15 to 300 pass
                    // and width 10 (0.1) does not.
                    float area = (float) height / targetWidth;
                    float newDiff = Math.abs(((float) (height - targetWidth)) / (float) targetWidth);
                    // The first scored candidate is always kept, whatever its ratio, so any sized
                    // link of the right type gives a non-null result.
                    if (winningDiffWidth == Integer.MAX_VALUE || (area >= 0.15F && area <= 3F && isBetterMatch(newDiff,
                            diff, smaller, height < targetWidth))) {
                        smallestLink = aLink;
                        smaller = height < targetWidth;
                        diff = newDiff;
                        winningDiffWidth = offWidth;
                        winningDiffHeight = offHeight;
                    }
                }
            }
        }
        Object[] logvars = {targetWidth, targetHeight, smallestLink};

        return smallestLink;
    }

    /**
     * Decides whether a new candidate replaces the held best. newDiff and prevBestDiff are
     * relative distances from the target, and the two flags say whether each link is below the
     * target.
     */
    private static boolean isBetterMatch(float newDiff, float prevBestDiff, boolean wasSmaller, boolean smaller) {
        boolean isBetter;
        if (wasSmaller) {
            // A held best below the target and more than 25% off can be replaced by a larger link
            // within 200%, or by a closer smaller one. For target 100 and a held 50 (0.5), a 250
            // link (1.5) and a 70 link (0.3) both win, but a 320 link (2.2) does not.
            if (prevBestDiff > 0.25F) {
                if (!smaller) {
                    isBetter = newDiff <= 2F;  // something less than 200 %
                } else {
                    isBetter = newDiff < prevBestDiff;
                }
            } else {
                // A held best below the target and within 25% is replaced only by an equal or
                // smaller distance, in either direction. Ties go to the newer link.
                isBetter = (newDiff == prevBestDiff) || (newDiff < prevBestDiff);
            }
        } else {
            // A held best at or above the target is never replaced by a smaller link, only by a
            // larger one that is strictly closer.
            isBetter = !smaller && (newDiff < prevBestDiff);
        }
        return isBetter;
    }

    /**
     * Builds a song from a playlist element. Unlike buildSongItem, there is no "-" fallback; the
     * title falls back to the element name.
     */
    public final SongDescriptionItem createSongItemFromPlaylist(ListQueryDto listQueryDto, PlaylistElement element)
            throws ModelException {
        final SongDescriptionItem song = new SongDescriptionItem();
        // processed is true, so no picture dimensions are parsed for songs.
        populateFromPlaylistElement(listQueryDto, song, element, true);
        fillPlaylistFields(song, element);
        fillTitleFromElement(song, element);
        // The duration comes from the element's "Duration" attribute as stored.
        song.setLenghtTime(element.getAttributes().get("Duration"));
        if (!apiConfigManager.isBooleanFlagO()) {
            for (Link aLink : element.getLinks()) {
                if (aLink.getContentType() != null && aLink.getContentType().equalsIgnoreCase("audio/mpeg")) {
                    song.setTranscodedPath(aLink.getPath());
                    break;
                }
            }
            song.setLinkFound(hasAudioLink(element.getLinks()));
            Link thumbnailLink = findThumbnailLink(element.getLinks(), false);
            if (thumbnailLink != null) {
                song.setThumbnailProperties(thumbnailLink.getPath(), thumbnailLink.getIntWidth(),
                        thumbnailLink.getIntHeight());
            }
            Link previewLink = findPreviewLink(element.getLinks(), "audio/mpeg", -1, -1);
            if (previewLink != null) {
                song.setPreviewProperties(previewLink.getPath());
            }
            List<Link> manifestLinks = new ArrayList<>();
            for (Link aLink : element.getLinks()) {
                if (aLink.getRel().equalsIgnoreCase("content.alternate") && aLink.getPath() != null) {
                    if (TypeRecognized.isImageMimeType(aLink.getContentType())) {
                        manifestLinks.add(aLink);
                    }
                }
            }
            song.setAlbumArtPath(findAlbumArtPath(manifestLinks, albumArtSize, albumArtSize));
        } else {
            song.setLinkFound(true);
            song.setThumbnailLinkBuilder(new ThumbnailLinkBuilderImpl(apiConfigManager.getMediaUrl(),
                    apiConfigManager.getTwParam(), apiConfigManager.getThParam(), apiConfigManager.getChunkRetryCount(),
                    apiConfigManager.getVideoTranscodeRecipe(), apiConfigManager.getVideoTranscodeRecipeString(),
                    apiConfigManager.getThumbnailRecipe(), element.getContentToken(), thumbWidth, thumbHeight,
                    MediaType.AUDIO));
        }
        return song;
    }

    /**
     * Parses each dimension on its own and skips text that cannot be parsed, leaving that
     * dimension unchanged. A null string also fails to parse and is skipped.
     */
    private boolean applyDimensionStrings(PictureDescriptionItem aPictureItem, String aWidth, String aHeight) {
        boolean somethingSet = true;
        boolean widthSet = false;
        try {
            final int anIntegerWidth = Integer.parseInt(aWidth);
            aPictureItem.setWidth(anIntegerWidth);
            widthSet = true;
        } catch (Exception aException) {
            final Object[] someParams = {aWidth};
        }
        try {
            final int anIntegerHeight = Integer.parseInt(aHeight);
            aPictureItem.setHeight(anIntegerHeight);
            if (widthSet) {
                somethingSet = false;
            }
        } catch (Exception aException) {
            final Object[] someParams = {aHeight};
        }
        return somethingSet;
    }

    /**
     * Builds a minimal song from a path and name alone. The id is the path, the author is empty
     * and no links or size are set.
     */
    public final DescriptionItem createSongItemFromPath(Path aPath, String aRepositoryName, String aSongName) {
        final SongDescriptionItem aNewSong = new SongDescriptionItem();
        aNewSong.setIdPathFile(aPath.getPath());
        aNewSong.setAuthor("");
        aNewSong.setRepoName(detailFormatter, aRepositoryName);
        aNewSong.setTitle(aSongName);
        return aNewSong;
    }

    /**
     * The song group's subtype comes from the query's item type. The name, count and permission
     * come from the summary.
     */
    public final DescriptionItem createSongGroupItem(SummaryResult aSongGroup, QueryDto aQuery) {
        final SongGroupsDescriptionItem element = new SongGroupsDescriptionItem(aQuery.getTypeOfItem());
        element.setCollectionName(aSongGroup.getName());
        element.setNumberOfElements(aSongGroup.getCount());
        element.setContentPermission(createPermission(aSongGroup.getContentPermissions(),
                aSongGroup.getContentPermissionsDetail()));
        if (!apiConfigManager.isBooleanFlagO()) {
            // The summary's links are used as they are, with no filter on relation. findBestLink
            // still keeps only image/jpeg links with a size.
            final List<Link> manifestLinks = aSongGroup.getLinks();
            element.setAlbumArtPath(findAlbumArtPath(manifestLinks, albumArtSize, albumArtSize));
        } else {
            element.setLinkFound(true);
            element.setThumbnailLinkBuilder(new ThumbnailLinkBuilderImpl(apiConfigManager.getMediaUrl(),
                    apiConfigManager.getTwParam(), apiConfigManager.getThParam(), apiConfigManager.getChunkRetryCount(),
                    apiConfigManager.getVideoTranscodeRecipe(), apiConfigManager.getVideoTranscodeRecipeString(),
                    apiConfigManager.getThumbnailRecipe(), aSongGroup.getContentToken(), thumbWidth, thumbHeight,
                    MediaType.PHOTO));
        }
        return element;
    }

    /**
     * Builds a playlist group. Unlike fillGroupFields, it never checks for the smart-collection
     * category. Permissions come from the vault cache only when isBooleanFlagX is on.
     */
    public final DescriptionItem createPlaylistItem(PlaylistDefinition playlist) {
        // The count comes from the valid path count, while fillGroupFields counts the repository
        // paths instead.
        final SongGroupsDescriptionItem playlistItem = new SongGroupsDescriptionItem("PLAYLISTS");
        playlistItem.setCollectionName(playlist.getName());
        playlistItem.setNumberOfElements(converter.parseInt(playlist.getValidPathCount()));
        playlistItem.setGroupUID(playlist.getUid());
        playlistItem.setCreationDate(playlist.getCreationDate());
        playlistItem.setReposPath(playlist.getRepositoryPaths());
        // With the flag off, the content permission is left unset rather than replaced by an empty
        // one.
        if (apiConfigManager.isBooleanFlagX()) {
            playlistItem.setContentPermission(vaultCache.getContentPermission(playlist.getRepositoryPaths()));
        }
        playlistItem.setUriBuilder(new UriBuilderImpl(playlist.getUid(), UriType.PLAYLIST));
        // Registered before it is returned, so a group the manager already holds gets this new
        // copy.
        registerGroup(playlistItem);
        return playlistItem;
    }

    /**
     * Video collections share fillGroupFields with picture albums; only the item class differs.
     */
    public final DescriptionItem createVideoCollectionItem(PlaylistDefinition videoCollection) {
        final VideoCollectionsDescriptionItem videoItem = new VideoCollectionsDescriptionItem();
        fillGroupFields(videoItem, videoCollection);
        return videoItem;
    }

    public final DescriptionItem createPictureAlbumItem(PlaylistDefinition pictureAlbum) {
        final PictureAlbumsDescriptionItem pictureItem = new PictureAlbumsDescriptionItem();
        fillGroupFields(pictureItem, pictureAlbum);
        return pictureItem;
    }

    /**
     * Fills group state from a playlist definition. The element count is the number of repository
     * paths, so listed paths that are not valid are still counted.
     */
    private void fillGroupFields(GroupDescriptionItem groupDescription, PlaylistDefinition pictureAlbum) {
        groupDescription.setCollectionName(pictureAlbum.getName());
        groupDescription.setNumberOfElements(pictureAlbum.getRepositoryPaths().size());
        groupDescription.setGroupUID(pictureAlbum.getUid());
        groupDescription.setCreationDate(pictureAlbum.getCreationDate());
        groupDescription.setReposPath(pictureAlbum.getRepositoryPaths());
        if (apiConfigManager.isBooleanFlagX()) {
            groupDescription.setContentPermission(vaultCache.getContentPermission(pictureAlbum.getRepositoryPaths()));
        }
        // The URI builder takes the playlist uid with type PLAYLIST, the same form used by
        // createPlaylistItem and createGalleryAlbumItem.
        groupDescription.setUriBuilder(new UriBuilderImpl(pictureAlbum.getUid(), UriType.PLAYLIST));
        registerGroup(groupDescription);
        // The smart flag is applied after registration, on the same object, so a registered group
        // also carries it.
        applySmartCollection(pictureAlbum, groupDescription);
    }

    /**
     * Gallery albums count valid paths, like playlists, and also check the smart category, like
     * fillGroupFields.
     */
    public final DescriptionItem createGalleryAlbumItem(PlaylistDefinition anAlbum) {
        final GalleryAlbumsDescriptionItem albumItem = new GalleryAlbumsDescriptionItem();
        albumItem.setCollectionName(anAlbum.getName());
        albumItem.setNumberOfElements(converter.parseInt(anAlbum.getValidPathCount()));
        albumItem.setGroupUID(anAlbum.getUid());
        albumItem.setCreationDate(anAlbum.getCreationDate());
        albumItem.setReposPath(anAlbum.getRepositoryPaths());
        if (apiConfigManager.isBooleanFlagX()) {
            albumItem.setContentPermission(vaultCache.getContentPermission(anAlbum.getRepositoryPaths()));
        }
        albumItem.setUriBuilder(new UriBuilderImpl(anAlbum.getUid(), UriType.PLAYLIST));
        registerGroup(albumItem);
        applySmartCollection(anAlbum, albumItem);
        return albumItem;
    }

    /**
     * Marks the group as smart when the "Category" attribute equals "SmartAlbum" or "SmartFolder",
     * ignoring case. A null attribute map or a missing key leaves the flag unchanged.
     */
    private static void applySmartCollection(PlaylistDefinition pictureAlbum, GroupDescriptionItem groupDescription) {
        Map<String, String> aMetaData = pictureAlbum.getAttributes();
        if (aMetaData != null) {
            String aCategory = aMetaData.get("Category");
            if ("SmartAlbum".equalsIgnoreCase(aCategory)
                    || "SmartFolder".equalsIgnoreCase(aCategory)) {
                groupDescription.setSmartColection(true);
            }
        }
    }

    public final DescriptionItem createMovieItem(FileNode aNode) {
        return buildMovieItem(aNode, true);
    }

    /**
     * Same order as buildPictureItem: common node state, file fields, then the title falls back to
     * the name and, with fillTitle false, is replaced by the name.
     */
    private DescriptionItem buildMovieItem(FileNode aNode, boolean fillTitle) {
        final MovieDescriptionItem aMovieItem = new MovieDescriptionItem();
        populateFromNode(aMovieItem, aNode, true);
        fillFileFields(aMovieItem, aNode);
        fillTitleFromNode(aMovieItem, aNode);
        if (!fillTitle) {
            aMovieItem.setTitle(aNode.getName());
        }
        // The cached thumbnail file name is the node's cid with ".dat" added. It is not set when
        // the node has no cid.
        if (aNode.getCid() != null) {
            aMovieItem.setThumbNailFileName(aNode.getCid() + ".dat");
        }
        // The first video/3gpp link, compared case-insensitively, gives the transcoded path.
        if (!apiConfigManager.isBooleanFlagO()) {
            for (Link aLink : aNode.getLinks()) {
                if (aLink.getContentType() != null && aLink.getContentType().equalsIgnoreCase("video/3gpp")) {
                    aMovieItem.setTranscodedPath(aLink.getPath());
                    break;
                }
            }
            // hasVideoLink also requires the link width to equal defaultWidth, so mp4 links at
            // other widths do not count.
            aMovieItem.setLinkFound(hasVideoLink(aNode.getLinks()));
            Link thumbnailLink = findThumbnailLink(aNode.getLinks(), true);
            if (thumbnailLink != null) {
                aMovieItem.setThumbnailProperties(thumbnailLink.getPath(), thumbnailLink.getIntWidth(),
                        thumbnailLink.getIntHeight());
            }
            // The -1 sizes never satisfy the smaller-content shortcut, which applies to JPEG only,
            // so the mp4 preview always goes through the size search.
            Link previewLink = findPreviewLink(aNode.getLinks(), "video/mp4", -1, -1);
            if (previewLink != null) {
                aMovieItem.setPreviewProperties(previewLink.getPath());
            }
        } else {
            // Playable only when the size in KB, using integer division, is below the configured
            // limit. For example, 5,242,880 bytes is 5120 KB and is found only when the limit is
            // above 5120.
            aMovieItem.setLinkFound(aMovieItem.getSize() / 1024 < apiConfigManager.getMaxTranscodeSizeKb());
            aMovieItem.setThumbnailLinkBuilder(new ThumbnailLinkBuilderImpl(apiConfigManager.getMediaUrl(),
                    apiConfigManager.getTwParam(), apiConfigManager.getThParam(), apiConfigManager.getChunkRetryCount(),
                    apiConfigManager.getVideoTranscodeRecipe(), apiConfigManager.getVideoTranscodeRecipeString(),
                    apiConfigManager.getThumbnailRecipe(), aNode.getContentToken(), thumbWidth, thumbHeight,
                    MediaType.VIDEO));
        }
        return aMovieItem;
    }

    /**
     * Movie from a playlist element. The thumbnail file name uses the element id, where the node
     * version uses the cid.
     */
    public final DescriptionItem createMovieItemFromPlaylist(ListQueryDto listQueryDto, PlaylistElement element)
            throws ModelException {
        final MovieDescriptionItem movie = new MovieDescriptionItem();
        populateFromPlaylistElement(listQueryDto, movie, element, true);
        fillPlaylistFields(movie, element);
        fillTitleFromElement(movie, element);
        // A null id leaves the thumbnail file name unset. An empty id still gives ".dat".
        if (element.getId() != null) {
            movie.setThumbNailFileName(element.getId() + ".dat");
        }
        if (!apiConfigManager.isBooleanFlagO()) {
            for (Link aLink : element.getLinks()) {
                if (aLink.getContentType() != null && aLink.getContentType().equalsIgnoreCase("video/3gpp")) {
                    movie.setTranscodedPath(aLink.getPath());
                    break;
                }
            }
            movie.setLinkFound(hasVideoLink(element.getLinks()));
            Link thumbnailLink = findThumbnailLink(element.getLinks(), true);
            if (thumbnailLink != null) {
                movie.setThumbnailProperties(thumbnailLink.getPath(), thumbnailLink.getIntWidth(),
                        thumbnailLink.getIntHeight());
            }
            Link previewLink = findPreviewLink(element.getLinks(), "video/mp4", -1, -1);
            if (previewLink != null) {
                movie.setPreviewProperties(previewLink.getPath());
            }
        } else {
            movie.setLinkFound(movie.getSize() / 1024 < apiConfigManager.getMaxTranscodeSizeKb());
            movie.setThumbnailLinkBuilder(new ThumbnailLinkBuilderImpl(apiConfigManager.getMediaUrl(),
                    apiConfigManager.getTwParam(), apiConfigManager.getThParam(), apiConfigManager.getChunkRetryCount(),
                    apiConfigManager.getVideoTranscodeRecipe(), apiConfigManager.getVideoTranscodeRecipeString(),
                    apiConfigManager.getThumbnailRecipe(), element.getContentToken(), thumbWidth, thumbHeight,
                    MediaType.VIDEO));
        }
        return movie;
    }

    /**
     * Minimal movie from a path and name: the id is the path and the author is empty. No links,
     * size or thumbnail are set.
     */
    public final DescriptionItem createMovieItemFromPath(Path aPath, String aRepositoryName, String aMovieName) {
        final MovieDescriptionItem aNewMovie = new MovieDescriptionItem();
        aNewMovie.setIdPathFile(aPath.getPath());
        aNewMovie.setAuthor("");
        aNewMovie.setRepoName(detailFormatter, aRepositoryName);
        aNewMovie.setTitle(aMovieName);
        return aNewMovie;
    }

    public final DescriptionItem createPictureItem(FileNode aNode) {
        return buildPictureItem(aNode, true);
    }

    /**
     * Dimensions are read from the node before populateFromNode, so the content link's sizes are
     * applied only when the node lacked one of them.
     */
    private DescriptionItem buildPictureItem(FileNode aNode, boolean fillTitle) {
        final PictureDescriptionItem aPictureItem = new PictureDescriptionItem();
        // True only when both node dimensions parse, which makes populateFromNode skip the content
        // link's dimensions.
        final boolean fastForward = applyDimensionsFromNode(aPictureItem, aNode);
        populateFromNode(aPictureItem, aNode, fastForward);
        fillFileFields(aPictureItem, aNode);
        fillTitleFromNode(aPictureItem, aNode);
        if (!fillTitle) {
            aPictureItem.setTitle(aNode.getName());
        }
        if (aNode.getCid() != null) {
            aPictureItem.setThumbNailFileName(aNode.getCid() + ".dat");
        }
        if (!apiConfigManager.isBooleanFlagO()) {
            aPictureItem.setLinkFound(hasImageLink(aNode.getLinks()));
            Link thumbnailLink = findThumbnailLink(aNode.getLinks(), true);
            if (thumbnailLink != null) {
                aPictureItem.setThumbnailProperties(thumbnailLink.getPath(), thumbnailLink.getIntWidth(),
                        thumbnailLink.getIntHeight());
            }
            // The picture's own size is passed so that findPreviewLink can return the original
            // content when it is already smaller than the preview target.
            Link previewLink = findPreviewLink(aNode.getLinks(), "image/jpeg", aPictureItem.getWidth(),
                    aPictureItem.getHeight());
            if (previewLink != null) {
                aPictureItem.setPreviewProperties(previewLink.getPath());
            }
        } else {
            aPictureItem.setLinkFound(true);
            aPictureItem.setThumbnailLinkBuilder(new ThumbnailLinkBuilderImpl(apiConfigManager.getMediaUrl(),
                    apiConfigManager.getTwParam(), apiConfigManager.getThParam(), apiConfigManager.getChunkRetryCount(),
                    apiConfigManager.getVideoTranscodeRecipe(), apiConfigManager.getVideoTranscodeRecipeString(),
                    apiConfigManager.getThumbnailRecipe(), aNode.getContentToken(), thumbWidth, thumbHeight,
                    MediaType.PHOTO));
        }
        return aPictureItem;
    }

    /**
     * Reads the "Width" and "Height" attributes. Returns true only when both parse; for example,
     * Width "640" with no Height sets the width and returns false.
     */
    private boolean applyDimensionsFromMap(PictureDescriptionItem aDescriptionItem, Map<String, String> aMetaData) {
        boolean somethingSet = false;
        if (aMetaData.containsKey("Width")) {
            try {
                final int anIntegerWidth = Integer.parseInt(aMetaData.get("Width"));
                aDescriptionItem.setWidth(anIntegerWidth);
                somethingSet = true;
            } catch (Exception aException) {
                final Object[] someParams = {aMetaData.get("Width")};
            }
        }
        if (aMetaData.containsKey("Height")) {
            try {
                final int anIntegerHeight = Integer.parseInt(aMetaData.get("Height"));
                aDescriptionItem.setHeight(anIntegerHeight);
                return somethingSet;
            } catch (Exception aException) {
                final Object[] someParams = {aMetaData.get("Height")};
            }
        }
        // only reported as set when the height could be applied as well
        return false;
    }

    /**
     * Returns true only when both node dimensions parse. Width "640" with height "abc" sets only
     * the width and returns false, and a null width with height "480" sets only the height and
     * also returns false.
     */
    private boolean applyDimensionsFromNode(PictureDescriptionItem aDescriptionItem, FileNode aNode) {
        boolean aSet = false;
        if (aNode.getWidth() != null) {
            try {
                final int anIntegerWidth = Integer.parseInt(aNode.getWidth());
                aDescriptionItem.setWidth(anIntegerWidth);
                aSet = true;
            } catch (Exception aException) {
                final Object[] someParams = {aNode.getWidth()};
            }
        }
        if (aNode.getHeight() != null) {
            try {
                final int anIntegerHeight = Integer.parseInt(aNode.getHeight());
                aDescriptionItem.setHeight(anIntegerHeight);
                return aSet;
            } catch (Exception aException) {
                final Object[] someParams = {aNode.getHeight()};
            }
        }
        // only reported as set when the height could be applied as well
        return false;
    }

    /**
     * Dimensions come first from the element's attributes. Only when those are incomplete does
     * populateFromPlaylistElement fall back to the content link.
     */
    public final DescriptionItem createPictureItemFromPlaylist(ListQueryDto listQueryDto, PlaylistElement element)
            throws ModelException {
        final PictureDescriptionItem pictureItem = new PictureDescriptionItem();
        final Map<String, String> metaData = element.getAttributes();
        final boolean fastForward = applyDimensionsFromMap(pictureItem, metaData);
        populateFromPlaylistElement(listQueryDto, pictureItem, element, fastForward);
        fillPlaylistFields(pictureItem, element);
        fillTitleFromElement(pictureItem, element);
        if (element.getId() != null) {
            pictureItem.setThumbNailFileName(element.getId() + ".dat");
        }
        if (!apiConfigManager.isBooleanFlagO()) {
            pictureItem.setLinkFound(hasImageLink(element.getLinks()));
            Link thumbnailLink = findThumbnailLink(element.getLinks(), true);
            if (thumbnailLink != null) {
                pictureItem.setThumbnailProperties(thumbnailLink.getPath(), thumbnailLink.getIntWidth(),
                        thumbnailLink.getIntHeight());
            }
            Link previewLink = findPreviewLink(element.getLinks(), "image/jpeg", pictureItem.getWidth(),
                    pictureItem.getHeight());
            if (previewLink != null) {
                pictureItem.setPreviewProperties(previewLink.getPath());
            }
        } else {
            pictureItem.setLinkFound(true);
            pictureItem.setThumbnailLinkBuilder(new ThumbnailLinkBuilderImpl(apiConfigManager.getMediaUrl(),
                    apiConfigManager.getTwParam(), apiConfigManager.getThParam(), apiConfigManager.getChunkRetryCount(),
                    apiConfigManager.getVideoTranscodeRecipe(), apiConfigManager.getVideoTranscodeRecipeString(),
                    apiConfigManager.getThumbnailRecipe(), element.getContentToken(), thumbWidth, thumbHeight,
                    MediaType.PHOTO));
        }
        return pictureItem;
    }

    public final DescriptionItem createPictureItemFromPath(Path aPath, String aRepositoryName, String aPictureName) {
        final PictureDescriptionItem aNewPicture = new PictureDescriptionItem();
        aNewPicture.setIdPathFile(aPath.getPath());
        aNewPicture.setAuthor("");
        aNewPicture.setRepoName(detailFormatter, aRepositoryName);
        aNewPicture.setTitle(aPictureName);
        return aNewPicture;
    }

    /**
     * Uses the file name when the item has a null or empty title, so list items never show a blank
     * title.
     */
    private static void fillTitleFromNode(DescriptionItem aDescriptionItem, FileNode aNode) {
        if ((aDescriptionItem.getTitle() == null) || (aDescriptionItem.getTitle().length() == 0)) {
            aDescriptionItem.setTitle(aNode.getName());
        }
    }

    /**
     * Same fallback as fillTitleFromNode, using the playlist element's name.
     */
    private static void fillTitleFromElement(DescriptionItem itemToCreate, PlaylistElement playlistElement) {
        if ((itemToCreate.getTitle() == null) || (itemToCreate.getTitle().length() == 0)) {
            itemToCreate.setTitle(playlistElement.getName());
        }
    }

    /**
     * Documents with a null or application/octet-stream MIME type become
     * NotSupportedDescriptionItem. Every other type becomes DocumentDescriptionItem. Both branches
     * fill the item in the same way.
     */
    public final DescriptionItem createDocumentItem(FileNode aNode) {
        DescriptionItem anItem;
        final String aMimeType = resolveMimeType(aNode);
        if (aMimeType == null || "application/octet-stream".equals(aMimeType)) {
            final Object[] someParams = {aNode.getName()};
            anItem = new NotSupportedDescriptionItem();
            NotSupportedDescriptionItem notSupportedItem = (NotSupportedDescriptionItem) anItem;
            // The title is set early, but fillFileFields then replaces it with the node's title,
            // so the name is restored below if that title was null. An empty title is kept.
            notSupportedItem.setTitle(aNode.getName());
            populateFromNode(anItem, aNode, true);
            fillFileFields(anItem, aNode);
            if (((DescriptionItem) notSupportedItem).getTitle() == null) {
                ((DescriptionItem) notSupportedItem).setTitle(aNode.getName());
            }
        } else {
            anItem = new DocumentDescriptionItem();
            DocumentDescriptionItem documentItem = (DocumentDescriptionItem) anItem;
            documentItem.setTitle(aNode.getName());
            populateFromNode(anItem, aNode, true);
            fillFileFields(anItem, aNode);
            if (documentItem.getTitle() == null) {
                ((DocumentDescriptionItem) anItem).setTitle(aNode.getName());
            }
        }
        return anItem;
    }

    /**
     * Folder items always get their sub-folder link, if any, and have offline access disabled.
     */
    public final DescriptionItem createFolderItem(FolderNode aNode) {
        final FolderDescriptionItem folder = new FolderDescriptionItem(1);
        populateFromNode(folder, aNode, true);
        fillFileFields(folder, aNode);
        fillTitleFromNode(folder, aNode);
        if (folder.getTitle() == null) {
            folder.setTitle(aNode.getName());
        }

        // The null check gives the folder an empty parent path when it has no parent; parentPathOf
        // would return "/" in that case.
        if (aNode.getParentPath() != null) {
            folder.setParentPath(parentPathOf(aNode));

        } else {
            folder.setParentPath("");
        }

        // Only the first "folder.list" link is stored. A null or empty link list leaves the
        // sub-folder link unset.
        if (aNode.getLinks() != null && !aNode.getLinks().isEmpty()) {
            for (Link link : aNode.getLinks()) {
                if (LINK_FOLDER_LIST.equals(link.getRel())) {
                    folder.setSubFolderLink(link.getPath());
                    break;
                }
            }
        }

        folder.setOfflineAccessItemState(OfflineAccessItemState.DISABLED);

        return folder;
    }

    /**
     * A missing parent maps to the root "/".
     */
    private static String parentPathOf(FileNode aNode) {
        final Path parentPath = aNode.getParentPath();
        return parentPath == null ? "/" : parentPath.getPath();
    }

    /**
     * Picture detail built from the node. The resolution is set only when both dimension strings
     * exist.
     */
    public final PictureDetailDescriptionItem createPictureDetailItem(FileNode aNode) {
        final PictureDetailDescriptionItem pictureItem = new PictureDetailDescriptionItem();
        fillDetailItem(pictureItem, aNode);
        pictureItem.setName(aNode.getName());
        pictureItem.setLastModified(aNode.getLastModified());
        pictureItem.setTimelineDate(aNode.getTimelineDate());
        final String widthInPixels = aNode.getWidth();
        final String heightInPixels = aNode.getHeight();
        if (widthInPixels != null && heightInPixels != null) {
            final String resolution = LocalDescriptionHelper.formatResolution(widthInPixels, heightInPixels);
            pictureItem.setResolution(resolution);
        }
        if (!apiConfigManager.isBooleanFlagO()) {
            pictureItem.getDescriptionItem().setLinkFound(hasImageLink(aNode.getLinks()));
            // The thumbnail uses the cached thumbnail target. A missing match just leaves the
            // thumbnail properties unset.
            Link thumbnailLink = findThumbnailLink(aNode.getLinks(), false);
            if (thumbnailLink != null) {
                pictureItem.getDescriptionItem().setThumbnailProperties(thumbnailLink.getPath(),
                        thumbnailLink.getIntWidth(), thumbnailLink.getIntHeight());
            }
        } else {
            pictureItem.getDescriptionItem().setLinkFound(true);
            pictureItem.getDescriptionItem().setThumbnailLinkBuilder(new ThumbnailLinkBuilderImpl(
                    apiConfigManager.getMediaUrl(), apiConfigManager.getTwParam(), apiConfigManager.getThParam(),
                    apiConfigManager.getChunkRetryCount(), apiConfigManager.getVideoTranscodeRecipe(),
                    apiConfigManager.getVideoTranscodeRecipeString(), apiConfigManager.getThumbnailRecipe(),
                    aNode.getContentToken(), thumbWidth, thumbHeight, MediaType.PHOTO));
        }
        return pictureItem;
    }

    /**
     * Movie detail. Besides the name and dates, it carries duration, resolution and permission.
     */
    public final MovieDetailDescriptionItem createMovieDetailItem(FileNode aNode) {
        final MovieDetailDescriptionItem movieItem = new MovieDetailDescriptionItem();
        fillDetailItem(movieItem, aNode);
        movieItem.setName(aNode.getName());
        movieItem.setLastModified(aNode.getLastModified());
        movieItem.setDuration(aNode.getDuration());
        // An already-set timeline date is kept; only a null one is replaced from the node.
        if (movieItem.getTimelineDate() == null) {
            movieItem.setTimelineDate(aNode.getTimelineDate());
        }
        final String widthInPixels = aNode.getWidth();
        final String heightInPixels = aNode.getHeight();
        if (widthInPixels != null && heightInPixels != null) {
            final String resolution = LocalDescriptionHelper.formatResolution(widthInPixels, heightInPixels);
            movieItem.setResolution(resolution);
        }
        movieItem.setContentPermission(createNodePermission(aNode));
        if (!apiConfigManager.isBooleanFlagO()) {
            movieItem.getDescriptionItem().setLinkFound(hasVideoLink(aNode.getLinks()));
            Link thumbnailLink = findThumbnailLink(aNode.getLinks(), false);
            if (thumbnailLink != null) {
                movieItem.getDescriptionItem().setThumbnailProperties(thumbnailLink.getPath(),
                        thumbnailLink.getIntWidth(), thumbnailLink.getIntHeight());
            }
        } else {
            // Uses the node's size directly, with the same rule as the list item: size / 1024 must
            // be below getMaxTranscodeSizeKb.
            movieItem.getDescriptionItem()
                    .setLinkFound(aNode.getSize() / 1024 < apiConfigManager.getMaxTranscodeSizeKb());
            movieItem.getDescriptionItem().setThumbnailLinkBuilder(new ThumbnailLinkBuilderImpl(
                    apiConfigManager.getMediaUrl(), apiConfigManager.getTwParam(), apiConfigManager.getThParam(),
                    apiConfigManager.getChunkRetryCount(), apiConfigManager.getVideoTranscodeRecipe(),
                    apiConfigManager.getVideoTranscodeRecipeString(), apiConfigManager.getThumbnailRecipe(),
                    aNode.getContentToken(), thumbWidth, thumbHeight, MediaType.VIDEO));
        }
        return movieItem;
    }

    /**
     * Song detail copies the tag fields as they are. There is no title fallback here, so an
     * untagged song keeps a null title.
     */
    public final SongDetailDescriptionItem createSongDetailItem(FileNode aNode) {
        SongDetailDescriptionItem itemDetail = new SongDetailDescriptionItem();
        fillDetailItem(itemDetail, aNode);
        itemDetail.setName(aNode.getName());
        itemDetail.setGenre(aNode.getGenre());
        itemDetail.setArtist(aNode.getArtist());
        itemDetail.setAlbum(aNode.getAlbum());
        itemDetail.setTitle(aNode.getTitle());
        itemDetail.setTrack(aNode.getTrack());
        itemDetail.setDuration(aNode.getDuration());
        itemDetail.setContentPermission(createNodePermission(aNode));

        if (!apiConfigManager.isBooleanFlagO()) {
            itemDetail.getDescriptionItem().setLinkFound(hasAudioLink(aNode.getLinks()));
            Link thumbnailLink = findThumbnailLink(aNode.getLinks(), false);
            if (thumbnailLink != null) {
                itemDetail.getDescriptionItem().setThumbnailProperties(thumbnailLink.getPath(),
                        thumbnailLink.getIntWidth(), thumbnailLink.getIntHeight());
            }
        } else {
            itemDetail.getDescriptionItem().setLinkFound(true);
            itemDetail.getDescriptionItem().setThumbnailLinkBuilder(new ThumbnailLinkBuilderImpl(
                    apiConfigManager.getMediaUrl(), apiConfigManager.getTwParam(), apiConfigManager.getThParam(),
                    apiConfigManager.getChunkRetryCount(), apiConfigManager.getVideoTranscodeRecipe(),
                    apiConfigManager.getVideoTranscodeRecipeString(), apiConfigManager.getThumbnailRecipe(),
                    aNode.getContentToken(), thumbWidth, thumbHeight, MediaType.AUDIO));
        }
        return itemDetail;
    }

    /**
     * Document detail has only the name and last-modified date beyond the shared inner item.
     */
    public final DocumentDetailDescriptionItem createDocumentDetailItem(FileNode aNode) {
        final DocumentDetailDescriptionItem documentItem = new DocumentDetailDescriptionItem();
        fillDetailItem(documentItem, aNode);
        documentItem.setName(aNode.getName());
        documentItem.setLastModified(aNode.getLastModified());
        return documentItem;
    }

    /**
     * Folder detail also records the folder's total count from the node.
     */
    public final FolderDetailDescriptionItem createFolderDetailItem(FolderNode aNode) {
        final FolderDetailDescriptionItem folderItem = new FolderDetailDescriptionItem();
        fillDetailItem(folderItem, aNode);
        folderItem.setName(aNode.getName());
        folderItem.setLastModified(aNode.getLastModified());
        folderItem.setTotalCount(aNode.getTotalCount());
        return folderItem;
    }

    /**
     * Unsupported files get the same minimal detail fields as documents.
     */
    public final NotSupportedDetailDescriptionItem createNotSupportedDetailItem(FileNode aNode) {
        final NotSupportedDetailDescriptionItem notSupportedItem = new NotSupportedDetailDescriptionItem();
        fillDetailItem(notSupportedItem, aNode);
        notSupportedItem.setName(aNode.getName());
        notSupportedItem.setLastModified(aNode.getLastModified());
        return notSupportedItem;
    }

    /**
     * Returns the node's MIME type, or null for a null node or a node without one.
     */
    public final String resolveMimeType(FileNode aNode) {
        String aRet = null;
        if (aNode != null) {
            String aMimeType = aNode.getMimeType();
            if (aMimeType != null) {
                aRet = aMimeType;
                final Object[] someParams = {aNode.getName(), aMimeType};
            }
        }
        return aRet;
    }

    /**
     * Public entry that keeps tag titles, as createItemForNode does with fillTitle true.
     */
    public final DescriptionItem createItem(FileNode aNode) {
        return createItemForNode(aNode, true);
    }

    /**
     * Chooses the item class by checking, in order, audio (MIME type or extension), image, video
     * and known document MIME types. Anything else becomes a NotSupportedDescriptionItem with the
     * common fields filled in.
     */
    public final DescriptionItem createItemForNode(FileNode aNode, boolean fillTitle) {
        final DescriptionItem anItem;
        final String aMimeType = resolveMimeType(aNode);
        if (aMimeType == null || "application/octet-stream".equals(aMimeType)) {
            final Object[] evalList = {aNode.getName()};
        }
        // Audio is checked first and also matches by extension, so a node with an audio extension
        // becomes a song even when its MIME type is null or unrelated.
        if (TypeRecognized.isAudioMimeType(aMimeType) || typeRecognizer.isAudioExtension(aNode.getExtension())) {
            anItem = buildSongItem(aNode, fillTitle);
        } else if (TypeRecognized.isImageMimeType(aMimeType)) {
            anItem = buildPictureItem(aNode, fillTitle);
        } else if (TypeRecognized.isVideoMimeType(aMimeType)) {
            anItem = buildMovieItem(aNode, fillTitle);
        } else if (typeRecognizer.isKnownDocumentMime(aMimeType)) {
            // createDocumentItem takes no fillTitle, so document titles follow its own
            // name-then-tag rule whatever the caller passed.
            anItem = createDocumentItem(aNode);
        } else {
            // Fallback item with common fields, file fields and the name as title fallback, but no
            // links or thumbnail.
            anItem = new NotSupportedDescriptionItem();
            populateFromNode(anItem, aNode, true);
            fillFileFields(anItem, aNode);
            fillTitleFromNode(anItem, aNode);
            final Object[] evalList = {aNode.getName()};
        }
        return anItem;
    }

    /**
     * Creates a new item from a {@link ShareDescriptionItem} and {@link ShareResourceDescriptionItem}s. This method uses
     * methods of the {@link CsDtoBuilder} in order to properly determine the content type of the SharedResourceItem.
     *
     * @param shareItem    reference to a {@link ShareDescriptionItem}
     * @param resourceItem reference to a {@link ShareResourceDescriptionItem}
     * @return returns a new {@link DescriptionItem}
     * @throws ModelException if the resource is incomplete
     */
    public final DescriptionItem createShareItem(ShareDescriptionItem shareItem, ShareResourceDescriptionItem resourceItem, CsDtoBuilder dtoBuilder) throws ModelException {
        // The share's content token becomes the share uid of the built item.
        return buildShareItem(shareItem.getContentToken(), resourceItem, dtoBuilder);
    }

    /**
     * Builds a share resource item and checks it. The group kinds are tested first, then picture,
     * document, song and movie, with a plain DescriptionItem as the last resort. Throws
     * ModelException when the fields required for that kind are missing.
     */
    public final DescriptionItem buildShareItem(final String shareUid, ShareResourceDescriptionItem resourceItem, CsDtoBuilder dtoBuilder) throws ModelException {
        DescriptionItem item = null;
        // Group kinds store the share location and use the resource name as the collection name.
        if (CsDtoBuilder.isPictureAlbum(resourceItem)) {
            item = new PictureAlbumsDescriptionItem();
            ((PictureAlbumsDescriptionItem) item).setShareLocation(resourceItem.getLocation());
            ((PictureAlbumsDescriptionItem) item).setCollectionName(resourceItem.getName());
        } else if (CsDtoBuilder.isVideoCollection(resourceItem)) {
            item = new VideoCollectionsDescriptionItem();
            ((VideoCollectionsDescriptionItem) item).setShareLocation(resourceItem.getLocation());
            ((VideoCollectionsDescriptionItem) item).setCollectionName(resourceItem.getName());
        } else if (CsDtoBuilder.isPlaylist(resourceItem)) {
            item = new SongGroupsDescriptionItem("PLAYLISTS");
            ((SongGroupsDescriptionItem) item).setShareLocation(resourceItem.getLocation());
            ((SongGroupsDescriptionItem) item).setCollectionName(resourceItem.getName());
        } else if (CsDtoBuilder.isPicture(resourceItem)) {
            // Picture, song and movie items get a share thumbnail builder with the matching media
            // type. Documents and the fallback item get none.
            item = new PictureDescriptionItem();
            item.setThumbnailLinkBuilder(createThumbnailBuilder(resourceItem, MediaType.PHOTO));
        } else if (CsDtoBuilder.isDocument(resourceItem)) {
            item = new DocumentDescriptionItem();
        } else if (CsDtoBuilder.isSong(resourceItem)) {
            item = new SongDescriptionItem();
            item.setThumbnailLinkBuilder(createThumbnailBuilder(resourceItem, MediaType.AUDIO));
        } else if (CsDtoBuilder.isMovie(resourceItem)) {
            item = new MovieDescriptionItem();
            item.setThumbnailLinkBuilder(createThumbnailBuilder(resourceItem, MediaType.VIDEO));
        } else {
            // An unrecognised resource still gets a plain item and then has to pass the file
            // checks below.
            item = new DescriptionItem();
        }
        // Playlists look up the "dvx" relation and every other resource looks up "dv". Without
        // such a link the server is null, which the checks below reject.
        item.setServer(findDvLink(resourceItem, "playlist".equals(resourceItem.getType())));
        item.setShareUid(shareUid);
        item.setResourceUid(resourceItem.getResourceId());

        boolean isPlaylist = "playlist".equals(resourceItem.getType());
        String mediaType = isPlaylist ? "playlist" : "file";
        // Example: dv href H and location L give "H/file/content?uri=L", or
        // "H/playlist/content?uri=L" for playlists. The location is encoded (RFC 3986, "/" kept), so
        // its spaces, "&", "#" and "?" stay within the uri value. A missing
        // link puts the text "null" in the URL, so downloadUrl is never empty; the missing link is
        // caught by the getServer checks below instead.
        String downloadUrl = String.format("%s/%s/content?uri=%s", findDvLink(resourceItem, isPlaylist), mediaType,
                Converter.encodeRfc3986(resourceItem.getLocation()));
        final Object[] evalList = {resourceItem.getName(), isPlaylist, downloadUrl};
        item.setDownloadUrl(downloadUrl);
        item.setIdPathFile(downloadUrl);
        item.setContentToken(resourceItem.getContentToken());

        // All three dates use the creation date, or the last-modified date when there is none.
        Date date = resourceItem.getCreationDate() == null ? resourceItem.getLastModifiedDate() : resourceItem
                .getCreationDate();
        item.setCreationDate(date);
        item.setCaptureDate(date);
        item.setUploadDate(date);

        // Without an extension on the resource, it is extracted from the file name
        final String fileName = resourceItem.getName();
        // For example, a resource named "Photo.JPG" with no extension gets "jpg". A name without a
        // dot gives an empty extension.
        String extension = resourceItem.getExtension();
        if (TextUtils.isEmpty(extension) && !TextUtils.isEmpty(fileName)) {
            extension = FilenameUtils.getExtension(fileName);
        }
        if (!TextUtils.isEmpty(extension)) {
            extension = extension.toLowerCase();
        }
        item.setExtension(extension);

        // The MIME type and size go into the ContentType that the file checks below read.
        item.setContentType(new ContentType(resourceItem.getMimeType(), resourceItem.getSize()));
        item.setSize(resourceItem.getSize());
        item.setFileName(fileName);
        // An empty title falls back to the resource name.
        item.setTitle(TextUtils.isEmpty(resourceItem.getTitle()) ? resourceItem.getName() : resourceItem.getTitle());
        // Share items always get an empty permission object rather than one taken from the
        // resource.
        item.setContentPermission(new ContentPermission());
        item.setLinkFound(true);

        if (CsDtoBuilder.isPictureAlbum(resourceItem) || CsDtoBuilder.isVideoCollection(resourceItem)
                || CsDtoBuilder.isPlaylist(resourceItem)) {
            // if the resource is a picture album, video collection or playlist, then the group
            // requirements must be met otherwise throw a ModelException
            if (TextUtils.isEmpty(item.getShareUid()) || TextUtils.isEmpty(downloadUrl)
                    || TextUtils.isEmpty(item.getFileName()) || TextUtils.isEmpty(item.getServer())) {
                // For example, a playlist with no "dvx" link has a null server and ends here, even
                // with a valid share uid and name.
                throw new ModelException("err_illegalargument",
                        "Could not create a consistent GroupDescriptionItem. May be due to an incomplete resource (ShareDescriptionItem).");
            }
        } else {
            // all other resources are treated as a normal file and the file requirements must be met
            // otherwise throw a ModelException
            if (!TextUtils.isEmpty(item.getShareUid())
                    && !TextUtils.isEmpty(downloadUrl)
                    && (!TextUtils.isEmpty(item.getContentToken()) || CsDtoBuilder
                    .isContentTokenOptional(resourceItem))
                    && !TextUtils.isEmpty(item.getFileName())
                    && !TextUtils.isEmpty(item.getContentType().getType())
                    && item.getContentType().getSize() >= 1 && !TextUtils.isEmpty(item.getServer())) {
                // pass
            } else {
                // A file with size 0, or with no MIME type, fails here. So does a file with no
                // content token, unless CsDtoBuilder reports the token as optional for it.
                throw new ModelException("err_illegalargument",
                        "Could not create a consistent DescriptionItem. May be due to an incomplete resource (ShareDescriptionItem).");
            }
        }
        return item;
    }


    /**
     * Share folders keep the share uid, the "dv" server and the location. They are always marked
     * as found, and offline access is disabled.
     */
    public final FolderDescriptionItem createShareFolderItem(final String shareUid,
                                                             ShareResourceDescriptionItem resourceItem) {
        FolderDescriptionItem item = new FolderDescriptionItem(1);
        item.setShareUid(shareUid);
        item.setServer(findDvLink(resourceItem, false));
        item.setShareLocation(resourceItem.getLocation());
        item.setLinkFound(true);
        item.setOfflineAccessItemState(OfflineAccessItemState.DISABLED);
        return item;
    }

    /**
     * Only picture albums, video collections and playlists give a group. Any other resource
     * returns null, and callers must handle that.
     */
    public final GroupDescriptionItem createShareGroupItem(final String shareUid,
                                                           ShareResourceDescriptionItem resourceItem,
                                                           CsDtoBuilder dtoBuilder) {
        GroupDescriptionItem item = null;
        if (CsDtoBuilder.isPictureAlbum(resourceItem)) {
            item = new PictureAlbumsDescriptionItem();

        } else if (CsDtoBuilder.isVideoCollection(resourceItem)) {
            item = new VideoCollectionsDescriptionItem();
        } else if (CsDtoBuilder.isPlaylist(resourceItem)) {
            item = new SongGroupsDescriptionItem("PLAYLISTS");
        } else {
            return null;
        }
        item.setShareUid(shareUid);
        // The server comes from the "dvx" relation, while the DV server below comes from the "dv"
        // relation, so each group records both when they exist.
        item.setServer(findDvLink(resourceItem, true));
        item.setShareLocation(resourceItem.getLocation());

        String dvLink = null;
        List<com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.dto.Link> links = resourceItem.getLinks();
        if (links != null && !links.isEmpty()) {
            for (com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.dto.Link link : links) {
                if ("dv".equals(link.getRel())) {
                    dvLink = link.getHref();
                    break;
                }
            }
        }

        final Object[] evalList = {resourceItem.getName(), dvLink};
        item.setDvServer(dvLink);
        item.setLinkFound(true);

        return item;
    }

    /**
     * Returns the href of the first link whose relation is exactly "dvx" for playlists or "dv"
     * otherwise. It returns null when no link has that relation or the resource has no links.
     */
    public final String findDvLink(ShareResourceDescriptionItem resource, boolean isPlaylist) {
        String relToFind = isPlaylist ? "dvx" : "dv";
        String dvLink = null;
        List<com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.dto.Link> links = resource.getLinks();
        if (links != null) {
            for (com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.dto.Link link : links) {
                if (relToFind.equals(link.getRel())) {
                    dvLink = link.getHref();
                    break;
                }
            }
        }
        final Object[] evalList = {resource.getName(), isPlaylist, dvLink};
        return dvLink;
    }

    /**
     * Uses the href of the first "thumbnail" link, or null if there is none. Unlike the node
     * paths, it passes the getChunkRetryCount value in both of the later size positions instead of
     * thumbWidth and thumbHeight.
     */
    private ThumbnailLinkBuilderImpl createThumbnailBuilder(ShareResourceDescriptionItem resourceItem, MediaType type) {
        String href = null;
        for (com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.dto.Link link : resourceItem.getLinks()) {
            if ("thumbnail".equals(link.getRel())) {
                href = link.getHref();
                break;
            }
        }
        ShareThumbnailLinkBuilder thumbnailBuilder = new ShareThumbnailLinkBuilder(apiConfigManager.getMediaUrl(),
                apiConfigManager.getTwParam(), apiConfigManager.getThParam(), apiConfigManager.getChunkRetryCount(),
                apiConfigManager.getVideoTranscodeRecipe(), apiConfigManager.getVideoTranscodeRecipeString(),
                apiConfigManager.getThumbnailRecipe(), href, resourceItem.getContentToken(),
                apiConfigManager.getChunkRetryCount(), apiConfigManager.getChunkRetryCount(), type);

        return thumbnailBuilder;
    }

    /**
     * True when any link is audio/mpeg, compared case-insensitively, and has a non-empty path.
     * Links without a type are skipped.
     */
    private boolean hasAudioLink(final List<Link> links) {
        boolean result = false;
        for (Link aLink : links) {
            if (aLink.getContentType() != null) {
                if (aLink.getContentType().equalsIgnoreCase("audio/mpeg") && !TextUtils.isEmpty(aLink
                        .getPath())) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * True when any link is image/jpeg with a non-empty path. Other image types do not count.
     */
    private boolean hasImageLink(final List<Link> links) {
        boolean result = false;
        for (Link aLink : links) {
            if (aLink.getContentType() != null) {
                if (aLink.getContentType().equalsIgnoreCase("image/jpeg") && !TextUtils.isEmpty(aLink.getPath())) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Requires video/mp4, a non-empty path and a width string equal to defaultWidth. With a
     * configured width of 640, a link with width "640" counts and one with "1280" does not.
     */
    private boolean hasVideoLink(final List<Link> links) {
        boolean result = false;
        for (Link aLink : links) {
            final Object[] evalList = {aLink};
            if (aLink.getContentType() != null) {
                if (aLink.getContentType().equalsIgnoreCase("video/mp4") &&
                        defaultWidth.equals(aLink.getWidth()) && !TextUtils.isEmpty(aLink
                        .getPath())) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Returns the JPEG link closest to the cached thumbnail size, or null. The flag changes only
     * the loop run when nothing was found, not the result.
     */
    private Link findThumbnailLink(final List<Link> links, boolean dumpIfMissing) {
        Link smallestLink = findBestLink(links, thumbWidth, thumbHeight, "image/jpeg");
        if (smallestLink == null && dumpIfMissing) {
            for (Link aLink : links) {
                final Object[] evalList = {aLink};
            }
        }
        return smallestLink;
    }

    /**
     * Picks a preview link. Audio takes the first usable mpeg link. For other types, a small JPEG
     * original returns the content link at once; otherwise the closest link to targetWidth ×
     * targetHeight is chosen.
     */
    private Link findPreviewLink(final List<Link> links, String thumbnailMimeType, int originalWidth,
                                 int originalHeight) {
        // For audio, the first audio/mpeg link with a non-empty path wins and size is ignored. If
        // there is none the result is null.
        if ("audio/mpeg".equals(thumbnailMimeType)) {
            for (Link aLink : links) {
                if (aLink.getContentType() == null) {
                    continue;
                }
                if (aLink.getContentType().equalsIgnoreCase("audio/mpeg") && !TextUtils.isEmpty(aLink
                        .getPath())) {
                    return aLink;
                }
            }
            return null;
        } else {
            // When the original JPEG is smaller than the preview target on both sides, the first
            // "content" link is returned as is. For example, a 300×200 picture with a 1024×768
            // target returns its content link.
            boolean acceptSmallerContent = thumbnailMimeType.equalsIgnoreCase("image/jpeg") &&
                    (originalWidth < targetWidth)
                    && (originalHeight < targetHeight);
            if (acceptSmallerContent) {
                for (Link aLink : links) {
                    if ("content".equalsIgnoreCase(aLink.getRel())) {
                        final Object[] evalList = {aLink};
                        return aLink;
                    }
                }
            }
            // The size search starts below the target (smaller true) with an infinite distance, so
            // isBetterMatch accepts the first candidate.
            int winningDiffWidth = targetWidth;
            int winningDiffHeight = targetHeight;
            Link smallestLink = null;
            boolean smaller = true;
            float diff = Float.MAX_VALUE;
            boolean hasLinetUnsized = false;
            // Looks for any link of this type that is not a positive square: one side zero or
            // negative, or two different sides.
            if (!links.isEmpty()) {
                for (Link aLink : links) {
                    int height = aLink.getIntWidth();
                    int width = aLink.getIntHeight();
                    if (thumbnailMimeType.equalsIgnoreCase(aLink.getContentType()) &&
                            (height <= 0 || width <= 0 ||
                                    (height > 0 && width > 0 && height != width))) {
                        hasLinetUnsized = true;
                        break;
                    }
                }
            }
            // When every link of the type is a positive square, findBestLink does the whole search
            // against the preview target.
            if (!hasLinetUnsized) {
                smallestLink = findBestLink(links, winningDiffWidth, winningDiffHeight, thumbnailMimeType);
            } else {
                // Scores only non-square links with at least one positive side. The link's width
                // is compared with targetWidth when it is positive, and its height with
                // targetHeight otherwise.
                for (int aX = 0; aX < links.size(); aX++) {
                    Link aLink = links.get(aX);
                    int height = aLink.getIntWidth();
                    int width = aLink.getIntHeight();
                    if ((height > 0 || width > 0) && (height != width) &&
                            thumbnailMimeType.equalsIgnoreCase(aLink.getContentType())) {
                        if (height > 0) {
                            float newDiff = Math.abs(((float) (height - winningDiffWidth)) / (float) winningDiffWidth);
                            // For example, with targetWidth 1024, a link 800 wide is kept (diff
                            // about 0.22, smaller). A later link 2000 wide (diff about 0.95) is
                            // rejected, because the held best is within 25%.
                            if (isBetterMatch(newDiff, diff, smaller, height < winningDiffWidth)) {
                                smallestLink = aLink;
                                smaller = height < winningDiffWidth;
                                diff = newDiff;
                            }
                        } else if (width > 0) {
                            float newDiff = Math.abs(((float) (width - winningDiffHeight)) / (float) winningDiffHeight);
                            if (isBetterMatch(newDiff, diff, smaller, width < winningDiffHeight)) {
                                smallestLink = aLink;
                                smaller = width < winningDiffHeight;
                                diff = newDiff;
                            }
                        }
                    }
                }
                // If no non-square link qualified, the search falls back to findBestLink over all
                // links.
                if (smallestLink == null) {
                    smallestLink = findBestLink(links, winningDiffWidth, winningDiffHeight, thumbnailMimeType);
                } else {
                    Object[] logvars = {winningDiffWidth, winningDiffHeight, smallestLink};
                }
            }
            return smallestLink;
        }
    }

    /**
     * Only refreshes groups the manager already holds. A null key or an unknown group is left
     * alone.
     */
    private void registerGroup(GroupDescriptionItem groupItem) {
        final String groupKey = GroupDescriptionItemManager.buildKey(groupItem);
        if (groupKey != null && groupItemManager.contains(groupKey)) {
            groupItemManager.put(groupKey, groupItem);
        }
    }

    /**
     * Reloads the cached sizes only for CLIENT or CARRIER_AND_CLIENT changes, and only the first
     * time one arrives. Other change types and later client changes are ignored.
     */
    @Override
    public final void onConfigChanged(ConfigChangedType theType) {
        if ((theType == ConfigChangedType.CARRIER_AND_CLIENT || theType == ConfigChangedType.CLIENT)
                && !configRefreshed) {
            refreshSettings();
            final Object[] evalList = {theType};
            // Set after the reload, so a change that arrives while refreshSettings is running can
            // trigger one more reload.
            configRefreshed = true;
        }
    }
}
