/*
 * Maps a content element with a token, checksum, size and chunk flag; all four elements are
 * required.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "content")
public class Content
{
    @Element(name = "contentToken")
    public String contentToken;
    
    @Element(name = "checksum")
    public String checksum;
    
    @Element(name = "size")
    public long size;
    
    @Element(name = "chunk")
    public boolean chunk;
    
}
