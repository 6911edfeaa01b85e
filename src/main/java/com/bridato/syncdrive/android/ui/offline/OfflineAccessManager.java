/*
 * Manages local offline copies of remote files. It turns file descriptions into one-item download
 * requests carried in a Bundle, tracks each item's offline state by checking the offline folder
 * and the download queue, and deletes or measures that folder. Download actions report back to
 * this manager as their FileActionListener, and it forwards each callback to the weakly held
 * listeners registered through addListener. State checks for items still UNDEFINED run on a small
 * background pool that exists only when the feature flag is on. Every local file name comes from
 * formatFileName, so lookup, deletion and download agree on it.
 */
package com.bridato.syncdrive.android.ui.offline;

import com.bridato.syncdrive.android.ui.R;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.bridato.syncdrive.android.model.Constants;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.repo.FileNode;
import com.bridato.syncdrive.android.model.gui.description.RemoteDescriptionFactory;
import com.bridato.syncdrive.android.model.gui.dialogs.fileactions.FileAction;
import com.bridato.syncdrive.android.model.gui.dialogs.fileactions.FileActionListener;
import com.bridato.syncdrive.android.model.transport.DownloadDescriptionItemHolder;
import com.bridato.syncdrive.android.model.transport.DownloadQueue;
import com.bridato.syncdrive.android.model.util.Converter;
import com.bridato.syncdrive.android.model.util.ToastFactory;
import com.bridato.syncdrive.android.ui.gui.dialogs.fileactions.DownloadFileActionFactory;
import com.minonia.containers.DescriptionContainer;
import com.minonia.containers.DescriptionItem;
import com.minonia.containers.DescriptionItem.OfflineAccessItemState;
import com.minonia.storage.DataStorage;
import com.minonia.storage.DataStorage.FolderType;
import com.minonia.storage.factory.FileFactory;
import com.minonia.util.Log;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.apache.commons.io.FileUtils;
import java.util.concurrent.Callable;

@Singleton
public class OfflineAccessManager implements Constants, FileActionListener {
    private final DownloadFileActionFactory downloadFileActionFactory;
    /**
     * Bound to the main looper so that ShowMessageRunnable, posted from whatever thread runs
     * downloadItems, shows its toast on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Listeners are held weakly, so a registered screen can be garbage collected without calling
     * removeListener. All reads and writes synchronize on this list because callbacks and
     * registration can come from different threads.
     */
    private final List<WeakReference<FileActionListener>> listeners = new ArrayList();
    private final DownloadQueue downloadQueue;
    private final DataStorage dataStorage;
    private final Log log;
    private final FileFactory fileFactory;
    private final ApiConfigManager apiConfigManager;
    private final Converter converter;
    private final RemoteDescriptionFactory remoteDescriptionFactory;
    private final DownloadDescriptionItemHolder downloadDescriptionItemHolder;
    /**
     * Null when the offline feature is off. Every use checks for null first.
     */
    private final ThreadPoolExecutor executor;
    final ToastFactory toastFactory;
    private final boolean offlineAccessEnabled;

