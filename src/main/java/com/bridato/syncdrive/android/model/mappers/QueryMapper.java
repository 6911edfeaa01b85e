/*
 * Declares conversions from the GUI's list and item query DTOs to the storage layer's request
 * parameters: folder detail, search, playlist definition and file detail. Each method takes one
 * DTO and returns one parameter object.
 */
package com.bridato.syncdrive.android.model.mappers;

import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.dto.query.FileDetailQueryParameters;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.dto.query.FolderDetailQueryParameters;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.req.dto.query.SearchQueryParameters;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.PlaylistDefinitionParameters;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ItemQueryDto;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ListQueryDto;

/**
 * Implemented by QueryMapperImpl.
 */
public interface QueryMapper {

    FolderDetailQueryParameters toFolderDetailQueryParameters(ListQueryDto arrayListQueryDto);

    SearchQueryParameters toSearchQueryParameters(ListQueryDto arrayListQueryDto);

    PlaylistDefinitionParameters toPlaylistDefinitionParameters(ListQueryDto arrayListQueryDto);

    FileDetailQueryParameters toFileDetailQueryParameters(ItemQueryDto arrayListQueryDto);

    /**
     * Takes and returns the same types as toFolderDetailQueryParameters; callers choose between
     * the two by name only.
     */
    FolderDetailQueryParameters toQueryParameters(ListQueryDto arrayListQueryDto);
}
