/*
 * Scans the remote repository page by page for media items and finds those not yet present
 * locally. Each returned node becomes a description item and is kept only if it lies under the
 * optional mobile folder. It is then matched by a name:size key against local items, and unmatched
 * items are appended to the scan state's added list. Progress goes to the GUI callback after each
 * categorized item. The final state, or null with the failure stored in lastException, is handed
 * from the background step to onPostExecute.
 */
package com.bridato.syncdrive.android.model.datalayer.gui.endpoints.tasks;

import android.text.TextUtils;

import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.SearchManager;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.repo.FileNode;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.ItemRepositoryQuery;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.dto.query.FolderDetailQueryParameters;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.resp.SearchResult;
import com.bridato.syncdrive.android.model.datalayer.gui.callback.GuiCallback;
import com.bridato.syncdrive.android.model.gui.description.RemoteDescriptionFactory;
import com.bridato.syncdrive.android.model.util.sync.LocalDescriptionItemsUtils;
import com.minonia.containers.DescriptionItem;
import com.minonia.containers.DocumentDescriptionItem;
import com.minonia.containers.MovieDescriptionItem;
import com.minonia.containers.NotSupportedDescriptionItem;
import com.minonia.containers.PictureDescriptionItem;
import com.minonia.containers.SongDescriptionItem;
import com.minonia.util.Log;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Provider;

public class AllMediaScanTask extends AbstractRestoreTask {
    /**
     * Set true in onPreExecute and back to false only after onPostExecute has notified the
     * callback.
     */
    private boolean scanning;
    private final Provider<SearchManager> searchManagerProvider;
    private final RemoteDescriptionFactory remoteDescriptionFactory;
    private final LocalDescriptionItemsUtils localDescriptionItemsUtils;
    private final GuiCallback<MediaRestoreScanState> callback;
    /**
     * Built once by splitting the configured list on commas. Entries are compared as split,
     * case-insensitively, with the text after a document's last dot.
     */
    private final String[] supportedExtensions;
    private final RestoreUtils.MobileFolder mobileFolder;
    /**
     * Written by scanMedia when the scan fails, then read in onPostExecute and passed to onError.
     */
    private Exception lastException;

    @Override
    protected Object doInBackground(Object[] params) {
        return scanMedia();
    }

    @Override
    protected void onPostExecute(Object result) {
        // A null result means scanMedia caught an exception, so the stored exception is reported
        // instead of a state.
        MediaRestoreScanState scanState = (MediaRestoreScanState) result;
        if (callback != null) {
            if (scanState != null) {
                callback.onSuccess(scanState);
            } else {
                callback.onError(lastException);
            }
        }
        this.scanning = false;
    }

    @Inject
    public AllMediaScanTask(Log log, ApiConfigManager configManager,
                            Provider<SearchManager> searchManagerProvider,
                            RemoteDescriptionFactory remoteDescriptionFactory,
                            LocalDescriptionItemsUtils localDescriptionItemsUtils,
                            GuiCallback<MediaRestoreScanState> callback,
                            RestoreUtils.MobileFolder mobileFolder) {
        super(log, configManager);
        this.searchManagerProvider = searchManagerProvider;
        this.remoteDescriptionFactory = remoteDescriptionFactory;
        this.localDescriptionItemsUtils = localDescriptionItemsUtils;
        this.callback = callback;
        this.supportedExtensions = configManager.getDocumentExtensions().split(",");
        this.mobileFolder = mobileFolder;
    }

    /**
     * Requests pages 1, 2, 3 and so on until a null result, an empty page or cancellation. For
     * example, with 250 matches and 100 per page, pages 1 to 3 return 100, 100 and 50 nodes, and
     * the empty page 4 ends the loop. Any exception, including one thrown by categorizeItem or
     * buildItemKey, abandons the whole scan and returns null.
     */
    private MediaRestoreScanState scanMedia() {
        MediaRestoreScanState scanState = new MediaRestoreScanState();
        try {
            int page = 1;
            boolean endOfList = false;
            // Stays null until the first node inside the mobile folder, so local items are never
            // loaded when nothing qualifies.
            Set<String> existingItemNames = null;
            ItemRepositoryQuery repositoryQuery = this.createRepositoryQuery();
            FolderDetailQueryParameters params = this.buildFolderQueryParameters(100);

            while (!endOfList && !isCancelled()) {
                // Post-increment makes the first request page 1.
                params.setPage(page++);
                SearchResult result = searchManagerProvider.get().search(repositoryQuery, params);

                if (result != null) {
                    // The total is taken again from every non-null page, so the last non-null
                    // page's figure is the one kept.
                    scanState.setTotalCount(result.getTotalCount());
                }

                if (result == null || result.getNodes().size() == 0) {
                    endOfList = true;
                } else {
                    for (FileNode node : result.getNodes()) {
                        // Cancellation is checked per node. The remaining nodes of the current
                        // page are skipped, and the outer loop then stops.
                        if (!isCancelled()) {
                            Object[] progressParams = {scanState.getProcessedCount(), scanState.getTotalCount()};
                            DescriptionItem remoteItem = remoteDescriptionFactory.createItemForNode(node, false);
                            // Nodes the factory cannot turn into an item are dropped and not
                            // counted as processed.
                            if (remoteItem != null) {
                                // Check if item is within mobile folder
                                boolean isWithinMobileFolder = true;
                                if (mobileFolder != null) {
                                    String parentFolderPath = remoteItem.getParentFolderPath();
                                    // This is a plain prefix test. With folder name Mobile, parent
                                    // /Mobile/Camera passes and /Other fails, and so does an empty
                                    // or null parent. A parent such as /MobileX also passes.
                                    isWithinMobileFolder = !TextUtils.isEmpty(parentFolderPath) && 
                                        parentFolderPath.startsWith("/" + mobileFolder.getFolderName());
                                    Object[] folderParams = {remoteItem.getFileName(), parentFolderPath, mobileFolder.getFolderName()};
                                }

                                if (isWithinMobileFolder) {
                                    // Lazy load existing items only when first item within mobile folder is found
                                    if (existingItemNames == null) {
                                        existingItemNames = buildExistingKeys();
                                    }
                                    // Process all media types
                                    categorizeItem(scanState, existingItemNames, remoteItem);
                                    // Counts every item inside the mobile folder, whether it was
                                    // added, already local, or of an unsupported type.
                                    scanState.setProcessedCount(scanState.getProcessedCount() + 1);
                                }
                            }
                        }
                    }
                }
            }

        } catch (Exception e) {
            // Any exception ends the scan; null is returned so the failure is reported through
            // onError, and lastException keeps the cause.
            this.lastException = e;
            return null;
        }
        return scanState;
    }

