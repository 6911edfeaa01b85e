/*
 * Lifecycle states of an operation, read and set through IPDOperation.getState/setState.
 */
package com.minonia.cloudsdk.api;

public enum EPDOperationState {
    NOT_STARTED,
    ONGOING,
    PAUSED,
    RESUMED,
    CANCELED,
    TERMINATED,
    PAUSING,
    CANCELING
}
