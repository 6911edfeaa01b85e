/*
 * Maps a repositories root that holds inline repository and link lists, both required by default.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.model;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "repositories")
public class Repositories
{
    @ElementList(name = "repository", inline = true)
    public List<Repository> repository;
    
    @ElementList(name = "link", inline = true)
    public List<Link> link;
}
