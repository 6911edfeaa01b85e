package com.minonia.android.instrumentation.events;

/**
 * Constants interface that declares no members.
 */
public interface UEConstants {
}
