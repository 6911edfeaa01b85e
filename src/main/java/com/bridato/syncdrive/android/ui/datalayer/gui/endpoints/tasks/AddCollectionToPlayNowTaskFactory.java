/*
 * Declares four ways to build an AddCollectionToPlayNowTask for a paging host: from a query, from
 * a query with a shuffle choice, from a songs query, or from a song group. openPlayer decides
 * whether the player screen opens once playback starts.
 */
package com.bridato.syncdrive.android.ui.datalayer.gui.endpoints.tasks;


import com.bridato.syncdrive.android.model.gui.description.dto.query.ListQueryDto;
import com.bridato.syncdrive.android.ui.adapters.paging.PagingActivity;
import com.minonia.containers.SongGroupsDescriptionItem;

/**
 * Makes the tasks that put the songs of a list into play-now and start playing them.
 */
public interface AddCollectionToPlayNowTaskFactory {

    AddCollectionToPlayNowTask create(PagingActivity host, ListQueryDto query, boolean openPlayer);

    AddCollectionToPlayNowTask createForQuery(PagingActivity host, ListQueryDto query, boolean shuffle, boolean openPlayer);

    AddCollectionToPlayNowTask createForSongs(PagingActivity host, ListQueryDto songsQuery, boolean openPlayer);

    AddCollectionToPlayNowTask createForGroup(PagingActivity host, SongGroupsDescriptionItem group, boolean openPlayer);
}
