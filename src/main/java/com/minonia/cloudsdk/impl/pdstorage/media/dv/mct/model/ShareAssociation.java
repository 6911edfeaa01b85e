/*
 * Maps a shareAssociation element whose four values are all optional XML attributes rather than
 * child elements, so any missing one stays null. It declares the same namespaces as Repository.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.model;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.NamespaceList;
import org.simpleframework.xml.Root;

@Root(name = "shareAssociation")
@NamespaceList({
        @Namespace(reference = "http://dv.bridato.com/ns/1.0"),
        @Namespace(prefix = "a", reference = "http://alternate.bridato.com/ns/1.0"),
        @Namespace(prefix = "dvi", reference = "http://internal.dv.bridato.com/ns/1.0")
})
public class ShareAssociation
{
    @Attribute(name = "uid", required = false)
    public String uid;

    @Attribute(name = "name", required = false)
    public String name;

    @Attribute(name = "type", required = false)
    public String type;

    // Kept as raw text; no allowed values are checked during parsing.
    @Attribute(name = "visibility", required = false)
    public String visibility;
}
