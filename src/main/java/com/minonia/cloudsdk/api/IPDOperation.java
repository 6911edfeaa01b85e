/*
 * A tracked operation with an id, settable state, kind and target key.
 */
package com.minonia.cloudsdk.api;

public interface IPDOperation {

    String getId();

    EPDOperationState getState();

    void setState(EPDOperationState state);

    EPDOperationType getType();

    IPDKey getPDKey();
}
