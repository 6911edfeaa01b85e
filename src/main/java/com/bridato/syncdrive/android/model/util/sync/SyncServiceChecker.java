/*
 * Decides whether local media, documents, call logs or messages still need syncing, and reports
 * per-category totals and pending counts. hasItemsToSync walks the enabled media sync keys in
 * order, lists items through a media cursor (collectItemsAndSize) or the file browser for
 * documents (browseLocalFiles), then drops items HashtableWrapper reports as uploaded and items
 * already in the upload queue, and falls back to call and message preferences.
 * getLocalContentsInfo and hasLocalContent first clear the cancel state and turn off
 * shouldReleaseSyncUtils, then answer for one category. The cursor loops poll the volatile
 * cancelled flag between rows and call abortSync when it is set.
 */
package com.bridato.syncdrive.android.model.util.sync;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.text.TextUtils;

import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.impl.LocalFileBrowser;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.impl.LocalFileBrowserFactory;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ListQueryDto;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ListQueryDto.QueryDensity;
import com.bridato.syncdrive.android.model.gui.description.local.LocalDescriptionChecker;
import com.bridato.syncdrive.android.model.gui.description.local.LocalDescriptionChecker.LocalContentsInfo;
import com.bridato.syncdrive.android.model.gui.description.local.LocalDescriptionFactory;
import com.bridato.syncdrive.android.model.gui.description.local.LocalDescriptionHelper;
import com.bridato.syncdrive.android.model.nab.util.NabActions;
import com.bridato.syncdrive.android.model.permission.IPermissionNotification;
import com.bridato.syncdrive.android.model.transport.UploadQueue;
import com.bridato.syncdrive.android.model.util.HashtableWrapper;
import com.bridato.syncdrive.android.model.util.sync.mm.MessageManager;
import com.minonia.containers.DescriptionItem;
import com.minonia.mct.sdk.content.extraction.exceptions.MessageException;
import com.minonia.mct.sdk.content.extraction.messages.MessageType;
import com.minonia.storage.configuration.ExcludePathsHelper;
import com.minonia.storage.configuration.ExcludePathsHelper.ContentType;
import com.minonia.storage.configuration.PathsConfig;
import com.minonia.syncdrive.android.nab.NabManager;
import com.minonia.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Provider;

public class SyncServiceChecker implements LocalDescriptionChecker {
    private final Context context;
    private final ExcludePathsHelper excludePathsHelper;
    private final Provider<HashtableWrapper> hashtableWrapperProvider;
    private final LocalDescriptionHelper localDescriptionHelper;
    private final Log log;
    private final Provider<SyncUtils> syncUtilsProvider;
    private final LocalFileBrowserFactory localFileBrowserFactory;
    private final LocalDescriptionFactory localDescriptionFactory;
    private final MessageManager messageManager;
    private final UploadQueue uploadQueue;
    private final SyncConfigurationPrefHelper syncConfigurationPrefHelper;
    private final PathsConfig pathsConfig;
    private final NabManager nabManager;
    @Inject
    IPermissionNotification mPermissionNotification;
    public final SyncUtils mSyncUtils;

    /**
     * Starts true, so abortSync calls markInitialSyncStarted only until getLocalContentsInfo or
     * hasLocalContent sets it to false; nothing in this class sets it back to true.
     */
    private volatile boolean shouldReleaseSyncUtils = true;
    /**
     * Only holds data during hasItemsToSync, which always resets it to null before returning.
     */
    private List<DescriptionItem> pendingItems;
    /**
     * Read between cursor rows and before each listing step; this class itself only ever writes
     * false, in resetCancelState.
     */
    volatile boolean cancelled;
    /**
     * Static, so the filterUploaded calls in fillContentsInfo are serialized across every
     * instance; the filterUploaded call in hasItemsToSync does not take this lock.
     */
    private static Object syncLock = new Object();

