package com.minonia.cloudsdk.api;

/**
 * onSuccess takes a raw IPaginatedList, so K and T type only the items passed to onProgressItem.
 * onProgress receives a raw IPage.
 */
public interface IPDPaginatedListCallback<K extends IPDKey, T extends IPDItem<K>> {

    /**
     * Provides the object once it is retrieved successfully
     *
     * @param paginatedList
     *            object that has been retrieved
     */
    void onSuccess(IPaginatedList paginatedList);

    /**
     *
     * Provides information about length and progression on a list call
     *
     * @param current
     * @param total
     * @param page
     *            .getItems(); provide only current page items
     */
    void onProgress(int current, int total, IPage page);

    /**
     *
     * Provides accumulative information about the progression on a list call
     *
     * @param item
     * @param total item
     * @param status upate or eof
     *
     */
    void onProgressItem(T item, int total, EPDStatus status);

    /**
     * Provides information about any error that has occurred.
     *
     * @param e
     *            with error details
     */
    void onError(CloudSDKException e);
}
