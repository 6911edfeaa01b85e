package com.bridato.syncdrive.android.model.gui.description.local;

import android.content.Context;
import android.database.Cursor;

import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ListQueryDto;
import com.minonia.containers.DescriptionItem;
import com.minonia.containers.TimeLineDescriptionItem;

/** Builds description items of the media on the device from the media store. */
public interface LocalDescriptionFactory {

    /** A cursor over the device's media for the query, or null when there is none. */
    Cursor queryCursor(Context context, ListQueryDto queryDto) throws ModelException;

    LatestItemsContainer queryLatest(Context context, ListQueryDto queryDto) throws ModelException;

    /** The item at the cursor's row, or null when the row gives none. */
    DescriptionItem createDescriptionItem(Cursor cursor, ListQueryDto queryDto, Context context, boolean isAlbumMode);

    /** The collection of songs of the genres gathered under "Other". */
    DescriptionItem createOtherGenreItem(Context context);

    TimeLineDescriptionItem createVideoTimelineItem(Cursor cursor);

    TimeLineDescriptionItem createPhotoTimelineItem(Cursor cursor, ListQueryDto queryDto, Context context);

    TimeLineDescriptionItem createGalleryTimelineItem(Cursor cursor);
}
