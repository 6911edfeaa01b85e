/*
 * Gathers the handset's photos, videos, music and documents as DescriptionItem lists for the sync
 * code. collectItems walks SyncConfigurationPrefHelper.mediaSyncKeys in order. Unless
 * ignoreExclusions is set, it reads each key's enabled flag and the exclusion paths. Photos,
 * videos and music are read from a cursor query in addItems, while documents come from a
 * LocalFileBrowser. The shared SyncState is polled during both scans; on cancellation
 * resetSyncState marks the backups as failed through SyncUtils. The result is null when no media
 * key is enabled, or when the document step ends with an empty list.
 */
package com.bridato.syncdrive.android.model.util.sync;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.impl.LocalFileBrowser;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.impl.LocalFileBrowserFactory;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ListQueryDto;
import com.bridato.syncdrive.android.model.gui.description.local.LocalDescriptionFactory;
import com.bridato.syncdrive.android.model.gui.description.local.LocalDescriptionHelper;
import com.minonia.containers.DescriptionItem;
import com.minonia.storage.HandsetFileBrowser;
import com.minonia.storage.configuration.ExcludePathsHelper;
import com.minonia.storage.configuration.ExcludePathsHelper.ContentType;
import com.minonia.storage.configuration.PathsConfig;
import com.minonia.storage.factory.FileFactory;
import com.minonia.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;

public class LocalDescriptionItemsUtils {

    private final Log log;

    private final ExcludePathsHelper excludePathsHelper;

    private final SyncConfigurationPrefHelper prefHelper;

    private final ApiConfigManager apiConfigManager;

    private final LocalDescriptionFactory descriptionFactory;

    private final LocalDescriptionHelper descriptionHelper;

    private final FileFactory fileFactory;

    /**
     * Package-visible; polled by both scans and by the anonymous CancelHandler, but only when
     * exclusions are honoured.
     */
    final SyncState syncState;

    private final LocalFileBrowserFactory browserFactory;

    private final SyncUtils syncUtils;

    private final Context context;

    private final PathsConfig pathsConfig;

    @Inject
    public LocalDescriptionItemsUtils(Log log, ExcludePathsHelper excludePathsHelper, SyncConfigurationPrefHelper prefHelper,
            ApiConfigManager apiConfigManager, LocalDescriptionFactory descriptionFactory,
            LocalDescriptionHelper descriptionHelper, FileFactory fileFactory, SyncState syncState,
            LocalFileBrowserFactory browserFactory, SyncUtils syncUtils, Context context,
            PathsConfig pathsConfig) {
        this.log = log;
        this.excludePathsHelper = excludePathsHelper;
        this.prefHelper = prefHelper;
        this.apiConfigManager = apiConfigManager;
        this.descriptionFactory = descriptionFactory;
        this.descriptionHelper = descriptionHelper;
        this.fileFactory = fileFactory;
        this.syncState = syncState;
        this.browserFactory = browserFactory;
        this.syncUtils = syncUtils;
        this.context = context;
        this.pathsConfig = pathsConfig;
    }

    /** The handset's media items of the enabled sync keys, as collectItems gives them. */
    public final List<DescriptionItem> getLocalItems(final boolean ignoreExclusions) {
        return collectItems(ignoreExclusions);
    }

