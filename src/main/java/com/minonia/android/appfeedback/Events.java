/*
 * Declares no members; the containers package holds the Events class the engine uses.
 */
package com.minonia.android.appfeedback;

public interface Events {
}
