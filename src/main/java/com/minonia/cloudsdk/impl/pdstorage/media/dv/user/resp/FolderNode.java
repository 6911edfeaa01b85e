package com.minonia.cloudsdk.impl.pdstorage.media.dv.user.resp;

import java.util.HashMap;

import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.repo.FileNode;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.repo.Link;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.repo.Path;

import java.util.List;
import java.util.Map;

/**
 * The Class FolderNode. Object that represents a folder.
 */
public class FolderNode extends FileNode {

    /** The subfolders. */
    private List<FolderNode> subfolders;

    /** The files. */
    private List<FileNode> files;

    /**
     * The count attribute contains the total count of child resources matching the search criteria.
     * 
     * 
     */
    private int count;

    /**
     * Extra properties of the folder.
     * 
     */
    private Map<String, String> properties = null;

    // links, name and path are the fields inherited from FileNode
    @Override
    public final List<Link> getLinks() {
        // Returns the inherited links list itself, so callers share and can change it.
        return links;
    }

    @Override
    public final String getName() {
        return name;
    }

    @Override
    public final void setName(String name) {
        this.name = name;
    }

    @Override
    public final Path getPath() {
        return path;
    }

    @Override
    public final void setPath(Path path) {
        this.path = path;
    }

    public final List<FolderNode> getSubfolders() {
        return subfolders;
    }

    public final void setSubfolders(List<FolderNode> subfolders) {
        // Stored by reference with no copy, and may be null.
        this.subfolders = subfolders;
    }

    /**
     * Gets the files.
     * 
     * @return The files
     */
    public final List<FileNode> getFiles() {
        return files;
    }

    /**
     * Sets the files.
     * 
     * @param files The files
     */
    public final void setFiles(List<FileNode> files) {
        this.files = files;
    }

    /**
     * Gets the count.
     * 
     * @return The count
     */
    public final int getCount() {
        return count;
    }

    /**
     * Sets the count.
     * 
     * @param count The count
     */
    public final void setCount(int count) {
        // count is set separately from subfolders and files, and nothing here keeps them in step.
        this.count = count;
    }

    private HashMap<String, String> clientAttributes;

    /** The subfolders, under the name the model's parsers use. */
    public final List<FolderNode> getFolders() { return subfolders; }
    public final void setFolders(List<FolderNode> folders) { this.subfolders = folders; }
    public final int getTotalCount() { return count; }
    public final void setTotalCount(int totalCount) { this.count = totalCount; }
    public final HashMap<String, String> getClientAttributes() { return clientAttributes; }
    public final void setClientAttributes(HashMap<String, String> attributes) { this.clientAttributes = attributes; }
}
