/*
 * Holds description containers in memory, keyed by their uid and bounded both by a container count
 * and by a total item count. putContainer adds or replaces a container and keeps cachedItemCount
 * in step using getRealItemsCount. When a new key arrives and either bound is reached,
 * putContainer first asks selectEvictionKey for a victim. selectEvictionKey picks the container
 * with the smallest last-access time stamp and remembers a candidate from that scan in
 * oldestAccess and secondOldestAccess, so a later eviction can skip the scan. clear empties the
 * map and the counter together.
 */
package com.bridato.syncdrive.android.model.adapters;

import com.minonia.containers.DescriptionContainer;
import com.minonia.containers.DescriptionItem;
import com.minonia.storage.configuration.DeviceProperties;
import com.minonia.util.Log;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class RamDescriptionContainerHandler {
    private final Log log;

    /**
     * Container-count bound read from device properties; once containers.size() reaches it,
     * putContainer evicts before adding a new key.
     */
    private final int maxContainers;

    /**
     * Item-count bound compared with cachedItemCount; reaching it also triggers an eviction before
     * a new key is added.
     */
    private final int maxItems;

    private final Hashtable<Integer, DescriptionContainer<DescriptionItem>> containers;

    /**
     * Each stored container adds its getRealItemsCount at the time it is put, and a replaced or
     * evicted container subtracts its count at that moment; only clear resets it.
     */
    private int cachedItemCount;

    /**
     * Candidate key and time stamp kept from the last full scan so the next eviction may skip
     * scanning; when that shortcut is taken, secondOldestAccess is moved into it.
     */
    private final AccessParams oldestAccess = new AccessParams();

    private final AccessParams secondOldestAccess = new AccessParams();

    // Eviction candidate remembered from a previous scan: container key and its access time stamp then
    private class AccessParams {
        public Integer key;
        public long timeStamp;
        public AccessParams() {}
    }

    @Inject
    public RamDescriptionContainerHandler(Log log, DeviceProperties deviceProperties) {
        this.log = log;
        maxContainers = deviceProperties.getPreviewSizeDp();
        maxItems = deviceProperties.getMaxPixelCount();
        containers = new Hashtable<Integer, DescriptionContainer<DescriptionItem>>();
        Object[] logArgs = {maxContainers, maxItems};
    }

    public final DescriptionContainer<DescriptionItem> getContainer(Integer key) {
        return containers.get(key);
    }

    public final void putContainer(final DescriptionContainer<DescriptionItem> container) {
        int cid = container.getUid();
        // A uid of -1 is ignored, so -1 is never a stored key; selectEvictionKey relies on this
        // when it returns -1 for an empty map.
        if (cid != -1) {
            int cachedItemsDiff = 0; // removed from cache by eviction
            int currentUsage = 0; // already has such uid in cache
            int containerSize = 0; // new container consumption
            if (!containers.containsKey(cid)) {
                // new container - evict old if needed
                if (containers.size() >= maxContainers || cachedItemCount >= maxItems) {
                    // At most one container is evicted per call, and only when the key is new;
                    // replacing an existing key never evicts.
                    Integer oldestKey = selectEvictionKey();
                    DescriptionContainer<DescriptionItem> evicted = containers.remove(oldestKey);
                    // If the map was empty, the key is -1, remove finds nothing, evicted is null
                    // and nothing is subtracted.
                    cachedItemsDiff = ((evicted != null) ? evicted.getRealItemsCount() : 0);
                }
            } else {
                // allocating diff with current container
                DescriptionContainer<DescriptionItem> curr_container = containers.get(cid);
                currentUsage = (curr_container != null ? curr_container.getRealItemsCount() : 0);
            }
            containerSize = container.getRealItemsCount();
            // Replacing a 4-item container with a 10-item one adds 10-0-4=6; adding a new 10-item
            // container after evicting a 7-item one adds 10-7-0=3.
            cachedItemCount += (containerSize - cachedItemsDiff - currentUsage);
            containers.put(cid, container);
            Object[] logArgs = new Object[] {containers.size(), cachedItemCount, cachedItemsDiff,
                    currentUsage, containerSize};
        }
    }


    public final void clearSelections() {
        if (containers.size() > 0) {
            Enumeration<Integer> keys = containers.keys();
            while (keys.hasMoreElements()) {
                DescriptionContainer<DescriptionItem> c = containers.get(keys.nextElement());
                // Containers with no result list are skipped; items are only deselected, never
                // removed.
                if (c.getResultList() != null) {
                    Iterator<DescriptionItem> iterator = c.getResultList().iterator();
                    while (iterator.hasNext()) {
                        iterator.next().setSelected(false);
                    }
                }
            }
        }
    }

    public final void clear() {
        containers.clear();
        // Resetting the counter together with the map keeps cachedItemCount at zero for an empty
        // cache.
        cachedItemCount = 0;
    }

    private synchronized Integer selectEvictionKey() {
        Map.Entry<Integer, DescriptionContainer<DescriptionItem>> selectedEntry = null;
        Map.Entry<Integer, DescriptionContainer<DescriptionItem>> oldestEntry = null;
        Map.Entry<Integer, DescriptionContainer<DescriptionItem>> secondOldestEntry = null;
        // Reuse the remembered candidate while its access time is unchanged
        if (oldestAccess.key != null) {
            DescriptionContainer<DescriptionItem> oldestContainer = containers.get(oldestAccess.key);
            // A remembered key that has since been evicted, or re-accessed so that its time stamp
            // changed, fails this test and forces a full scan.
            if (oldestContainer != null && oldestContainer.getLastAccessTimeStamp() == oldestAccess.timeStamp){
                Integer eviction = oldestAccess.key;
                // The shortcut promotes the second candidate without checking it; that candidate
                // is validated only on the next call, by the same time stamp test.
                oldestAccess.key = secondOldestAccess.key;
                oldestAccess.timeStamp = secondOldestAccess.timeStamp;
                return eviction;
            }
        }
        Iterator<Map.Entry<Integer, DescriptionContainer<DescriptionItem>>> iter = containers.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<Integer, DescriptionContainer<DescriptionItem>> current = iter.next();
            if (selectedEntry == null) {
                selectedEntry = current;
                oldestEntry = current;
                secondOldestEntry = current;
            } else if ((current.getValue().getLastAccessTimeStamp() < selectedEntry.getValue().getLastAccessTimeStamp())) {
                // The strict less-than keeps the first-seen entry on ties, so selectedEntry ends
                // as the smallest time stamp and oldestEntry as the entry that held the minimum
                // just before it. For example, stamps 5, 3, 4 in iteration order end with selected
                // 3 and both oldest and second at 5, not 4.
                secondOldestEntry = oldestEntry;
                oldestEntry = selectedEntry;
                selectedEntry = current;
            }
        }
        if (secondOldestEntry != null) {
            secondOldestAccess.key = secondOldestEntry.getKey();
            secondOldestAccess.timeStamp = secondOldestEntry.getValue().getLastAccessTimeStamp();
        }
        // If the map held one entry, oldestAccess now names the key about to be evicted; the next
        // call finds it gone and rescans.
        if (oldestEntry != null) {
            oldestAccess.key = oldestEntry.getKey();
            oldestAccess.timeStamp = oldestEntry.getValue().getLastAccessTimeStamp();
        }
        return (selectedEntry != null ? selectedEntry.getKey() : Integer.valueOf(-1));
    }
}
