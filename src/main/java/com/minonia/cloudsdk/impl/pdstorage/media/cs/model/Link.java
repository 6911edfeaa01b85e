/*
 * XML model of a link, with optional href and rel elements.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.cs.model;

import org.simpleframework.xml.Element;

public class Link {

    @Element(name = "href", required = false)
    public String href;

    @Element(name = "rel", required = false)
    public String rel;

}