    /**
     * Walks the four media keys in order; with ignoreExclusions true, neither the enabled settings
     * nor the exclusion config are read, and every key is tried, subject to the carrier checks.
     * The method returns as soon as the document key is handled, so "document.sync" must stay last
     * in mediaSyncKeys. Example: photos and document enabled, three photos found, document scan
     * cancelled: docItems is null, so the three photos are returned.
     */
    public final List<DescriptionItem> collectItems(final boolean ignoreExclusions) {
        ListQueryDto listQueryDto = new ListQueryDto();
        List<DescriptionItem> items = null;

        if (!ignoreExclusions) {
            // Loads the exclusion paths once before the loop; addItems relies on them through
            // shouldExclude, and skips that check when ignoreExclusions is true.
            excludePathsHelper.loadConfig(pathsConfig);
        }
        for (int i = 0; i < SyncConfigurationPrefHelper.mediaSyncKeys.length; ++i) {
            String key = SyncConfigurationPrefHelper.mediaSyncKeys[i];
            if (!ignoreExclusions) {
                if (!prefHelper.getSettingAsBoolean2(key)) {
                    continue;
                }
            }

            // Created only after a key passes the enabled check, so a run with no enabled key
            // returns null rather than an empty list.
            if (items == null) {
                items = new ArrayList<DescriptionItem>();
            }
            // listQueryDto is shared by all iterations, so a media key whose carrier check fails is
            // skipped rather than queried with whatever type the previous key set.
            if ("photos.sync".equals(key) && apiConfigManager.isCarrierAllowed()) {
                listQueryDto.setTypeOfItem("PICTURE");
            } else if ("videos.sync".equals(key) && apiConfigManager.isCarrierAllowedSecondary()) {
                listQueryDto.setTypeOfItem("MOVIE");
            } else if ("music.sync".equals(key) && apiConfigManager.isCarrierFlagW()) {
                listQueryDto.setTypeOfItem("SONG");
            } else if ("document.sync".equals(key) && apiConfigManager.isCarrierFlagX()) {
                listQueryDto.setTypeOfItem("DOCUMENT");
            } else if (!"document.sync".equals(key)) {
                continue;
            }
            // Maps the key to the content type used for exclusion matching; anything other than
            // photos, videos or music falls to DOCUMENTS.
            ExcludePathsHelper.ContentType type;
            if ("photos.sync".equals(key)) {
                type = ExcludePathsHelper.ContentType.PICTURES;
            } else if ("videos.sync".equals(key)) {
                type = ExcludePathsHelper.ContentType.VIDEOS;
            } else if ("music.sync".equals(key)) {
                type = ExcludePathsHelper.ContentType.MUSIC;
            } else {
                type = ExcludePathsHelper.ContentType.DOCUMENTS;
            }
            if ("document.sync".equals(key)) {
                // A browser made without documents leaves out the paths excluded for DOCUMENTS.
                LocalFileBrowser documentsBrowser = browserFactory.create(ignoreExclusions);
                documentsBrowser.loadFiles(new HandsetFileBrowser.CancelHandler() {
                    @Override
                    public boolean isCancelled() {
                        // Lets the browser stop early on cancellation; when exclusions are
                        // ignored, cancellation is never reported.
                        return !ignoreExclusions && syncState.isCancelled();
                    }
                });
                List<DescriptionItem> docItems;
                // Checked again after loading because the browser may have stopped early; a
                // cancelled scan contributes no documents and resets the sync state.
                if (!ignoreExclusions && syncState.isCancelled()) {
                    resetSyncState();
                    docItems = null;
                } else {
                    docItems = documentsBrowser.getDescriptionItems();
                }
                if (docItems != null) {
                    items.addAll(docItems);
                }
                // An empty list becomes null only on this path; when documents are off, an enabled
                // key that matched nothing still leaves an empty list to return.
                if (items.size() == 0) {
                    items = null;
                }
                return items;
            } else {
                // Media types fill the shared list in place.
                addItems(items, listQueryDto, type, ignoreExclusions);
            }
        }
        return items;
    }

    /**
     * Appends the rows of one cursor query to items, skipping rows with no item or no local path,
     * paths the exclusion config rejects, and file names already taken in this call. Because
     * filesSet is local, a name seen under photos can still be added again under videos.
     */
    private void addItems(final List<DescriptionItem> items, final ListQueryDto listQueryDto,
            final ExcludePathsHelper.ContentType type, final boolean ignoreExclusions) {
        Cursor cursor = null;
        try {
            cursor = descriptionFactory.queryCursor(context, listQueryDto);
        } catch (ModelException e) {
            // The cursor stays null and nothing is added for this type.
        }
        try {
            // A missing or empty cursor adds nothing; moveToNext puts the cursor on its first row
            // before the loop.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToNext();
                Set<String> filesSet = new HashSet<String>();

                while (!cursor.isAfterLast()) {
                    // Cancellation is polled per row, so a long query stops part-way and the items
                    // added so far stay in the list.
                    if (!ignoreExclusions && syncState.isCancelled()) {
                        resetSyncState();
                        descriptionHelper.closeCursor(cursor);
                        return;
                    }
                    DescriptionItem item = descriptionFactory.createDescriptionItem(cursor, listQueryDto, context, false);
                    if (item != null && !TextUtils.isEmpty(item.getLocalFilePath())) {
                        if (ignoreExclusions || !excludePathsHelper
                                .shouldExclude(item.getLocalFilePath(), type, pathsConfig)) {
                            String path = item.getLocalFilePath();
                            // Size stays -1 when the file is absent, and only a positive length
                            // overwrites the size already on the item's content type; an empty
                            // file keeps whatever size the query gave.
                            long size = -1;
                            File file = fileFactory.create(path);
                            if (file.exists()) {
                                size = file.length();
                            }
                            if (size > 0) {
                                item.getContentType().setSize(size);
                            }
                            // Duplicates are judged by file name, not full path: two rows for
                            // a.jpg in different folders yield one item, the first one read.
                            if (!filesSet.contains(item.getFileName())) {
                                items.add(item);
                                filesSet.add(item.getFileName());
                            }
                        }
                    }
                    cursor.moveToNext();
                }
            }
        } finally {
            // Runs on every exit, including the cancellation return and a failed query, where
            // cursor is null.
            descriptionHelper.closeCursor(cursor);
        }
    }

    /**
     * Run when a scan is cancelled: records through SyncUtils that the initial sync started and
     * that the media and settings backups failed.
     */
    final void resetSyncState() {
        syncUtils.markInitialSyncStarted();
        syncUtils.markMmBackupFailed();
        syncUtils.markSettingsBackupFailed();
    }
}
