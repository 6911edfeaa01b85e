package com.bridato.syncdrive.android.model.homescreen.containers.merge;

import com.bridato.syncdrive.android.model.homescreen.HomeScreenConstants;
import com.minonia.util.Log;

/** This class is a super class of data merge. It holds the logger that will be used */
public abstract class Merge implements HomeScreenConstants {

    /**
     * Logger shared by subclasses. It can be null, because GroupspacesMerge passes null.
     */
    protected final Log log;

    public Merge(Log logger) {
        this.log = logger;
    }
}
