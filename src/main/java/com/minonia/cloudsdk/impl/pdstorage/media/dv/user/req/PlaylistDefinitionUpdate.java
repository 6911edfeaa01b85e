/*
 * Holds a name, empty by default, and an initially empty list of track uids.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req;

import java.util.ArrayList;
import java.util.List;

public class PlaylistDefinitionUpdate {

    private String name = "";

    private List<String> trackUids = new ArrayList<String>();

}
