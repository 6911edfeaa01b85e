/*
 * A stored item with a name, owner, creation and modification dates, a shared flag, and a key of
 * type K.
 */
package com.minonia.cloudsdk.api;

public interface IPDItem<K extends IPDKey> {

    boolean isShareItem();

    void setShareItem(boolean isShare);

    String getName();

    void setName(String name);

    String getOwner();

    long getCreationDate();

    long getLastModifiedDate();

    K getKey();
}
