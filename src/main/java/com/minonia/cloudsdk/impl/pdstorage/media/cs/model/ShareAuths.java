/*
 * XML wrapper for ShareAuth entries listed inline under the root. The field has no initializer, so
 * the list can remain null when the payload contains no entries.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.cs.model;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.NamespaceList;
import org.simpleframework.xml.Root;

@Root(name = "shareAuths", strict = false)
@NamespaceList({
        @Namespace(reference = "http://cloud.share.bridato.com/ns/1.0")
})
public class ShareAuths {

    @ElementList(name = "shareAuths", inline = true, required = false)
    public List<ShareAuth> shareAuths;
}
