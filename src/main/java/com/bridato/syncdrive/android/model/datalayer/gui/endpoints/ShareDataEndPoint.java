package com.bridato.syncdrive.android.model.datalayer.gui.endpoints;

import com.bridato.syncdrive.android.model.datalayer.gui.callback.ListGuiCallback;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ListQueryDto;
import com.minonia.containers.AbstractDescriptionItem;
import com.minonia.containers.DescriptionContainer;

/**
 * The shares made by and with the user.
 */
public interface ShareDataEndPoint extends EndPoint {

    /** A page of the shares the query names, for a list screen. */
    <T extends AbstractDescriptionItem> void getShares(ListQueryDto query, ListGuiCallback<DescriptionContainer<T>> callback);

    /** The same query, for callers that only count or summarise the shares. */
    <T extends AbstractDescriptionItem> void requestShares(ListQueryDto query, ListGuiCallback<DescriptionContainer<T>> callback);
}
