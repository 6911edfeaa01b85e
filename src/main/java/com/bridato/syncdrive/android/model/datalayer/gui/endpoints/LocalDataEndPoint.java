package com.bridato.syncdrive.android.model.datalayer.gui.endpoints;

import android.content.Context;

import com.minonia.containers.DescriptionItem;

import java.util.List;

/**
 * The items on the handset (media store and files).
 */
public interface LocalDataEndPoint extends DataEndPoint<DescriptionItem> {

    /** Keeps the items as the list of the given name ("lastupload", "lastdownload"). */
    void storeItems(Context context, List<DescriptionItem> items, String listName);

    /** The file (a path, File or item) is no longer held back by a transfer. */
    void unlock(Object file);
}
