/*
 * Shows a music-list header with album art, a title and an item count, and, in mode 1, lets a tap
 * on the art queue the whole collection to play now. Arguments fill a ListQueryDto and the header
 * fields. The art comes from the album_art_path argument or, when that is empty, from the first
 * song or song group in the attached adapter that has an art path. Remote art is checked through a
 * LocalCacheValidator, then loaded from the thumbnail cache or fetched by the AdHocDownloader,
 * whose callback decodes the saved local file. Local paths are decoded directly, and the
 * artRequested flag stops later adapter changes from requesting art again.
 */
package com.bridato.syncdrive.android.ui.gui.fragments;

import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridato.syncdrive.android.model.Constants;
import com.bridato.syncdrive.android.model.application.ThumbnailCacheManagerProvider;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.repo.Path;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.dto.query.SortInfoDto;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ListQueryDto;
import com.bridato.syncdrive.android.model.transport.AdHocDownloader;
import com.bridato.syncdrive.android.model.transport.AdHocDownloader$AdHocDownloaderCallback;
import com.bridato.syncdrive.android.model.visitor.LocalCacheValidator;
import com.bridato.syncdrive.android.model.visitor.LocalCacheValidator.LocalCacheValidatorListener;
import com.bridato.syncdrive.android.model.visitor.LocalCacheValidatorFactory;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.adapters.AbstractDescriptionItemAdapter;
import com.bridato.syncdrive.android.ui.adapters.paging.PagingActivity;
import com.bridato.syncdrive.android.ui.datalayer.gui.endpoints.tasks.AddCollectionToPlayNowTask;
import com.bridato.syncdrive.android.ui.datalayer.gui.endpoints.tasks.AddCollectionToPlayNowTaskFactory;
import com.bridato.syncdrive.android.ui.util.bundlehelper.BundleHelper;
import com.minonia.containers.DescriptionItem;
import com.minonia.containers.SongDescriptionItem;
import com.minonia.containers.SongGroupsDescriptionItem;
import com.minonia.storage.factory.FileFactory;
import com.minonia.storage.file.manager.LocalFileManager;
import com.minonia.thumbnails.PictureHelper;
import com.minonia.thumbnails.ThumbnailCacheManagerImpl.ValueLoadRequest;
import com.minonia.thumbnails.ThumbnailCacheManagerImpl.ValueLoadRequest.ValueRequestMode;
import com.minonia.thumbnails.ThumbnailCacheManagerImpl.ValueLoadRequest.ValueType;
import com.minonia.thumbnails.ThumbnailRetryHash;

import javax.inject.Inject;

public class AlbumArtHeaderFragment extends AbstractBaseFragment implements View.OnClickListener, Constants, LocalCacheValidatorListener {

    protected ImageView albumArtView;
    protected ImageView placeholderView;
    protected TextView titleView;
    protected TextView countView;
    /**
     * Count taken from the "number_of_elements" argument; the adapter observer later replaces the
     * shown text with the adapter's getTotalPaged value.
     */
    protected int elementCount = 0;
    /**
     * Compared with "ALBUM_WITH_SPECIFIC_ARTIST" to choose the album or song plural string, and
     * also copied into the query as its item type.
     */
    protected String adapterType = "";
    /**
     * When non-empty, this path is used instead of adapter art, and setAdapter then skips its
     * immediate observer call.
     */
    protected String albumArtPath = "";
    protected ListQueryDto queryDto;
    protected LocalCacheValidator cacheValidator;
    protected AddCollectionToPlayNowTask playNowTask;
    private String playlistName = null;

    protected AbstractDescriptionItemAdapter<DescriptionItem> adapter;

