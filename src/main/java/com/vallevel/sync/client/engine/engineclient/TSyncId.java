package com.vallevel.sync.client.engine.engineclient;

/**
 * Local id of a synchronized item, with its change state (1 added, 2 replaced, 3 deleted,
 * 5 soft-deleted; 0 unchanged) and the hash codes that detect changes since the last sync.
 */
public class TSyncId {

    public String _id;

    public int _state;

    public long _parentId;

    private int _hashcode;

    private String _streamHashCode;

    public TSyncId(String id, long parentId, int hashcode) {
        _id = id;
        _parentId = parentId;
        _hashcode = hashcode;
    }

    public TSyncId(String id, int state, long parentId, int hashcode) {
        this(id, parentId, hashcode);
        _state = state;
    }

    public String getId() {
        return _id;
    }

    public int getState() {
        return _state;
    }

    public void setState(int state) {
        _state = state;
    }

    public int getHashcode() {
        return _hashcode;
    }

    public void setHashcode(int hashcode) {
        _hashcode = hashcode;
    }

    /** Hash of the item's stream (e.g. its photo) that the server sent, or null. */
    public String getStreamHashCode() {
        return _streamHashCode;
    }

    public void setStreamHashCode(String streamHashCode) {
        _streamHashCode = streamHashCode;
    }

    @Override
    public String toString() {
        return _id + "/" + _state + "/" + _hashcode;
    }
}
