/*
 * Declares two empty nested marker interfaces: Key is public, Value package-private.
 */
package com.bridato.syncdrive.android.ui.feedback;

public class ScoringEvents {

    public interface Key {
    }

    interface Value {
    }
}
