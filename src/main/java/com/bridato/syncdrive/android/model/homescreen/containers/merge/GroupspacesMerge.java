package com.bridato.syncdrive.android.model.homescreen.containers.merge;

public class GroupspacesMerge extends Merge {

    static final String logTag = GroupspacesMerge.class.getSimpleName();

    /**
     * Passes a null logger, so log is null in this merge.
     */
    protected GroupspacesMerge() {
        super(null);
    }
}
