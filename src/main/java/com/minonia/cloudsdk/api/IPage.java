/*
 * One page of a paginated list: its index and its items, with 10 as the default page size.
 */
package com.minonia.cloudsdk.api;

public interface IPage<K extends IPDKey, T extends IPDItem<K>> {

    int DEFAULT_PAGE_SIZE = 10;

    int getIndex();

    IPDItemList getItems();
}
