package com.att.eds.digitallocker.bsca.model;

/**
 * The base model for groups of locker items (albums, folders, playlists): a BscaObject with the
 * number of items it holds and their total size.
 */
public class BscaGroup extends BscaObject {

    private long count;
    private long size;

    /**
     * Takes the base fields as BscaObject.update does, and the group's count and size as they are.
     */
    public void update(BscaGroup group) {
        super.update(group);
        count = group.count;
        size = group.size;
    }

    public long getCount() {
        return count;
    }

    public void setCount(long count) {
        this.count = count;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }
}
