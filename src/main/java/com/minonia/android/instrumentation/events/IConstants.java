package com.minonia.android.instrumentation.events;

/**
 * Groups the event constants; it adds nothing to UEConstants.
 */
public interface IConstants extends UEConstants {
}