    /**
     * Runs on each adapter data change: it tries adapter art, which has no effect once
     * artRequested is set, and shows the adapter's paged total as the count.
     */
    protected DataSetObserver adapterObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            loadArtFromAdapter();
            updateCountText(adapter.getTotalPaged());
        }
    };

    /**
     * Set by requestArt whenever it gets a non-null item; after that loadArtFromAdapter returns at
     * once, so adapter refreshes start no new lookups or downloads.
     */
    private boolean artRequested = false;

    @Inject
    ThumbnailCacheManagerProvider mThumbnailCacheManagerProvider;
    @Inject
    ThumbnailRetryHash mThumbnailRetryHash;
    @Inject
    FileFactory mFileFactory;
    @Inject
    LocalFileManager mLocalFileManager;
    @Inject
    AddCollectionToPlayNowTaskFactory mAddCollectionToPlayNowTaskFactory;
    @Inject
    AdHocDownloader mAdHocDownloader;
    @Inject
    LocalCacheValidatorFactory mLocalCacheValidatorFactory;
    @Inject
    PictureHelper mPictureHelper;
    @Inject
    BundleHelper mBundleHelper;

    /**
     * On success, reads the "localPath" entry from the bundle built by buildAlbumArtBundle and
     * decodes that file into the art view; onError returns false.
     */
    private AdHocDownloader$AdHocDownloaderCallback<Path> downloadCallback = new AdHocDownloader$AdHocDownloaderCallback<Path>() {
        @Override
        public final void onSuccess(final Path result, final Bundle saveData) {
            // Load the thumbnail from the filesystem
            String localPath = saveData.getString("localPath");
            loadBitmapInto(albumArtView, localPath);
        }

        @Override
        public final boolean onError(final Exception e, final Bundle saveData) {
            return false;
        }
    };

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The query defaults to SONG items; a type from the arguments replaces this in
        // loadArguments.
        queryDto = new ListQueryDto();
        queryDto.setTypeOfItem("SONG");

        // Set up the default sorting option
        SortInfoDto sORT_BY_ARTIST = new SortInfoDto();
        // The field and sort-type strings are comma lists of the same length: title ascending,
        // then name ascending.
        sORT_BY_ARTIST.setField("title,name");
        sORT_BY_ARTIST.setSortType("asc,asc");
        queryDto.setSorting(sORT_BY_ARTIST);

        Bundle arguments = getArguments();
        loadArguments(arguments);
    }

    /**
     * Called from onCreate before any view exists, so the view updates below do nothing then and
     * onCreateView repeats them. Mode defaults to 1 when absent, and a missing "adapter_type"
     * makes the query type null, because Bundle.getString returns null for absent keys.
     */
    public final void loadArguments(final Bundle args) {
        if (args != null) {
            elementCount = args.getInt("number_of_elements");
            albumArtPath = args.getString("album_art_path");

            queryDto.setMode(args.getInt("MODE", 1));
            adapterType = args.getString("adapter_type");
            queryDto.setTypeOfItem(adapterType);

            queryDto.setCollectionName(args.getString("collection_name"));
            queryDto.setArtistName(args.getString("artist_name"));

            playlistName = args.getString("playlist_name");

            updateCountText(elementCount);
            loadAlbumArt();
            updateTitle();
            if (albumArtView != null) {
                // In mode 1 the art becomes clickable and shows the default music background,
                // decoded and scaled to album_art_size. An OutOfMemoryError while decoding leaves
                // the current image unchanged, and one while scaling falls back to setting the
                // resource directly.
                if (queryDto.getMode() == 1) {
                    albumArtView.setOnClickListener(this);
                    FragmentActivity activity = this.getActivity();
                    if (activity != null) {
                        final int size = getResources().getDimensionPixelSize(R.dimen.album_art_size);
                        Bitmap bitmap = null;
                        try {
                            bitmap = mPictureHelper.decodeResource(activity, R.drawable.music_background_large, size,
                                    size);
                        } catch (OutOfMemoryError e) {
                            bitmap = null;
                        }
                        if (bitmap != null) {
                            try {
                                bitmap = Bitmap.createScaledBitmap(bitmap, size, size, true);
                                Drawable drawableBackground = new BitmapDrawable(getResources(), bitmap);
                                albumArtView.setImageDrawable(drawableBackground);
                            } catch (OutOfMemoryError e) {

                                // Out of memory while scaling, fall back to the plain resource
                                showPlaceholderImage();
                            }
                        }
                    } else {

                        // No activity to decode with, fall back to the plain resource
                        showPlaceholderImage();
                    }
                } else {
                    // In any other mode, taps are ignored and the placeholder image is cleared.
                    albumArtView.setOnClickListener(null);
                    placeholderView.setImageBitmap(null);
                }
            }
        }
    }

    /**
     * Sets the drawable resource without scaling; an OutOfMemoryError here is swallowed and leaves
     * the view as it was.
     */
    private void showPlaceholderImage() {
        if (albumArtView != null) {
            try {
                albumArtView.setImageResource(R.drawable.music_background_large);
            } catch (OutOfMemoryError e) {
                // We probably hit OOM, just return, we don't have any more things to do besides that
            }
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters the observer so that later adapter changes cannot call into this destroyed
        // fragment; a running play-now task is also cancelled.
        if (adapter != null && adapterObserver != null) {
            adapter.unregisterDataSetObserver(adapterObserver);
        }
        adapter = null;
        cancelPlayNowTask();
        super.onDestroy();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.music_view_header, null);
        albumArtView = (ImageView) view.findViewById(R.id.albumArtView);
        // The listener is set only in mode 1, matching loadArguments.
        albumArtView.setOnClickListener(queryDto.getMode() == 1 ? this : null);
        placeholderView = (ImageView) view.findViewById(R.id.placeholder);
        titleView = (TextView) view.findViewById(R.id.title);
        updateTitle();
        countView = (TextView) view.findViewById(R.id.itemCount);
        updateCountText(elementCount);
        loadAlbumArt();
        return view;
    }

    /**
     * Shows the playlist name for "SONG_WITH_SPECIFIC_PLAYLIST" items and the collection name for
     * all other types; it does nothing until titleView exists.
     */
    private void updateTitle() {
        if (titleView != null) {
            if ("SONG_WITH_SPECIFIC_PLAYLIST".equals(queryDto.getTypeOfItem())) {
                titleView.setText(playlistName);
            } else {
                titleView.setText(queryDto.getCollectionName());
            }
        }
    }

    /**
     * A path starting with "http" is wrapped in a new SongDescriptionItem so it can go through
     * requestArt and the cache. Any other non-empty path is decoded as a file, and an empty path
     * falls back to adapter art.
     */
    private void loadAlbumArt() {
        if (!TextUtils.isEmpty(albumArtPath)) {
            if (albumArtPath.startsWith("http")) {
                SongDescriptionItem attrs = new SongDescriptionItem();
                // The filename and contentToken are the same; a hash of the file's URL.
                attrs.setFileName(String.valueOf(albumArtPath.hashCode()));
                attrs.setContentToken(attrs.getFileName());
                attrs.setAlbumArtPath(albumArtPath);
                requestArt(attrs, albumArtPath);
            } else {
                loadBitmapInto(albumArtView, albumArtPath);
            }
        } else {
            loadArtFromAdapter();
        }
    }

    /**
     * The new adapter must be non-null, since it is registered at once. When no art path argument
     * was given, the observer runs immediately so that adapter art and count appear without
     * waiting for a data change.
     */
    public final void setAdapter(final AbstractDescriptionItemAdapter<DescriptionItem> a) {
        if (adapter != null) {
            adapter.unregisterDataSetObserver(adapterObserver);
        }
        adapter = a;
        adapter.registerDataSetObserver(adapterObserver);
        if (TextUtils.isEmpty(albumArtPath)) {
            adapterObserver.onChanged();
        }
    }

    private void updateCountText(final int val) {
        if (countView != null) {
            if ("ALBUM_WITH_SPECIFIC_ARTIST".equals(adapterType)) {
                // The count is passed as a string argument, so 12 fills the format's placeholder
                // with "12".
                countView.setText(String.format(getString(R.string.pluralAlbum), String.valueOf(val)));
            } else {
                countView.setText(String.format(getString(R.string.pluralSongs), String.valueOf(val)));
            }
        }
    }

    /**
     * Scans items from index 0 and stops at the first non-empty art path, leaving attrs on that
     * item. For example, with [folder, song without art, song with art], the loop stops after
     * index 2 and requests art for the third item. If no item has a path, nothing is requested and
     * artRequested stays false, so a later data change can try again.
     */
    protected final void loadArtFromAdapter() {
        FragmentActivity activity = getActivity();
        if (adapter != null && activity != null && !artRequested) {
            String artPath = null;
            int i = 0;
            DescriptionItem attrs = null;
            while (i < adapter.getCount() && TextUtils.isEmpty(artPath)) {
                // We strictly want a SongDescriptionItem or a SongGroupsDescriptionItem
                attrs = adapter.peekItemAt(i);
                if (attrs instanceof SongDescriptionItem) {
                    artPath = ((SongDescriptionItem) attrs).getAlbumArtPath();
                } else if (attrs instanceof SongGroupsDescriptionItem) {
                    artPath = ((SongGroupsDescriptionItem) attrs).getAlbumArtPath(true);
                }
                i++;
            }
            if (!TextUtils.isEmpty(artPath)) {
                requestArt(attrs, artPath);
            }
        }
    }

    /**
     * Cancels any download already pending for the same bundle and callback before starting a
     * lookup. artRequested is set even when the local file is missing or its check throws.
     */
    private void requestArt(final DescriptionItem attrs, final String artPath) {
        if (attrs != null) {
            Bundle saveData = BundleHelper.buildAlbumArtBundle(attrs, artPath);
            if (null != mAdHocDownloader) {
                mAdHocDownloader.cancelDownload(saveData, downloadCallback);
            }

            boolean artUrl = artPath.startsWith("http:") || artPath.startsWith("https:");
            if (artUrl) {
                // Remote art: check the local cache before downloading.
                cacheValidator = mLocalCacheValidatorFactory.create(this, -1);
                cacheValidator.setCallbackData(artPath);
                cacheValidator.validateItem(attrs, ValueType.IMAGE);
            } else {
                try {
                    // attempt to find the art on disk
                    if (mFileFactory.create(artPath).exists()) {
                        loadBitmapInto(albumArtView, artPath);
                    }
                } catch (Exception e) {
                    // do nothing
                }
            }
            artRequested = true;
        }
    }

    /**
     * Decodes and scales on the calling thread, then posts only the view update to the UI thread.
     * Nothing is shown when the view, activity or path is missing or the decode returns null, and
     * any exception is swallowed.
     */
    protected final void loadBitmapInto(final ImageView view, final String path) {
        try {
            FragmentActivity activity = getActivity();
            if (view != null && activity != null && !TextUtils.isEmpty(path)) {
                final int size = getResources().getDimensionPixelSize(R.dimen.album_art_size);
                Bitmap bitmap = mPictureHelper.decodeFile(path, size, size, true);
                if (bitmap != null) {
                    bitmap = Bitmap.createScaledBitmap(bitmap, size, size, true);
                    final Drawable drawable = new BitmapDrawable(getResources(), bitmap);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            view.setImageDrawable(drawable);

                            view.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(final View v) {
        FragmentActivity activity = getActivity();
        // Runs only when the host is a PagingActivity. Any earlier task is cancelled first, so at
        // most one play-now task is held and cancelled in onDestroy.
        if (activity instanceof PagingActivity) {
            cancelPlayNowTask();
            PagingActivity act = (PagingActivity) activity;
            playNowTask = mAddCollectionToPlayNowTaskFactory.create(act, queryDto, false);
            playNowTask.start();
        }
    }

    private void cancelPlayNowTask() {
        if (playNowTask != null) {
            playNowTask.cancel();
            playNowTask = null;
        }
    }

    @Override
    public final void onValidationCompleted(final int position, final DescriptionItem item, Object data) {
        // If the item's local file is absent and it has a content token, the thumbnail cache is
        // asked with a GET for an image at that local path, tagged with the art path. Otherwise
        // the existing file is decoded directly.
        if (!mLocalFileManager.fileExists(item.getLocalFilePath())) {
            // Check the thumbnail cache for the file.
            final String contentToken = item.getContentToken();
            final String thumbnailTargetPath = item.getLocalFilePath();
            if (contentToken != null) {
                ValueLoadRequest request = new ValueLoadRequest(contentToken, ValueType.IMAGE,
                        ValueRequestMode.GET, thumbnailTargetPath, null);
                request.setTag(data);
                mThumbnailCacheManagerProvider.getThumbnailCacheManager().loadAsync(request);
            }
        } else {
            // We already have the file, just load it.
            loadBitmapInto(albumArtView, item.getLocalFilePath());
            cacheValidator = null;
        }
    }

    @Override
    public final void onValidationFailed(final DescriptionItem item, final Object data) {
        final String path = (String) data;
        // A download starts only when hasRetryHash reports no entry for this path; either way the
        // validator reference is dropped.
        if (!mThumbnailRetryHash.hasRetryHash(path, 400)) {
            Bundle saveData = BundleHelper.buildAlbumArtBundle(item, path);
            mAdHocDownloader.download(saveData, downloadCallback);
        }
        cacheValidator = null;
    }

}