    /**
     * Pictures, movies and songs all go into the same added list when their key is missing
     * locally. Documents are added only when their extension is supported, and unsupported items
     * are skipped. Any other item class throws, which ends the scan with null. onProgress fires
     * once for each item that reaches the end of the chain.
     */
    private void categorizeItem(MediaRestoreScanState scanState, Set<String> existingItemNames, DescriptionItem remoteItem) {
        if (remoteItem instanceof PictureDescriptionItem) {
            if (!isInSet(existingItemNames, remoteItem)) {
                List<DescriptionItem> pictureDescriptionItems = scanState.getAddedItems();
                pictureDescriptionItems.add(remoteItem);
            }
        } else if (remoteItem instanceof MovieDescriptionItem) {
            if (!isInSet(existingItemNames, remoteItem)) {
                List<DescriptionItem> movieDescriptionItems = scanState.getAddedItems();
                movieDescriptionItems.add(remoteItem);
            }
        } else if (remoteItem instanceof SongDescriptionItem) {
            if (!isInSet(existingItemNames, remoteItem)) {
                List<DescriptionItem> songDescriptionItems = scanState.getAddedItems();
                songDescriptionItems.add(remoteItem);
            }
        } else if (remoteItem instanceof DocumentDescriptionItem) {
            boolean parsed = false;
            Object[] args1 = {remoteItem.getFileName()};
            // For a file named report.final.PDF, the text after the last dot is PDF, which matches
            // a configured pdf. A name with no dot is never added.
            int lastIndexOf = remoteItem.getFileName().lastIndexOf('.');
            if (lastIndexOf != -1) {
                String fileName = remoteItem.getFileName().substring(lastIndexOf + 1);
                for (String extension : this.supportedExtensions) {
                    if (fileName.equalsIgnoreCase(extension)) {
                        parsed = true;
                        Object[] args2 = {remoteItem.getFileName()};
                        if (!isInSet(existingItemNames, remoteItem)) {
                            List<DescriptionItem> documentDescriptionItems = scanState.getAddedItems();
                            documentDescriptionItems.add(remoteItem);
                            parsed = true;
                        }
                        break;
                    }
                }
            }
            if (!parsed) {
                Object[] args2 = {remoteItem.getFileName()};
            }
        } else if (remoteItem instanceof NotSupportedDescriptionItem) {
            Object[] logParams = {remoteItem.getFileName(), remoteItem.getFileType(), remoteItem.getDownloadUrl()};
        } else {
            // The throw skips onProgress and propagates up to scanMedia's catch.
            throw new RuntimeException("Unhandled descriptionItem class: %s" + remoteItem.getClass().getName());
        }
        callback.onProgress(scanState);
    }

    /**
     * True when the item's name:size key is one of the local keys.
     */
    private boolean isInSet(Set<String> existingItemNames, DescriptionItem remoteItem) {
        Object[] args = {remoteItem.getFileName(), remoteItem.getFileSize()};
        boolean exists = existingItemNames.contains(buildItemKey(remoteItem));
        Object[] args2 = {exists};
        return exists;
    }

    @Override
    protected void onPreExecute() {
        this.scanning = true;
    }

    /**
     * Builds the key set from getLocalItems(true). A null list gives an empty set, so every remote
     * item then counts as new.
     */
    private Set<String> buildExistingKeys() {
        Set<String> keys = new HashSet<String>();
        List<DescriptionItem> existingItems = localDescriptionItemsUtils.getLocalItems(true);
        if (existingItems != null) {
            for (DescriptionItem item : existingItems) {
                String key = buildItemKey(item);
                keys.add(key);
            }
        }
        return keys;
    }

    /**
     * The key is the file name and size joined by a colon: IMG_1.jpg of 2048 bytes gives
     * IMG_1.jpg:2048. A file with the same name but a different size gets a different key. A null
     * name or negative size throws, and inside a scan that ends the whole scan.
     */
    private String buildItemKey(DescriptionItem item) {
        String name = item.getFileName();
        if (name == null) {
            throw new IllegalArgumentException("name == null");
        }

        long length = item.getFileSize();
        if (length < 0) {
            throw new IllegalArgumentException("length < 0");
        }

        String key = name + ':' + length;
        Object[] logParams = {name, length, key};
        return key;
    }
}
