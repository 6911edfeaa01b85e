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
import java.util.Iterator;

/**
 * Debounced picture scan posted by loadLatestId. It reports pictures not yet handled to the insert
 * listener.
 */
class LatestMediaLoader$1 implements Runnable {

    final LatestMediaLoader loader;

    LatestMediaLoader$1(LatestMediaLoader loader) {
        this.loader = loader;
    }

    @Override
    public void run() {
        // Nothing is queried when no id arrived since the last run. The finally block below relies
        // on this, since it reads the first pending id.
        if(!this.loader.pendingIds.isEmpty()) {
            ListQueryDto queryDto = new ListQueryDto();
            queryDto.setTypeOfItem("PICTURE");
            LatestItemsContainer latestItemsContainer = null;
            try {
                queryDto.setQueryDensity(ListQueryDto.QueryDensity.FULL_QUERY);
                SortInfoDto sortInfo = new SortInfoDto();
                sortInfo.setField("_id");
                sortInfo.setSortType("desc");
                queryDto.setSorting(sortInfo);
                latestItemsContainer = this.loader.descriptionFactory.queryLatest(this.loader.context, queryDto);
            } catch (ModelException e) {
                // a missing container is handled as "no items" below
            }

            Cursor cursor = null;

            try {
                if (latestItemsContainer != null && latestItemsContainer.getTotalCount() > 0) {
                    cursor = latestItemsContainer.getLatestCursor();
                    if (cursor != null) {
                        long count = 0L;
                        ArrayList metaItems = new ArrayList();
                        // Looks at no more than the 30 newest pictures, which come in descending
                        // _id order.
                        for(cursor.moveToNext(); !cursor.isAfterLast() && count < 30L; cursor.moveToNext()) {
                            ++count;

                            // Requires the factory to be a LocalDescriptionFactoryImpl. Any other
                            // implementation throws ClassCastException here.
                            LatestMediaLoader.ItemPendingState pendingState = ((LocalDescriptionFactoryImpl)this.loader.descriptionFactory)
                                    .getPendingState(cursor, this.loader.pendingIds,
                                            this.loader.lastId, LatestMediaLoader.launchTime);
                            if (pendingState != LatestMediaLoader.ItemPendingState.UNKNOWN) {
                                // Rows are newest first, so once one row is older than these
                                // bounds every following row is too, and the scan stops.
                                if (pendingState == LatestMediaLoader.ItemPendingState.OLDER_THAN_LAST_SESSION_OLDEST) {
                                    break;
                                }

                                if (pendingState == LatestMediaLoader.ItemPendingState.OLDER_THAN_APP_LIVE_SESSION) {
                                    break;
                                }
                                // items already known as pending are skipped
                            } else {

                                DescriptionItem item = this.loader.descriptionFactory
                                        .createDescriptionItem(cursor, queryDto,
                                                this.loader.context, false);
                                if (item != null) {
                                    if (!this.loader.excludePathsHelper.shouldExclude(item.getLocalFilePath(),
                                            ExcludePathsHelper.ContentType.PICTURES, this.loader.pathsConfig)) {
                                        long fileSize = this.loader.getFileLength(item.getLocalFilePath());
                                        // Missing files (-1) are dropped, and empty files are kept
                                        // without a size.
                                        if (fileSize >= 0L) {
                                            if (fileSize > 0L) {
                                                item.getContentType().setSize(fileSize);
                                            }

                                            metaItems.add(item);
                                        }
                                    }
                                }
                            }
                        }

                        if (!metaItems.isEmpty() && this.loader.mediaInsertListener != null) {
                            Iterator iterator = metaItems.iterator();

                            while (iterator.hasNext()) {
                                Object metaItem = iterator.next();
                                DescriptionItem m = (DescriptionItem) metaItem;
                                // Items with a known size are reported with the stored picture
                                // count, cast to int. Empty ones go through onMediaItemInserted
                                // instead.
                                if (m.getFileSize() > 0L) {
                                    this.loader.mediaInsertListener.onMediaInserted(LatestMediaLoader.MediaType.PICTURE, m, (int) LatestMediaLoader.pictureIdAndCount.count);
                                } else {
                                    this.loader.mediaInsertListener.onMediaItemInserted(LatestMediaLoader.MediaType.PICTURE, m);
                                }

                            }
                        }
                    }
                }
            } finally {
                // This runs whether or not the query succeeded. The first pending id becomes the
                // boundary for the next scan, and the batch is cleared so it is not handled twice.
                this.loader.lastId = ((Long)this.loader.pendingIds.get(0)).longValue();
                this.loader.pendingIds.clear();
                if (latestItemsContainer != null) {
                    this.loader.descriptionHelper.closeCursors(latestItemsContainer.getCursors());
                } else {
                    this.loader.descriptionHelper.closeCursor(cursor);
                }

            }
        }

    }
}