    @Inject
    public SyncServiceChecker(Context context,
                              ExcludePathsHelper excludePathsHelper,
                              Provider<HashtableWrapper> hashtableWrapperProvider,
                              LocalDescriptionHelper localDescriptionHelper,
                              Log log,
                              Provider<SyncUtils> syncUtilsProvider,
                              LocalFileBrowserFactory localFileBrowserFactory,
                              LocalDescriptionFactory localDescriptionFactory,
                              MessageManager messageManager,
                              UploadQueue uploadQueue,
                              SyncConfigurationPrefHelper syncConfigurationPrefHelper,
                              PathsConfig pathsConfig,
                              NabManager nabManager,
                              IPermissionNotification mPermissionNotification,
                              SyncUtils mSyncUtils) {
        this.context = context;
        this.excludePathsHelper = excludePathsHelper;
        this.hashtableWrapperProvider = hashtableWrapperProvider;
        this.localDescriptionHelper = localDescriptionHelper;
        this.log = log;
        this.syncUtilsProvider = syncUtilsProvider;
        this.localFileBrowserFactory = localFileBrowserFactory;
        this.localDescriptionFactory = localDescriptionFactory;
        this.messageManager = messageManager;
        this.uploadQueue = uploadQueue;
        this.syncConfigurationPrefHelper = syncConfigurationPrefHelper;
        this.pathsConfig = pathsConfig;
        this.nabManager = nabManager;
        this.mPermissionNotification = mPermissionNotification;
        this.mSyncUtils = mSyncUtils;
    }

