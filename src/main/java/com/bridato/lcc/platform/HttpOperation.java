package com.bridato.lcc.platform;

/**
 * One HTTP exchange prepared by an HttpManager; run sends it on the calling thread and reports to
 * its HttpCallback.
 */
public interface HttpOperation extends Runnable {

    void run();

    /**
     * Aborts the exchange; a cancelled operation reports nothing more.
     */
    void cancel();
}
