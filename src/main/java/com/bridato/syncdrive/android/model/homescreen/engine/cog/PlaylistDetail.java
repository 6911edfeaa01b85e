/*
 * Wraps a playlist's element list. getElements returns a new empty list when none was given, and
 * otherwise returns the given list itself.
 */
package com.bridato.syncdrive.android.model.homescreen.engine.cog;

import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.PlaylistElement;

import java.util.ArrayList;
import java.util.List;

public class PlaylistDetail {
    private final List<PlaylistElement> elements;

    public PlaylistDetail(List<PlaylistElement> elements) {
        this.elements = elements;
    }

    public final List<PlaylistElement> getElements() {
        if(elements == null) {
            return new ArrayList<PlaylistElement>();
        }
        return elements;
    }
}
