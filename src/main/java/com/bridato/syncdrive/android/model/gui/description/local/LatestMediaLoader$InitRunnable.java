/*
 * Scans the newest entries of one media type and reports a batch of new local items to the
 * loader's insert listener. The loader posts this runnable on its handler after calling
 * setMediaType, so run() reads whichever type was set last. It builds a full query sorted by _id
 * descending and walks at most 30 rows. It keeps rows the factory marks as pending whose path is
 * not excluded and whose file exists, and passes them in one onMediaItemsInserted call. The
 * finally block hands the cursor to the loader's helper to close.
 */
package com.bridato.syncdrive.android.model.gui.description.local;

import com.minonia.storage.configuration.ExcludePathsHelper;
import android.database.Cursor;

import com.bridato.syncdrive.android.model.ModelException;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.dto.query.SortInfoDto;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ListQueryDto;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ListQueryDto.QueryDensity;
import com.minonia.containers.DescriptionItem;
import com.minonia.storage.configuration.ExcludePathsHelper.ContentType;

import java.util.ArrayList;
import java.util.List;

class LatestMediaLoader$InitRunnable implements Runnable {

    /**
     * Set before each post. A type left unset falls to the DOCUMENTS branch below, with no item
     * type set on the query.
     */
    private LatestMediaLoader.MediaType mediaType;
    final LatestMediaLoader loader;

    LatestMediaLoader$InitRunnable(LatestMediaLoader loader) {
        this.loader = loader;
    }

    public final void setMediaType(LatestMediaLoader.MediaType mediaType) {
        this.mediaType = mediaType;
    }

    @Override
    public void run() {
        ExcludePathsHelper.ContentType contentType = null;
        ListQueryDto queryDto = new ListQueryDto();
        if(this.mediaType == LatestMediaLoader.MediaType.PICTURE) {
            queryDto.setTypeOfItem("PICTURE");
            contentType = ExcludePathsHelper.ContentType.PICTURES;
        } else if(this.mediaType == LatestMediaLoader.MediaType.VIDEO) {
            queryDto.setTypeOfItem("MOVIE");
            contentType = ExcludePathsHelper.ContentType.VIDEOS;
        } else if(this.mediaType == LatestMediaLoader.MediaType.AUDIO) {
            queryDto.setTypeOfItem("SONG");
            contentType = ExcludePathsHelper.ContentType.MUSIC;
        } else {
            contentType = ExcludePathsHelper.ContentType.DOCUMENTS;
        }

        queryDto.setQueryDensity(ListQueryDto.QueryDensity.FULL_QUERY);
        SortInfoDto sortInfo = new SortInfoDto();
        sortInfo.setField("_id");
        // Descending _id puts the newest rows first, so the 30-row cap keeps the most recent
        // entries.
        sortInfo.setSortType("desc");
        queryDto.setSorting(sortInfo);
        Cursor cursor = null;

        try {
            cursor = this.loader.descriptionFactory.queryCursor(this.loader.context, queryDto);
        } catch (ModelException e) {
            // a missing cursor is handled as "no items" below
        }

        try {
            if(cursor != null && cursor.getCount() > 0) {
                long count = 0L;
                ArrayList metaItems = new ArrayList();

                // The first moveToNext steps off the before-first position. count rises for every
                // row visited, reported or not, so 30 skipped rows end the scan with nothing
                // found.
                for(cursor.moveToNext(); !cursor.isAfterLast() && count < 30L; cursor.moveToNext()) {
                    ++count;
                    // Needs the factory to be a LocalDescriptionFactoryImpl; any other
                    // implementation throws ClassCastException here.
                    if(((LocalDescriptionFactoryImpl)this.loader.descriptionFactory).isPendingMedia(cursor, this.mediaType)) {
                        DescriptionItem item = this.loader.descriptionFactory.createDescriptionItem(cursor, queryDto, this.loader.context, false);
                        if(item != null) {
                            if(!this.loader.excludePathsHelper.shouldExclude(item.getLocalFilePath(), contentType, this.loader.pathsConfig)) {
                                long fileSize = this.loader.getFileLength(item.getLocalFilePath());
                                // A length of -1 means the file is missing, so the item is
                                // dropped. A zero length keeps the item but leaves its stored size
                                // as it is.
                                if(fileSize >= 0L) {
                                    if(fileSize > 0L) {
                                        item.getContentType().setSize(fileSize);
                                    }

                                    metaItems.add(item);
                                }
                            }
                        }
                    }
                }

                if(!metaItems.isEmpty() && this.loader.mediaInsertListener != null) {
                    this.loader.mediaInsertListener.onMediaItemsInserted(this.mediaType, (List)metaItems);
                    // Returning inside try still runs the finally block, so the cursor is closed
                    // on this path too.
                    return;
                }
            }
        } finally {
            this.loader.descriptionHelper.closeCursor(cursor);
        }

    }
}