    /**
     * Returns false at once when no sync setting is enabled; otherwise media and documents are
     * checked first, then call logs and messages only if no media item is pending.
     */
    public final boolean hasItemsToSync() {
        boolean hasItems = false;
        if (syncConfigurationPrefHelper.isAnySyncEnabled()) {
            hasItems = true;

            try {
                if (cancelled) {
                    abortSync();
                    hasItems = false;
                } else {
                    ListQueryDto queryDto = new ListQueryDto();
                    queryDto.setQueryDensity(QueryDensity.SLIM_QUERY);
                    // Must run before collectItemsAndSize, whose shouldExclude calls read the
                    // loaded path configuration.
                    excludePathsHelper.loadConfig(pathsConfig);

                    List<DescriptionItem> itemsList = null;
                    // Key order matters: the loop breaks after "document.sync", so keys after it
                    // are never visited. itemsList is created only once an enabled key is found,
                    // so it stays null when none is enabled.
                    for (String syncType : syncConfigurationPrefHelper.mediaSyncKeys) {
                        if (!syncConfigurationPrefHelper.getSettingAsBoolean2(syncType)) {
                            continue;
                        }

                        if (itemsList == null) {
                            itemsList = new ArrayList<DescriptionItem>();
                        }

                        if ("photos.sync".equals(syncType)) {
                            queryDto.setTypeOfItem("PICTURE");
                        } else if ("videos.sync".equals(syncType)) {
                            queryDto.setTypeOfItem("MOVIE");
                        } else if ("music.sync".equals(syncType)) {
                            queryDto.setTypeOfItem("SONG");
                        } else if ("document.sync".equals(syncType)) {
                            queryDto.setTypeOfItem("DOCUMENT");
                        }

                        // Media keys go through the media cursor with the matching exclusion type,
                        // e.g. "videos.sync" queries "MOVIE" rows and excludes with
                        // ContentType.VIDEOS; documents come from the file browser instead.
                        if (!"document.sync".equals(syncType)) {
                            collectItemsAndSize(itemsList, queryDto,
                                    "photos.sync".equals(syncType) ? ContentType.PICTURES
                                            : ("videos.sync"
                                                    .equals(syncType) ? ContentType.VIDEOS
                                                    : ("music.sync"
                                                            .equals(syncType) ? ContentType.MUSIC
                                                            : ContentType.DOCUMENTS)));
                        } else {
                            List<DescriptionItem> docFiles = browseLocalFiles();
                            if(docFiles != null) {
                                itemsList.addAll(docFiles);
                            }
                            // Setting the list to null makes the check below report no media
                            // items.
                            if (itemsList.isEmpty()) {
                                itemsList = null;
                            }
                            // collection stops after the documents
                            break;
                        }
                    }

                    if (itemsList != null && !itemsList.isEmpty()) {
                        if (cancelled) {
                            abortSync();
                            hasItems = false;
                        } else {
                            if (pendingItems == null) {
                                pendingItems = new ArrayList<DescriptionItem>();
                            } else {
                                pendingItems.clear();
                            }
                            // The returned list replaces pendingItems, so the clear/create above
                            // does not affect the result; only items not yet uploaded remain.
                            pendingItems = hashtableWrapperProvider.get().filterUploaded(itemsList);
                            // Relies on pendingItems being the list just returned by
                            // filterUploaded; removal is by file name against the upload queue.
                            removeUploadedItems();
                            hasItems = pendingItems != null && !pendingItems.isEmpty();
                        }
                    } else {
                        hasItems = false;
                    }
                }
            } catch (RuntimeException e) {
                // a failed check reports items to sync
                hasItems = true;
            }

            pendingItems = null;

            if (!hasItems) {
                // check the calls and msgs too
                SharedPreferences syncPrefs = context.getSharedPreferences("sync.prefs", Context.MODE_PRIVATE);
                // A category counts when its setting is on and either its "synced" flag in
                // "sync.prefs" is still false or backup is supported for that message type. For
                // example, "calllogs.sync" on with "calls.synced" unset gives true even with no
                // media. The "messages.sync" setting covers both the SMS and MMS checks.
                hasItems = (syncConfigurationPrefHelper
                        .getSettingAsBoolean2("calllogs.sync")
                        && (!syncPrefs.getBoolean("calls.synced", false) || messageManager
                                .isBackupSupported(MessageType.CALL)))
                        || (syncConfigurationPrefHelper
                                .getSettingAsBoolean2("messages.sync")
                                && (!syncPrefs.getBoolean("sms.synced", false)
                                        || messageManager
                                                .isBackupSupported(MessageType.SMS)))
                        || (syncConfigurationPrefHelper
                                .getSettingAsBoolean2("messages.sync")
                                && (!syncPrefs.getBoolean("mms.synced", false)
                                        || messageManager
                                                .isBackupSupported(MessageType.MMS)));
            }
        }
        return hasItems;
    }

    @Override
    public final LocalContentsInfo getContentsInfo(final String category) {
        // Delegates with skipCancelInit false, which also resets the cancel state.
        return getLocalContentsInfo(category, false);
    }

    @Override
    public final boolean contains(final String category) {
        // Delegates with skipCancelInit false.
        return hasLocalContent(category, false);
    }

