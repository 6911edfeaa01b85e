package com.minonia.cloudsdk.impl.pdstorage.media.dv.user.resp;

import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.repo.FileNode;

import java.util.List;

/**
 * The Class SearchResult.
 */
public class SearchResult {

    /** Total number of records found. */
    private int totalCount;

    /** The results. */
    private List<FileNode> results;

    /**
     * Gets the total count.
     * 
     * @return The totalCount
     */
    public final int getTotalCount() {
        return totalCount;
    }

    /**
     * Gets the results.
     * 
     * @return the The results
     */
    public final List<FileNode> getResults() {
        // Null until setResults is called.
        return results;
    }

    /**
     * Sets the total count.
     * 
     * @param totalCount The totalCount
     */
    public final void setTotalCount(int totalCount) {
        // Set separately from results, so it need not equal the size of results.
        this.totalCount = totalCount;
    }

    /**
     * Sets the results.
     * 
     * @param results The results
     */
    public final void setResults(List<FileNode> results) {
        this.results = results;
    }

    /** The results, under the names the model's parsers and mappers use. */
    public final List<FileNode> getFileNodes() { return results; }
    public final List<FileNode> getNodes() { return results; }
    public final void setFileNodes(List<FileNode> fileNodes) { this.results = fileNodes; }
    public final int getResultCount() { return totalCount; }
}
