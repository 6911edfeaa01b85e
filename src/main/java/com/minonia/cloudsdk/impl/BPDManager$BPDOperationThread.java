package com.minonia.cloudsdk.impl;

import com.minonia.cloudsdk.api.EPDOperationState;
import com.minonia.cloudsdk.api.EPDOperationType;
import com.minonia.cloudsdk.api.IPDKey;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Thread that runs an OperationTask and is kept in the operation map. Only id, key, type, state
 * and paused data are serialized, so a restored instance has no task. A restored instance keeps
 * its saved id, not its new Thread id.
 */
public class BPDManager$BPDOperationThread
        extends Thread
        implements Serializable {
    private static final long serialVersionUID = 0L;

    private String mId;
    protected IPausedData mPausedData;
    protected EPDOperationState mOperationState;
    protected BPDManager$OperationTask mOperationTask;
    protected EPDOperationType mOperationType;
    protected IPDKey mKey;

    @Override
    public String toString() {
        return String.format("opid=%s type=%s state=%s key=%s", new Object[]{getIdOperation(), this.mOperationType, this.mOperationState, this.mKey});
    }

    /**
     * The field order must match readObject. Changing it breaks store files saved earlier.
     */
    private void writeObject(ObjectOutputStream out)
            throws IOException {
        out.writeObject(this.mId);
        out.writeObject(this.mKey);
        out.writeObject(this.mOperationType);
        out.writeObject(this.mOperationState);
        out.writeObject(this.mPausedData);
    }

    private void readObject(ObjectInputStream in)
            throws IOException, ClassNotFoundException {
        this.mId = ((String) in.readObject());
        this.mKey = ((IPDKey) in.readObject());
        this.mOperationType = ((EPDOperationType) in.readObject());
        this.mOperationState = ((EPDOperationState) in.readObject());
        this.mPausedData = ((IPausedData) in.readObject());
    }

    public BPDManager$BPDOperationThread(EPDOperationType operationType, IPDKey key, BPDManager$OperationTask operationTask) {
        super(operationTask);

        this.mOperationType = operationType;
        this.mKey = key;
        this.mOperationTask = operationTask;
    }

    /**
     * The id is fixed on the first call from the Thread id and stays stable after a restore.
     */
    public String getIdOperation() {
        if (this.mId == null) {
            this.mId = String.valueOf(getId());
        }
        return this.mId;
    }

    public EPDOperationType getType() {
        return this.mOperationType;
    }

    public IPDKey getPDKey() {
        return this.mKey;
    }

    public EPDOperationState getStateOperation() {
        return this.mOperationState;
    }

    public void setStateOperation(EPDOperationState stateOperation) {
        this.mOperationState = stateOperation;
    }

    public IPausedData getPausedData() {
        return this.mPausedData;
    }

    public void setPausedData(IPausedData pausedData) {
        this.mPausedData = pausedData;
    }
}
