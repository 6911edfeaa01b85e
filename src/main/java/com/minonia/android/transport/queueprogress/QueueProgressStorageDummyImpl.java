package com.minonia.android.transport.queueprogress;

/**
 * Storage for the stand-alone content transfer app, which resumes no queues: nothing is kept, and
 * a read hands the processor no rows.
 */
public class QueueProgressStorageDummyImpl implements QueueProgressStorage {

    @Override
    public final void saveProgress(int queueId, int dataType, int dataId, byte[] data) {
    }

    @Override
    public final void saveProgressBatch(int queueId, int[] dataTypes, int[] dataIds, byte[][] data) {
    }

    @Override
    public final int readProgress(int queueId, int dataType, QueueProgressStorage$DataProcessor<?> processor) {
        processor.finish();
        return 0;
    }

    @Override
    public final int deleteProgress(int queueId, int dataType, int dataId) {
        return 0;
    }
}
