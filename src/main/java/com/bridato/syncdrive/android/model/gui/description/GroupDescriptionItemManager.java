package com.bridato.syncdrive.android.model.gui.description;

import com.minonia.containers.GroupDescriptionItem;
import com.minonia.util.Log;

import java.util.Hashtable;
import java.util.Iterator;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Process-wide cache of group items, keyed by buildKey.
 */
@Singleton
public class GroupDescriptionItemManager
{
    private final Log log;

    private final Hashtable<String, GroupDescriptionItem> cache = new Hashtable<>();

    @Inject
    public GroupDescriptionItemManager(final Log log) {
        this.log = log;
    }

    public final void put(final String key, final GroupDescriptionItem item) {
        if (key != null) {
            synchronized (cache) {
                GroupDescriptionItem oldItem = cache.get(key);
                // An existing entry is replaced only when the new item is newer, or when the old
                // one came from cache and the new did not; otherwise put does nothing. A null key
                // is ignored.
                if (oldItem == null) {
                    //No previous in cache
                } else if (oldItem.getItemCreatedTimeStamp() < item.getItemCreatedTimeStamp()) {
                    //new one is fresher than old one
                } else if (oldItem.isLoadedFromCache() && !item.isLoadedFromCache()) {
                    //old one was loaded from cache but new one was not
                } else {
                    return;
                }
                cache.put(key, item);
                final int indexOfGroupUID = key.lastIndexOf('_');
                // The base key is the text up to and including the last '_', e.g. "TYPE_coll_" for
                // "TYPE_coll_7", so after a put only the new entry remains among keys with that prefix.
                if (indexOfGroupUID != -1) {
                    //delete other entries sharing the same base key
                    String groupBaseKey = key.substring(0, indexOfGroupUID + 1);
                    Iterator<String> it = cache.keySet().iterator();
                    while (it.hasNext()) {
                        String iterKey = it.next();
                        if (iterKey.startsWith(groupBaseKey) && !iterKey.equals(key)) {
                            it.remove();
                        }
                    }
                }
            }
        }
    }
    
    public final GroupDescriptionItem get(final String key) {
        return cache.get(key);
    }
    
    public final void clear() {
        cache.clear();
    }

    public final boolean contains(final String key) {
        return cache.containsKey(key);
    }

    /**
     * Format is type_collection_groupUID; null for a null item or an empty type key.
     */
    public static String buildKey(final GroupDescriptionItem item) {
        String key = null;
        if (item != null) {
            final String keyOfGroupDescriptionItemType = item.getKeyOfGroupDescriptionItemType();
            if (keyOfGroupDescriptionItemType.length() > 0) {
                key = keyOfGroupDescriptionItemType 
                        + "_" 
                        + item.getCollectionName()
                        + "_"
                        + item.getGroupUID();
            }
        }
        return key;
    }

    /**
     * Only items loaded from cache are swapped for the cached entry; all others come back
     * unchanged.
     */
    public final GroupDescriptionItem resolve(final GroupDescriptionItem item) {
        GroupDescriptionItem resolved = item;
        if (item != null && item.isLoadedFromCache()) {
            final String key = buildKey(item);
            if (key != null && contains(key)) {
                resolved = get(key);
            }
        }
        return resolved;
    }
}
