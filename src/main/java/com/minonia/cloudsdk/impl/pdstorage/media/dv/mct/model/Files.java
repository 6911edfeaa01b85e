/*
 * Root files element in the default namespace; strict=false ignores unknown children, and every
 * file child is gathered into one required list.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.model;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.NamespaceList;
import org.simpleframework.xml.Root;

@Root(name = "files", strict = false)
@NamespaceList(
        @Namespace(reference = "http://dv.bridato.com/ns/1.0")
)
public class Files
{

    @ElementList(name = "file", inline = true)
    public List<File> file;

}
