/*
 * Builds an Album typed as ContainerType.playlist that also carries a PlaylistDetail, passing
 * false for Album's boolean constructor argument.
 */
package com.bridato.syncdrive.android.model.homescreen.containers;

import com.bridato.syncdrive.android.model.homescreen.engine.cog.PlaylistDetail;
import com.minonia.containers.SongGroupsDescriptionItem;

import java.util.List;

public class Playlist extends Album {

    public Playlist(String id, int count, java.util.Date createDate, String genreName,
                    List<Thumbnail> thumbnails, SongGroupsDescriptionItem groupDescriptionItem, PlaylistDetail playlistDetail) {
        super(ContainerType.playlist, id, count, createDate, genreName, thumbnails,
                groupDescriptionItem, false, playlistDetail);
    }

}
