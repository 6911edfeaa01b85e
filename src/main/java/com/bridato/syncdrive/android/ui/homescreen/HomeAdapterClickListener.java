/*
 * Callbacks HomeAdapter fires when a home-screen cell is tapped, one per kind of cell, each
 * receiving the item bound to the tapped holder at that moment. Albums report through onAlbumClick
 * or onAlbumOptionsClick, depending on whether animated album cells are enabled.
 */
package com.bridato.syncdrive.android.ui.homescreen;

import com.bridato.syncdrive.android.model.homescreen.containers.Album;
import com.bridato.syncdrive.android.model.homescreen.containers.Heading;
import com.bridato.syncdrive.android.model.homescreen.containers.Playlist;
import com.bridato.syncdrive.android.model.homescreen.containers.Share;
import com.bridato.syncdrive.android.model.homescreen.containers.counts.Count;
import com.minonia.cloudsdk.api.pdstorage.media.IPDGroupspaceItem;

public interface HomeAdapterClickListener
{

    void onCountClick(Count count);

    void onHeadingClick(Heading heading);

    void onPlaylistClick(Playlist playlist);

    void onAlbumClick(Album album);

    void onAlbumOptionsClick(Album album);

    void onShareClick(Share share);

    void onGroupspaceClick(IPDGroupspaceItem ipdGroupspaceItem);
}