    @Inject
    public OfflineAccessManager(Log logger, DownloadQueue downloadQueue, ApiConfigManager apiConfigManager, DataStorage dataStorage, FileFactory fileFactory, Converter converter, DownloadDescriptionItemHolder downloadDescriptionItemHolder, DownloadFileActionFactory downloadFileActionFactory, ToastFactory toastFactory, RemoteDescriptionFactory remoteDescriptionFactory, @Named("offline_access_content_feature") boolean offlineAccessContentFeature) {
        this.log = logger;
        this.downloadQueue = downloadQueue;
        this.apiConfigManager = apiConfigManager;
        this.dataStorage = dataStorage;
        this.fileFactory = fileFactory;
        this.converter = converter;
        this.downloadDescriptionItemHolder = downloadDescriptionItemHolder;
        this.downloadFileActionFactory = downloadFileActionFactory;
        this.toastFactory = toastFactory;
        this.remoteDescriptionFactory = remoteDescriptionFactory;
        this.offlineAccessEnabled = offlineAccessContentFeature;
        if (this.offlineAccessEnabled) {
            // Five core threads, ten at most, and an unbounded queue. ThreadPoolExecutor adds
            // threads beyond the core size only when the queue refuses a task, so at most five
            // refresh tasks run at once and the rest wait in arrival order.
            this.executor = new ThreadPoolExecutor(5, 10, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue(), new OfflineAccessManager$OfflineAccessThreadFactory(this));

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                // Lets even core threads exit after 60 idle seconds, so the pool holds no threads
                // between bursts of refresh work. The call is guarded because it needs API level
                // 9.
                this.executor.allowCoreThreadTimeOut(true);
            }
        } else {
            this.executor = null;
        }
    }

    public final boolean isOfflineAccessEnabled() {
        return this.offlineAccessEnabled;
    }

    /**
     * Identity comparison: registering the same object twice keeps one entry, so it gets each
     * callback only once.
     */
    public final void addListener(FileActionListener fileActionListener) {
        (new Object[1])[0] = fileActionListener;
        synchronized (this.listeners) {
            for (WeakReference it : this.listeners) {
                if (fileActionListener == it.get()) {
                    (new Object[1])[0] = fileActionListener;
                    return;
                }
            }
            this.listeners.add(new WeakReference(fileActionListener));
            (new Object[1])[0] = this.listeners.size();
        }
    }

    /**
     * Removes only the first entry whose referent is this exact object, then stops scanning.
     */
    public final void removeListener(FileActionListener fileActionListener) {
        (new Object[1])[0] = fileActionListener;
        synchronized (this.listeners) {
            for (int i = 0; i < this.listeners.size(); i++) {
                if (fileActionListener == ((WeakReference) this.listeners.get(i)).get()) {
                    this.listeners.remove(i);
                    (new Object[1])[0] = fileActionListener;
                    break;
                }
            }
            (new Object[1])[0] = this.listeners.size();
        }
    }

    /**
     * Treats a single node as its own batch: a fresh request id, is_first true, a batch count of
     * 1, and the node's own size as the overall size.
     */
    public final boolean enqueueDownload(FileNode fileNode) {
        DescriptionItem createItem = this.remoteDescriptionFactory.createItem(fileNode);
        return startDownload(createItem, this.downloadQueue.nextRequestId(), true, createItem.getContentType().getSize(), 1);
    }

    /**
     * Wraps one item in a DescriptionContainer inside a Bundle and hands it to a new
     * offline-access action for the batch. The return value is whatever execute returns, and
     * downloadItems stops the batch on false. Passing this as the listener routes the action's
     * callbacks back into the fan-out methods below.
     */
    private boolean startDownload(DescriptionItem item, long batchId, boolean firstFlag, long batchSize, int batchCount) {
        List descriptionItems = new ArrayList();
        descriptionItems.add(item);
        DescriptionContainer descriptionContainer = new DescriptionContainer();
        descriptionContainer.setResultList(descriptionItems);
        Bundle bundle = new Bundle();
        bundle.putSerializable("description_container", descriptionContainer);
        // A direct download URL is preferred. Without one, the id path of the file is sent as the
        // path.
        if (item.getDownloadUrl() != null) {
            bundle.putString("path", item.getDownloadUrl());
        } else {
            bundle.putString("path", item.getIdPathFile());
        }
        String itemType = item.getFileType();
        // The type is matched with contains, so any type string holding "SONG" also sends the
        // transcoded path and the MIME type.
        if (itemType != null && itemType.contains("SONG")) {
            bundle.putString("path_transcoded", item.getTranscodedPath());
            bundle.putString("mime_type", item.getContentType().getType());
        }
        // With the config flag set, the content token goes with movies, pictures, songs and
        // documents. Otherwise it goes only with movies and pictures. Items of other types, or
        // with a null type, get no token.
        if (this.apiConfigManager.shouldSendContentTokenForAllTypes()) {
            if (itemType != null && (itemType.contains("MOVIE") || itemType.contains("PICTURE") || itemType.contains("SONG") || itemType.contains("DOCUMENT"))) {
                bundle.putString("content_token", item.getContentToken());
            }
        } else if (itemType != null && (itemType.contains("MOVIE") || itemType.contains("PICTURE"))) {
            bundle.putString("content_token", item.getContentToken());
        }
        bundle.putString("item_type", itemType);
        bundle.putLong("size", item.getContentType().getSize());
        bundle.putLong("overall_size", batchSize);
        bundle.putString("title", item.getFileName());
        bundle.putString("share_uid", item.getShareUid());
        bundle.putString("server", item.getServer());
        // The name comes from buildFileName, the same name used later by refreshOfflineState,
        // getLocalPath and shouldConfirm, so the downloaded file is found under it.
        bundle.putString("name", buildFileName(item));
        bundle.putBoolean("is_first", firstFlag);
        bundle.putInt("batch_item_count", batchCount);
        // Offline downloads always ask for a free space check and Wi-Fi only transfer. What those
        // flags enforce is left to the action.
        bundle.putBoolean("checkSpace", true);
        bundle.putBoolean("wifiOnly", true);
        return this.downloadFileActionFactory.createOfflineAccessFileAction(batchId).execute(bundle, this);
    }

    /**
     * Filters the list in place, then starts one download per remaining item under a single batch
     * id. A null or empty list does nothing. If filtering leaves nothing, a short toast is posted
     * instead. The caller's list is changed: dropped items are gone from it afterwards.
     */
    public final void downloadItems(List<DescriptionItem> items) {
        if (items != null) {
            if (items.size() > 0) {
                long overallSize = 0;
                List<DescriptionItem> existingItems = this.downloadDescriptionItemHolder.getDescriptionItems();
                // Walking backwards keeps the indexes of unvisited items valid after remove(i).
                // Example: with three items where index 1 is dropped, index 0 is still at 0 when
                // it is reached.
                for (int i = items.size() - 1; i >= 0; i--) {
                    DescriptionItem item = items.get(i);
                    // The emptiness test runs first, so isDuplicate only sees items with a
                    // non-empty download URL. Items without a URL, or already held by the download
                    // item holder, are dropped. Only kept items add to overallSize: sizes 10, 20
                    // and 30 with the 20 dropped give 40.
                    if (TextUtils.isEmpty(item.getDownloadUrl()) || isDuplicate(existingItems, item)) {
                        (new Object[1])[0] = item.getDownloadUrl();
                        items.remove(i);
                    } else {
                        overallSize += item.getContentType().getSize();
                    }
                }
                // batchCount and overallSize describe the filtered list. Every request in the
                // batch carries the same two values so the receiver can show total progress.
                int batchCount = items.size();
                // The id is taken even when nothing is left to download.
                long batchId = this.downloadQueue.nextRequestId();
                if (batchCount > 0) {
                    boolean firstFlag = true;
                    for (DescriptionItem item2 : items) {
                        // Checked before each item, so a cancel on the queue while the batch is
                        // being sent stops the remaining items. Items already started stay
                        // started.
                        if (this.downloadQueue.isAfterCancelPoint(batchId)) {
                            // A false result from one action abandons the rest of the batch.
                            // is_first is true only for the first item that was started.
                            if (!startDownload(item2, batchId, firstFlag, overallSize, batchCount)) {
                                return;
                            }
                            firstFlag = false;
                        } else {
                            (new Object[1])[0] = batchId;
                            return;
                        }
                    }
                    return;
                }
                // Reached only when every item was filtered out. The toast is posted through the
                // main-thread handler because this method may run on a background thread.
                int messageId = R.string.jR;
                Runnable message = new ShowMessageRunnable(this, messageId, false);
                this.handler.post(message);
            }
        }
    }

    /**
     * Locks the holder's list while scanning it, so concurrent changes to that list cannot disturb
     * the index loop.
     */
    private boolean isDuplicate(List<DescriptionItem> descriptionItems, DescriptionItem item) {
        synchronized (descriptionItems) {
            for (int i = descriptionItems.size() - 1; i >= 0; i--) {
                DescriptionItem it = descriptionItems.get(i);
                // Both sides are normalized, so URLs that differ only by an explicit :443 (or its
                // encoded form %3A443) count as equal. A held item whose URL is null normalizes to
                // null and never matches.
                if (normalizeUrl(item.getDownloadUrl()).equals(normalizeUrl(it.getDownloadUrl()))) {
                    return true;
                }
            }
            return false;
        }
    }

    private static String normalizeUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        return url.replace("%3A443", "").replace(":443", "");
    }

    /**
     * Clears the whole offline folder for the configured download folder. Items already marked
     * DOWNLOADED keep that state until they are refreshed again.
     */
    public final void clearOfflineCache() {
        String path = this.dataStorage.getFolderPath("OfflineAccessManager", "", DataStorage.FolderType.OFFLINE, this.apiConfigManager.getDownloadFolder());
        this.dataStorage.clearDir(path, true);
    }

    /**
     * Sums the bytes under the offline folder recursively. A missing folder, or a path that is not
     * a directory, counts as 0.
     */
    public final String getCacheSizeText() {
        long totalSizeBytes = 0;
        long start = System.currentTimeMillis();
        String offlineFolderPath = this.dataStorage.getFolderPath("OfflineAccessManager", "", DataStorage.FolderType.OFFLINE, this.apiConfigManager.getDownloadFolder());
        File offlineFolder = this.fileFactory.createFile(offlineFolderPath);
        if (offlineFolder.exists() && offlineFolder.isDirectory()) {
            totalSizeBytes = FileUtils.sizeOfDirectory(offlineFolder);
            Object[] logArgs = {offlineFolder.getAbsolutePath(), totalSizeBytes};
        }
        String sizeText = Converter.toUnitValue(totalSizeBytes).toString();
        // The converter's zero result is replaced so an empty cache reads "0 KB". The compare
        // ignores case.
        if (sizeText.equalsIgnoreCase("0 b")) {
            sizeText = "0 KB";
        }
        (new Object[1])[0] = System.currentTimeMillis() - start;
        return sizeText;
    }

    /**
     * Deletes the local copy only if its name resolves inside the offline folder. The item is then
     * reset to UNDEFINED whether or not a file existed, which lets queueStateRefresh check it
     * again.
     */
    public final void removeOfflineItem(DescriptionItem item) {
        String fileName = buildFileName(item);
        if (isInOfflineFolder(fileName)) {
            this.dataStorage.deleteFile("OfflineAccessManager", fileName, DataStorage.FolderType.OFFLINE, this.apiConfigManager.getDownloadFolder());
        }
        // UNDEFINED is the only state queueStateRefresh acts on, so this reset makes the next
        // refresh recompute the state from disk and the queue.
        item.setOfflineAccessItemState(DescriptionItem.OfflineAccessItemState.UNDEFINED);
        (new Object[1])[0] = item.getFileName();
    }

    /**
     * The node form of removeOfflineItem: same name scheme and the same containment check, but
     * there is no item state to reset.
     */
    public final void removeOfflineNode(FileNode node) {
        String fileName = formatFileName(node.getChecksum(), node.getContentToken(), node.getExtension());
        if (isInOfflineFolder(fileName)) {
            this.dataStorage.deleteFile("OfflineAccessManager", fileName, DataStorage.FolderType.OFFLINE, this.apiConfigManager.getDownloadFolder());
        }
        (new Object[1])[0] = node.getName();
    }

    /**
     * Resolves both paths canonically and requires the file to sit strictly under the folder.
     * Example: base /d/off with name "../x.jpg" resolves to /d/x.jpg and returns false. A name
     * that resolves to the folder itself also returns false. Null paths or an IOException from
     * resolving also give false.
     */
    private boolean isInOfflineFolder(String fileName) {
        String folderPath = this.dataStorage.getFolderPath("OfflineAccessManager", "", DataStorage.FolderType.OFFLINE, this.apiConfigManager.getDownloadFolder());
        String filePath = this.dataStorage.getFolderPath("OfflineAccessManager", fileName, DataStorage.FolderType.OFFLINE, this.apiConfigManager.getDownloadFolder());
        if (folderPath == null || filePath == null) {
            return false;
        }
        try {
            String base = new File(folderPath).getCanonicalPath();
            String target = new File(filePath).getCanonicalPath();
            // The trailing separator keeps a sibling with the same prefix, such as /d/offline2/x
            // against base /d/off, from passing.
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Synchronous refresh with no UI callback. It does the disk and queue lookups on the calling
     * thread.
     */
    public final DescriptionItem refreshOfflineState(DescriptionItem item) {
        return refreshOfflineState(item, null);
    }

    /**
     * Sets the state by priority: a file on disk gives DOWNLOADED, an entry in the download queue
     * gives PENDING, and anything else gives DISABLED. The item is changed in place and returned.
     * When this runs through queueStateRefresh it runs on a pool thread, so uiUpdater.refresh is
     * called off the main thread.
     */
    final DescriptionItem refreshOfflineState(DescriptionItem item, OfflineAccessUpdater uiUpdater) {
        boolean didChange = true;
        long start = System.currentTimeMillis();
        if (this.dataStorage.getExistingFilePath("OfflineAccessManager", buildFileName(item), DataStorage.FolderType.OFFLINE, this.apiConfigManager.getDownloadFolder()) != null) {
            if (item.getOfflineAccessState() == DescriptionItem.OfflineAccessItemState.DOWNLOADED) {
                didChange = false;
            }
            item.setOfflineAccessItemState(DescriptionItem.OfflineAccessItemState.DOWNLOADED);
            (new Object[1])[0] = item.getFileName();
        } else if (this.downloadQueue.containsItem(item)) {
            if (item.getOfflineAccessState() == DescriptionItem.OfflineAccessItemState.PENDING) {
                didChange = false;
            }
            item.setOfflineAccessItemState(DescriptionItem.OfflineAccessItemState.PENDING);
            (new Object[1])[0] = item.getFileName();
        } else {
            // UNDEFINED moving to DISABLED is not counted as a change, so a never-downloaded item
            // does not trigger a UI refresh.
            if (item.getOfflineAccessState() == DescriptionItem.OfflineAccessItemState.UNDEFINED || item.getOfflineAccessState() == DescriptionItem.OfflineAccessItemState.DISABLED) {
                didChange = false;
            }
            item.setOfflineAccessItemState(DescriptionItem.OfflineAccessItemState.DISABLED);
            (new Object[1])[0] = item.getFileName();
        }
        // The updater fires only when the visible state actually moved, e.g. PENDING to
        // DOWNLOADED. Repeated checks with no change stay quiet.
        if (didChange && uiUpdater != null) {
            uiUpdater.refresh();
        }
        (new Object[1])[0] = System.currentTimeMillis() - start;
        return item;
    }

    /**
     * Only items still UNDEFINED are checked, so each item is looked up once until something
     * resets it. Nothing happens when the feature is off or the pool is shut down. The call
     * returns before the check runs.
     */
    public final void queueStateRefresh(DescriptionItem item, OfflineAccessUpdater uiUpdater) {
        if (item.getOfflineAccessState() == DescriptionItem.OfflineAccessItemState.UNDEFINED) {
            long start = System.currentTimeMillis();
            if (!(this.executor == null || this.executor.isShutdown())) {
                this.executor.submit(new RefreshStateTask(this, item, uiUpdater));
            }
            if (this.executor != null) {
                Object[] poolStats = {this.executor.getActiveCount(), this.executor.getPoolSize(), this.executor.getTaskCount(), this.executor.getCompletedTaskCount()};
            }
            (new Object[1])[0] = System.currentTimeMillis() - start;
        }
    }

    /**
     * Node-based check that looks only on disk. It returns DOWNLOADED or DISABLED, never PENDING,
     * because the download queue is not consulted.
     */
    public final DescriptionItem.OfflineAccessItemState getOfflineState(FileNode fileNode) {
        if (this.dataStorage.getExistingFilePath("OfflineAccessManager", formatFileName(fileNode.getChecksum(), fileNode.getContentToken(), fileNode.getExtension()), DataStorage.FolderType.OFFLINE, this.apiConfigManager.getDownloadFolder()) != null) {
            (new Object[1])[0] = fileNode.getName();
            return DescriptionItem.OfflineAccessItemState.DOWNLOADED;
        }
        return DescriptionItem.OfflineAccessItemState.DISABLED;
    }

    /**
     * Returns the path where the item's file is or would be. It does not check that the file
     * exists.
     */
    public final String getLocalPath(DescriptionItem item) {
        return this.dataStorage.getFolderPath("OfflineAccessManager", buildFileName(item), DataStorage.FolderType.OFFLINE, this.apiConfigManager.getDownloadFolder());
    }

    private String buildFileName(DescriptionItem item) {
        return formatFileName(item.getChecksum(), item.getContentToken(), item.getExtension());
    }

    /**
     * Uses the content token as the base name, or "no_cs_" plus the checksum when the token is
     * null or empty. Example: token "t1" with extension "jpg" gives "t1.jpg". An empty token with
     * checksum "c9" gives "no_cs_c9.jpg". A null extension is formatted as the text "null".
     */
    private static String formatFileName(String checksum, String contentToken, String extension) {
        if (TextUtils.isEmpty(contentToken)) {
            contentToken = String.format("no_cs_%s", new Object[]{checksum});
        }
        return String.format("%s.%s", new Object[]{contentToken, extension});
    }

    /**
     * Forwards the result to each listener still reachable. Entries whose referent was collected
     * are skipped.
     */
    @Override
    public final boolean onResult(FileAction action, Object result) {
        (new Object[1])[0] = this.listeners.size();
        synchronized (this.listeners) {
            for (WeakReference<FileActionListener> fileActionListener : this.listeners) {
                FileActionListener listener = fileActionListener.get();
                if (listener != null) {
                    listener.onResult(action, result);
                }
            }
        }
        // The listeners' own return values are ignored, and this manager always returns false.
        return false;
    }

    @Override
    public final boolean shouldConfirm(FileAction action) {
        String fileName;
        (new Object[1])[0] = this.listeners.size();
        if (action != null) {
            Bundle facilities = action.getArguments();
            if (!(facilities == null || TextUtils.isEmpty(facilities.getString("name")))) {
                fileName = facilities.getString("name");
                // Drop the partially downloaded file of the canceled action
                if (isInOfflineFolder(fileName)) {
                    this.dataStorage.deleteFile("OfflineAccessManager", fileName, DataStorage.FolderType.OFFLINE, this.apiConfigManager.getDownloadFolder());
                }
                (new Object[1])[0] = facilities.getString("title");
            }
        }
        synchronized (this.listeners) {
            for (WeakReference<FileActionListener> fileActionListener : this.listeners) {
                FileActionListener listener = fileActionListener.get();
                if (listener != null) {
                    listener.shouldConfirm(action);
                }
            }
        }
        // Listeners are told after the local file has been removed. Their answers do not change
        // the false returned to the action.
        return false;
    }

    @Override
    public final boolean onInput(FileAction action, String msg) {
        (new Object[1])[0] = this.listeners.size();
        synchronized (this.listeners) {
            for (WeakReference<FileActionListener> fileActionListener : this.listeners) {
                FileActionListener listener = fileActionListener.get();
                if (listener != null) {
                    listener.onInput(action, msg);
                }
            }
        }
        return false;
    }

    @Override
    public final void onProgress(FileAction action, long download, long total) {
        (new Object[1])[0] = this.listeners.size();
        synchronized (this.listeners) {
            for (WeakReference<FileActionListener> fileActionListener : this.listeners) {
                FileActionListener listener = fileActionListener.get();
                if (listener != null) {
                    listener.onProgress(action, download, total);
                }
            }
        }
    }

    /**
     * Pool task for queueStateRefresh. Its result is the refreshed item, which queueStateRefresh
     * does not read because it keeps no Future.
     */
    static class RefreshStateTask implements Callable {
        final OfflineAccessManager manager;
        final DescriptionItem item;
        final OfflineAccessUpdater uiUpdater;

        RefreshStateTask(OfflineAccessManager manager, DescriptionItem descriptionItem, OfflineAccessUpdater offlineAccessUpdater) {
            this.manager = manager;
            this.item = descriptionItem;
            this.uiUpdater = offlineAccessUpdater;
        }

        @Override
        public Object call() {
            return this.manager.refreshOfflineState(this.item, this.uiUpdater);
        }
    }

    /**
     * Carries a string resource id and a duration flag so the toast can be shown later on the main
     * looper.
     */
    static class ShowMessageRunnable implements Runnable {
        final OfflineAccessManager manager;
        final int messageId;
        final boolean longDuration;

        ShowMessageRunnable(OfflineAccessManager manager, int messageId, boolean longDuration) {
            this.manager = manager;
            this.messageId = messageId;
            this.longDuration = longDuration;
        }

        @Override
        public void run() {
            // false maps to LENGTH_SHORT, as used by downloadItems.
            this.manager.toastFactory.makeToast(this.messageId, this.longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
        }
    }
}
