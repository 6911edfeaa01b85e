package com.minonia.containers.builders;

import com.minonia.containers.DetailFormatter;

/**
 * Builds the typed URI of a description item.
 */
public interface UriBuilder {
    String getUri(DetailFormatter detailFormatter);
}
