package com.minonia.containers;

import java.io.Serializable;

/**
 * How a listing is sorted: comma-separated fields, each with its sort type (asc or desc).
 */
public interface SortInfo extends Serializable {
    String getField();

    String getSortType();

    String getQueryType();

    /**
     * Appends "$field$sortType$queryType" to a cache key.
     */
    void appendSortInfoDto(StringBuilder sb);
}
