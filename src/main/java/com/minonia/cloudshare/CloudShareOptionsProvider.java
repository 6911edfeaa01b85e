package com.minonia.cloudshare;

/** Options of the share feature, read from the app's configuration. */
public interface CloudShareOptionsProvider {
    /** Whether the share service may be started. */
    boolean isShareServiceEnabled();
}
