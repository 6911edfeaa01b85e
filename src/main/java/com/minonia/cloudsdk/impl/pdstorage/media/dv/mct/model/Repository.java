/*
 * Simple XML mapping of one repository entry, declaring a default namespace plus the a and dvi
 * prefixes. Only name is required. Absent numeric elements stay 0, and absent strings or nested
 * objects stay null. The getters return the raw parsed fields, so callers see those defaults
 * unchanged.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.model;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.NamespaceList;
import org.simpleframework.xml.Root;

@Root(name = "repository")
@NamespaceList({
        @Namespace(reference = "http://dv.bridato.com/ns/1.0"),
        @Namespace(prefix = "a", reference = "http://alternate.bridato.com/ns/1.0"),
        @Namespace(prefix = "dvi", reference = "http://internal.dv.bridato.com/ns/1.0")
})
public class Repository
{
    @Element(name = "uri", required = false)
    public String uri;

    @Element(name = "name")
    public String name;

    @Element(name = "type", required = false)
    public String type;

    @Element(name = "maxSize", required = false)
    public long maxSize;

    @Element(name = "totalUsage", required = false)
    public long totalUsage;

    @Element(name = "maxUsage", required = false)
    public long maxUsage;

    @Element(name = "lastModified", required = false)
    public String lastModified;

    @Element(name = "eTag", required = false)
    public String eTag;

    // Parsed from a nested shareAssociation element that carries its own attributes; null when
    // that element is absent.
    @Element(name = "shareAssociation", required = false)
    public ShareAssociation shareAssociation;

    @ElementList(name = "link", inline = true, required = false)
    public List<Link> link;

    // Repeated clientAttribute elements are collected inline; the list stays null when none occur.
    @ElementList(name = "clientAttribute", inline = true, required = false)
    public List<ClientAttribute> clientAttribute;

    public String getName()
    {
        return name;
    }

    public String getLastModified()
    {
        return lastModified;
    }

    // Returns 0, not an error, when totalUsage was missing from the XML.
    public long getTotalUsage()
    {
        return totalUsage;
    }

    public long getMaxSize()
    {
        return maxSize;
    }

    public String getType()
    {
        return type;
    }
}
