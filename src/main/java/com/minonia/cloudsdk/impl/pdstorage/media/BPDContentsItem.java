package com.minonia.cloudsdk.impl.pdstorage.media;

import com.minonia.cloudsdk.api.IPDItem;
import com.minonia.cloudsdk.api.IPDKey;
import com.minonia.cloudsdk.impl.api.PDItem;

import java.util.ArrayList;
import java.util.List;

public abstract class BPDContentsItem<K extends IPDKey> extends PDItem<K>
        implements IPDItem<K> {

    /**
     * List of contents of this target
     */
    private List<IPDItem<IPDKey>> mContents;

    public BPDContentsItem(K key) {
        super(key);
    }

    /**
     * Adds a new content inside this target
     *
     * @param contentItem
     *            New content to add
     */
    public void addContent(IPDItem<IPDKey> contentItem) {
        // The list is created on the first add only.
        if (mContents == null) {
            mContents = new ArrayList<IPDItem<IPDKey>>();
        }
        mContents.add(contentItem);
    }

    /**
     * Returns the contents inside this target
     *
     * @return the full list of contents
     */
    public List<IPDItem<IPDKey>> getContents() {
        // Returns null until addContent has been called once, and returns the internal list
        // itself, so changes through it affect this item.
        return mContents;
    }
}
