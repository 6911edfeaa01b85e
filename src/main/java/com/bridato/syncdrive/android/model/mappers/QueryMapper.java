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

    FolderDetailQueryParameters getFolderDetailParameters(ListQueryDto arrayListQueryDto);

    SearchQueryParameters getSearchParameters(ListQueryDto arrayListQueryDto);

    PlaylistDefinitionParameters getPlaylistDefinitionParameters(ListQueryDto arrayListQueryDto);

    FileDetailQueryParameters getFileDetailParameters(ItemQueryDto arrayListQueryDto);

    FolderDetailQueryParameters getFolderPathParameters(ListQueryDto arrayListQueryDto);
}
