package com.bridato.syncdrive.android.model.datalayer.gui.endpoints;

import com.bridato.syncdrive.android.model.datalayer.gui.callback.ListGuiCallback;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ListQueryDto;
import com.minonia.containers.AbstractDescriptionItem;
import com.minonia.containers.DescriptionContainer;

/**
 * The resources (files, albums) of one share.
 */
public interface ShareResourceDataEndPoint extends EndPoint {

    <T extends AbstractDescriptionItem> void getShareResources(ListQueryDto query, ListGuiCallback<DescriptionContainer<T>> callback);
}