    @Override
    public final LocalContentsInfo getLocalContentsInfo(final String category, final boolean skipCancelInit) {
        // From here on abortSync on this instance no longer calls markInitialSyncStarted.
        shouldReleaseSyncUtils = false;
        // Clears cancelled here and in HashtableWrapper, so an earlier cancel does not end this
        // count early.
        resetCancelState(false);
        LocalContentsInfo info = null;

        // The contact count arrives asynchronously; the listener receives this checker and the
        // info object it fills.
        if ("CONTACTS".equals(category)) {
            info = new LocalContentsInfo(category);
            CountContactsOperationListener countListener = new CountContactsOperationListener(this,
                    info);
            try {
                // Holding the listener's monitor from before execute until wait releases it means
                // no other thread can notify on that monitor in between, so a notification from
                // another thread cannot be lost.
                synchronized (countListener) {
                    nabManager.getRemoteAccess().execute(NabActions.GET_CONTACT_COUNT, new HashMap<String, Object>(), countListener);
                    // Blocks this thread until something notifies countListener. An interrupt
                    // keeps the thread's interrupt status and returns null.
                    countListener.wait();
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                info = null;
            }
        } else if ("CALL_LOGS".equals(category)) {
            info = new LocalContentsInfo(category);
            try {
                // If counting throws, the info is still returned, without a pending count set.
                info.setPendingCount(messageManager.getCount(MessageType.CALL));
            } catch (RuntimeException e) {
            }
        } else if ("MESSAGES".equals(category)) {
            info = new LocalContentsInfo(category);
            try {
                // SMS and MMS counts are added, e.g. 12 SMS and 3 MMS give a pending count of 15.
                int msgs = messageManager.getCount(MessageType.SMS);
                msgs += messageManager.getCount(MessageType.MMS);
                info.setPendingCount(msgs);
            } catch (RuntimeException e) {
            }
        } else {
            // Media and document categories; null is returned when fillContentsInfo reports a
            // cancel or throws ModelException.
            try {
                info = new LocalContentsInfo(category);
                if (!fillContentsInfo(info, category)) {
                    info = null;
                }
            } catch (ModelException e) {
                info = null;
            }
        }

        return info;
    }

    public final boolean hasLocalContent(final String category, final boolean skipCancelInit) {
        shouldReleaseSyncUtils = false;
        resetCancelState(false);
        // Every branch below assigns hasContent, so this initial value never reaches the return.
        boolean hasContent = true;
        boolean performLoad = false;
        ContentType localContentType = null;
        String contentType = category;

        mPermissionNotification.canNotify(context);
        // Only the three media categories go through the cursor check; each maps to the exclusion
        // type used by shouldExclude.
        if ("PICTURE".equals(contentType)) {
            performLoad = true;
            localContentType = ContentType.PICTURES;
        } else if ("SONG".equals(contentType)) {
            performLoad = true;
            localContentType = ContentType.MUSIC;
        } else if ("MOVIE".equals(contentType)) {
            performLoad = true;
            localContentType = ContentType.VIDEOS;
        }

        if (performLoad) {
            ListQueryDto query = new ListQueryDto();
            query.setTypeOfItem(contentType);
            query.setQueryDensity(QueryDensity.SLIM_QUERY);

            hasContent = hasItemOfType(query, localContentType);
        } else if ("DOCUMENT".equals(contentType)) {
            // Uses the same path filter as browseLocalFiles.
            // A browser made without documents leaves out the paths excluded for DOCUMENTS.
            hasContent = localFileBrowserFactory.create(false).scan(null);
        } else if ("CONTACTS".equals(contentType)) {
            // Contacts are reported present without any query.
            hasContent = true;
        } else if ("CALL_LOGS".equals(contentType)) {
            try {
                // Call logs count as present when restore is supported; any exception gives false.
                hasContent = messageManager.isRestoreSupported(MessageType.CALL);
            } catch (Exception e) {
                hasContent = false;
            }
        } else if ("MESSAGES".equals(contentType)) {
            try {
                // Either MMS or SMS restore support is enough; SMS is not checked when MMS already
                // returns true.
                hasContent = messageManager.isRestoreSupported(MessageType.MMS)
                        || messageManager.isRestoreSupported(MessageType.SMS);
            } catch (Exception e) {
                hasContent = false;
            }
        } else {
            // Unknown categories report no content.
            hasContent = false;
        }

        return hasContent;
    }

    /**
     * Appends each non-excluded item with a local path to itemsList and returns the summed byte
     * size of those whose file exists and is non-empty. A ModelException from the query leaves the
     * cursor null, so the method returns 0 and adds nothing.
     */
    private long collectItemsAndSize(List<DescriptionItem> itemsList, ListQueryDto queryDto, ContentType localContentType) {
        Cursor cursor = null;
        try {
            cursor = localDescriptionFactory.queryCursor(context, queryDto);
        } catch (ModelException e1) {
        }
        try {
            if (cursor != null) {
                long size = 0;
                long result = 0;
                DescriptionItem desc;
                if (cursor.getCount() > 0) {
                    // Moves from before the first row onto the first row; the loop then ends once
                    // the cursor passes the last row.
                    cursor.moveToNext();
                    Set<String> filesSet = new HashSet<String>();
                    while (!cursor.isAfterLast()) {
                        // On cancel the partial total is returned and the items added so far stay
                        // in itemsList.
                        if (cancelled) {
                            abortSync();
                            localDescriptionHelper.closeCursor(cursor);
                            return result;
                        }
                        desc = localDescriptionFactory.createDescriptionItem(cursor, queryDto, context, false);
                        if (desc != null && !TextUtils.isEmpty(desc.getLocalFilePath())
                                && !excludePathsHelper.shouldExclude(desc.getLocalFilePath(), localContentType, pathsConfig)) {
                            // -1 marks a missing file; only sizes above zero are stored on the
                            // item and added, so missing or empty files add nothing and keep their
                            // existing size.
                            size = -1;
                            String localPath = desc.getLocalFilePath();
                            File file = new File(localPath);
                            if (file.exists()) {
                                size = file.length();
                            }
                            if (size > 0) {
                                desc.getContentType().setSize(size);
                                result += size;
                            }

                            // Items are kept once per file name, but the size is added before this
                            // check, so two rows named "a.jpg" of 100 and 200 bytes add one item
                            // and return 300.
                            if(!filesSet.contains(desc.getFileName())) {
                                itemsList.add(desc);
                                filesSet.add(desc.getFileName());
                            }

                        }
                        cursor.moveToNext();
                    }
                }
                return result;
            }
            return 0L;
        } finally {
            localDescriptionHelper.closeCursor(cursor);
        }
    }

    /**
     * Returns true at the first row whose local path is set and not excluded, so no further rows
     * are read; returns false on an empty cursor, on cancel or on ModelException.
     */
    private boolean hasItemOfType(ListQueryDto queryDto, ContentType localContentType) {
        boolean hasItem = false;
        Cursor cursor = null;
        try {
            cursor = localDescriptionFactory.queryCursor(context, queryDto);
            if (cursor != null) {
                DescriptionItem desc;
                if (cursor.getCount() > 0) {
                    cursor.moveToNext();
                    while (!cursor.isAfterLast()) {
                        if (cancelled) {
                            abortSync();
                            localDescriptionHelper.closeCursor(cursor);
                            return false;
                        }
                        desc = localDescriptionFactory.createDescriptionItem(cursor, queryDto, context, false);
                        if (desc != null && !TextUtils.isEmpty(desc.getLocalFilePath())
                                && !excludePathsHelper.shouldExclude(desc.getLocalFilePath(),
                                localContentType, pathsConfig)) {
                            hasItem = true;
                            break;
                        }
                        cursor.moveToNext();
                    }
                }
            }
        } catch (ModelException e) {
            hasItem = false;
        } finally {
            localDescriptionHelper.closeCursor(cursor);
        }
        return hasItem;
    }

    /**
     * Returns null when cancelled or when loadFiles returns null; otherwise the browser's
     * description items after loading.
     */
    private List<DescriptionItem> browseLocalFiles() {
        List<DescriptionItem> itemsList;
        LocalFileBrowser browser = localFileBrowserFactory.create(false);
        if (cancelled) {
            abortSync();
            itemsList = null;
        } else {
            itemsList = browser.loadFiles(null) == null ? null : browser.getDescriptionItems();
        }
        return itemsList;
    }

    /**
     * Mirrors the cleared flag into HashtableWrapper so its filtering sees the same state as this
     * checker.
     */
    private void resetCancelState(boolean skipCancelInit) {
        cancelled = false;
        hashtableWrapperProvider.get().setCancelled(cancelled);
    }

    /**
     * Does not stop any work itself; callers return or skip after calling it.
     */
    private void abortSync() {
        if (shouldReleaseSyncUtils) {
            syncUtilsProvider.get().markInitialSyncStarted();
        }
    }

    // Drops pending items that are already in the upload queue
    private void removeUploadedItems() {
        if (uploadQueue.hasQueuedItems()) {
            List<DescriptionItem> itemsToUpload = uploadQueue.getQueuedItems();
            // Matching is by file name only. After a removal i steps back so the same index, now
            // holding the next item, is checked again: pending [a, b, c] with queued [b] removes b
            // at index 1, then examines c at index 1.
            for (int i = 0; i < pendingItems.size(); i++) {
                for (int j = 0; j < itemsToUpload.size(); j++) {
                    DescriptionItem item = itemsToUpload.get(j);
                    if (item != null) {
                        String fileName = item.getFileName();
                        if (fileName != null) {
                            if (pendingItems.get(i) != null
                                    && fileName.equals(pendingItems.get(i).getFileName())) {
                                pendingItems.remove(i);
                                --i;
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Fills the localContentsInfo object provided based on the content type
     *
     * @return false if the check was cancelled
     */
    private boolean fillContentsInfo(LocalContentsInfo localContentsInfo, final String contentType)
            throws ModelException {
        // A cancel at entry returns false without touching localContentsInfo.
        if (cancelled) {
            abortSync();
        } else {
            long itemsSize = 0;
            long pendingItemsSize = 0;
            int pendingItemsCount = 0;

            // Any category other than the three media names is treated as documents, both for
            // exclusion and for the browser branch.
            ContentType localContentType = "PICTURE".equals(contentType) ? ContentType.PICTURES
                    : ("SONG".equals(contentType) ? ContentType.MUSIC
                            : ("MOVIE".equals(contentType) ? ContentType.VIDEOS
                                    : ContentType.DOCUMENTS));

            List<DescriptionItem> itemsList = new ArrayList<DescriptionItem>();
            ListQueryDto queryDto = new ListQueryDto();
            queryDto.setTypeOfItem(contentType);
            queryDto.setQueryDensity(QueryDensity.SLIM_QUERY);

            if (!"DOCUMENT".equals(contentType)) {
                itemsSize = collectItemsAndSize(itemsList, queryDto, localContentType);
                localContentsInfo.setTotalSize(itemsSize);
                localContentsInfo.setTotalCount(itemsList.size());
            } else {
                // Document sizes come from the items' stored content sizes rather than from the
                // file system; if the browser returns null the totals stay unset.
                itemsList = browseLocalFiles();
                if (itemsList != null) {
                    long size = 0;
                    for (DescriptionItem item : itemsList) {
                        size += item.getContentType().getSize();
                    }
                    localContentsInfo.setTotalSize(size);
                    localContentsInfo.setTotalCount(itemsList.size());
                }
            }

            // An empty or null list still counts as success, leaving pending values unset.
            if (itemsList != null && !itemsList.isEmpty()) {
                if (cancelled) {
                    abortSync();
                } else {
                    synchronized (syncLock) {
                        // Keeps only items not yet uploaded; for example 10 items totalling 50 MB
                        // with 4 not uploaded, totalling 20 MB, give pending count 4 and pending
                        // size 20 MB.
                        itemsList = hashtableWrapperProvider.get().filterUploaded(itemsList);
                    }
                    if (itemsList != null) {
                        pendingItemsCount = itemsList.size();
                        for (DescriptionItem item : itemsList) {
                            pendingItemsSize = pendingItemsSize + item.getContentType().getSize();
                        }
                        localContentsInfo.setPendingSize(pendingItemsSize);
                        localContentsInfo.setPendingCount(pendingItemsCount);
                    }

                    return true;
                }
            } else {
                return true;
            }
        }
        // Reached only when a cancel was seen at entry or after listing.
        return false;
    }
}
