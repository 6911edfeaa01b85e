package com.minonia.storage;

/**
 * Why a caller asks for storage details. Read-write queries on KitKat storage skip vendor
 * detection (see HandsetStorageHandler.detectStorage).
 */
public enum HandsetStorageDetectionReason {
    READ_ONLY_ACCESS,
    READ_WRITE_ACCESS
}
