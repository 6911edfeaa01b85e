/*
 * Folder element that reuses every File field and adds nested file and folder lists, which allow a
 * recursive tree, plus an optional totalCount attribute.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.model;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "folder", strict = false)
public class Folder extends File
{
    @ElementList(name = "file", inline = true, required = false)
    public List<File> file;

    @ElementList(name = "folder", inline = true, required = false)
    public List<Folder> folder;

    @Attribute(name = "totalCount", required = false)
    public long totalCount;
}
