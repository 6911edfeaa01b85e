package com.minonia.cloudsdk.impl;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Runnable body of an operation. The operation id is assigned by startOperation before init runs.
 */
public abstract class BPDManager$OperationTask
        implements Serializable, Runnable {
    private static final long serialVersionUID = 1L;
    private String operationId;

    protected BPDManager$OperationTask() {
    }

    protected void writeObject(ObjectOutputStream out) throws IOException {
        out.writeObject(this.operationId);
    }

    protected void readObject(ObjectInputStream in)
            throws IOException, ClassNotFoundException {
        this.operationId = ((String) in.readObject());
    }

    public void setOperationId(String id) {
        this.operationId = id;
    }

    public String getOperationId() {
        return this.operationId;
    }

    /**
     * Returning false makes startOperation drop the entry and return null without starting the
     * thread.
     */
    public boolean init() {
        return true;
    }
}
