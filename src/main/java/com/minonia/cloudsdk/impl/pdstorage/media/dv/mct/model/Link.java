/*
 * Maps a link element: rel is the only required attribute, the element text becomes value, and
 * absent numeric attributes stay 0.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.model;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

@Root(name = "link")
public class Link
{
    @Attribute(name = "rel")
    public String rel;

    @Attribute(name = "mimeType", required = false)
    public String mimeType;

    @Attribute(name = "size", required = false)
    public long size;

    @Attribute(name = "width", required = false)
    public int width;

    @Attribute(name = "height", required = false)
    public int height;

    @Attribute(name = "imageFormat", required = false)
    public String imageFormat;

    /**
     * Held as a double, so fractional bitrate values parse without truncation.
     */
    @Attribute(name = "bitrate", required = false)
    public double bitrate;

    @Text
    public String value;
}
