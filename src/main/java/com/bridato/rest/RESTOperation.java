package com.bridato.rest;

import com.bridato.lcc.platform.HttpOperation;

/**
 * A prepared REST request; run sends it on the calling thread.
 */
public class RESTOperation implements Runnable {

    private final HttpOperation httpOperation;

    RESTOperation(HttpOperation httpOperation) {
        this.httpOperation = httpOperation;
    }

    public void run() {
        httpOperation.run();
    }

    public void cancel() {
        httpOperation.cancel();
    }
}
