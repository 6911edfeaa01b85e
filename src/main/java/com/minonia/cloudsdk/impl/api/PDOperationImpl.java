/*
 * Records one operation on an item. Its id, item key and operation type are fixed at construction,
 * while its state and any paused data can change afterwards through their setters. toString joins
 * the four main fields for logging.
 */
package com.minonia.cloudsdk.impl.api;

import com.minonia.cloudsdk.api.EPDOperationState;
import com.minonia.cloudsdk.api.EPDOperationType;
import com.minonia.cloudsdk.api.IPDKey;
import com.minonia.cloudsdk.api.IPDOperation;
import com.minonia.cloudsdk.impl.IPausedData;

/**
 * Information about the paused operation.
 */
public class PDOperationImpl implements IPDOperation {
    private final String id;
    private final IPDKey key; // Item Key
    private final EPDOperationType type;
    /**
     * The only one of the four constructor fields left non-final, so a caller can move an
     * operation between states without making a new object.
     */
    private EPDOperationState state;

    /**
     * Not set by the constructor; stays null until setPausedData is called.
     */
    private IPausedData pausedData;

    /**
     * PDOperationImpl constructor.
     * 
     * @param id
     *            the operation ID
     * @param key
     *            the PD Key
     * @param type
     *            the operation type
     * @param state
     *            the operation state
     */
    public PDOperationImpl(String id, IPDKey key, EPDOperationType type, EPDOperationState state) {
        super();
        this.id = id;
        this.key = key;
        this.type = type;
        this.state = state;
    }

    @Override
    public String toString() {
        // Example: id "7", type T, state S and a key whose toString is "k1" give "id=7 type=T
        // state=S key=k1"; a null key prints as "key=null".
        return String.format("id=%s type=%s state=%s key=%s", this.id, this.type, this.state, this.key);
    }

    @Override
    public String getId() {
        return this.id;
    }

    @Override
    public IPDKey getPDKey() {
        return this.key;
    }

    @Override
    public EPDOperationType getType() {
        return this.type;
    }

    @Override
    public EPDOperationState getState() {
        return this.state;
    }

    @Override
    public void setState(EPDOperationState state) {
        this.state = state;
    }

    public final IPausedData getPausedData() {
        return this.pausedData;
    }

    public final void setPausedData(IPausedData pausedData) {
        this.pausedData = pausedData;
    }
}
