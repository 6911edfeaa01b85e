/*
 * Serializable rel/href pair that CsDtoBuilder copies from a wire link. There are no setters, and
 * the no-arg constructor leaves both fields null.
 */
package com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.dto;

import java.io.Serializable;

public class Link implements Serializable {

    private static final long serialVersionUID = 6474047577601249915L;
    private String rel;
    private String href;

    public Link() {
    }

    public Link(String rel, String href) {
        this.rel = rel;
        this.href = href;
    }

    public String getRel() {
        return rel;
    }

    public String getHref() {
        return href;
    }
}
