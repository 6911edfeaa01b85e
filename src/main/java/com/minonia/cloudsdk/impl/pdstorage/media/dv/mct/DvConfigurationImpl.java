/*
 * Fluent holder for the DV settings, whose getters fall back to fixed defaults for unset numeric
 * values.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.dv.mct;

import java.io.File;
import java.util.Map;

public class DvConfigurationImpl implements DvConfiguration {

    private String endpoint;
    private Map<String, String> additionalHeaders;
    private Integer maxItemsInGetFolder;
    private Integer pageSize;
    private String sorting;
    private File destinationFolder;
    private Long chunkedThreshold;

    /**
     * Setters return this so calls can be chained, e.g. new
     * DvConfigurationImpl().setEndpoint(url).setDestinationFolder(dir).
     */
    public final DvConfigurationImpl setEndpoint(String aEndpoint) {
        this.endpoint = aEndpoint;
        return this;
    }

    @Override
    public String getEndpoint() {
        return endpoint;
    }

    @Override
    public Map<String, String> getAdditionalHeaders() {
        return additionalHeaders;
    }

    @Override
    public int getMaxItemsInGetFolder() {
        // Unset limits use defaults: 10000 items per folder read, and a page size of 10 below.
        return maxItemsInGetFolder != null ? maxItemsInGetFolder : 10000;
    }

    @Override
    public int getPageSize() {
        return pageSize != null ? pageSize : 10;
    }

    @Override
    public String getSorting() {
        return sorting;
    }

    public final DvConfigurationImpl setDestinationFolder(File aDestinationFolder) {
        this.destinationFolder = aDestinationFolder;
        return this;
    }

    @Override
    public File getDestinationFolder() {
        return this.destinationFolder;
    }

    @Override
    public String getFormattedAuthorizationHeaderValue(String aTokenValue) {
        // Wraps the token in a fixed format; e.g. token abc gives NWB token="abc"
        // authVersion="1.0".
        return "NWB token=\"" + aTokenValue + "\" authVersion=\"1.0\"";
    }

    @Override
    public long getChunkedThreshold() {
        // An unset threshold defaults to 10.
        return chunkedThreshold != null ? chunkedThreshold : 10;
    }

}
