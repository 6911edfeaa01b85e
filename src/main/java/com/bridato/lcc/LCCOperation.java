package com.bridato.lcc;

/**
 * One request to a cloud service, run on the calling thread; the outcome goes to its LCCCallback.
 */
public interface LCCOperation extends Runnable {

    void run();
}
