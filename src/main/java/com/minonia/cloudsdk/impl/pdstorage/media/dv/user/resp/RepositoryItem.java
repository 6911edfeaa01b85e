package com.minonia.cloudsdk.impl.pdstorage.media.dv.user.resp;

import java.util.HashMap;

/**
 * The Class RepositoryItem.
 */
public class RepositoryItem {

    /** The attributes. */
    private final HashMap<String, String> attributes = new HashMap<String, String>();

}
