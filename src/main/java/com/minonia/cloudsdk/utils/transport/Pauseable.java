/*
 * Declares two empty marker types: a Callback interface and a PauseReason class.
 */
package com.minonia.cloudsdk.utils.transport;

public interface Pauseable {
    public static interface Callback {
    }

    public static class PauseReason {
    }

}
