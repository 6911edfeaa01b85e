package com.minonia.android.transport.queueprogress;

/**
 * Processes the rows read by readProgress.
 *
 * <p>A data processor must implement the three methods specified here.
 * <ul>
 * <li>{@link #processRow(int, int, byte[])}</li>
 * <li>{@link #finish()}</li>
 * <li>{@link #getResult()}</li>
 * </ul>
 * </p>
 */
public interface QueueProgressStorage$DataProcessor<T>{

    /**
     * Process a row, and fill-out the values when needed.
     * @param data_type The data_type that is read from DB
     * @param data_id The data_id that is read from DB
     * @param data The blob data that is read from DB
     * @return returns true to continue processing; otherwise false
     */
    boolean processRow(int data_type, int data_id, byte[] data);

    /**
     * Callback invoked once reading the rows has ended.
     */
    void finish();

    /**
     * Returns the data processor result, if needed.
     * @return the data processor result, if needed, otherwise null
     */
    T getResult();
}
