package com.bridato.syncdrive.android.model.datalayer.gui.endpoints;

import android.os.Bundle;

import com.bridato.syncdrive.android.model.datalayer.gui.callback.DeleteGuiCallback;
import com.bridato.syncdrive.android.model.datalayer.gui.callback.GuiCallback;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ItemQueryDto;
import com.bridato.syncdrive.android.model.gui.description.dto.query.QueryDto;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.PlaylistDefinitionParameters;
import com.minonia.containers.DescriptionItem;

import java.util.ArrayList;

/**
 * The items in the cloud; also deletes them.
 */
public interface RemoteDataEndPoint extends DataEndPoint<DescriptionItem> {

    void deleteItem(ItemQueryDto item, DeleteGuiCallback callback);

    /** The result bundle holds "success" and "error" bundles keyed by file name. */
    void deleteItems(ArrayList<ItemQueryDto> items, GuiCallback<Bundle> callback);

    /** Deletes every item that the query lists. */
    void deleteByQuery(QueryDto query, DeleteGuiCallback callback);

    /** Deletes the playlists; the callback hears whether all went. */
    void deletePlaylists(ArrayList<PlaylistDefinitionParameters> playlists, GuiCallback<Boolean> callback);
}
