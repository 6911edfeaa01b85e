package com.minonia.android.transport.queueprogress;

/**
 * Keeps the progress of transfer queues across restarts, as rows of (queue id, data type, data
 * id, data). A negative id or type in a read or delete matches every value of that column.
 */
public interface QueueProgressStorage {

    void saveProgress(int queueId, int dataType, int dataId, byte[] data);

    void saveProgressBatch(int queueId, int[] dataTypes, int[] dataIds, byte[][] data);

    /** @return the number of rows that the processor accepted. */
    int readProgress(int queueId, int dataType, QueueProgressStorage$DataProcessor<?> processor);

    /** @return the number of rows deleted. */
    int deleteProgress(int queueId, int dataType, int dataId);
}
