package com.minonia.android.transport.queueprogress;

final class ProgressDb$ProgressColumns {
        /**
         * Columns read by QueueProgressStorageImpl, which takes data_type, data_id and data at
         * indexes 1, 2 and 3.
         */
        static final String[] PROJECTION = { "queue_id", "data_type", "data_id", "data" };

        private ProgressDb$ProgressColumns() {
        }
    }
