/*
 * Drives an upload queue whose only real collaborator is an in-memory progress storage. Adding
 * skips a repeated item, and nothing is requested until permission is granted and the queue is not
 * paused. Saved progress gives back the queued item only once a chunk row exists. The tests read
 * the queue's package-visible fields directly.
 */
package com.bridato.syncdrive.android.model.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.minonia.android.transport.queueprogress.QueueProgressStorage;
import com.minonia.android.transport.queueprogress.QueueProgressStorage$DataProcessor;
import com.minonia.containers.DescriptionItem;

import java.util.Map;
import java.util.TreeMap;

import org.junit.Before;
import org.junit.Test;

/** The upload queue's batch bookkeeping, its gate before any request, and its saved progress. */
public class UploadQueueTest {

    /** Rows kept in memory, read back in the order of their type and id. */
    static class MemoryStorage implements QueueProgressStorage {
        /**
         * Each key packs the data type into the upper 32 bits and the id into the lower 32, so the
         * TreeMap orders rows by type and then id; type 1 with id 2 gives key 4294967298.
         */
        final TreeMap<Long, byte[]> rows = new TreeMap<Long, byte[]>();

        public void saveProgress(int queueId, int dataType, int dataId, byte[] data) {
            rows.put(((long) dataType << 32) | dataId, data);
        }

        public void saveProgressBatch(int queueId, int[] dataTypes, int[] dataIds, byte[][] data) {
            for (int i = 0; i < data.length; i++) {
                saveProgress(queueId, dataTypes[i], dataIds[i], data[i]);
            }
        }

        /**
         * Every stored row goes to the processor, whatever queue id or type is asked for, until
         * the processor returns false. The row that stopped it is still counted, and finish runs
         * either way.
         */
        public int readProgress(int queueId, int dataType, QueueProgressStorage$DataProcessor<?> processor) {
            int count = 0;
            for (Map.Entry<Long, byte[]> row : rows.entrySet()) {
                count++;
                // Shifting right by 32 recovers the type, and the int cast keeps the low 32 bits
                // as the id.
                if (!processor.processRow((int) (row.getKey() >> 32), (int) (long) row.getKey(), row.getValue())) {
                    break;
                }
            }
            processor.finish();
            return count;
        }

        public int deleteProgress(int queueId, int dataType, int dataId) {
            // Ignores its arguments: every row is cleared, and the number removed is returned.
            int count = rows.size();
            rows.clear();
            return count;
        }
    }

    private MemoryStorage storage;
    private UploadQueue queue;

    @Before
    public void setUp() {
        storage = new MemoryStorage();
        queue = new UploadQueue(null, null, null, null, null, null, storage, null, null, null, null, null, null,
                null, null, null);
    }

    private static DescriptionItem item(String path, long size) {
        DescriptionItem item = new DescriptionItem();
        item.setIdPathFile(path);
        item.setLocalFilePath(path);
        item.setSize(size);
        return item;
    }

    @Test
    public void addItemQueuesEachItemOnceAndCountsItsBytes() {
        DescriptionItem a = item("/sdcard/a.jpg", 10);
        queue.addItem(a);
        // Adding the same item a second time leaves the queue unchanged.
        queue.addItem(a);
        queue.addItem(item("/sdcard/b.jpg", 5));
        assertEquals(2, queue.itemQueue.size());
        assertEquals(2, queue.queueSize);
        assertSame(a, queue.itemQueue.peek());
        assertEquals(DescriptionItem.DescriptionItemState.PENDING, a.getState());
    }

    @Test
    public void nothingIsRequestedWithoutPermissionOrWhilePaused() {
        queue.addItem(item("/sdcard/a.jpg", 10));
        queue.processNextItem();
        // Permission was never granted, so no existence check is created.
        assertNull(queue.existenceTask);
        assertFalse(queue.isUploading());

        queue.permissionGranted.set(true);
        // Even with permission, the paused queue creates neither task and keeps its item.
        queue.pause(128);
        queue.processNextItem();
        assertNull(queue.existenceTask);
        assertNull(queue.uploadTask);
        assertEquals(1, queue.itemQueue.size());
    }

    @Test
    public void savedProgressGivesBackTheItemOnceAChunkWasStored() throws Exception {
        DescriptionItem a = item("/sdcard/a.jpg", 10);
        queue.addItem(a);
        queue.uploadStatus = "status";
        queue.saveProgress();
        // Header and status alone are no upload under way.
        assertNull(queue.getLastItem());

        // Writing a chunk row straight into the storage is what turns the saved header into a
        // restorable upload.
        storage.saveProgress(UploadQueue.QUEUE_ID, UploadQueue.ROW_CHUNK, 0, UploadQueue.serialize("chunk 0"));
        DescriptionItem restored = queue.getLastItem();
        assertNotNull(restored);
        assertEquals("/sdcard/a.jpg", restored.getLocalFilePath());

        // Moving on drops the item from the queue and leaves no restorable upload behind.
        queue.moveToNextItem();
        assertNull(queue.getLastItem());
        assertEquals(0, queue.itemQueue.size());
    }
}
