/*
 * Maps a usage element. allowed and total are required longs, the notification threshold is an
 * optional double left at 0 when absent, and the links are optional.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.model;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "usage")
public class Usage
{
    @Element(name = "allowed")
    public long allowed;

    @Element(name = "total")
    public long total;

    @Element(name = "notificationThreshold", required = false)
    public double notificationThreshold;

    @ElementList(name = "link", inline = true, required = false)
    public List<Link> link;
}
