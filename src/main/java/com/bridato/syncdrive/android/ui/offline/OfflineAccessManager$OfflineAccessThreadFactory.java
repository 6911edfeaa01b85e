/*
 * Makes the worker threads for OfflineAccessManager's refresh pool. They are numbered from 1 and
 * set as daemon threads at minimum priority, so background state checks never keep the process
 * alive and yield to UI work.
 */
package com.bridato.syncdrive.android.ui.offline;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

class OfflineAccessManager$OfflineAccessThreadFactory implements ThreadFactory {
    private final AtomicInteger threadNumber;
    final OfflineAccessManager manager;

    OfflineAccessManager$OfflineAccessThreadFactory(OfflineAccessManager manager) {
        this.manager = manager;
        // Starts at 1 and is shared by every thread this factory creates. getAndIncrement gives
        // each thread a distinct number even when the pool adds threads concurrently.
        this.threadNumber = new AtomicInteger(1);
    }

    @Override
    public Thread newThread(Runnable r) {
        Thread thread = new Thread(r, "OfflineAccessThread #" + this.threadNumber.getAndIncrement());
        thread.setDaemon(true);
        thread.setPriority(Thread.MIN_PRIORITY);
        return thread;
    }
}
