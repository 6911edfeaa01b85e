/*
 * List of items sharing one key type, read by index or by stepping next and previous, with a count
 * and close.
 */
package com.minonia.cloudsdk.api;

import java.util.List;

public interface IPDItemList<K extends IPDKey, T extends IPDItem<K>> {

    T getItem(int index);

    T next();

    T prev();

    @Deprecated
    List<T> iterator();

    void close();

    int getCount();
}
