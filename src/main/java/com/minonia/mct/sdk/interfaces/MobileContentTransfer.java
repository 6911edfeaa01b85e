package com.minonia.mct.sdk.interfaces;

import android.content.Context;

import com.minonia.p2p.containers.ItemCollection;
import com.minonia.util.Log;

/**
 * The device-to-device content transfer of the process; Mct.getInstance() gives it.
 */
public interface MobileContentTransfer {

    /**
     * Scans the device's content (photos, videos, music, contacts, messages) and tells the listener the count of
     * each category as it goes; one item per category.
     */
    ItemCollection getContent(Context context, Log log, ContentProgress listener);

    /** The content that the other phone offers once connected (one item per category), or null before. */
    ItemCollection getOfferedContent();
}
