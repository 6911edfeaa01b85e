/*
 * Turns a tap on a listed item into navigation: as a DescriptionVisitor, each visit overload
 * receives one item type and starts the matching screen, viewer, music service or external player,
 * mostly by filling an Intent or Bundle with string-keyed extras. The setters store context such
 * as the group item, share item, parent share uid, total count, timeline sort field and
 * play-song-only choice, and later visits copy it into those extras, so they must be called before
 * the visit they should affect. Pictures, and movies in some modes, go through openMediaItem,
 * which either opens a downloaded offline copy directly or runs a LocalCacheValidator whose
 * listener then calls openMediaViewer. Movies that need the server go through the thumbnail
 * cache's value loader and thumbnailLoadListener, ending in playVideo, which resolves the final
 * Uri on an AsyncTask and hands it to an external video app. release cancels that task and clears
 * the cache provider and group manager references.
 */
package com.bridato.syncdrive.android.ui.description.visitor;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.widget.Toast;

import com.bridato.syncdrive.android.model.Constants;
import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.adapters.paging.PagingAdapter;
import com.bridato.syncdrive.android.model.application.ThumbnailCacheManagerProvider;
import com.bridato.syncdrive.android.model.appfeedback.AppFeedbackIntentHelper;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.UsageManager;
import com.bridato.syncdrive.android.model.gui.description.GroupDescriptionItemManager;
import com.bridato.syncdrive.android.model.gui.description.dto.query.QueryDto;
import com.bridato.syncdrive.android.model.timeline.DateHelper;
import com.bridato.syncdrive.android.model.util.Converter;
import com.bridato.syncdrive.android.model.util.ToastFactory;
import com.bridato.syncdrive.android.model.visitor.LocalCacheValidator;
import com.bridato.syncdrive.android.model.visitor.LocalCacheValidatorFactory;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.adapters.paging.PagingActivity;
import com.bridato.syncdrive.android.ui.gui.fragments.FragmentsReplaceableInterface;
import com.bridato.syncdrive.android.ui.gui.activities.ArtistViewPager;
import com.bridato.syncdrive.android.ui.gui.activities.BaseActivityUtils;
import com.bridato.syncdrive.android.ui.gui.activities.GridActivity;
import com.bridato.syncdrive.android.ui.gui.activities.ListActivity;
import com.bridato.syncdrive.android.ui.gui.activities.PictureViewActivity;
import com.bridato.syncdrive.android.ui.gui.activities.ShareActivity;
import com.bridato.syncdrive.android.ui.gui.activities.SongsActivity;
import com.bridato.syncdrive.android.ui.gui.activities.VideoViewActivity;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.WarningActivity;
import com.bridato.syncdrive.android.ui.musicplayer.MusicService;
import com.bridato.syncdrive.android.ui.offline.OfflineAccessManager;
import com.bridato.syncdrive.android.ui.tvbeaming.chromecast.CastActivity;
import com.bridato.syncdrive.android.ui.util.PlayableUrlHelper;
import com.minonia.android.instrumentation.InstrumentationManager;
import com.minonia.auth.AuthModelException;
import com.minonia.auth.AuthenticationManager;
import com.minonia.cloudsdk.api.pdstorage.media.IPDRepositoryKey;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.containers.ShareDescriptionItem;
import com.minonia.containers.AbstractDescriptionItem;
import com.minonia.containers.ContainersViewHolder;
import com.minonia.containers.DescriptionContainer;
import com.minonia.containers.DescriptionItem;
import com.minonia.containers.DetailFormatter;
import com.minonia.containers.DocumentDescriptionItem;
import com.minonia.containers.FolderDescriptionItem;
import com.minonia.containers.GalleryAlbumsDescriptionItem;
import com.minonia.containers.GroupDescriptionItem;
import com.minonia.containers.MediaDescriptionItem;
import com.minonia.containers.MovieDescriptionItem;
import com.minonia.containers.NotSupportedDescriptionItem;
import com.minonia.containers.PictureAlbumsDescriptionItem;
import com.minonia.containers.PictureDescriptionItem;
import com.minonia.containers.RepositoryDescriptionItem;
import com.minonia.containers.SongDescriptionItem;
import com.minonia.containers.SongGroupsDescriptionItem;
import com.minonia.containers.TimeLineDescriptionItem;
import com.minonia.containers.VideoCollectionsDescriptionItem;
import com.minonia.containers.visitors.DescriptionVisitor;
import com.minonia.thumbnails.ThumbnailCacheManager;
import com.minonia.thumbnails.ThumbnailCacheManagerImpl;
import com.minonia.thumbnails.ThumbnailCacheManagerImpl.ValueLoadRequest;
import com.minonia.thumbnails.ThumbnailCacheManagerImpl.ValueLoadRequest.ValueRequestMode;
import com.minonia.thumbnails.ThumbnailCacheManagerImpl.ValueLoadRequest.ValueType;
import com.minonia.util.Log;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class DescriptionFilesVisitor implements Constants, DescriptionVisitor {

    private final Log log;
    private final boolean enabledFlag;
    final Converter converter;
    final ToastFactory toastFactory;
    final BaseActivityUtils activityUtils;
    final Activity activity;
    final ApiConfigManager apiConfigManager;
    final PlayableUrlHelper playableUrlHelper;
    final AuthenticationManager authenticationManager;
    final UsageManager usageManager;
    final InstrumentationManager instrumentationManager;
    /**
     * Validator for the media open in progress: openMediaItem assigns a new one on each call, and
     * the listener sets it back to null once validation completes or fails.
     */
    LocalCacheValidator cacheValidator;
    private final LocalCacheValidatorFactory cacheValidatorFactory;
    private final DateHelper dateHelper;
    private final Resources resources;
    /**
     * Registry keyed by GroupDescriptionItemManager.buildKey; visits put the group item here
     * before starting a screen, and pass the same key as "group_description_item_key" so that
     * screen can look the item up. It is not final because release clears it.
     */
    private GroupDescriptionItemManager groupItemManager;
    /**
     * Share context from setShareItem; openMediaViewer and the share-folder branch of
     * visit(FolderDescriptionItem) copy it into their extras as "share_item_dto".
     */
    private ShareDescriptionItem shareItem;
    /**
     * Used once: openMediaViewer writes it into "parent_share_uid" and then resets it to null, so
     * a value from setParentShareUid applies only to the next viewer opened.
     */
    private String parentShareUid;
    private final PagingActivity pagingActivity;
    /**
     * Copied into the "MODE" extra of most started screens. When it is 2, songs and movies are
     * opened from their local file path, and the song-group visit starts SongsActivity without
     * registering the group item.
     */
    private final int mode;
    /**
     * Chooses which adapter type visit(SongGroupsDescriptionItem) requests: 0 gives the album song
     * list, 1 the artist list, 2 the genre list, and any other value the playlist list.
     */
    private final int songCollectionType;
    /**
     * May be null; when present, openMediaViewer takes the item names around the opened item from
     * it as "paging_links".
     */
    private final PagingAdapter<? extends AbstractDescriptionItem> pagingAdapter;
    /**
     * When set, its key is passed with viewer and music service starts so the opened screen can
     * reach the surrounding group.
     */
    private GroupDescriptionItem groupItem;
    /**
     * Selects the MusicService action in visit(SongDescriptionItem): false adds the song to the
     * play-now queue, true plays only that song.
     */
    private boolean playThisSongOnly = false;
    ThumbnailCacheManagerProvider thumbnailCacheProvider;
    private final DetailFormatter detailFormatter;
    /**
     * Passed to the viewer as "total count"; stays 0 until setTotalCount is called.
     */
    private int totalCount = 0;
    private final boolean openInPictureView;
    /**
     * Null or empty means timeline screens get no "field" or "direction" extras; the value is also
     * handed to DateHelper.buildDateQuery.
     */
    private String timelineSortField = null;
    /**
     * Holds only the most recent task, because each playVideo call overwrites it; release cancels
     * that one.
     */
    private AsyncTask<Void, Void, Uri> uriLoadTask;
    private final OfflineAccessManager offlineAccessManager;

    /**
     * Both outcomes open the viewer for media items: completion passes the item's local file path,
     * failure passes null so the viewer gets no "localPath" extra. Items that are not
     * MediaDescriptionItem open nothing.
     */
    private final LocalCacheValidator.LocalCacheValidatorListener cacheValidatorListener =
            new LocalCacheValidator.LocalCacheValidatorListener() {

                @Override
                public void onValidationCompleted(int index, DescriptionItem descriptionItem, Object callbackData) {
                    if (descriptionItem instanceof MediaDescriptionItem) {
                        openMediaViewer(
                                (MediaDescriptionItem) descriptionItem, 
                                descriptionItem.getLocalFilePath(),
                                getCastActivityClass(descriptionItem)
                        );
                    }
                    // Cleared so the finished validator is not kept; the next openMediaItem call
                    // creates a fresh one.
                    cacheValidator = null;
                }

                @Override
                public void onValidationFailed(DescriptionItem descriptionItem, Object callbackData) {
                    if (descriptionItem instanceof MediaDescriptionItem) {
                        openMediaViewer(
                                (MediaDescriptionItem) descriptionItem, 
                                null,
                                getCastActivityClass(descriptionItem)
                        );
                    }
                    cacheValidator = null;
                }
            };
    /**
     * Receives results of VIDEO value requests started by visit(MovieDescriptionItem); only
     * requests whose tag is a MovieDescriptionItem are acted on, and drawable callbacks are left
     * empty because no drawable is requested here.
     */
    private ThumbnailCacheManager.OnLoadResponseListener thumbnailLoadListener =
            new ThumbnailCacheManager.OnLoadResponseListener() {

                // Builds a stream URL from the content token and appends the title. Example: title
                // "Holiday" with extension "mp4" gives "&title=/" plus the encoded "Holiday.mp4";
                // a title that already has a dot is kept as is. An empty title falls back to the
                // file name, and if both are empty no title parameter is added.
                private void playMovieStream(MovieDescriptionItem item) {
                    // After release has cleared the provider, nothing is streamed or requested.
                    if (thumbnailCacheProvider == null) {
                        return;
                    }
                    String url = playableUrlHelper.buildAlternateUrl(item.getContentToken());

                    if (url != null) {
                        String title = item.getTitle();

                        if (TextUtils.isEmpty(title)) {
                            title = item.getFileName();
                        }

                        if (!TextUtils.isEmpty(title)) {
                            if (!title.contains(".")) {
                                title = title + "." + item.getExtension();
                            }
                            // The title goes through the converter's URL encoding so spaces or
                            // other reserved characters do not break the query string.
                            url += "&title=/" + converter.encodeUrlDefault(title);
                        }
                        Uri uri = Uri.parse(url);
                        // The URL string is passed as playVideo's first argument, so
                        // buildPlaybackUri sees it as non-empty and rewrites the NWB query
                        // parameter of uri with a fresh access token.
                        playVideo(url, uri, title);
                    }
                    // Asks the cache for the video value again, reporting to this same listener.
                    ValueLoadRequest request = new ValueLoadRequest(
                            item.getContentToken(),
                            ValueType.VIDEO,
                            ValueRequestMode.GET,
                            null,
                            this);
                    thumbnailCacheProvider.getThumbnailCacheManager().loadAsync(request);
                }
                @Override
                public void onValueLoaded(ThumbnailCacheManager.LoadRequest request, String path) {
                    // A null path or a request without a movie tag is ignored.
                    if (path != null && request.getTag() instanceof MovieDescriptionItem) {
                        MovieDescriptionItem item = (MovieDescriptionItem) request.getTag();
                        File file = new File(path);
                        // A path whose file is present plays locally through a FileProvider Uri; a
                        // path whose file no longer exists falls back to streaming.
                        if (file.exists()) {
                            Uri uri = getFileUri(file);
                            playVideo(null, uri, item.getTitle());
                        } else {
                            playMovieStream(item);
                        }
                    }
                }

                @Override
                public void onLoadFailed(ThumbnailCacheManager.LoadRequest request, Throwable error) {
                    if (request instanceof ThumbnailCacheManagerImpl.ValueLoadRequest &&
                            request.getTag() instanceof MovieDescriptionItem) {
                        MovieDescriptionItem item = (MovieDescriptionItem) request.getTag();
                        // When no link was found, the size decides the error. Bytes are divided by
                        // 1024 with truncation, e.g. 629145600 bytes gives 614400 kb; if that
                        // reaches the configured maximum transcode size the too-large error is
                        // shown, otherwise the transcode error.
                        if (!item.getLinkFound()) {
                            if ((item.getSize()/1024L) >= apiConfigManager.getMaxTranscodeSizeKb()) {
                                activityUtils.showSongTooLargeError(item);
                            } else {
                                activityUtils.showTranscodeError(item);
                            }
                        } else {
                            playMovieStream(item);
                        }
                    }
                }

                @Override
                public void onDrawableLoaded(ThumbnailCacheManager.LoadRequest request,
                        Drawable drawable) {
                }

                @Override
                public Drawable processDrawable(Drawable drawable, ThumbnailCacheManager.LoadRequest request) {
                    return drawable;
                }
            };

    /**
     * Stores the collaborators. The activity is read from pagingActivity here, so pagingActivity
     * must be non-null when the visitor is built.
     */
    public DescriptionFilesVisitor(Log log, GroupDescriptionItemManager groupItemManager,
            ThumbnailCacheManagerProvider thumbnailCacheProvider,
            LocalCacheValidatorFactory cacheValidatorFactory, ApiConfigManager apiConfigManager,
            Converter converter, Resources resources, ToastFactory toastFactory,
            BaseActivityUtils activityUtils, DateHelper dateHelper,
            PlayableUrlHelper playableUrlHelper, PagingActivity pagingActivity, int mode,
            int songCollectionType, PagingAdapter<? extends AbstractDescriptionItem> pagingAdapter,
            InstrumentationManager instrumentationManager, DetailFormatter detailFormatter,
            OfflineAccessManager offlineAccessManager, boolean openInPictureView,
            AuthenticationManager authenticationManager, UsageManager usageManager) {
        this.enabledFlag = false;
        this.log = log;
        this.groupItemManager = groupItemManager;
        this.thumbnailCacheProvider = thumbnailCacheProvider;
        this.cacheValidatorFactory = cacheValidatorFactory;
        this.apiConfigManager = apiConfigManager;
        this.converter = converter;
        this.toastFactory = toastFactory;
        this.activityUtils = activityUtils;
        this.dateHelper = dateHelper;
        this.resources = resources;
        this.playableUrlHelper = playableUrlHelper;
        this.pagingActivity = pagingActivity;
        activity = pagingActivity.getActivity();
        this.mode = mode;
        this.songCollectionType = songCollectionType;
        this.pagingAdapter = pagingAdapter;
        this.instrumentationManager = instrumentationManager;
        this.detailFormatter = detailFormatter;
        this.openInPictureView = openInPictureView;
        this.offlineAccessManager = offlineAccessManager;
        this.authenticationManager = authenticationManager;
        this.usageManager = usageManager;
    }

    @Override
    public final void release() {
        if (uriLoadTask != null) {
            uriLoadTask.cancel(true);
        }
        thumbnailCacheProvider = null;
        groupItemManager = null;
    }

    @Override
    public final void visit(SongGroupsDescriptionItem item, ContainersViewHolder holder,
                                boolean isLastEntry) {
        Intent intent;
        if (mode == 2) {
            intent = new Intent(activity, SongsActivity.class);
        } else {
            intent = new Intent(activity, SongsActivity.class);
            String key = GroupDescriptionItemManager.buildKey(item);
            groupItemManager.put(key, item);
            intent.putExtra("group_description_item_key",
                    GroupDescriptionItemManager.buildKey(item));
        }
        intent.putExtra("MODE", mode);
        intent.putExtra("number_of_elements", item.getNumberOfElements());
        intent.putExtra("album_art_path", item.getAlbumArtPath(true));
        intent.putExtra("use_pagination", false);
        // Each case only adds extras, except case 1 outside mode 2.
        switch (songCollectionType) {
            case 0:
                intent.putExtra("adapter_type", "SONG_WITH_SPECIFIC_ALBUM");
                intent.putExtra("artist_name", item.getAuthor());
                intent.putExtra("show_album_art_header_view", true);
                break;
            case 1:
                if (mode == 2) {
                    intent.putExtra("adapter_type", "SONG_WITH_SPECIFIC_ARTIST");
                    intent.putExtra("artist_name", item.getCollectionName());
                } else {
                    // A new Intent here drops every extra put above (MODE, element count, album
                    // art path, pagination and group key); only extras added after the switch
                    // reach ArtistViewPager.
                    intent = new Intent(activity, ArtistViewPager.class);
                    intent.putExtra("adapter_type", "ALBUMS");
                    intent.putExtra("artist_name", item.getCollectionName());
                }
                break;
            case 2:
                intent.putExtra("adapter_type", "SONG_WITH_SPECIFIC_GENRE");
                intent.putExtra("genre_name", item.getCollectionName());
                break;
            default:
                intent.putExtra("adapter_type", "SONG_WITH_SPECIFIC_PLAYLIST");
                break;
        }
        // Playlists are identified by group UID, other collections by their collection name.
        if (item.isPlaylists()) {
            intent.putExtra("collection_name", item.getGroupUID());
        } else {
            intent.putExtra("collection_name", item.getCollectionName());
        }
        intent.putExtra("name", item.getCollectionName());
        intent.putExtra("playlist_name", item.getCollectionName());
        boolean isPicker = addPickerFlag(intent);
        // copy extras
        Bundle callerIntentExtras = activity.getIntent().getExtras();
        // Only the repository key and the caller entry are forwarded from the calling activity's
        // intent; when that intent has no extras nothing is added, and missing entries are put as
        // null values.
        if (callerIntentExtras != null) {
            IPDRepositoryKey repositoryKey = (IPDRepositoryKey) callerIntentExtras
                    .getSerializable(
                            activity.getString(R.string.IntentExtra_RepositoryKey));
            String caller = (String) callerIntentExtras.get(activity.getString(R.string.IntentExtra_Caller));
            Bundle bundle = new Bundle();
            bundle.putSerializable(activity.getString(R.string.IntentExtra_RepositoryKey), (Serializable) repositoryKey);
            bundle.putString(activity.getString(R.string.IntentExtra_Caller), caller);
            intent.putExtras(bundle);
        }
        // Started for a result so the calling screen learns the outcome; the request code differs
        // between picker and normal use.
        pagingActivity.getActivity().startActivityForResult(intent, getRequestCode(isPicker));
    }

    // Picker screens use their own request code
    private static int getRequestCode(boolean isPicker) {
        // Every startActivityForResult in this class uses these two codes; the folder visit uses
        // the picker value literally and starts non-picker folders without a result.
        return isPicker ? 49379 : 2;
    }

    private boolean addPickerFlag(Intent intent) {
        // The Intent and Bundle overloads add the same flag; the Bundle form serves visits that
        // may pass their bundle to replaceFragment instead of an Intent.
        boolean isPicker = isPickerForContent();
        if (isPicker) {
            intent.putExtra("is_picker_for_get_content", true);
        }
        return isPicker;
    }

    private boolean addPickerFlag(Bundle bundle) {
        boolean isPicker = isPickerForContent();
        if (isPicker) {
            bundle.putBoolean("is_picker_for_get_content", true);
        }
        return isPicker;
    }

    private boolean isPickerForContent() {
        // A missing pagingActivity or missing extras count as not a picker.
        Bundle bundle = (pagingActivity != null) ? pagingActivity.getExtras() : null;
        return bundle != null && bundle.getBoolean("is_picker_for_get_content", false);
    }

    private void openMediaItem(MediaDescriptionItem item, ContainersViewHolder holder) {
        // An UNDEFINED offline state is refreshed first so the DOWNLOADED check below sees the
        // current state.
        if (item.getOfflineAccessState() ==
                DescriptionItem.OfflineAccessItemState.UNDEFINED) {
            offlineAccessManager.refreshOfflineState(item);
        }
        if (item.getOfflineAccessState() ==
                DescriptionItem.OfflineAccessItemState.DOWNLOADED) {
            if (item instanceof MediaDescriptionItem) {
                // Downloaded items open directly with the offline copy's local path, skipping
                // validation.
                openMediaViewer(
                        item,
                        offlineAccessManager.getLocalPath(item),
                        getCastActivityClass(item)
                );
            }
        } else {
            // Index -1 is passed to the factory and the view holder becomes callback data; the
            // listener opens the viewer when validation ends either way.
            cacheValidator = cacheValidatorFactory
                    .create(cacheValidatorListener, -1);
            cacheValidator.setCallbackData(holder);
            cacheValidator.validate(item);
        }
    }

    @NonNull
    private static Class<? extends CastActivity> getCastActivityClass(DescriptionItem descriptionItem) {
        if (descriptionItem instanceof MovieDescriptionItem) {
            if ("GALLERY".equalsIgnoreCase(descriptionItem.getAdapterType()) ||
                    "GALLERY_WITH_SPECIFIC_ALBUM".equalsIgnoreCase(descriptionItem.getAdapterType()) ||
                    "GALLERY_WITH_SPECIFIC_TIMELINE".equalsIgnoreCase
                            (descriptionItem.getAdapterType()) ||
                "GALLERY_FAVORITES".equalsIgnoreCase(descriptionItem.getAdapterType())) {
                return PictureViewActivity.class;
            } else {
                return VideoViewActivity.class;
            }
        }
        return PictureViewActivity.class;
    }

    private void openMediaViewer(MediaDescriptionItem item, String localPath, Class<?> activityClass) {
        // Collects everything the viewer needs into one bundle: query and paging keys, item
        // geometry and metadata, sort info, permissions, share and group context, and the picker
        // flag. "item_type" is always "PICTURE", movies included.
        Bundle bundle = new Bundle();
        bundle.putString("content_type", pagingActivity.getQueryKey());
        bundle.putString("collection_name", pagingActivity.getPagingKey());
        if (localPath != null) {
            bundle.putString("localPath", localPath);
        }
        bundle.putInt("MODE", mode);
        bundle.putString("path", item.getIdPathFile());
        bundle.putInt("position", item.getContentNumber());
        bundle.putInt("Width", item.getWidth());
        bundle.putInt("Height", item.getHeight());
        bundle.putString("orientation", item.getOrientation());
        bundle.putString("item_type", "PICTURE");
        bundle.putString("title", item.getTitle());
        bundle.putString("name", item.getFileName());
        // Size and MIME type are read from the item's content type, so it must be non-null.
        bundle.putLong("size", item.getContentType().getSize());
        bundle.putString("mime_type", item.getContentType().getType());
        bundle.putString("thumbnail_path",
                item.getThumbNailFolderPath() + item.getThumbNailFileName());
        if (item.getSortInfo() != null) {
            bundle.putString("field", item.getSortInfo().getField());
            bundle.putString("direction", item.getSortInfo().getSortType());
        }
        bundle.putInt("total count", totalCount);
        bundle.putString("content_token", item.getContentToken());
        bundle.putBoolean("content_permission", item.getCopyrighted());
        bundle.putBoolean("permission_detail", item.getPending());
        bundle.putBoolean("recently uploaded", false);
        bundle.putString("adapter_type", item.getAdapterType());
        bundle.putString("parent_share_uid", parentShareUid);
        bundle.putString("share_uid", item.getShareUid());
        bundle.putString("server", item.getServer());
        if (groupItem != null) {
            bundle.putString("group_description_item_key",
                    GroupDescriptionItemManager.buildKey(groupItem));
        }
        bundle.putBoolean("is_favorite", item.isFavorite());
        // The container carries only the opened item; neighbouring items reach the viewer through
        // the query under "query_dto_key" and the "paging_links" names.
        List<DescriptionItem> dataList = new ArrayList<>();
        dataList.add(item);
        DescriptionContainer descriptionContainer = new DescriptionContainer<>();
        descriptionContainer.setResultList(dataList);
        bundle.putSerializable("description_container", descriptionContainer);
        bundle.putSerializable("query_dto_key", pagingActivity.createQuery(null));
        if (pagingAdapter != null) {
            String[] pagingPaths = pagingAdapter.getItemNames(item.getContentNumber());
            bundle.putStringArray("paging_links", pagingPaths);
        }

        // With a share item set, an item without its own share uid gets the share's content token
        // in "share_uid", overwriting the empty value put above.
        if (shareItem != null) {
            bundle.putSerializable("share_item_dto", shareItem);
            if (TextUtils.isEmpty(item.getShareUid())) {
                bundle.putString("share_uid", shareItem.getContentToken());
            }
        }
        Intent intent = new Intent(pagingActivity.getActivity(), activityClass);
        intent.putExtras(bundle);
        boolean isPicker = addPickerFlag(intent);
        pagingActivity.getActivity()
                .startActivityForResult(intent, getRequestCode(isPicker));
        // Reset after the start so the parent share uid cannot leak into a later, unrelated
        // viewer.
        parentShareUid = null;
    }

    @Override
    public final void visit(PictureDescriptionItem item, ContainersViewHolder holder) {

        openMediaItem(item, holder);
    }

    @Override
    public final void visit(DocumentDescriptionItem item, ContainersViewHolder holder) {

        Bundle extras = new Bundle();
        extras.putInt("TITLE", R.string.attention);
        extras.putInt("HEAD", R.string.download_prohibited);
        Intent serviceIntent = new Intent(activity, WarningActivity.class);
        serviceIntent.putExtras(extras);
        activity.startActivity(serviceIntent);
    }

    @Override
    public final void visit(NotSupportedDescriptionItem item, ContainersViewHolder holder) {

        Bundle extras = new Bundle();
        extras.putInt("TITLE", R.string.attention);
        extras.putInt("HEAD", R.string.download_prohibited);
        Intent serviceIntent = new Intent(activity, WarningActivity.class);
        serviceIntent.putExtras(extras);
        activity.startActivity(serviceIntent);
    }

    /**
     * Resolves the playback Uri on a background thread and launches an external video app on the
     * UI thread. A non-empty shareUid makes the background step refresh usage and rewrite the
     * access-token parameter; the task replaces any earlier one held in uriLoadTask.
     */
    private void playVideo(String shareUid, final Uri uri, final String title) {
        uriLoadTask = new AsyncTask<Void, Void, Uri>() {

            @Override
            protected Uri doInBackground(Void... params) {

                // Network and authentication calls run here, off the main thread.
                return buildPlaybackUri();
            }

            @Override
            protected void onPostExecute(Uri uri) {

                // A null Uri means an authentication or model error in buildPlaybackUri, shown as
                // a link problem toast.
                if (uri == null) {
                    toastFactory.makeToast(activity.getString(R.string.prob_with_link), Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        instrumentationManager.sendAction("OnPlayingVideos");
                        activity.sendBroadcast(AppFeedbackIntentHelper.createVideoPlaybackIntent());
                        PackageManager packageManager = activity.getPackageManager();
                        Intent serviceIntent = new Intent(Intent.ACTION_VIEW);
                        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
                            Uri videoFileUri = getFileUri(new File(uri.getPath()));
                            uri = videoFileUri;
                        }
                        // The MIME type is always "video/mp4", whatever the actual file is.
                        serviceIntent.setDataAndType(uri, "video/mp4");
                        serviceIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        serviceIntent.putExtra(Intent.EXTRA_TITLE, title);
                        serviceIntent.putExtra("title", title);
                        serviceIntent.putExtra("treat-up-as-back", true);

                        // Read access is granted explicitly to each package that can handle the
                        // intent. This matters because setFlags below replaces all flags,
                        // including the read-permission flag added above.
                        List<ResolveInfo> apps = packageManager.queryIntentActivities(serviceIntent, 0);
                        if (apps.size() > 0) {
                            for (ResolveInfo appInfo : apps) {
                                String packageName = appInfo.activityInfo.packageName;
                                activity.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            }
                            serviceIntent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                            activity.startActivity(serviceIntent);
                        } else {
                            toastFactory.makeToast(activity.getString(R.string.video_app_not_installed), Toast.LENGTH_SHORT).show();
                        }
                    } catch (ActivityNotFoundException e) {
                        toastFactory.makeToast(activity.getString(R.string.video_app_not_installed), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            // Without a share uid the Uri is returned unchanged. With one, usage is fetched, the
            // token validated, and the query rebuilt in the original parameter order with NWB
            // replaced by the current access token, e.g. "?NWB=old&title=/a.mp4" becomes
            // "?NWB=<current token>&title=/a.mp4". Any AuthModelException or ModelException yields
            // null.
            private Uri buildPlaybackUri() {
                try {
                    boolean isShared = false;
                    if (!TextUtils.isEmpty(shareUid)) {
                        usageManager.getUsage(false);
                        isShared = true;
                    }
                    if (isShared) {
                        Set<String> queryNames = uri.getQueryParameterNames();
                        Uri.Builder uriBuilder = uri.buildUpon().clearQuery();
                        authenticationManager.validateAccessToken();
                        String nwbValue = authenticationManager.getAccessToken();
                        for (String queryName : queryNames) {
                            uriBuilder.appendQueryParameter(queryName,
                                    queryName.equals("NWB") ?
                                            nwbValue : uri.getQueryParameter(queryName));
                        }

                        return uriBuilder.build();
                    }
                    return uri;
                } catch (AuthModelException e) {
                    return null;
                } catch (ModelException e) {
                    return null;
                }
            }
        }.execute(null, null, null);
    }

    private Uri getFileUri(File videoFile) {
        // The authority is the app package plus ".media.fileprovider"; getUriForFile throws
        // IllegalArgumentException when the file is outside the paths configured for that
        // provider.
        Context context = activityUtils.getContext();
        Uri videoFileUri = FileProvider.getUriForFile(context,
                context.getPackageName() + ".media.fileprovider", videoFile);
        return videoFileUri;
    }

    @Override
    public final void visit(MovieDescriptionItem item, ContainersViewHolder holder) {

        QueryDto queryDto = pagingActivity.createQuery(null);
        // The item types are matched exactly and case-sensitively against the query's type string;
        // a null query skips this branch.
        if (queryDto != null && ("SHRE_WITH_ME".equals(queryDto.getTypeOfItem())
                || "SHARE_BY_ME".equals(queryDto.getTypeOfItem())
                || "VIDEO_SHARE_BY_ME".equals(queryDto.getTypeOfItem())
                || "VIDEO_SHARE_WITH_ME".equals(queryDto.getTypeOfItem())
                || "PICTURES_WITH_SPECIFIC_ALBUM_SHARE_WITH_ME".equals(queryDto.getTypeOfItem())
                || "VIDEO_WITH_SPECIFIC_PLAYLIST_SHARE_BY_ME".equals(queryDto.getTypeOfItem())
                || "VIDEO_WITH_SPECIFIC_PLAYLIST_SHARE_WITH_ME".equals(queryDto.getTypeOfItem()))) {
            openMediaViewer(item, null, PictureViewActivity.class);
        } else if (openInPictureView && !(pagingActivity.getActivity() instanceof VideoViewActivity)
                && !(pagingActivity.getActivity() instanceof PictureViewActivity)) {
            openMediaItem(item, holder);
        } else if (2 == mode) {
            // The item's local file path must be non-null in this mode, since the File constructor
            // throws on null.
            File file = new File(item.getLocalFilePath());

            Uri uri = getFileUri(file);

            playVideo(null, uri, item.getTitle());
        } else {
            if (item.getOfflineAccessState() ==
                    DescriptionItem.OfflineAccessItemState.UNDEFINED) {
                offlineAccessManager.refreshOfflineState(item);
            }
            if (item.getOfflineAccessState() ==
                    DescriptionItem.OfflineAccessItemState.DOWNLOADED) {
                File file = new File(offlineAccessManager.getLocalPath(item));

                Uri uri = getFileUri(file);

                playVideo(null, uri, item.getTitle());
            } else {
                ValueLoadRequest request = new ValueLoadRequest(
                        item.getContentToken(),
                        ValueType.VIDEO,
                        ValueRequestMode.GET,
                        null,
                        thumbnailLoadListener
                );
                // The tag is what lets thumbnailLoadListener recognise the request and recover the
                // movie.
                request.setTag(item);
                thumbnailCacheProvider.getThumbnailCacheManager().loadAsync(request);
            }
        }
    }

    @Override
    public final void visit(SongDescriptionItem item, ContainersViewHolder holder,
                          boolean isLastEntry) {
        try {
            if (item != null) {
                String type = "audio/mpeg";

                if (2 == mode) {
                    File file = new File(item.getLocalFilePath());
                    Uri uri = Uri.fromFile(file);
                    Intent promptOpen = new Intent(Intent.ACTION_VIEW);
                    promptOpen.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    promptOpen.setType("audio/mpeg");
                    // setDataAndType replaces the type set on the line above; both are
                    // "audio/mpeg".
                    promptOpen.setDataAndType(uri, type);
                    activity.startActivity(promptOpen);
                } else {
                    Bundle localBundle = new Bundle();
                    localBundle.putString("adapter_type",
                            item.getAdapterType());

                    if (groupItem != null) {
                        localBundle.putString("group_description_item_key",
                                GroupDescriptionItemManager.buildKey(groupItem));
                    }
                    Intent serviceIntent;
                    if (!playThisSongOnly) {
                        serviceIntent = new Intent("com.bridato.syncdrive.android.ui.musicplayer.action.ADD_TO_PLAY_NOW_QUEUE")
                                .setClass(activity, MusicService.class);
                    } else {
                        serviceIntent = new Intent("com.bridato.syncdrive.android.ui.musicplayer.action.PLAY_THIS_SONG_ONLY")
                                .setClass(activity, MusicService.class);
                    }
                    serviceIntent.putExtras(localBundle);
                    serviceIntent.putExtra("songDescriptionItem", item);
                    // The share uid is added only when non-empty.
                    if (!TextUtils.isEmpty(item.getShareUid())) {
                        serviceIntent.putExtra("share_uid", item.getShareUid());
                    }
                    activity.startService(serviceIntent);
                }
            }
        } catch (ActivityNotFoundException e) {
            toastFactory.makeToast(activity.getString(R.string.video_app_not_installed), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public final void visit(VideoCollectionsDescriptionItem item, ContainersViewHolder holder) {

        Intent intent = new Intent(activity, GridActivity.class);
        intent.putExtra("MODE", mode);
        String key = GroupDescriptionItemManager.buildKey(item);
        groupItemManager.put(key, item);
        intent.putExtra("group_description_item_key",
                GroupDescriptionItemManager.buildKey(item));
        intent.putExtra("name", item.getCollectionName());
        intent.putExtra("adapter_type", "MOVIES_WITH_SPECIFIC_COLLECTION");
        intent.putExtra("collection_name", item.getGroupUID());
        intent.putExtra("playlist_name", item.getCollectionName());
        intent.putExtra("is_action_bar_without_spinner", true);
        intent.putExtra("options_menu_res_id", R.menu.menu_gallery_grid_activity);
        boolean isPicker = addPickerFlag(intent);
        pagingActivity.getActivity().startActivityForResult(intent, getRequestCode(isPicker));
    }

    @Override
    public final void visitDescriptionItem(DescriptionItem item, ContainersViewHolder holder) {

    }

    @Override
    public final void visit(FolderDescriptionItem item, ContainersViewHolder holder) {

        QueryDto queryDto = pagingActivity.createQuery(null);
        if (queryDto != null &&
                ("FILES_WITH_SPECIFIC_FOLDER_SHARE_BY_ME".equals(queryDto.getTypeOfItem()) ||
                        "FILES_WITH_SPECIFIC_FOLDER_SHARE_WITH_ME"
                                .equals(queryDto.getTypeOfItem()))) {
            Intent intent = new Intent(activity, ShareActivity.class);
            intent.putExtra("share_uid", item.getShareUid());
            intent.putExtra("share_location", item.getShareLocation());
            intent.putExtra("server", item.getServer());
            intent.putExtra("share_dv_server", item.getDvServer());
            intent.putExtra("adapter_view_mode", (byte) 0);
            intent.putExtra("adapter_type", queryDto.getTypeOfItem());
            intent.putExtra("share_sub_folder_link",
                    item.getSubFolderLink());
            // The display name joins parent path and file name with a single slash and without a
            // leading slash, e.g. "/Docs" and "a" give "Docs/a", "Docs/" and "a" give "Docs/a". A
            // null parent path leaves "name" unset.
            if (item.getParentFolderPath() != null) {
                if (item.getParentFolderPath().startsWith("/")) {
                    if (item.getParentFolderPath().endsWith("/")) {
                        intent.putExtra("name",
                                item.getParentFolderPath().substring(1) + item.getFileName());
                    } else {
                        intent.putExtra("name",
                                item.getParentFolderPath().substring(1) + "/"
                                        + item.getFileName());
                    }
                } else {
                    if (item.getParentFolderPath().endsWith("/")) {
                        intent.putExtra("name",
                                item.getParentFolderPath() + item.getFileName());
                    } else {
                        intent.putExtra("name",
                                item.getParentFolderPath() + "/"
                                        + item.getFileName());
                    }
                }
            }
            intent.putExtra("show_header_view", false);
            intent.putExtra("options_menu_res_id", R.menu.menu_contacts);
            intent.putExtra("share_item_dto", shareItem);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } else {
            // The parent path always ends with a separator before the mode switch, e.g. "/Docs"
            // becomes "/Docs/".
            String folderPath = item.getParentPath();

            if (!folderPath.endsWith(File.separator)) {
                folderPath += File.separator;
            }

            Bundle bundle = new Bundle();
            bundle.putInt("MODE", mode);
            bundle.putString("adapter_type", "ALL");
            bundle.putInt("options_menu_res_id", R.menu.menu_full_contacs_activity);
            bundle.putString("name", item.getTitle());

            switch (item.getMode()) {
                // Mode 1 descends: "/Docs/" with title "Work" gives "/Docs/Work/".
                case 1:
                    folderPath += item.getTitle() + File.separator;
                    bundle.putString("myfiles_path", folderPath);
                    break;

                case 2:
                    // Going up from the root switches to the repository list with MODE 1 and the
                    // repository menu instead of a path.
                    if (File.separator.equals(folderPath)) {
                        bundle.putInt("MODE", 1);
                        bundle.putString("adapter_type", "REPOSITORY");
                        bundle.putInt("options_menu_res_id",
                                R.menu.menu_repository_contacts_activity);
                        bundle.putString("name", activity.getString(R.string.MYFILE));
                    } else {
                        // Trailing slashes are stripped and the last segment cut: "/Docs/Work/"
                        // becomes "/Docs/Work", then "/Docs"; "/Docs/" becomes "/Docs", then "",
                        // which is mapped back to "/".
                        while (folderPath.endsWith("/")) {
                            folderPath = folderPath.substring(0, folderPath.length() - 1);
                        }

                        int pos = folderPath.lastIndexOf("/");

                        if (pos != -1) {
                            folderPath = folderPath.substring(0, pos);
                        }

                        if ("".equals(folderPath)) {
                            folderPath = "/";
                        }
                        bundle.putString("myfiles_path", folderPath);
                    }
                    break;

                // Other modes set no "myfiles_path".
                default:
                    break;
            }

            bundle.putString("item_type", "ALL");
            bundle.putString("repository", item.getRepoName());
            bundle.putString("repository_displayed_title", item.getRepoDisplayedName());
            // Folder listings always sort by version creation time, newest first.
            bundle.putString("field", "versionCreated");
            bundle.putString("direction", "desc");
            bundle.putString("collection_name", item.getTitle());
            bundle.putBoolean("non_handset_root_folder", item.notHandsetRootFolder());

            boolean isPicker = addPickerFlag(bundle);

            // Activities that can swap fragments show the folder in place, with the picker flag
            // inside the bundle; otherwise a grid on tablet UI or a list elsewhere is started.
            if (activity instanceof FragmentsReplaceableInterface){
                ((FragmentsReplaceableInterface) activity).replaceFragment(bundle);
            } else {

                Intent intentFolder = new Intent(activity, activityUtils.isTabletUi() ? GridActivity.class : ListActivity.class);
                intentFolder.putExtras(bundle);
                // a picker screen waits for the result of the opened folder
                if (isPicker) {
                    // Uses the same value that getRequestCode(true) returns.
                    pagingActivity.getActivity()
                            .startActivityForResult(intentFolder, 49379);
                } else {
                    activity.startActivity(intentFolder);
                }
            }
        }
    }

    @Override
    public final void visit(PictureAlbumsDescriptionItem item, ContainersViewHolder holder) {
        Intent intent = new Intent(activity, GridActivity.class);
        intent.putExtra("MODE", mode);
        String key = GroupDescriptionItemManager.buildKey(item);
        groupItemManager.put(key, item);
        intent.putExtra("group_description_item_key", key);
        intent.putExtra("adapter_type", "PICTURES_WITH_SPECIFIC_ALBUM");
        intent.putExtra("MODE", mode);
        intent.putExtra("name", item.getCollectionName());
        intent.putExtra("collection_name", item.getGroupUID());
        intent.putExtra("playlist_name", item.getCollectionName());
        intent.putExtra("is_action_bar_without_spinner", true);
        intent.putExtra("options_menu_res_id", R.menu.menu_gallery_albums_activity);
        boolean isPicker = addPickerFlag(intent);
        pagingActivity.getActivity().startActivityForResult(intent, getRequestCode(isPicker));
    }

    @Override
    public final void visit(GalleryAlbumsDescriptionItem item, ContainersViewHolder holder) {

        Intent intent = new Intent(activity, GridActivity.class);
        intent.putExtra("MODE", mode);
        String key = GroupDescriptionItemManager.buildKey(item);
        groupItemManager.put(key, item);
        intent.putExtra("group_description_item_key", key);
        intent.putExtra("adapter_type", "GALLERY_WITH_SPECIFIC_ALBUM");
        intent.putExtra("MODE", mode);
        intent.putExtra("name", item.getCollectionName());
        intent.putExtra("collection_name", item.getGroupUID());
        intent.putExtra("playlist_name", item.getCollectionName());
        intent.putExtra("is_action_bar_without_spinner", true);
        intent.putExtra("options_menu_res_id", R.menu.menu_gallery_albums_activity);
        boolean isPicker = addPickerFlag(intent);
        pagingActivity.getActivity().startActivityForResult(intent, getRequestCode(isPicker));
    }

    @Override
    public final void visit(TimeLineDescriptionItem item, ContainersViewHolder holder) {

        Intent intent = new Intent(activity, GridActivity.class);

        String key = GroupDescriptionItemManager.buildKey(item);
        groupItemManager.put(key, item);
        intent.putExtra("group_description_item_key", key);

        int menu;
        String adapterType;
        TimeLineDescriptionItem.TimelineType type = item.getType();
        switch (type) {
            case PHOTOS:
                adapterType = "PICTURES_WITH_SPECIFIC_TIMELINE";
                menu = R.menu.menu_gallery_gridactivity;
                break;
            case VIDEOS:
                adapterType = "MOVIES_WITH_SPECIFIC_TIMELINE";
                menu = R.menu.menu_gallery_with_specific_timeline;
                break;
            default:
                adapterType = "GALLERY_WITH_SPECIFIC_TIMELINE";
                menu = R.menu.menu_gallery_gridactivity;
                break;
        }
        intent.putExtra("adapter_type", adapterType);

        intent.putExtra("MODE", mode);
        // Entries without a date get the no-date-available string as their formatted name.
        intent.putExtra("name", item.getFormattedCollectionName(detailFormatter, resources.getString(R.string.no_date_available)));
        ArrayList<String> values = new ArrayList<>();
        values.add(item.getCollectionName());
        // The date query is built from this single collection name together with the current sort
        // field and timeline type.
        intent.putExtra("DATE_RANGE", dateHelper.buildDateQuery(values, timelineSortField, type));
        intent.putExtra("collection_name", item.getCollectionName());
        if (!TextUtils.isEmpty(timelineSortField)) {
            intent.putExtra("field", timelineSortField);
            intent.putExtra("direction", "desc");
        }
        intent.putExtra("options_menu_res_id", menu);

        boolean isPicker = addPickerFlag(intent);
        pagingActivity.getActivity().startActivityForResult(intent, getRequestCode(isPicker));
    }

    /**
     * Stays in effect for every later viewer or song start until replaced.
     */
    public final void setGroupItem(GroupDescriptionItem item) {
        this.groupItem = item;
    }

    public final void setPlaySongOnly(boolean playSongOnly) {
        playThisSongOnly = playSongOnly;
    }

    public final void setShareItem(ShareDescriptionItem shareItem) {
        this.shareItem = shareItem;
    }

    /**
     * Used by the next openMediaViewer call only, which then resets it.
     */
    public final void setParentShareUid(String parentShareUid) {
        this.parentShareUid = parentShareUid;
    }

    public final void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    @Override
    public final void visitFlag(boolean entry) {
    }

    /** Opening an item draws no row, so selection mode and thumbnail loading change nothing here. */
    @Override
    public final void setSelectionMode(boolean selectionMode) {
    }

    @Override
    public final void setLoadingEnabled(boolean loadingEnabled) {
    }

    /**
     * Sets the sort field for the timeline list.
     */
    public final void setTimelineSortField(String sortField) {
        // Null or empty leaves later timeline screens without sort extras.
        this.timelineSortField = sortField;
    }

    @Override
    public final void visit(RepositoryDescriptionItem item, ContainersViewHolder holder) {
        Bundle bundle = new Bundle();
        bundle.putString("adapter_type", "ALL");
        bundle.putString("myfiles_path", "/");
        bundle.putString("name", item.getDisplayedTitle());
        bundle.putInt("options_menu_res_id", R.menu.menu_full_contacs_activity);
        bundle.putString("repository", item.getRepoName());
        bundle.putString("repository_displayed_title", item.getDisplayedTitle());
        bundle.putInt("MODE", 1);

        boolean isPicker = addPickerFlag(bundle);
        if (activity instanceof FragmentsReplaceableInterface){
            ((FragmentsReplaceableInterface) activity).replaceFragment(bundle);
        } else {
            Intent intentFolder = new Intent(activity, activityUtils.isTabletUi() ? GridActivity.class : ListActivity.class);
            intentFolder.putExtras(bundle);
            pagingActivity.getActivity().startActivityForResult(intentFolder, getRequestCode(isPicker));
        }
    }
}
