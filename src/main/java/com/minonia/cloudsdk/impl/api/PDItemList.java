/*
 * Wraps a caller-supplied list and walks it with a cursor: getItem jumps the cursor to an index,
 * and next and prev move it by one and then reuse getItem. With no list set, every accessor
 * returns null or zero.
 */
package com.minonia.cloudsdk.impl.api;

import com.minonia.cloudsdk.api.IPDItem;
import com.minonia.cloudsdk.api.IPDItemList;
import com.minonia.cloudsdk.api.IPDKey;

import java.util.List;

/**
 * PDItemList class.
 * 
 * @param <K>
 *            the PD key
 * @param <T>
 *            the PD item
 */
public class PDItemList<K extends IPDKey, T extends IPDItem<K>> implements IPDItemList<K, T> {


    /**
     * Starts at 0, so the first next call returns the item at index 1, not index 0.
     */
    private int currentIndex = 0;
    private List<T> items;
    
    public final void setItems(List<T> items) {
        this.items = items;
    }
    
    /**
     * Returns the backing list itself, so changes made through it show up in getCount and getItem.
     */
    @Override
    public List<T> iterator() {
        return items;
    }

    @Override
    public void close() {
    }

    @Override
    public int getCount() {
        return (items != null) ? items.size() : 0;
    }   
    
    @Override
    public T getItem(int index) {
        T item = null;
        if (items != null) {
            currentIndex = index;
            item = items.get(index);
        }
        return item;
    }

    @Override
    public T next() {
        T item = null;
        if (items != null) {
            // The cursor moves before List.get checks bounds, so callers must keep it within 0 to
            // getCount minus 1; outside that range List.get throws IndexOutOfBoundsException.
            currentIndex++;
            item = getItem(currentIndex);
        }
        return item;
    }

    @Override
    public T prev() {
        T item = null;
        if (items != null) {
            --currentIndex;
            item = getItem(currentIndex);
        }
        return item;
    }

}
