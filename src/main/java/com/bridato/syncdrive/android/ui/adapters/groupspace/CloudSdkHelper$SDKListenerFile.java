package com.bridato.syncdrive.android.ui.adapters.groupspace;

/**
 * Declares no methods, so implementing it adds no callbacks.
 */
public interface CloudSdkHelper$SDKListenerFile {
}
