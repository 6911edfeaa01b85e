package com.minonia.cloudsdk.impl.pdstorage.media.dv.mct;

import java.io.File;
import java.util.Map;

/**
 * Defines configuration for Data Vault.
 */
public interface DvConfiguration {

    /**
     * Gets the endpoint url.
     *
     * @return Data Vault endpoint as {@link String}.
     */
    String getEndpoint();

    /**
     * Gets the additional HTTP headers.
     *
     * @return Additional HTTP headers as {@link Map}&lt;{@link String},{@link String}&gt;.
     */
    Map<String, String> getAdditionalHeaders();

    /**
     * Gets max items in get folder.
     *
     * @return Maximum items in 'get folder' as int.
     */
    int getMaxItemsInGetFolder();

    /**
     * Gets page size.
     *
     * @return Page size as int.
     */
    int getPageSize();

    /**
     * Gets sorting.
     *
     * @return Sorting as {@link String}.
     */
    String getSorting();

    /**
     * Gets destination folder.
     *
     * @return Destination folder as {@link File}.
     */
    File getDestinationFolder();

    /**
     * Gets the value for authorization header.
     *
     * @param token The token for which the header value is needed.
     * @return Authorization header value as {@link String}.
     */
    String getFormattedAuthorizationHeaderValue(String token);

    /**
     * Gets the threshold (limit) where to use chunk upload.
     *
     * @return Threshold as long.
     */
    long getChunkedThreshold();

}
