/*
 * Builds the text for the upload queue's progress: a status line with the current item number, the
 * item count, the bytes sent and the bytes to send, plus a shorter queue summary. Both builders
 * read live values from the injected UploadQueue and are synchronized on the instance, so two
 * callers never interleave. An enabled flag and a container of selected items are also kept here
 * for other code to get and set.
 */
package com.bridato.syncdrive.android.ui.gui.dialogs.fileactions;

import android.content.Context;
import android.content.res.Resources;

import com.bridato.syncdrive.android.model.transport.UploadQueue;
import com.bridato.syncdrive.android.model.util.Converter;
import com.bridato.syncdrive.android.model.util.OnUploadDownloadFinished;
import com.bridato.syncdrive.android.model.util.SelectedItemsContainer;
import com.bridato.syncdrive.android.ui.R;
import com.minonia.containers.DescriptionItem;
import com.minonia.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class UploadStatusUiUpdater {

    private final Log log;

    private final UploadQueue uploadQueue;

    private final Converter converter;

    private boolean enabled = false;

    private final SelectedItemsContainer selectedItemsContainer = new SelectedItemsContainer();

    private final OnUploadDownloadFinished uploadDownloadFinishedListener = null;

    @Inject
    public UploadStatusUiUpdater(Log log, UploadQueue uploadQueue, Converter converter) {

        this.log = log;
        this.uploadQueue = uploadQueue;
        this.converter = converter;
    }

    /**
     * The transferred count is clamped to the queue total. When the queue has items, that total is
     * replaced by the summed on-disk length of the queued files that still exist, and missing
     * files are dropped from the count. The count is then raised to at least currentIndex + 1, and
     * the byte total to at least the transferred bytes. Example: index 2, queue size 4 and one
     * file missing give a size of 3, and the status shows item 3 of 3.
     */
    public final synchronized String buildUploadStatus(Context context) {
        Resources res = context.getResources();
        // if the bytes done are greater than total bytes, use total bytes instead.
        long total = uploadQueue.getTransferredBytes();
        long allBytes = uploadQueue.getTotalBytes();
        // Starts as the queue's reported total and is kept only when the queue item list is empty.
        long queueBytes = allBytes;
        if (total > allBytes) {
            total = allBytes;
        }
        String format;
        // Both format strings are filled with the same four arguments below.
        if (uploadQueue.isPaused()) {
            format = res.getString(R.string.upload_status_paused);
        } else {
            format = res.getString(R.string.upload_status);
        }

        int uploadQueueSize = uploadQueue.getQueueSize();
        List<DescriptionItem> elements = new ArrayList<DescriptionItem>();
        // The items are copied into a new list, so the loop walks this copy and not the queue's
        // own list.
        elements.addAll(uploadQueue.getQueueItems());
        if (elements.size() > 0) {
            // sum up the sizes of the queued files that still exist
            queueBytes = 0;
            for (DescriptionItem descriptionItem : elements) {
                File uploadFile = new File(descriptionItem.getLocalFilePath());
                if (uploadFile.exists()) {
                    queueBytes += uploadFile.length();
                } else {
                    // A queued file that is gone from disk adds no bytes and no longer counts
                    // toward the shown item total.
                    --uploadQueueSize;
                }
            }
        }

        // never report fewer items than the current position in the queue
        if (uploadQueueSize <= uploadQueue.getCurrentIndex() + 1) {
            uploadQueueSize = uploadQueue.getCurrentIndex() + 1;
        }
        // The size to send is never shown as smaller than what has already been sent.
        if (queueBytes < total) {
            queueBytes = total;
        }
        // Arguments in order: 1-based position, item count, bytes done, bytes to send, with each
        // byte count passed through Converter.toUnitValue.
        return String.format(format, String.valueOf(uploadQueue.getCurrentIndex() + 1),
                String.valueOf(uploadQueueSize), Converter.toUnitValue(total).toString(),
                Converter.toUnitValue(queueBytes).toString());
    }

    /**
     * The queue size is passed twice to the format, along with the queue's total bytes; unlike
     * buildUploadStatus, this doesn't check files on disk.
     */
    public final synchronized String buildQueueSummary(Context context) {
        String nuOfItems = String.valueOf(uploadQueue.getQueueSize());
        Resources res = context.getResources();
        String format = res.getString(R.string.upload_queue_summary);
        // show total upload size
        return String.format(format, nuOfItems, nuOfItems, Converter.toUnitValue(uploadQueue.getTotalBytes())
                .toString());
    }

    public final SelectedItemsContainer getSelectedItemsContainer() {
        return selectedItemsContainer;
    }

    /**
     * Sets the flag that isEnabled returns.
     */
    public final void setEnabled(boolean enabled) {
        Object[] logArgs = {enabled};
        this.enabled = enabled;
    }

    public final boolean isEnabled() {
        return enabled;
    }
}
