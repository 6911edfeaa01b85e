/*
 * Simple XML mapping of one file element, where strict=false makes unknown child elements be
 * ignored and only name and parentPath must be present. Optional primitives that are absent keep
 * their Java defaults (0 or false). Repeated inline elements become lists that stay null when
 * absent. Folder extends this type with nested children.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.model;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "file", strict = false)
public class File
{
    @Element(name = "uri", required = false)
    public String uri;

    @Element(name = "repository", required = false)
    public String repository;

    @Element(name = "name")
    public String name;

    /**
     * Stays 0 when the size element is absent, so a missing size reads the same as an empty file.
     */
    @Element(name = "size", required = false)
    public long size;

    @Element(name = "parentPath")
    public String parentPath;

    @Element(name = "extension", required = false)
    public String extension;

    @Element(name = "version", required = false)
    public int version;

    @Element(name = "checksum", required = false)
    public String checksum;

    @Element(name = "baseChecksum", required = false)
    public String baseChecksum;

    @Element(name = "fromVersion", required = false)
    public int fromVersion;

    @Element(name = "deleted", required = false)
    public boolean deleted;

    @Element(name = "versionCreated", required = false)
    public String versionCreated;

    @Element(name = "contentAccessible", required = false)
    public boolean contentAccessible;

    @Element(name = "contentToken", required = false)
    public String contentToken;

    @Element(name = "author", required = false)
    public UserDetails author;

    /**
     * Each repeated link element is collected here directly, without a wrapping element.
     */
    @ElementList(name = "link", inline = true, required = false)
    public List<Link> link;

    @ElementList(name = "clientAttribute", inline = true, required = false)
    public List<ClientAttribute> clientAttribute;

    @ElementList(name = "fileAttribute", inline = true, required = false)
    public List<FileAttribute> fileAttribute;

    /**
     * CreateFileOperation.toFileItem turns this list into a name-to-value map, so when a name
     * repeats, the last value is kept.
     */
    @ElementList(name = "systemAttribute", inline = true, required = false)
    public List<SystemAttribute> systemAttribute;

    @Element(name = "contentChanged", required = false)
    public boolean contentChanged;
}
