package com.minonia.containers.builders;

/**
 * Builds the address a description item's content is downloaded from.
 */
public interface DownloadUrlBuilder {
    String getDownloadUrl();
}
