package com.minonia.containers.builders;

/**
 * Builds the id path that names a description item's file on the server.
 */
public interface IdUrlBuilder {
    String getIdPathFile();
}
