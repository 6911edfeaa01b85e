package com.bridato.syncdrive.android.model.configuration;

/**
 * Life cycle state of the application, as kept by ApiConfigManager.
 */
public enum ApplicationState {
    STARTING,
    RUNNING,
    EXITING,
    CRASHED
}
