package com.minonia.mct.sdk.transfer;

import java.util.ArrayList;
import java.util.List;

/**
 * A folder of a remote storage and the objects it holds.
 */
public class Folder extends StorageObject {

    private final List<StorageObject> children = new ArrayList<StorageObject>();

    public Folder(String fullPath) {
        super(fullPath);
    }

    public List<StorageObject> getChildren() {
        return children;
    }
}
