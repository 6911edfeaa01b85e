/*
 * Builds Android MediaStore queries for songs, videos, pictures, mixed galleries, month timelines,
 * albums, artists, genres and playlists, runs them against the external tables and the phone-store
 * tables that Storage supplies, and turns each result row into a DescriptionItem. queryCursor and
 * queryLatest first pick a builder by the DTO's item type and density; the builder fills a fresh
 * QueryHelper with URIs, projections, a WHERE clause and an ORDER BY clause. The gathered queries
 * are then returned directly, joined row by row, wrapped in a sorted view, or kept apart in a
 * LatestItemsContainer. The create methods read the current row of such a cursor and choose its
 * content URI by whether the file path lies under external storage. Neither query entry point runs
 * anything when no URI was gathered or storage permission is missing.
 */
package com.bridato.syncdrive.android.model.gui.description.local;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorJoiner;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.bridato.syncdrive.android.model.ModelException;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.repo.Path;
import com.bridato.syncdrive.android.model.gui.description.TypeRecognized;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ListQueryDto;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ListQueryDto.QueryDensity;
import com.bridato.syncdrive.android.model.gui.description.dto.query.SearchQueryDto;
import com.bridato.syncdrive.android.model.permission.PermissionManager;
import com.bridato.syncdrive.android.model.util.FilePathHashtableHandler;
import com.bridato.syncdrive.android.model.util.SortedCursorWrapper;
import com.bridato.syncdrive.android.model.util.SortedCursorWrapper.SortingColumnType;
import com.minonia.containers.ContentType;
import com.minonia.containers.DescriptionItem;
import com.minonia.containers.MovieDescriptionItem;
import com.minonia.containers.PictureDescriptionItem;
import com.minonia.containers.SongDescriptionItem;
import com.minonia.containers.SongGroupsDescriptionItem;
import com.minonia.containers.TimeLineDescriptionItem;
import com.minonia.containers.TimeLineDescriptionItem.TimelineType;
import com.minonia.storage.HandsetStorageDetectionReason;
import com.minonia.storage.Storage;
import com.minonia.storage.factory.FileFactory;
import com.minonia.thumbnails.LocalThumbnailsFactory;
import com.minonia.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.inject.Singleton;

/**
 * One shared instance serves all callers. queryCursor, queryLatest and getStringSafe synchronize
 * on it, so the two query entry points never run at the same time on this instance. Collaborators
 * arrive through the injected constructor and are final, so they are never reassigned.
 */
@Singleton
public class LocalDescriptionFactoryImpl implements LocalDescriptionFactory {

    /**
     * get() is called again on each pending-path lookup in getPendingState and isPendingMedia, so
     * no single handler instance is held by the factory.
     */
    private final Provider<FilePathHashtableHandler> filePathHandlerProvider;

    /**
     * Injected context, used only when the helper builds artist-album, genre-song and playlist
     * URIs inside the builders. The entry points and create methods use the Context passed to them
     * for content resolvers and album art.
     */
    private final Context context;

    /**
     * Supplies phone-store URIs for artist albums, genre members and playlist members, the
     * album-art path, the ids grouped under the Other genre, and the closeCursor calls used in
     * every cleanup path.
     */
    private final LocalDescriptionHelper helper;

    /**
     * Not written to here; it is handed on to SortedCursorWrapper and LatestItemsContainer.
     */
    private final Log log;

    /**
     * Source of the phone-store content URI for each MediaStore table, which may be null, and of
     * the external storage directory whose path decides which store a file belongs to.
     */
    private final Storage storage;

    /**
     * Creates the File whose existence and modification time give a video its creation date; the
     * picture and song paths use java.io.File directly instead.
     */
    private final FileFactory fileFactory;
    
    private final TypeRecognized typeRecognized;

    /**
     * Used only when a create method is asked for a thumbnail: videos get a center-cropped bitmap
     * from the path, pictures one from the content URI, id and orientation.
     */
    private final LocalThumbnailsFactory thumbnailsFactory;

    /**
     * Checked by both query entry points before running anything; without storage permissions they
     * return null and query nothing.
     */
    private final PermissionManager permissionManager;

    @Inject
    public LocalDescriptionFactoryImpl(Context context,
                                       Provider<FilePathHashtableHandler> handlerProvider,
                                       LocalDescriptionHelper helper, Log log,
                                       Storage storage, TypeRecognized typeRecognized,
                                       LocalThumbnailsFactory thumbnailsFactory, FileFactory fileFactory,
                                       PermissionManager permissionManager) {
        this.context = context;
        this.filePathHandlerProvider = handlerProvider;
        this.helper = helper;
        this.log = log;
        this.storage = storage;
        this.typeRecognized = typeRecognized;
        this.thumbnailsFactory = thumbnailsFactory;
        this.fileFactory = fileFactory;
        this.permissionManager = permissionManager;
    }

    /**
     * Returns one cursor over every store URI the chosen builder gathered, or null when none was
     * gathered or storage permission is missing. An item type with no branch throws ModelException
     * before any query; a density that matches none of the three branches leaves the helper empty,
     * so null is returned. With one URI the store is queried directly; with several, a set join
     * column sends them through mergeCursors and otherwise through querySorted. Runtime failures
     * and class-initialization errors from the queries become ModelException with the err_generic
     * key.
     */
    @Override
    public final synchronized Cursor queryCursor(final Context context,
            ListQueryDto queryDto) throws ModelException {
        Cursor result = null;
        // A fresh helper per call, so no URI list, projection or clause carries over from an
        // earlier call.
        final QueryHelper queryHelper = new QueryHelper();
        // Type strings are matched exactly and case-sensitively, and song types are recognised by
        // LocalDescriptionHelper.isSongQuery, so the order of these tests decides which builder
        // wins if a type matched more than one.
        if ("MOVIE".equals(queryDto.getTypeOfItem()) || "MOVIES_WITH_SPECIFIC_TIMELINE".equals(queryDto
                .getTypeOfItem())) {// movie
            // wrapper
            if (queryDto.getQueryDensity() == QueryDensity.SLIM_QUERY) {
                querySlimVideos(queryDto,queryHelper);
            } else if (queryDto.getQueryDensity() == QueryDensity.FULL_QUERY) {
                queryFullVideos(queryDto,queryHelper);
            } else if (queryDto.getQueryDensity() == QueryDensity.ID_QUERY) {
                queryVideoIds(queryHelper);
            }
        } else if (LocalDescriptionHelper.isSongQuery(queryDto)) {// song
            // wrapper
            if (queryDto.getQueryDensity() == QueryDensity.SLIM_QUERY) {
                querySlimSongs(queryDto,queryHelper);
            } else if (queryDto.getQueryDensity() == QueryDensity.FULL_QUERY) {
                queryFullSongs(queryDto,queryHelper);
            } else if (queryDto.getQueryDensity() == QueryDensity.ID_QUERY) {
                querySongIds(queryHelper);
            }
        } else if ("PICTURE".equals(queryDto.getTypeOfItem()) ||
                "PICTURES_WITH_SPECIFIC_TIMELINE".equals(queryDto.getTypeOfItem()) ||
                "PICTURE_ITEM".equals(queryDto.getTypeOfItem()) ||
                "PICTURE_ITEM_FROM_PLAYLIST".equals(queryDto.getTypeOfItem())) {// image
            // wrapper
            if (queryDto.getQueryDensity() == QueryDensity.SLIM_QUERY) {
                querySlimImages(queryDto,queryHelper);
            } else if (queryDto.getQueryDensity() == QueryDensity.FULL_QUERY) {
                queryImages(queryDto,queryHelper);
            } else if (queryDto.getQueryDensity() == QueryDensity.ID_QUERY) {
                queryImageIds(queryHelper);
            }
        } else if ("GALLERY".equals(queryDto.getTypeOfItem()) || 
                "GALLERY_WITH_SPECIFIC_TIMELINE".equals(queryDto.getTypeOfItem())) {// video + image
            // wrapper            
            if (queryDto.getQueryDensity() == QueryDensity.SLIM_QUERY) {
                querySlimImagesAndVideos(queryDto,queryHelper);
            } else if (queryDto.getQueryDensity() == QueryDensity.FULL_QUERY) {
                queryFullImagesAndVideos(queryDto,queryHelper);
            } else if (queryDto.getQueryDensity() == QueryDensity.ID_QUERY) {
                queryImageVideoIds(queryHelper);
            }
        } else if ("MONTH_TIMELINE_IMAGES".equals(queryDto.getTypeOfItem())) {// month timeline image wrapper
            // Timeline types ignore density: each month-timeline builder always produces its
            // grouped month-year rows.
            queryImageTimeline(queryDto,queryHelper);
        } else if ("MONTH_TIMELINE_GALLERY".equals(queryDto.getTypeOfItem())) {// month timeline gallery wrapper
            queryGalleryTimeline(queryDto,queryHelper);
        } else if ("MONTH_TIMELINE_VIDEOS".equals(queryDto.getTypeOfItem())) {// month timeline video wrapper
            queryVideoTimeline(queryDto,queryHelper);
        } else if ("ALBUMS".equals(queryDto.getTypeOfItem()) || 
                "ALBUM_WITH_SPECIFIC_ARTIST".equals(queryDto.getTypeOfItem())) {// albums wrapper
            queryAlbums(queryDto,queryHelper);
        } else if ("PLAYLISTS".equals(queryDto.getTypeOfItem())) {
            queryPlaylists(queryDto,queryHelper);
        } else if ("ARTISTS".equals(queryDto.getTypeOfItem())) {
            queryArtists(queryDto,queryHelper);
        } else if ("GENRES".equals(queryDto.getTypeOfItem())) {
            queryGenres(queryDto,queryHelper);
        } else {
            // Thrown before anything is queried, so an unknown type never reaches the content
            // resolver.
            throw new ModelException("wrong type of file in " + this.getClass()
                    .getCanonicalName());
        }
        
        
        // The URI list is empty when the density matched no branch or when every content URI the
        // builder offered was null, since addUri skips nulls.
        if (!queryHelper.uris.isEmpty() && permissionManager.hasStoragePermissions()) {
            try {
                final ContentResolver contentResolver = context.getContentResolver();
                // The helper's sortOrder is passed in the selection position and groupBy in the
                // sort-order position of ContentResolver.query, so throughout this class sortOrder
                // carries the WHERE clause and groupBy the ORDER BY clause. This single-store path
                // uses defaultProjection rather than a per-URI projection.
                if (queryHelper.uris.size() == 1) {
                    result = contentResolver.query(queryHelper.getUri(0),
                            queryHelper.defaultProjection, queryHelper.sortOrder,
                            queryHelper.selectionArgs, queryHelper.groupBy);
                } else {
                    // Only queryArtists and queryGenres set selection, so only artist and genre
                    // lists are joined on a column; every other multi-store query is merged by
                    // sort order.
                    if (queryHelper.selection != null) {
                        result = mergeCursors(queryHelper,contentResolver);
                    } else {
                        result = querySorted(queryHelper,contentResolver);
                    }
                }
            } catch (RuntimeException e) {
                // Only the message of the runtime failure is handed to the ModelException.
                throw new ModelException("err_generic", e.getMessage());
            } catch (ExceptionInInitializerError eie) {
                throw new ModelException("err_generic", eie.getMessage());
            }
        }
        return result;
    }

    /**
     * Same dispatch as queryCursor, but each non-empty store cursor is kept separately inside a
     * LatestItemsContainer instead of being merged.
     */
    @Override
    public final synchronized LatestItemsContainer queryLatest(final Context context,
            ListQueryDto queryDto) throws ModelException {
        // Stays null when nothing is queried or every store returned no rows.
        LatestItemsContainer container = null;
        final QueryHelper holder = new QueryHelper();
        if ("MOVIE".equals(queryDto.getTypeOfItem()) || "MOVIES_WITH_SPECIFIC_TIMELINE".equals(queryDto
                .getTypeOfItem())) {
            if (queryDto.getQueryDensity() == QueryDensity.SLIM_QUERY) {
                querySlimVideos(queryDto,holder);
            } else if (queryDto.getQueryDensity() == QueryDensity.FULL_QUERY) {
                queryFullVideos(queryDto,holder);
            } else if (queryDto
                    .getQueryDensity() == QueryDensity.ID_QUERY) {
                queryVideoIds(holder);
            }
        } else if (LocalDescriptionHelper.isSongQuery(queryDto)) {
            if (queryDto.getQueryDensity() == QueryDensity.SLIM_QUERY) {
                querySlimSongs(queryDto,holder);
            } else if (queryDto.getQueryDensity() == QueryDensity.FULL_QUERY) {
                queryFullSongs(queryDto,holder);
            } else if (queryDto.getQueryDensity() == QueryDensity.ID_QUERY) {
                querySongIds(holder);
            }
        } else if ("PICTURE".equals(queryDto.getTypeOfItem()) || 
                "PICTURES_WITH_SPECIFIC_TIMELINE".equals(queryDto.getTypeOfItem()) ||
                "PICTURE_ITEM".equals(queryDto.getTypeOfItem()) ||
                "PICTURE_ITEM_FROM_PLAYLIST".equals(queryDto.getTypeOfItem())) {
            if (queryDto.getQueryDensity() == QueryDensity.SLIM_QUERY) {
                querySlimImages(queryDto,holder);
            } else if (queryDto.getQueryDensity() == QueryDensity.FULL_QUERY) {
                queryImages(queryDto,holder);
            } else if (queryDto.getQueryDensity() == QueryDensity.ID_QUERY) {
                queryImageIds(holder);
            }
        } 
        else if ("GALLERY".equals(queryDto.getTypeOfItem()) || 
                "GALLERY_WITH_SPECIFIC_TIMELINE".equals(queryDto.getTypeOfItem())) {// video + image
            // wrapper
            if (queryDto.getQueryDensity() == QueryDensity.SLIM_QUERY) {
                querySlimImagesAndVideos(queryDto,holder);
            } else if (queryDto.getQueryDensity() == QueryDensity.FULL_QUERY) {
                queryFullImagesAndVideos(queryDto,holder);
            } else if (queryDto.getQueryDensity() == QueryDensity.ID_QUERY) {
                queryImageVideoIds(holder);
            }
        }
        else if ("MONTH_TIMELINE_IMAGES".equals(queryDto.getTypeOfItem())) {// month timeline image wrapper
            queryImageTimeline(queryDto,holder);
        } else if ("MONTH_TIMELINE_GALLERY".equals(queryDto.getTypeOfItem())) {// month timeline gallery wrapper
            queryGalleryTimeline(queryDto,holder);
        } else if ("MONTH_TIMELINE_VIDEOS".equals(queryDto.getTypeOfItem())) {// month timeline video wrapper
            queryVideoTimeline(queryDto,holder);
        } else if ("ALBUMS".equals(queryDto.getTypeOfItem()) || 
                "ALBUM_WITH_SPECIFIC_ARTIST".equals(queryDto.getTypeOfItem())) {
            queryAlbums(queryDto,holder);
        } else if ("PLAYLISTS".equals(queryDto.getTypeOfItem())) {
            queryPlaylists(queryDto,holder);
        } else if ("ARTISTS".equals(queryDto.getTypeOfItem())) {
            queryArtists(queryDto,holder);
        } else if ("GENRES".equals(queryDto.getTypeOfItem())) {
            queryGenres(queryDto,holder);
        } else {
            throw new ModelException("wrong type of file in " + this.getClass()
                    .getCanonicalName());
        }

        // Same gate as queryCursor: no URIs or no storage permission returns null without
        // querying.
        if (!holder.uris.isEmpty() && permissionManager.hasStoragePermissions()) {
            try {
                final ContentResolver contentResolver = context.getContentResolver();
                // Each URI is queried on its own through queryAt with its own projection; results
                // are never joined or sorted here, whatever the builder set as join column.
                final int length = holder.uris.size();
                ArrayList<Cursor> cursorList = new ArrayList<Cursor>();
                ArrayList<Uri> uriList = new ArrayList<Uri>();
                
                try {
                    // A cursor is kept only when it has rows, and the URI at the same index goes
                    // into uriList at the same time, so cursorArray[i] always came from
                    // urisArray[i]. For example, with external and phone URIs where only the phone
                    // store has rows, the container gets one cursor paired with the phone URI.
                    for (int i = 0; i < length; i++) {
                        Cursor cursor = queryAt(contentResolver,holder,i);
                        if (cursor != null && cursor.getCount() > 0) {
                            cursorList.add(cursor);
                            uriList.add(holder.getUri(i));
                        } else {
                            // Null or empty results are closed at once because they never reach
                            // the container.
                            helper.closeCursor(cursor);
                        }
                    }
                } catch (RuntimeException e) {
                    for (Cursor opened : cursorList) {
                        helper.closeCursor(opened);
                    }
                    throw e;
                }
                // The container takes the kept cursors together with their URIs; when none were
                // kept, no container is built and the method returns null.
                if (!cursorList.isEmpty()) {
                    Cursor[] cursorArray = new Cursor[cursorList.size()];
                    cursorArray = cursorList.toArray(cursorArray);
                    Uri[] urisArray = new Uri[cursorArray.length];
                    urisArray = uriList.toArray(urisArray);
                    container = new LatestItemsContainer(log, cursorArray, urisArray);
                }
            } catch (RuntimeException e) {
                throw new ModelException("err_generic", e.getMessage());
            }
        }
        return container;
    }

    /**
     * Folds the store results into one cursor by joining them pairwise on the selection column:
     * the first two URIs are joined, then each further URI is joined with the result so far. With
     * four URIs the steps are join(0,1), then join(that,2), then join(that,3). A single URI is
     * queried through queryAt without a join, and an empty list gives null.
     */
    private static Cursor mergeCursors(final QueryHelper queryHelper,
            ContentResolver contentResolver) {
        Cursor result = null;
        int length = queryHelper.uris.size();
        switch (length) {
            case 0:
                break;
            case 1:
                result = queryAt(contentResolver,queryHelper,0);
                break;
            case 2:
                result = joinCursors(contentResolver,queryHelper, null,
                        queryHelper.getUri(0),queryHelper.getUri(1));
                break;
            default:
                result = joinCursors(contentResolver,queryHelper, null,
                        queryHelper.getUri(0),queryHelper.getUri(1));
                for (int i = 2; i < length; i++) {
                    // The running result goes in as cursor1 with a null uri1, so joinCursors
                    // reuses it instead of querying again; it is closed once its rows are copied,
                    // or returned unchanged when the next store gives no cursor.
                    result = joinCursors(contentResolver,queryHelper, result, null,queryHelper.getUri(i));
                }
                break;
        }

        return result;
    }

    /**
     * Queries every URI with its own projection, drops null results and wraps the rest in a
     * SortedCursorWrapper ordered by the column and direction parsed back out of groupBy. One URI
     * is queried directly without a wrapper, and if every query returns null the result is null.
     * For example, '_id desc' from the id builders gives column _id compared as longs, descending,
     * and 'upper(title) asc' gives title compared as strings, ascending.
     */
    private Cursor querySorted(final QueryHelper queryHelper,
            ContentResolver contentResolver) {
        Cursor result = null;
        int length = queryHelper.uris.size();
        switch (length) {
            case 0:
                break;
            case 1:
                result = queryAt(contentResolver,queryHelper,0);
                break;
            default:
                ArrayList<Cursor> cursorList = new ArrayList<Cursor>();
                for(int i = 0; i < length; i++){
                    Cursor cursor = queryAt(contentResolver,queryHelper,i);
                    if(cursor != null){
                        cursorList.add(cursor);
                    }
                }
                // Only cursors actually returned are counted, so a store that gave null leaves no
                // empty slot in the wrapper.
                length = cursorList.size();
                if(length > 0){
                    Cursor[] cursors = new Cursor[length];
                    cursors = cursorList.toArray(cursors);
                    // Null when groupBy is empty, or has neither a parenthesis nor a space; the
                    // type test below then falls through to string comparison.
                    String sortColumnName = extractSortColumn(queryHelper);
                    String sortColumn = extractSortColumn(queryHelper);
                    SortedCursorWrapper.SortingColumnType columnType = null;
                    // The column name decides how SortedCursorWrapper compares values. Text
                    // columns compare as strings, and the date columns and _id as longs. Anything
                    // else compares as a string.
                    if ("album".equalsIgnoreCase(sortColumn) ||
                            "artist".equalsIgnoreCase(sortColumn) ||
                            "name".equalsIgnoreCase(sortColumn) ||
                            "name".equalsIgnoreCase(sortColumn) ||
                            "title".equalsIgnoreCase(sortColumn)
                            ) {
                        columnType = SortingColumnType.FIELD_TYPE_STRING;
                    } else if ("date_modified".equalsIgnoreCase(sortColumn) ||
                            "date_added".equalsIgnoreCase(sortColumn) ||
                            "datetaken".equalsIgnoreCase(sortColumn) ||
                            "_id".equalsIgnoreCase(sortColumn)) {
                        columnType = SortingColumnType.FIELD_TYPE_LONG;
                    } else {
                        columnType = SortingColumnType.FIELD_TYPE_STRING;
                    }
                    // The direction is the text after the first closing parenthesis, or else after
                    // the first space: 'upper(title) desc' gives desc and '_id asc' gives asc. An
                    // empty groupBy leaves it null.
                    String sortDirection = null;
                    if (queryHelper.groupBy != null && queryHelper.groupBy.trim().length() > 0) {
                        int from, to;
                        to = queryHelper.groupBy.indexOf(')');
                        if (to != -1) {
                            sortDirection = queryHelper.groupBy.substring(to + 1).trim();
                        } else {
                            from = queryHelper.groupBy.indexOf(' ');
                            if (from != -1) {
                                sortDirection = queryHelper.groupBy.substring(from + 1).trim();
                            }
                        }
                    }

                    // Any direction other than desc, in any letter case, including null, sorts
                    // ascending.
                    final boolean sortDesc = "desc".equalsIgnoreCase(sortDirection);

                    result = new SortedCursorWrapper(log, cursors, sortColumnName, columnType, sortDesc);
                }
                break;
        }

        return result;
    }

    /**
     * Runs one store query with that URI's own projection if it has one, else the shared
     * projection; sortOrder is passed as the WHERE clause and groupBy as the ORDER BY clause.
     */
    private static Cursor queryAt(ContentResolver contentResolver,
            QueryHelper queryHelper,int i){
        return contentResolver.query(queryHelper.getUri(i),
                queryHelper.getProjection(i), queryHelper.sortOrder,
                queryHelper.selectionArgs, queryHelper.groupBy);
    }

    /**
     * Joins two store results on the selection column with CursorJoiner, which expects both
     * cursors ordered ascending on that column, so both are queried in that order. cursor1 may be
     * an earlier join result, and uri1
     * is then null. If only one side exists it is returned unchanged. If neither exists the result
     * is null.
     */
    private static Cursor joinCursors(ContentResolver contentResolver,
            QueryHelper queryHelper,Cursor cursor1,Uri uri1,Uri uri2){
        Cursor result = null;
        // Only a fresh left side is queried; an earlier join result passed in is used as it is. In
        // these queries sortOrder is again the WHERE clause and selection is passed as the ORDER
        // BY column.
        if(cursor1 == null && uri1 != null){
            cursor1 = contentResolver.query(uri1,
                    queryHelper.defaultProjection,
                    queryHelper.sortOrder, queryHelper.selectionArgs, queryHelper.selection);
        }
        Cursor cursor2 = null;
        if(uri2 != null){
            cursor2 = contentResolver.query(uri2,
                    queryHelper.defaultProjection,
                    queryHelper.sortOrder, queryHelper.selectionArgs, queryHelper.selection);
        }
        if(cursor1 != null){
            if(cursor2 == null){
                result = cursor1;
            } else{
                // Both sides are matched on the single selection column, so rows from the two
                // stores that share a value end up as one output row.
                final CursorJoiner joiner = new CursorJoiner(cursor1, new String[]{queryHelper.selection},
                        cursor2, new String[]{queryHelper.selection});
                // Output columns are named from cursor1 but filled in defaultProjection order, so
                // cursor1 has to list exactly those columns in that order; the join queries and
                // every earlier join result are built from defaultProjection, which keeps them
                // aligned.
                MatrixCursor matrixCursor = new MatrixCursor(cursor1.getColumnNames());
                final int columnsSize = queryHelper.defaultProjection.length;
                String[] values = new String[columnsSize];
                // Every joiner step adds exactly one row. BOTH copies only the left row, so an
                // artist present in both stores appears once, carrying the left-hand store's id;
                // LEFT and RIGHT copy the row from the side that has it. All values are read as
                // strings, so numeric columns come out as text.
                for (CursorJoiner.Result joinerResult : joiner) {
                    switch (joinerResult) {
                        case BOTH:
                            for (int i = 0; i < columnsSize; i++) {
                                values[i] = cursor1.getString(
                                        cursor1.getColumnIndex(queryHelper.defaultProjection[i]));
                            }
                            break;
                        case LEFT:
                            for (int i = 0; i < columnsSize; i++) {
                                values[i] = cursor1.getString(
                                        cursor1.getColumnIndex(queryHelper.defaultProjection[i]));
                            }
                            break;
                        case RIGHT:
                            for (int i = 0; i < columnsSize; i++) {
                                int column = cursor2.getColumnIndex(queryHelper.defaultProjection[i]);
                                values[i] = cursor2.getString(column);
                            }
                            break;
                    }
                    matrixCursor.addRow(values);
                }
                // Both inputs are closed after copying, including an earlier join result passed in
                // as cursor1, so the caller must not use that cursor again.
                cursor1.close();
                cursor2.close();
                result = matrixCursor;
            }
        } else {
            result = cursor2;
        }
        return result;
    }

    /**
     * Turns the bare column in groupBy into an ORDER BY clause, appending the first entry of the
     * DTO's comma-separated sort type verbatim. For the _id field the column stays bare; for any
     * other field it is wrapped in upper() for a case-insensitive order. For example, groupBy
     * title with sort type 'desc,asc' becomes 'upper(title) desc', and groupBy _id with field _id
     * and type desc becomes '_id desc'. A null or empty groupBy is left alone, so that query has
     * no order.
     */
    private static void applySorting(final ListQueryDto queryDTO,
            final QueryHelper queryHelper) {
        final String[] sortTypes = queryDTO.getSorting().getSortType().split(",");
        final String sortType = sortTypes[0];
        if (queryHelper.groupBy != null && !queryHelper.groupBy.equals("")) {
            String sortFieldName = queryDTO.getSorting().getField();
            if ("_id".equals(sortFieldName)) {
                queryHelper.groupBy = queryHelper.groupBy + ' ' + sortType;
            } else {
                queryHelper.groupBy = "upper(" + queryHelper.groupBy + ") "
                        + sortType;
            }
        }
    }
    
    /**
     * Recovers the bare sort column from an ORDER BY clause written by applySorting or an id
     * builder: the text between the first '(' and the first ')', or else the text before the first
     * space. 'upper(datetaken) desc' gives datetaken and '_id desc' gives _id; a clause with
     * neither a parenthesis nor a space, or with ')' before '(', gives null.
     */
    private String extractSortColumn(final QueryHelper queryHelper) {
        String result = null;
        int from, to;
        if(queryHelper.groupBy != null && queryHelper.groupBy.trim().length() > 0){            
            from = queryHelper.groupBy.indexOf('(');
            if(from != -1){
                to = queryHelper.groupBy.indexOf(')');
                if(to > from){
                    result = queryHelper.groupBy.substring(from + 1,to).trim();
                }
            } else {
                to = queryHelper.groupBy.indexOf(' ');
                if(to != -1){
                    result = queryHelper.groupBy.substring(0,to);
                } 
            }
        }
        return result;
    }

    /**
     * Lists artists from both stores and is one of the two builders that set selection, so
     * queryCursor joins the results on the artist column instead of sorting them. The ORDER BY
     * built here through applySorting is used only when a single store is present or when
     * queryLatest queries each store alone.
     */
    private void queryArtists(final ListQueryDto queryDTO,
            final QueryHelper queryHelper) {
        queryHelper.clear();
        queryHelper.addUri(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI);
        queryHelper.addUri(storage.getPhoneContentUri(
                MediaStore.Audio.Artists.class));
        queryHelper.defaultProjection = new String[] {
                MediaStore.Audio.Artists.ARTIST,
                MediaStore.Audio.Artists.NUMBER_OF_TRACKS,
                MediaStore.Audio.Artists._ID, };
        queryHelper.selectionArgs = null;
        queryHelper.sortOrder = null;
        queryHelper.groupBy = MediaStore.Audio.Artists.ARTIST;
        queryHelper.selection = MediaStore.Audio.Artists.ARTIST;
        applySorting(queryDTO, queryHelper);
    }

    /**
     * Same shape as queryArtists for genres: setting selection makes queryCursor join the two
     * stores on the genre name, so a name present in both stores yields one row.
     */
    private void queryGenres(final ListQueryDto queryDTO,
            final QueryHelper queryHelper) {
        queryHelper.clear();
        queryHelper.addUri(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI);
        queryHelper.addUri(storage.getPhoneContentUri(
                MediaStore.Audio.Genres.class));
        queryHelper.defaultProjection = new String[] {
                MediaStore.Audio.Genres._ID,
                MediaStore.Audio.Genres.NAME, };
        queryHelper.selectionArgs = null;
        queryHelper.sortOrder = null;
        queryHelper.groupBy = MediaStore.Audio.Genres.NAME;
        queryHelper.selection = MediaStore.Audio.Genres.NAME;
        applySorting(queryDTO, queryHelper);
    }

    /**
     * Sets no join column, so with two stores the playlists are merged by sorting on the name
     * order built by applySorting rather than joined.
     */
    private void queryPlaylists(final ListQueryDto queryDTO,
            final QueryHelper queryHelper) {
        queryHelper.clear();
        queryHelper.addUri(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI);
        queryHelper.addUri(storage.getPhoneContentUri(
                MediaStore.Audio.Playlists.class));
        queryHelper.defaultProjection = new String[] {
                MediaStore.Audio.Playlists.NAME,
                MediaStore.Audio.Playlists.DATE_ADDED,
                MediaStore.Audio.Playlists._ID,
        };
        queryHelper.selectionArgs = null;
        queryHelper.sortOrder = null;
        queryHelper.groupBy = MediaStore.Audio.Playlists.NAME;
        applySorting(queryDTO, queryHelper);
    }

    /**
     * Uses the helper's artist-album URIs for ALBUM_WITH_SPECIFIC_ARTIST and the whole album
     * tables otherwise; any null helper URI is skipped by addUri. No WHERE clause is set, and the
     * order comes from the album column through applySorting.
     */
    private void queryAlbums(final ListQueryDto queryDTO,
            final QueryHelper queryHelper) {
        queryHelper.clear();
        queryHelper.defaultProjection = new String[] {
                MediaStore.Audio.Albums.ALBUM,
                MediaStore.Audio.Albums.ALBUM_ART,
                MediaStore.Audio.Albums.NUMBER_OF_SONGS,
                MediaStore.Audio.Albums.NUMBER_OF_SONGS,
                MediaStore.Audio.Albums._ID };

        if ("ALBUM_WITH_SPECIFIC_ARTIST".equals(queryDTO.getTypeOfItem())) {
            queryHelper.addUri(
                    helper.getArtistAlbumsUri(context, queryDTO.getArtistName()));
            queryHelper.addUri(
                    helper.getPhoneArtistAlbumsUri(context, queryDTO.getArtistName()));
        } else {
            queryHelper.addUri(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI);
            queryHelper.addUri(storage.getPhoneContentUri(
                    MediaStore.Audio.Albums.class));
        }
        queryHelper.sortOrder = null;
        queryHelper.selectionArgs = null;
        queryHelper.groupBy = MediaStore.Audio.Albums.ALBUM;

        applySorting(queryDTO, queryHelper);
    }

    /**
     * Full picture query: a search DTO filters on the file path, a collection name filters to one
     * month, and the order column comes from pickSortColumn before applySorting turns it into an
     * ORDER BY clause.
     */
    private void queryImages(final ListQueryDto queryDTO,
            final QueryHelper queryHelper) {
        queryHelper.clear();
        queryHelper.addUri(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        queryHelper.addUri(storage.getPhoneContentUri(
                MediaStore.Images.Media.class));
        queryHelper.defaultProjection = new String[] {
                MediaStore.Images.Media.SIZE,
                MediaStore.Images.Media.TITLE,
                MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DATE_ADDED,
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.ORIENTATION,
                MediaStore.Images.Media.DATE_TAKEN,
                MediaStore.Images.Media.MIME_TYPE };
        // SQLite's substr starting at position 0 keeps the first ten characters, which for a
        // thirteen-digit millisecond date-taken value is that value in seconds, the unit
        // strftime's unixepoch modifier reads in the month filter.
        applyDateFilter(queryDTO, queryHelper,
                MediaStore.Images.Media.DATA,
                "substr("
                        + MediaStore.Images.Media.DATE_TAKEN
                        + ", 0, 11)");
        queryHelper.groupBy = pickSortColumn(queryDTO,
                MediaStore.Images.Media.TITLE,
                MediaStore.Images.Media.DATE_TAKEN,
                MediaStore.Images.Media._ID);

        applySorting(queryDTO, queryHelper);
    }

    /**
     * Same filters and ordering as queryImages, with only size, path, title and MIME type
     * projected, enough for createPictureItem.
     */
    private void querySlimImages(final ListQueryDto queryDTO,
            final QueryHelper queryHelper) {
        queryHelper.clear();
        queryHelper.addUri(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        queryHelper.addUri(storage.getPhoneContentUri(
                MediaStore.Images.Media.class));
        queryHelper.defaultProjection = new String[] { MediaStore.Images.Media.SIZE,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.TITLE,
                MediaStore.Images.Media.MIME_TYPE};
        applyDateFilter(queryDTO, queryHelper,
                MediaStore.Images.Media.DATA,
                "substr("
                        + MediaStore.Images.Media.DATE_TAKEN
                        + ", 0, 11)");
        queryHelper.groupBy = pickSortColumn(queryDTO,
                MediaStore.Images.Media.TITLE,
                MediaStore.Images.Media.DATE_TAKEN,
                MediaStore.Images.Media._ID);

        applySorting(queryDTO, queryHelper);
    }

    /**
     * Id density ignores the DTO: no filter, and rows always come newest id first through the
     * fixed '_id desc' clause, which querySorted parses back as a descending long comparison.
     */
    private void queryImageIds(final QueryHelper queryHelper) {
        queryHelper.clear();
        queryHelper.addUri(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        queryHelper.addUri(storage.getPhoneContentUri(
                MediaStore.Images.Media.class));
        queryHelper.defaultProjection = new String[] {
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.SIZE,
                MediaStore.Images.Media.DATE_ADDED,
                MediaStore.Images.Media.MIME_TYPE };
        queryHelper.groupBy = MediaStore.Images.Media._ID;
        queryHelper.groupBy = queryHelper.groupBy
                + " " + "desc";
    }

    /**
     * Builds one row per month of video date-taken values: the projection adds a 'month-year'
     * label such as '03, 2021' and a summaryCount of the grouped rows, and the grouping is
     * injected through the WHERE clause. createVideoTimelineItem reads those two aliases by name,
     * so they must stay as written.
     */
    private void queryVideoTimeline(final ListQueryDto queryDTO,
            final QueryHelper queryHelper) {
        queryHelper.clear();
        queryHelper.addUri(MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        queryHelper.addUri(storage.getPhoneContentUri(
                MediaStore.Video.Media.class));
        queryHelper.defaultProjection = new String[] {
                MediaStore.Video.Media.SIZE,
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.DATE_ADDED,
                MediaStore.Video.Media.TITLE,
                MediaStore.Video.Media.DATE_TAKEN
                ,
                "strftime(\"%m, %Y\", substr("
                        + MediaStore.Video.Media.DATE_TAKEN + ", 0, 11), 'unixepoch', 'localtime') as 'month-year'",
                "COUNT(" + MediaStore.Video.Media.DATE_TAKEN + ") as summaryCount"
        };
        // closes the selection parenthesis to group the rows by month and year
        queryHelper.sortOrder = "1=1) GROUP BY strftime(\"%m, %Y\", "
                + "substr(" + MediaStore.Video.Media.DATE_TAKEN + ", 0, 11), 'unixepoch', 'localtime'";
        // After applySorting this becomes an ORDER BY on date taken applied to the grouped rows.
        // The injected WHERE text ends without the final parenthesis of its strftime call because
        // the provider's own closing parenthesis around the selection completes it.
        queryHelper.groupBy = MediaStore.Video.Media.DATE_TAKEN;
        applySorting(queryDTO, queryHelper);
    }

    /**
     * Picture counterpart of queryVideoTimeline with the same injected month grouping and the same
     * month-year and summaryCount aliases, read later by createPhotoTimelineItem; no search or
     * month filter is applied.
     */
    private void queryImageTimeline(final ListQueryDto queryDTO,
            final QueryHelper queryHelper) {
        queryHelper.clear();
        queryHelper.addUri(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        queryHelper.addUri(storage.getPhoneContentUri(
                MediaStore.Images.Media.class));
        queryHelper.defaultProjection = new String[] {
                MediaStore.Images.Media.SIZE,
                MediaStore.Images.Media.TITLE,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DATE_ADDED,
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.ORIENTATION,
                MediaStore.Images.Media.DATE_TAKEN,
                "strftime(\"%m, %Y\", substr("
                        + MediaStore.Images.Media.DATE_TAKEN + ", 0, 11), 'unixepoch', 'localtime') as 'month-year'",
                "COUNT(" + MediaStore.Images.Media.DATE_TAKEN + ") as summaryCount"
        };
        // '1=1)' ends the provider's opening parenthesis around the selection, and the provider's
        // closing one finishes the strftime call, as in the video timeline.
        queryHelper.sortOrder = "1=1) GROUP BY strftime(\"%m, %Y\", "
                + "substr(" + MediaStore.Images.Media.DATE_TAKEN + ", 0, 11), 'unixepoch', 'localtime'";
        queryHelper.groupBy = MediaStore.Images.Media.DATE_TAKEN;
        applySorting(queryDTO, queryHelper);
    }

    /**
     * Picks genre, playlist or whole-table song URIs, filters with applySongFilter, then orders by
     * date added for versionCreated, by id for _id and by title otherwise. For versionCreated with
     * type asc the clause becomes 'upper(date_added) asc', which querySorted reads back as the
     * long column date_added.
     */
    private void queryFullSongs(final ListQueryDto queryDTO,
            final QueryHelper queryHelper) {
        queryHelper.clear();
        if ("SONG_WITH_SPECIFIC_GENRE".equals(queryDTO.getTypeOfItem())) {
            queryHelper.addUri(helper.getGenreSongsUri(context,
                    queryDTO.getGenreName()));
            queryHelper.addUri(helper.getPhoneGenreSongsUri(context,
                    queryDTO.getGenreName()));
        } else if ("SONG_WITH_SPECIFIC_PLAYLIST".equals(queryDTO.getTypeOfItem())) {
            // The external playlist-member URI comes from a static helper; the phone-store one may
            // be null and is then skipped.
            queryHelper.addUri(LocalDescriptionHelper.getPlaylistMembersUri(queryDTO.getCollectionName()));
            queryHelper.addUri(helper.getPhonePlaylistMembersUri(
                    queryDTO.getCollectionName()));
        } else {
            queryHelper.addUri(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
            queryHelper.addUri(storage.getPhoneContentUri(
                    MediaStore.Audio.Media.class));
        }
        queryHelper.defaultProjection = new String[] { MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.ALBUM_ID,
                MediaStore.Audio.AudioColumns.TITLE,
                MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.SIZE,
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.DATE_ADDED,
                MediaStore.Audio.Media.DATA };

        applySongFilter(queryDTO, queryHelper);

        String sortField = queryDTO.getSorting().getField();
        if ("versionCreated".equals(sortField)) {
            queryHelper.groupBy = MediaStore.Audio.AudioColumns.DATE_ADDED;
        } else if ("_id".equals(sortField)) {
            queryHelper.groupBy = MediaStore.Audio.Media._ID;
        } else {
            queryHelper.groupBy = MediaStore.Audio.AudioColumns.TITLE;
        }

        applySorting(queryDTO, queryHelper);
    }

    /**
     * Always uses the whole song tables, whatever the song type, with only size, path and title
     * projected; filtering and ordering follow queryFullSongs.
     */
    private void querySlimSongs(final ListQueryDto queryDTO,
            final QueryHelper queryHelper) {
        queryHelper.clear();
        queryHelper.addUri(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
        queryHelper.addUri(storage.getPhoneContentUri(
                MediaStore.Audio.Media.class));

        queryHelper.defaultProjection = new String[] { MediaStore.Audio.Media.SIZE,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.TITLE };

        applySongFilter(queryDTO, queryHelper);

        String sortField = queryDTO.getSorting().getField();
        if ("versionCreated".equals(sortField)) {
            queryHelper.groupBy = MediaStore.Audio.AudioColumns.DATE_ADDED;
        } else if ("_id".equals(sortField)) {
            queryHelper.groupBy = MediaStore.Audio.Media._ID;
        } else {
            queryHelper.groupBy = MediaStore.Audio.AudioColumns.TITLE;
        }

        applySorting(queryDTO, queryHelper);
    }

    /**
     * Song ids with size and date added, newest id first through '_id desc', with no filter.
     */
    private void querySongIds(final QueryHelper queryHelper) {
        // id list
        queryHelper.clear();
        queryHelper.addUri(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
        queryHelper.addUri(storage.getPhoneContentUri(
                MediaStore.Audio.Media.class));
        queryHelper.defaultProjection = new String[] {
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.SIZE,
                MediaStore.Audio.Media.DATE_ADDED };
        queryHelper.groupBy = MediaStore.Audio.Media._ID;
        queryHelper.groupBy = queryHelper.groupBy
                + " " + "desc";
    }

    /**
     * Writes the song WHERE clause into sortOrder. A search DTO with a name matches it anywhere in
     * the title, and for album or artist song types also in the album or artist, e.g. 'love'
     * becomes '%love%' for each placeholder. Otherwise a non-empty collection name restricts album
     * or artist songs using LIKE with no wildcards, which SQLite treats as case-insensitive
     * equality for ASCII text. Other types, including genre and playlist songs, get no WHERE
     * clause here and are scoped only by their URI; a search DTO with a null name is treated as a
     * plain query.
     */
    private static void applySongFilter(final ListQueryDto queryDTO,
            final QueryHelper queryHelper) {

        // search
        if (queryDTO instanceof SearchQueryDto && ((SearchQueryDto) queryDTO).getQueryName() != null) {

            if ("SONG".equals(queryDTO.getTypeOfItem())) {
                queryHelper.sortOrder = MediaStore.Audio.AudioColumns.TITLE
                        + " LIKE ? ";
                queryHelper.selectionArgs = new String[] { "%" + ((SearchQueryDto) queryDTO).getQueryName() + "%" };
            } else if ("SONG_WITH_SPECIFIC_ALBUM".equals(queryDTO.getTypeOfItem())) {
                queryHelper.sortOrder = MediaStore.Audio.AudioColumns.TITLE + " LIKE ? OR " +
                        MediaStore.Audio.AudioColumns.ALBUM + " LIKE ? ";
                queryHelper.selectionArgs = new String[] {
                        "%" + ((SearchQueryDto) queryDTO).getQueryName() + "%",
                        "%" + ((SearchQueryDto) queryDTO).getQueryName() + "%" };
            } else if ("SONG_WITH_SPECIFIC_ARTIST".equals(queryDTO.getTypeOfItem())) {
                queryHelper.sortOrder = MediaStore.Audio.AudioColumns.TITLE + " LIKE ? OR " +
                        MediaStore.Audio.AudioColumns.ARTIST + " LIKE ? ";
                queryHelper.selectionArgs = new String[] {
                        "%" + ((SearchQueryDto) queryDTO).getQueryName() + "%",
                        "%" + ((SearchQueryDto) queryDTO).getQueryName() + "%" };
            }
        } else {
            final String collName = queryDTO.getCollectionName();
            if (collName != null && !"".equals(collName)) {

                if ("SONG_WITH_SPECIFIC_ALBUM".equals(queryDTO.getTypeOfItem())) {
                    queryHelper.selectionArgs = new String[] { collName };
                    queryHelper.sortOrder = MediaStore.Audio.AudioColumns.ALBUM
                            + " LIKE ?";
                } else if ("SONG_WITH_SPECIFIC_ARTIST".equals(queryDTO.getTypeOfItem())) {
                    queryHelper.sortOrder = MediaStore.Audio.AudioColumns.ARTIST
                            + " LIKE ?";
                    queryHelper.selectionArgs = new String[] { collName };
                }
            }
        }
    }

    /**
     * Full video query; the search filter here matches the title rather than the path, and the
     * month filter uses the date-taken value cut to seconds.
     */
    private void queryFullVideos(final ListQueryDto queryDTO,
            final QueryHelper queryHelper) {
        queryHelper.clear();
        queryHelper.addUri(MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        queryHelper.addUri(storage.getPhoneContentUri(
                MediaStore.Video.Media.class));
        queryHelper.defaultProjection = new String[] {
                MediaStore.Video.Media.SIZE,
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.DATE_ADDED,
                MediaStore.Video.Media.TITLE,
                MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.DATE_TAKEN,
                MediaStore.Video.Media.MIME_TYPE
        };
        applyDateFilter(queryDTO, queryHelper,
                MediaStore.Video.Media.TITLE,
                "substr("
                        + MediaStore.Video.Media.DATE_TAKEN
                        + ", 0, 11)");
        queryHelper.groupBy = pickSortColumn(queryDTO,
                MediaStore.Video.Media.TITLE,
                MediaStore.Video.Media.DATE_TAKEN,
                MediaStore.Video.Media._ID);

        applySorting(queryDTO, queryHelper);
    }

    /**
     * Slim counterpart with size, path, title and MIME type, for createMovieItem; the Images
     * constants used for MIME type and date taken name the same columns as the Video ones.
     */
    private void querySlimVideos(final ListQueryDto queryDTO,
            final QueryHelper queryHelper) {
        queryHelper.clear();
        queryHelper.addUri(MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        queryHelper.addUri(storage.getPhoneContentUri(
                MediaStore.Video.Media.class));
        queryHelper.defaultProjection = new String[] { MediaStore.Video.Media.SIZE,
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.TITLE,
                MediaStore.Images.Media.MIME_TYPE };
        applyDateFilter(queryDTO, queryHelper,
                MediaStore.Video.Media.TITLE,
                "substr("
                        + MediaStore.Images.Media.DATE_TAKEN
                        + ", 0, 11)");
        queryHelper.groupBy = pickSortColumn(queryDTO,
                MediaStore.Video.Media.TITLE,
                MediaStore.Video.Media.DATE_TAKEN,
                MediaStore.Video.Media._ID);

        applySorting(queryDTO, queryHelper);
    }

    /**
     * Video ids with size, date added and MIME type, newest id first, unfiltered.
     */
    private void queryVideoIds(final QueryHelper queryHelper) {
        queryHelper.clear();
        // 1 id list
        queryHelper.addUri(MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        queryHelper.addUri(storage.getPhoneContentUri(
                MediaStore.Video.Media.class));
        queryHelper.defaultProjection = new String[] {
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.SIZE,
                MediaStore.Video.Media.DATE_ADDED,
                MediaStore.Video.Media.MIME_TYPE };
        queryHelper.groupBy = MediaStore.Video.Media._ID;
        queryHelper.groupBy = queryHelper.groupBy
                + " " + "desc";
    }

    /**
     * The only builder that gives each URI its own projection: image URIs also fetch orientation,
     * while the video tables are queried without it, and defaultProjection stays unset so each
     * store query goes through getProjection. Both external URIs are always added, so there are
     * always at least two URIs and queryCursor never reaches its single-URI path. Filtering and
     * ordering use the image column names, which match the video ones for title, date taken and
     * id.
     */
    private void queryFullImagesAndVideos(final ListQueryDto queryDTO,
            final QueryHelper queryHelper) {
        String[] imageProjection = new String[] {
                MediaStore.Images.Media.SIZE,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATE_ADDED,
                MediaStore.Images.Media.TITLE,
                MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.DATE_TAKEN,
                MediaStore.Images.Media.MIME_TYPE,
                MediaStore.Images.Media.ORIENTATION
        };
        String[] videoProjection = new String[] {
                MediaStore.Video.Media.SIZE,
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.DATE_ADDED,
                MediaStore.Video.Media.TITLE,
                MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.DATE_TAKEN,
                MediaStore.Video.Media.MIME_TYPE
        };
        queryHelper.clear();
        queryHelper.addUri(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,imageProjection);
        queryHelper.addUri(storage.getPhoneContentUri(
                MediaStore.Images.Media.class),imageProjection);
        queryHelper.addUri(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,videoProjection);
        queryHelper.addUri(storage.getPhoneContentUri(
                MediaStore.Video.Media.class),videoProjection);

        applyDateFilter(queryDTO, queryHelper,
                MediaStore.Images.Media.TITLE,
                "substr("
                        + MediaStore.Images.Media.DATE_TAKEN
                        + ", 0, 11)");
        queryHelper.groupBy = pickSortColumn(queryDTO,
                MediaStore.Images.Media.TITLE,
                MediaStore.Images.Media.DATE_TAKEN,
                MediaStore.Images.Media._ID);

        applySorting(queryDTO, queryHelper);
    }

    /**
     * Queries the image and video tables with one shared slim projection; with no join column,
     * queryCursor merges them by sort order. The MIME type column is what lets
     * createDescriptionItem tell images from videos row by row.
     */
    private void querySlimImagesAndVideos(final ListQueryDto queryDTO,
            final QueryHelper queryHelper) {
        queryHelper.clear();
        queryHelper.addUri(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        queryHelper.addUri(storage.getPhoneContentUri(
                MediaStore.Images.Media.class));
        queryHelper.addUri(MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        queryHelper.addUri(storage.getPhoneContentUri(
                MediaStore.Video.Media.class));
        queryHelper.defaultProjection = new String[] { MediaStore.Images.Media.SIZE,
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.TITLE,
                MediaStore.Images.Media.MIME_TYPE };
        applyDateFilter(queryDTO, queryHelper,
                MediaStore.Images.Media.TITLE,
                "substr("
                        + MediaStore.Images.Media.DATE_TAKEN
                        + ", 0, 11)");
        queryHelper.groupBy = pickSortColumn(queryDTO,
                MediaStore.Images.Media.TITLE,
                MediaStore.Images.Media.DATE_TAKEN,
                MediaStore.Images.Media._ID);

        applySorting(queryDTO, queryHelper);
    }

    /**
     * Month grouping over both images and videos. Each table is grouped by its own query, so a
     * month holding both photos and videos yields one row per table that has items, and
     * querySorted then orders all of these rows together by date taken.
     */
    private void queryGalleryTimeline(final ListQueryDto queryDTO,
            final QueryHelper queryHelper) {
        queryHelper.clear();
        queryHelper.addUri(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        queryHelper.addUri(storage.getPhoneContentUri(
                MediaStore.Images.Media.class));
        queryHelper.addUri(MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        queryHelper.addUri(storage.getPhoneContentUri(
                MediaStore.Video.Media.class));
        queryHelper.defaultProjection = new String[] {
                MediaStore.Video.Media.SIZE,
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.DATE_ADDED,
                MediaStore.Video.Media.TITLE,
                MediaStore.Video.Media.DATE_TAKEN
                ,
                "strftime(\"%m, %Y\", substr("
                        + MediaStore.Video.Media.DATE_TAKEN + ", 0, 11), 'unixepoch', 'localtime') as 'month-year'",
                "COUNT(" + MediaStore.Video.Media.DATE_TAKEN + ") as summaryCount"
        };
        queryHelper.sortOrder = "1=1) GROUP BY strftime(\"%m, %Y\", "
                + "substr(" + MediaStore.Video.Media.DATE_TAKEN + ", 0, 11), 'unixepoch', 'localtime'";
        queryHelper.groupBy = MediaStore.Video.Media.DATE_TAKEN;
        applySorting(queryDTO, queryHelper);
    }

    /**
     * Ids from both image and video tables, newest first; the wrapper puts the ids of both tables
     * into one descending long ordering.
     */
    private void queryImageVideoIds(final QueryHelper queryHelper) {
        queryHelper.clear();
        // 1 id list
        queryHelper.addUri(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        queryHelper.addUri(storage.getPhoneContentUri(
                MediaStore.Images.Media.class));
        queryHelper.addUri(MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        queryHelper.addUri(storage.getPhoneContentUri(
                MediaStore.Video.Media.class));
        queryHelper.defaultProjection = new String[] {
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.SIZE,
                MediaStore.Images.Media.DATE_ADDED,
                MediaStore.Images.Media.MIME_TYPE };
        queryHelper.groupBy = MediaStore.Images.Media._ID;
        queryHelper.groupBy = queryHelper.groupBy
                + " " + "desc";
    }

    /**
     * Maps the DTO's sort field to a column: 'name' gives the default column, the four date fields
     * give the date column and _id gives the id column. Any other field, including null, gives an
     * empty string, which applySorting leaves alone, so the query then has no ORDER BY.
     */
    private static String pickSortColumn(ListQueryDto queryDTO,
                                    String defaultColumn,
                                    String dateColumn,
                                    String idColumn){
        String result = defaultColumn;
        if (!"name".equals(queryDTO.getSorting().getField())) {
            if ("versionCreated".equals(queryDTO.getSorting().getField()) ||
                    "captureDate".equals(queryDTO.getSorting().getField()) ||
                    "date_added".equals(queryDTO.getSorting().getField()) ||
                    "date_modified".equals(queryDTO.getSorting().getField())) {
                result = dateColumn;
            } else if ("_id".equals(queryDTO.getSorting().getField())) {
                result = idColumn;
            } else {
                result = "";
            }
        }
        return result;
    }

    /**
     * Writes the WHERE clause for picture and video lists into sortOrder. Any search DTO matches
     * its name anywhere in dataColumn, and a null name becomes the pattern '%null%'. Otherwise a
     * collection name such as 'Mar, 2021' becomes '03, 2021' and is compared with strftime('%m,
     * %Y') of dateColumn, the same format the timeline builders use for their month labels. An
     * unknown month abbreviation gives an empty argument, which no row matches.
     */
    private static void applyDateFilter(ListQueryDto queryDTO, final QueryHelper queryHelper,
                                        final String dataColumn, final String dateColumn) {
        // search
        if (queryDTO instanceof SearchQueryDto) {
            queryHelper.sortOrder = dataColumn + " LIKE ? ";
            queryHelper.selectionArgs = new String[] {
                "%" + ((SearchQueryDto) queryDTO).getQueryName() + "%" };
        } else {
            if (queryDTO.getCollectionName() != null
                    && queryDTO.getCollectionName().length() > 0) {
                String collName = queryDTO.getCollectionName();
                final String colName = dateColumn;
                if (!TextUtils.isEmpty(collName)) {
                    // A name without a comma has no mVar[1] and throws
                    // ArrayIndexOutOfBoundsException; this runs while the builder is chosen,
                    // outside queryCursor's try block, so it is not turned into ModelException.
                    final String[] mVar = collName.split(",");
                    final String year = mVar[1].trim();
                    if (mVar[0].equals("Jan")) {
                        collName = "01, " + year;
                    } else if (mVar[0].equals("Feb")) {
                        collName = "02, " + year;
                    } else if (mVar[0].equals("Mar")) {
                        collName = "03, " + year;
                    } else if (mVar[0].equals("Apr")) {
                        collName = "04, " + year;
                    } else if (mVar[0].equals("May")) {
                        collName = "05, " + year;
                    } else if (mVar[0].equals("Jun")) {
                        collName = "06, " + year;
                    } else if (mVar[0].equals("Jul")) {
                        collName = "07, " + year;
                    } else if (mVar[0].equals("Aug")) {
                        collName = "08, " + year;
                    } else if (mVar[0].equals("Sep")) {
                        collName = "09, " + year;
                    } else if (mVar[0].equals("Oct")) {
                        collName = "10, " + year;
                    } else if (mVar[0].equals("Nov")) {
                        collName = "11, " + year;
                    } else if (mVar[0].equals("Dec")) {
                        collName = "12, " + year;
                    } else {
                        collName = "";
                    }
                } else {
                    collName = "";
                }
                // strftime's %m is zero-padded, so the argument has to be in the '03, 2021' form
                // built above for rows to match.
                queryHelper.sortOrder = "strftime(\"%m, %Y\",datetime( " + colName
                        + ", 'unixepoch', 'localtime')) = ?";
                queryHelper.selectionArgs = new String[] { collName };
            }
        }
    }

    /**
     * Turns the row the cursor is on into an item of the kind the DTO's type and density call for,
     * without moving the cursor. Any exception or OutOfMemoryError while reading is swallowed and
     * gives null, as does a type with no branch here, such as PICTURE_ITEM_FROM_PLAYLIST, so
     * callers must treat null as a skipped row. Full picture items, and every
     * GALLERY_WITH_SPECIFIC_TIMELINE item, also get the DTO's sorting and the row position as
     * content number.
     */
    @Override
    public final DescriptionItem createDescriptionItem(final Cursor cursor,
                                                 final ListQueryDto queryDTO,
                                                 final Context context,
                                                 final boolean isAlbumMode) {
        DescriptionItem item = null;
        try {
            // 1 movies
            if ("MOVIE".equals(queryDTO.getTypeOfItem()) ||
                    "MONTH_TIMELINE_VIDEOS".equals(queryDTO.getTypeOfItem()) ||
                    "MOVIES_WITH_SPECIFIC_TIMELINE".equals(queryDTO.getTypeOfItem())) {
                if (queryDTO.getQueryDensity() == QueryDensity.SLIM_QUERY) {
                    item = createMovieItem(cursor);
                } else if (queryDTO.getQueryDensity() == QueryDensity.FULL_QUERY) {
                    item = createVideoItem(cursor,isAlbumMode);
                } else if (queryDTO.getQueryDensity() == QueryDensity.ID_QUERY) {
                    item = createMovieIdItem(cursor);
                }
                //2 songs
            } else if (LocalDescriptionHelper.isSongQuery(queryDTO)) {
                if (queryDTO.getQueryDensity() == QueryDensity.SLIM_QUERY) {
                    item = new SongDescriptionItem();
                    int dim_col = cursor.getColumnIndex(MediaStore.Audio.Media.SIZE);
                    int name_col = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);

                    // The path feeds both the local path and the file name; a missing or null
                    // column gives null for both.
                    String tmp_name = getStringSafe(cursor,name_col);
                    ((SongDescriptionItem) item).setLocalFilePath(tmp_name);
                    ((SongDescriptionItem) item).setFileName(Path
                            .retrieveFileNameFromPath(tmp_name));

                    // Despite its name this string holds the size. A non-numeric value throws
                    // NumberFormatException, which the outer catch turns into a null item; a
                    // missing size gives a content type of -1 and leaves the size unset.
                    String mimeTypeStr = getStringSafe(cursor,dim_col);
                    if (mimeTypeStr != null) {
                        final ContentType contentType = new ContentType("?", Long
                                .parseLong(mimeTypeStr));
                        ((SongDescriptionItem) item).setContentType(contentType);
                        ((SongDescriptionItem) item).setSize(Long.parseLong(mimeTypeStr));
                    } else {
                        final ContentType contentType = new ContentType("?", -1L);
                        ((SongDescriptionItem) item).setContentType(contentType);
                    }
                } else if (queryDTO.getQueryDensity() == QueryDensity.FULL_QUERY) {
                    item = new SongDescriptionItem();
                    final int author_col = cursor
                            .getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST);
                    final int title_col = cursor
                            .getColumnIndex(MediaStore.Audio.AudioColumns.TITLE);
                    final int time_col = cursor.getColumnIndex(MediaStore.Audio.Media.DURATION);
                    final int cursorCOL = cursor.getColumnIndex(MediaStore.Audio.Media.SIZE);
                    final int name_col = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
                    final int thumb_col = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);

                    ((SongDescriptionItem) item).setTitle(getStringSafe(cursor,title_col));
                    ((SongDescriptionItem) item).setAuthor(getStringSafe(cursor,author_col));
                    ((SongDescriptionItem) item).setLenghtTime(getStringSafe(cursor,time_col));
                    final String tmp_name = getStringSafe(cursor,name_col);
                    ((SongDescriptionItem) item).setLocalFilePath(tmp_name);

                    ((SongDescriptionItem) item).setFileName(Path
                            .retrieveFileNameFromPath(tmp_name));
                    ((SongDescriptionItem) item).setExtension(Path
                            .retrieveExtension(((SongDescriptionItem) item).getFileName()));

                    // The creation date is the file's last-modified time and is set only when the
                    // path exists on disk.
                    if (!TextUtils.isEmpty(tmp_name)) {
                        final File file = new File(tmp_name);
                        if (file.exists()) {
                            ((SongDescriptionItem) item).setCreationDate(new Date((file
                                    .lastModified())));
                        }
                    }
                    // build file path
                    final boolean sdcard;
                    final Uri mainUri;
                    // A path under external storage, or a device with no phone audio table,
                    // selects the external audio table; otherwise the phone table. The same flag
                    // tells getAlbumArtPath which store's album art to use.
                    if (!TextUtils.isEmpty(tmp_name)
                            && (tmp_name.contains(storage.getExternalStorageDirectory(
                                    "LocalDescriptionFactoryImpl",
                                    HandsetStorageDetectionReason.READ_ONLY_ACCESS).getAbsolutePath())
                            || storage.getPhoneContentUri(MediaStore.Audio.Media.class) == null)) {
                        mainUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                        sdcard = true;
                    } else {
                        mainUri = storage.getPhoneContentUri(
                                MediaStore.Audio.Media.class);
                        sdcard = false;
                    }
                    final int player_col = cursor.getColumnIndex(MediaStore.Audio.Media._ID);
                    if (player_col >= 0) {
                        // The id is read with getInt, widened to long and appended to the chosen
                        // table URI, so id 42 gives a content URI ending in /42.
                        final long songId = cursor.getInt(player_col);
                        final Uri theUri = ContentUris.withAppendedId(
                                mainUri, songId);
                        ((SongDescriptionItem) item).setIdPathFile(theUri.toString());
                    }
                    if (thumb_col >= 0) {
                        // The album id is passed as text to getAlbumArtPath together with the
                        // store flag.
                        final String albumUIDTemp = cursor.getString(thumb_col);
                        ((SongDescriptionItem) item).setAlbumArtPath(helper.getAlbumArtPath(context, sdcard,
                                albumUIDTemp));
                    }
                    String mimeTypeStr = getStringSafe(cursor,cursorCOL);

                    if (mimeTypeStr != null) {
                        final ContentType contentType = new ContentType("?", Long
                                .parseLong(mimeTypeStr));
                        ((SongDescriptionItem) item).setContentType(contentType);
                        ((SongDescriptionItem) item).setSize(Long.parseLong(mimeTypeStr));
                    } else {
                        final ContentType contentType = new ContentType("?", -1L);
                        ((SongDescriptionItem) item).setContentType(contentType);
                    }
                } else if (queryDTO.getQueryDensity() == QueryDensity.ID_QUERY) {
                    // Id density keeps only id and size; a missing _id column gives -1.
                    item = new SongDescriptionItem();
                    final int cursorCOL = cursor
                            .getColumnIndex(MediaStore.Audio.AudioColumns.SIZE);
                    ((SongDescriptionItem) item)
                            .setId(cursor.getColumnIndex(MediaStore.Audio.Media._ID) >= 0 ?
                                    cursor.getLong(
                                    cursor.getColumnIndex(MediaStore.Audio.Media._ID)) : -1L);

                    String mimeTypeStr = getStringSafe(cursor,cursorCOL);
                    if (mimeTypeStr != null) {
                        final ContentType contentType = new ContentType("?", Long
                                .parseLong(mimeTypeStr));
                        ((SongDescriptionItem) item).setContentType(contentType);
                        ((SongDescriptionItem) item).setSize(Long.parseLong(mimeTypeStr));
                    } else {
                        final ContentType contentType = new ContentType("?", -1L);
                        ((SongDescriptionItem) item).setContentType(contentType);
                    }
                }
                // 3 images
            } else if ("PICTURE".equals(queryDTO.getTypeOfItem()) ||
                    "MONTH_TIMELINE_IMAGES".equals(queryDTO.getTypeOfItem()) ||
                    "PICTURE_ITEM".equals(queryDTO.getTypeOfItem())) {
                if (queryDTO.getQueryDensity() == QueryDensity.SLIM_QUERY) {
                    item = createPictureItem(cursor);
                } else if (queryDTO.getQueryDensity() == QueryDensity.FULL_QUERY) {
                    // The content number is the row's index in the cursor handed in, so the third
                    // row gets 2.
                    item = createPictureDetailItem(cursor,isAlbumMode);
                    item.setSortInfo(queryDTO.getSorting());
                    item.setContentNumber(cursor.getPosition());
                } else if (queryDTO.getQueryDensity() == QueryDensity.ID_QUERY) {
                    item = createPictureIdItem(cursor);
                }
            } else if ("PICTURES_WITH_SPECIFIC_TIMELINE".equals(queryDTO.getTypeOfItem())) {
                item = createPictureDetailItem(cursor,isAlbumMode);
                item.setSortInfo(queryDTO.getSorting());
                item.setContentNumber(cursor.getPosition());
            } else if ("GALLERY".equals(queryDTO.getTypeOfItem()) || 
                    "MONTH_TIMELINE_GALLERY".equals(queryDTO.getTypeOfItem())) {
                // Image and video rows arrive in one merged cursor, so each row is classified by
                // its own MIME type.
                boolean image = isImageCursor(cursor);
                if (queryDTO.getQueryDensity() == QueryDensity.SLIM_QUERY) {
                    if (image) {
                        item = createPictureItem(cursor);
                    } else {
                        item = createMovieItem(cursor);
                    }
                } else if (queryDTO.getQueryDensity() == QueryDensity.FULL_QUERY) {
                    if (image) {
                        item = createPictureDetailItem(cursor,isAlbumMode);
                        item.setSortInfo(queryDTO.getSorting());
                        item.setContentNumber(cursor.getPosition());
                    } else {
                        item = createVideoItem(cursor, isAlbumMode);
                    }

                } else if (queryDTO.getQueryDensity() == QueryDensity.ID_QUERY) {
                    if (image) {
                        item = createPictureIdItem(cursor);
                    } else {
                        item = createMovieIdItem(cursor);
                    }
                }
            } else if ("GALLERY_WITH_SPECIFIC_TIMELINE".equals(queryDTO.getTypeOfItem())) {
                if (isImageCursor(cursor)) {
                    item = createPictureDetailItem(cursor, isAlbumMode);
                } else {
                    item = createVideoItem(cursor, isAlbumMode);
                }
                item.setSortInfo(queryDTO.getSorting());
                item.setContentNumber(cursor.getPosition());
            } else if ("ALBUMS".equals(queryDTO.getTypeOfItem()) || 
                    "ALBUM_WITH_SPECIFIC_ARTIST".equals(queryDTO.getTypeOfItem())) {
                // The count is gated on the number-of-songs column being present but is computed
                // by countAlbumSongs from the album name, querying both stores for each row.
                final SongGroupsDescriptionItem album = new SongGroupsDescriptionItem("ALBUMS");
                item = album;
                final int col_name = cursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM);
                final int col_numsong = cursor
                        .getColumnIndex(MediaStore.Audio.Albums.NUMBER_OF_SONGS);
                final int col_id = cursor.getColumnIndex(MediaStore.Audio.Albums._ID);

                if (col_id >= 0) {
                    // The content URI is always built on the external albums table, whichever
                    // store the row came from.
                    album.setIdPathFile(ContentUris.withAppendedId(
                                    MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                                    cursor.getLong(col_id)).toString());
                    ((SongGroupsDescriptionItem) item).setGroupUID(cursor.getString(col_id));
                }
                final int col_id_art = cursor
                        .getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART);
                if (col_id_art >= 0) {
                    album.setAlbumArtPath(cursor
                            .getString(col_id_art));
                }
                if (col_numsong >= 0) {
                    album.setNumberOfElements(countAlbumSongs(
                            cursor.getString(col_name), context));
                }

                if (col_name >= 0) {
                    album.setCollectionName(cursor.getString(col_name));
                }
                // 4 playlists
            } else if ("PLAYLISTS".equals(queryDTO.getTypeOfItem())) {
                // createPlaylistItem leaves this cursor open for the caller.
                item = createPlaylistItem(cursor, context);
            } else if ("GENRES".equals(queryDTO.getTypeOfItem())) {
                // 6 genres
                final SongGroupsDescriptionItem genre = new SongGroupsDescriptionItem("GENRES");
                item = genre;
                final int col_id = cursor.getColumnIndex(MediaStore.Audio.Genres._ID);
                final int col_name = cursor.getColumnIndex(MediaStore.Audio.Genres.NAME);

                // The name is read safely, but the count and group id are set only when the _id
                // column exists; countGenreItems counts the genre's members in both stores.
                genre.setCollectionName(getStringSafe(cursor, col_name));
                if (col_id >= 0) {
                    genre.setNumberOfElements(countGenreItems(context,
                            getStringSafe(cursor, col_name),
                            cursor.getLong(col_id)));
                    genre.setGroupUID(getStringSafe(cursor, col_id));
                }                
            } else if ("ARTISTS".equals(queryDTO.getTypeOfItem())) {
                // 7 artists
                final SongGroupsDescriptionItem artist = new SongGroupsDescriptionItem("ARTISTS");
                item = artist;
                final int col_id = cursor.getColumnIndex(MediaStore.Audio.Artists._ID);
                final int col_name = cursor.getColumnIndex(MediaStore.Audio.Artists.ARTIST);

                if (col_id >= 0) {
                    artist.setIdPathFile(ContentUris.withAppendedId(
                            MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, cursor.getLong(col_id))
                            .toString());
                    // Counts distinct album names among the artist's tracks in both stores, not
                    // album rows.
                    artist.setNumberOfElements(countArtistAlbums(cursor.getLong(col_id), context));
                    artist.setGroupUID("" + cursor.getLong(col_id));
                }

                if (col_name >= 0) {
                    ((SongGroupsDescriptionItem) item).setCollectionName(cursor
                            .getString(col_name));
                }
            }
        }catch (OutOfMemoryError ex) {
            item = null;
        } catch (SecurityException ex) {
            item = null;
        } catch (IllegalArgumentException ex) {
            item = null;
        } catch (ClassNotFoundException ex) {
            item = null;
        } catch (NoSuchMethodException ex) {
            item = null;
        } catch (NoSuchFieldException ex) {
            item = null;
        } catch (IllegalAccessException ex) {
            item = null;
        } catch (Exception e) {
            item = null;
        }
        return item;
    }

    /**
     * True only for a non-empty MIME type starting with 'image/'; a missing column, a null value
     * or any video type counts as not an image.
     */
    private boolean isImageCursor(Cursor cursor){
        String mimeTypeStr = getStringSafe(cursor,
                cursor.getColumnIndex(MediaStore.Images.Media.MIME_TYPE));
        return !TextUtils.isEmpty(mimeTypeStr) && mimeTypeStr.startsWith("image/");
    }

    /**
     * Adds up member rows of the genre in the external store and, when the helper has a phone URI
     * for it, in the phone store. For the name 'Other' it also adds the external members of every
     * id from getOtherGenreIds: with 5 rows in the genre itself and two extra ids giving 3 and 4
     * rows, the count is 12. Each cursor opened here is closed in a finally block.
     */
    private int countGenreItems(Context ctx, String genreName, long genreId) {
        int elements = 0;
        Cursor subCursor = null;
        try {
            Cursor extSubCursor = null;
            // An id of -2 skips both member queries; the 'Other' step below still runs.
            if (genreId != -2) {
                try {
                    extSubCursor = ctx.getContentResolver().query(
                            LocalDescriptionHelper.getGenreMembersUri("" + genreId), null, null,
                            null, null);

                    if (extSubCursor != null) {
                        elements = elements + extSubCursor.getCount();
                    }

                    if (helper.getPhoneGenreMembersUri("" + genreId) != null) {
                        subCursor = ctx.getContentResolver().query(
                                helper.getPhoneGenreMembersUri("" + genreId), null, null, null, null);
                        if (subCursor != null) {
                            elements = elements + subCursor.getCount();
                        }
                    }
                } finally {
                    helper.closeCursor(extSubCursor);
                    helper.closeCursor(subCursor);
                }
            }
            if ("Other".equals(genreName)) {
                final Long[] ids = helper.getOtherGenreIds(ctx);
                int idsSize = ids.length;
                for (int k = 0; k < idsSize; k++) {
                    try {
                        extSubCursor = ctx.getContentResolver().query(
                                LocalDescriptionHelper.getGenreMembersUri("" + ids[k]
                                        ), null, null,
                                null, null);
                        elements = elements + extSubCursor.getCount();
                    } finally {
                        helper.closeCursor(extSubCursor);
                    }
                }
            }
        } finally {
            helper.closeCursor(subCursor);
        }
        return elements;
    }

    /**
     * Builds the Other genre entry from the helper's id, counting that id's members (unless it is
     * -2) plus the members of every id getOtherGenreIds lists. Nothing here catches query
     * failures, so they reach the caller.
     */
    @Override
    public final DescriptionItem createOtherGenreItem(final Context ctx) {
        final SongGroupsDescriptionItem item = new SongGroupsDescriptionItem("GENRES");
        long genreId = helper.getOtherGenreId(ctx);

        item.setCollectionName("Other");
        item.setNumberOfElements(countGenreItems(ctx, "Other", genreId));
        item.setGroupUID("" + genreId);
        return item;
    }

    /**
     * The two stores' rows are read through one MergeCursor into a set, so an album on several
     * tracks or in both stores counts once: tracks on albums 'A', 'A', 'B' and one with an empty
     * album name give 2.
     */
    private int countArtistAlbums(long artistId, Context ctx) {
        final String[] projection = new String[] {
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.ALBUM
        };
        final Set<String> albumList = new HashSet<String>();
        final Cursor cursor = ctx.getContentResolver().query(
                LocalDescriptionHelper.getArtistMediaUri(artistId), projection, null, null, null);
        Cursor cursor2 = null;
        if (helper.getPhoneArtistMediaUri(artistId) != null) {
            cursor2 = ctx.getContentResolver().query(
                    helper.getPhoneArtistMediaUri(artistId), projection, null,
                    null, null);
        }
        Cursor[] cursors = new Cursor[] {
                cursor, cursor2
        };
        final Cursor joinCursor = new MergeCursor(cursors);
        try {
            if (joinCursor.getCount() > 0) {
                int colName = joinCursor.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM);
                joinCursor.moveToFirst();
                while (!joinCursor.isAfterLast()) {
                    String albumName = getStringSafe(joinCursor,colName);
                    if (!TextUtils.isEmpty(albumName)) {
                        albumList.add(albumName);
                    }
                    joinCursor.moveToNext();
                }
            }
        } finally {
            helper.closeCursor(joinCursor);
            helper.closeCursor(cursor2);
            helper.closeCursor(cursor);
        }
        return albumList.size();
    }

    /**
     * Counts song rows whose album column equals the given text, in the external store and, when
     * it exists, the phone store. It is called with the album name from the albums row, so albums
     * sharing a name are counted together.
     */
    private int countAlbumSongs(String albumUID, Context ctx) {
        final String[] projection = new String[] {
            MediaStore.Audio.Media.ALBUM,
        };
        final Cursor cursor = ctx.getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                projection, MediaStore.Audio.Media.ALBUM + " =?",
                new String[] {
                    albumUID }, null
                        );
        Cursor cursor2 = null;
        if (storage.getPhoneContentUri(
                MediaStore.Audio.Media.class) != null) {
            cursor2 = ctx.getContentResolver().query(storage.getPhoneContentUri(
                    MediaStore.Audio.Media.class),
                    projection,
                    MediaStore.Audio.Media.ALBUM + " =?",
                    new String[] {
                        albumUID }, null
                            );
        }
        Cursor[] cursors = new Cursor[] {
                cursor, cursor2
        };
        final Cursor songsCur = new MergeCursor(cursors);
        int result;
        try {
            result = songsCur.getCount();
        } finally {
            helper.closeCursor(songsCur);
            helper.closeCursor(cursor2);
            helper.closeCursor(cursor);
        }
        return result;
    }

    /**
     * Element count is the member row count from the external playlist members URI only. The
     * cursor passed in is left open for the caller.
     */
    private DescriptionItem createPlaylistItem(Cursor cursor, Context context) {
        final SongGroupsDescriptionItem playlist = new SongGroupsDescriptionItem("PLAYLISTS");
        final int col_lastMod = cursor.getColumnIndex(MediaStore.Audio.Playlists.DATE_ADDED);
        final int col_name = cursor.getColumnIndex(MediaStore.Audio.Playlists.NAME);
        final int col_id = cursor.getColumnIndex(MediaStore.Audio.Playlists._ID);

        Uri uri;
        Cursor playListStatsCursor = null;
        if (col_id >= 0) {
            uri = LocalDescriptionHelper.getPlaylistMembersUri(
                    cursor.getString(col_id));
            // Only the artist column is fetched because just the member row count is used.
            playListStatsCursor = context.getContentResolver().query(
                    uri, new String[] {
                            MediaStore.Audio.AudioColumns.ARTIST }, null,
                    null, null);
            playlist.setGroupUID(cursor.getString(col_id));
        } else {
            uri = null;
        }

        try {
            // Count and content path are set only when the members query returned a cursor.
            if (uri != null && playListStatsCursor != null) {
                playlist.setNumberOfElements(playListStatsCursor.getCount());
                playlist.setIdPathFile(uri.toString());
            }
            if (col_lastMod >= 0) {
                // DATE_ADDED is in seconds and Date takes milliseconds, so 60 becomes 60000.
                playlist.setCreationDate(new Date(cursor.getLong(col_lastMod) * 1000L));
            }
            if (col_name >= 0) {
                playlist.setCollectionName(cursor.getString(col_name));
            }
        } finally {
            helper.closeCursor(playListStatsCursor);
        }
        return playlist;
    }

    /**
     * Slim video item: path, file name and size only, with no id, title, content URI or date.
     */
    private DescriptionItem createMovieItem(final Cursor cursor) {
        final DescriptionItem item = new MovieDescriptionItem();
        final int dim_col = cursor.getColumnIndex(MediaStore.Video.Media.SIZE);
        final int mine_col = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
        
        final String mimePath = getStringSafe(cursor, mine_col);
        ((MovieDescriptionItem)item).setLocalFilePath(mimePath);        
        ((MovieDescriptionItem) item).setFileName(Path.retrieveFileNameFromPath(mimePath));
        
        final String dimensionStr = getStringSafe(cursor,dim_col);
        if (dimensionStr != null) {
            final ContentType contentType = new ContentType("?", Long.parseLong(dimensionStr));
            ((MovieDescriptionItem) item).setContentType(contentType);
        } else {
            final ContentType contentType = new ContentType("?", -1L);
            ((MovieDescriptionItem) item).setContentType(contentType);
        }
        
        return item;
    }
    
    /**
     * Full video item; the thumbnail flag is the caller's album mode. The content URI goes to the
     * external video table when the path lies under external storage or no phone table exists,
     * else to the phone table. The title falls back to the display name only when the title is
     * null, not when it is empty.
     */
    private DescriptionItem createVideoItem(final Cursor cursor,boolean thumbnail) {
        final DescriptionItem item = new MovieDescriptionItem();
        final int id_col = cursor.getColumnIndex(MediaStore.Video.Media._ID);
        final int dim_col = cursor.getColumnIndex(MediaStore.Video.Media.SIZE);
        final int name_col = cursor.getColumnIndex(MediaStore.Video.Media.TITLE);
        final int mime_col = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
        final int displayname_col = cursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME);

        long photoId = -1;
        if (id_col >= 0) {
                photoId = cursor.getLong(id_col);
        }

        String tmpName = getStringSafe(cursor,name_col);
        if(tmpName != null){
            ((MovieDescriptionItem) item).setTitle(tmpName);
        }else{
            tmpName = getStringSafe(cursor,displayname_col);
            ((MovieDescriptionItem) item).setTitle(tmpName);
        }
        
        final String mime = getStringSafe(cursor,mime_col);
        ((MovieDescriptionItem) item).setLocalFilePath(mime);
        if (id_col >= 0) {
            // files on external storage, or without a phone store, use the external content URI
            final Uri uri;
            if (mime != null
                    && (mime.contains(storage.getExternalStorageDirectory(
                    "LocalDescriptionFactoryImpl",
                    HandsetStorageDetectionReason.READ_ONLY_ACCESS).getAbsolutePath())
                    || storage.getPhoneContentUri(MediaStore.Video.Media.class) == null)) {
                uri = ContentUris.withAppendedId(
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI, photoId);
            } else {
                uri = ContentUris.withAppendedId(
                        storage.getPhoneContentUri(
                                MediaStore.Video.Media.class), photoId);
            }
            ((MovieDescriptionItem)item).setIdPathFile(uri.toString());
        }
        
        ((MovieDescriptionItem)item).setFileName(Path.retrieveFileNameFromPath(mime));

        // Existence and modification time are read from the File that fileFactory creates; the
        // date is set only when that file exists.
        if (!TextUtils.isEmpty(mime)) {
            File file = fileFactory.createFile(mime);

            if (file.exists()) {
                ((MovieDescriptionItem)item).setCreationDate(new Date(file.lastModified()));
            }
        }
        final String dimensionStr = getStringSafe(cursor,dim_col);
        if (dimensionStr != null) {
            final ContentType contentType = new ContentType("?", Long.parseLong(dimensionStr));
            ((MovieDescriptionItem) item).setContentType(contentType);
        } else {
            final ContentType contentType = new ContentType("?", -1L);
            ((MovieDescriptionItem) item).setContentType(contentType);
        }

        // The bitmap is center-cropped from the file path; a null result leaves the item without a
        // thumbnail.
        if (thumbnail) {
            Bitmap centerCroppedThumbnail = thumbnailsFactory.getCenterCroppedThumbnail(mime);

            if (centerCroppedThumbnail != null) {
                ((MovieDescriptionItem) item).setThumbNailBitmap(centerCroppedThumbnail);
            }
        }

        return item;

        
    }
    
    /**
     * Id-density video item holding the id (-1 when the column is absent) and the size.
     */
    private DescriptionItem createMovieIdItem(final Cursor cursor) {
        final DescriptionItem item = new MovieDescriptionItem();
        final int id_col = cursor.getColumnIndex(MediaStore.Video.Media._ID);
        final int dim_col = cursor.getColumnIndex(MediaStore.Video.Media.SIZE);
        ((MovieDescriptionItem)item)
                .setId(id_col >= 0 ?
                        cursor.getLong(id_col) : -1L);
        
        final String dimensionStr = getStringSafe(cursor,dim_col);
        if (dimensionStr != null) {
            final ContentType contentType = new ContentType("?", Long.parseLong(dimensionStr));
            ((MovieDescriptionItem) item).setContentType(contentType);
        } else {
            final ContentType contentType = new ContentType("?", -1L);
            ((MovieDescriptionItem) item).setContentType(contentType);
        }

        return item;
        
    }
    
    /**
     * Slim picture item mirroring createMovieItem: path, file name and size.
     */
    private DescriptionItem createPictureItem(final Cursor cursor) {
        final DescriptionItem item = new PictureDescriptionItem();
        final int dim_col = cursor.getColumnIndex(MediaStore.Images.Media.SIZE);
        final int name_col = cursor.getColumnIndex(MediaStore.Images.Media.DATA);

        final String mimePath = getStringSafe(cursor, name_col);
        ((PictureDescriptionItem)item).setLocalFilePath(mimePath);        
        ((PictureDescriptionItem)item).setFileName(Path.retrieveFileNameFromPath(mimePath));
        
        final String dimensionStr = getStringSafe(cursor,dim_col);
        if (dimensionStr != null) {
            final ContentType contentType = new ContentType("?", Long.parseLong(dimensionStr));
            ((PictureDescriptionItem) item).setContentType(contentType);
        } else {
            final ContentType contentType = new ContentType("?", -1L);
            ((PictureDescriptionItem) item).setContentType(contentType);

        }
        
        return item;
    }
    
    /**
     * Id-density picture item holding the id (-1 when the column is absent) and the size.
     */
    private DescriptionItem createPictureIdItem(final Cursor cursor) {
        final DescriptionItem item = new PictureDescriptionItem();
        final int dim_col = cursor.getColumnIndex(MediaStore.Images.Media.SIZE);
        final int id_col = cursor.getColumnIndex(MediaStore.Images.Media._ID);
       
        ((PictureDescriptionItem)item)
                .setId(id_col >= 0 ?
                        cursor.getLong(id_col) : -1L);
        
        final String dimensionStr = getStringSafe(cursor,dim_col);
        if (dimensionStr != null) {
            final ContentType contentType = new ContentType("?", Long.parseLong(dimensionStr));
            ((PictureDescriptionItem) item).setContentType(contentType);
        } else {
            final ContentType contentType = new ContentType("?", -1L);
            ((PictureDescriptionItem) item).setContentType(contentType);
        }
        
        return item;
    }

    /**
     * Classifies a picture row for the latest-media flow in this order: an id already in idsList
     * gives CONTAINED_IN_LAST_ID_ARRAY; an id not above lastSessionOldestFileDate gives
     * OLDER_THAN_LAST_SESSION_OLDEST, so that threshold is compared with ids; a date added earlier
     * than appLiveSessionDate gives OLDER_THAN_APP_LIVE_SESSION; a path already known to the
     * pending handler gives ALREAY_IN_PENDING_DB. Anything else, and any row without an _id
     * column, stays UNKNOWN.
     */
    public final LatestMediaLoader.ItemPendingState getPendingState(final Cursor cursor,
            final List<Long> idsList, long lastSessionOldestFileDate, long appLiveSessionDate) {
        LatestMediaLoader.ItemPendingState state = LatestMediaLoader.ItemPendingState.UNKNOWN;
        final int id_col = cursor.getColumnIndex(MediaStore.Images.Media._ID);
        if (id_col >= 0) {
            final long photoId = cursor.getLong(id_col);
            // idsList holds Long values, so the long id is boxed for contains and matched by
            // value.
            if (!idsList.contains(photoId)) {
                if(photoId <= lastSessionOldestFileDate ){
                    state = LatestMediaLoader.ItemPendingState.OLDER_THAN_LAST_SESSION_OLDEST;
                } else {
                    final int date_col = cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED);
                    if (date_col >= 0) {
                        final long date = cursor.getLong(date_col);
                        //sec => ms
                        final long dateMs = date*1000;
                        // date_added is in seconds and is scaled to milliseconds first, so 1000
                        // becomes 1000000 before the comparison; a cursor without the date column
                        // skips this check.
                        if(dateMs < appLiveSessionDate ){
                            return LatestMediaLoader.ItemPendingState.OLDER_THAN_APP_LIVE_SESSION;
                        }
                    }
                    // A throwaway item carrying only the path is built, since the path is all the
                    // pending lookup is given.
                    final DescriptionItem item = new PictureDescriptionItem();
                    final int col_name = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    String name = getStringSafe(cursor, col_name);
                    item.setLocalFilePath(name);
                    boolean stillPresent = filePathHandlerProvider.get().hasPendingItem(item);
                    if (stillPresent) {
                        state = LatestMediaLoader.ItemPendingState.ALREAY_IN_PENDING_DB;
                    }
                }
            } else {
                state = LatestMediaLoader.ItemPendingState.CONTAINED_IN_LAST_ID_ARRAY;
            }
        }
        return state;
    }
    
    /**
     * True when the row's file path, read from the DATA column for the given media type, is known
     * to the pending handler. Any other media type, or a cursor without that column, gives false;
     * a null path value is still passed to the lookup.
     */
    public final boolean isPendingMedia(final Cursor cursor, LatestMediaLoader.MediaType type){
        boolean result = false;
        final DescriptionItem descriptionItem;
        int col_name = -1;
        if(type == LatestMediaLoader.MediaType.PICTURE){
            col_name = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            descriptionItem = new PictureDescriptionItem();
        }else if(type == LatestMediaLoader.MediaType.AUDIO){
            col_name = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
            descriptionItem = new SongDescriptionItem();
        }else if(type == LatestMediaLoader.MediaType.VIDEO){
            col_name = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
            descriptionItem = new MovieDescriptionItem();
        } else{
            return result;
        }
        if (col_name >= 0) {
            final String name = getStringSafe(cursor,col_name);
            descriptionItem.setLocalFilePath(name);
            boolean stillPresent = filePathHandlerProvider.get().hasPendingItem(descriptionItem);
            if (stillPresent) {
                result=  true;
            }
        }
        return result;
    }
    
    /**
     * Full picture item: orientation defaults to '0' when its column is missing or empty, the id
     * is -1 without an _id column, and the content URI follows the same external-or-phone rule as
     * videos. With the thumbnail flag the bitmap is built from that URI, the id and the raw
     * orientation text, which can be null even when the item says '0'; without an _id column the
     * URI stays null. The checked exceptions it declares are caught in createDescriptionItem.
     */
    private DescriptionItem createPictureDetailItem(final Cursor cursor,boolean thumbnail)
    throws ClassNotFoundException, IllegalAccessException,
    NoSuchFieldException, NoSuchMethodException {
        final DescriptionItem item = new PictureDescriptionItem();
        final int dim_col = cursor.getColumnIndex(MediaStore.Images.Media.SIZE);
        final int name_col = cursor.getColumnIndex(MediaStore.Images.Media.TITLE);
        final int orientation_col = cursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION);
        final int mime_col = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
        final int id_col = cursor.getColumnIndex(MediaStore.Images.Media._ID);
        final int displayname_col = cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME);

        ((PictureDescriptionItem) item).setOrientation("0");
        final String orientation = getStringSafe(cursor, orientation_col);
        if (!TextUtils.isEmpty(orientation)) {
            ((PictureDescriptionItem) item).setOrientation(orientation);
        }

        long photoId = -1;
        if (id_col >= 0) {
            photoId = cursor.getLong(id_col);
        }
        ((PictureDescriptionItem)item).setId(photoId);

        final String mime = getStringSafe(cursor,mime_col);
        ((PictureDescriptionItem)item).setLocalFilePath(mime);
        Uri uri = null;
        if (id_col >= 0) {
            // files on external storage, or without a phone store, use the external content URI
            if (mime != null
                    && (mime.contains(storage.getExternalStorageDirectory(
                            "LocalDescriptionFactoryImpl",
                            HandsetStorageDetectionReason.READ_ONLY_ACCESS).getAbsolutePath())
                    || storage.getPhoneContentUri(MediaStore.Images.Media.class) == null)) {
                uri = ContentUris.withAppendedId(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photoId);
            } else {
                uri = ContentUris.withAppendedId(
                        storage.getPhoneContentUri(
                                MediaStore.Images.Media.class), photoId);
            }
            if (uri != null) {
                ((PictureDescriptionItem) item).setIdPathFile(uri.toString());
            }
        }
        String name = getStringSafe(cursor,name_col);
        if(name != null){
            ((PictureDescriptionItem) item).setTitle(name);
        }else{
            name = getStringSafe(cursor,displayname_col);
            ((PictureDescriptionItem) item).setTitle(name);
        }
        ((PictureDescriptionItem)item).setFileName(Path.retrieveFileNameFromPath(mime));

        if (!TextUtils.isEmpty(mime)) {
            File file = new File(mime);
            if (file.exists()) {
                ((PictureDescriptionItem)item).setCreationDate(new Date(file.lastModified()));
            }
        }

        final String dimensionStr = getStringSafe(cursor,dim_col);
        if (dimensionStr != null) {
            final ContentType contentType = new ContentType("?", Long.parseLong(dimensionStr));
            ((PictureDescriptionItem) item).setContentType(contentType);
        } else {
            final ContentType contentType = new ContentType("?", -1L);
            ((PictureDescriptionItem) item).setContentType(contentType);
        }
        if (thumbnail) {
            Bitmap bitmap = thumbnailsFactory.getThumbnail(uri, photoId, true, orientation, null);

            if (bitmap != null) {
                ((PictureDescriptionItem) item).setThumbNailBitmap(bitmap);
            }
        }
        return item;
    }

    /**
     * Returns null for a null cursor, a negative index from getColumnIndex, or any exception
     * getString throws, so callers treat null as no value. It synchronizes on the factory, like
     * the two query entry points.
     */
    private synchronized String getStringSafe(Cursor cursor,int cols){
        String result = null;
        if(cursor != null && cols >= 0){
            try {
                result = cursor.getString(cols);
            } catch(Exception e){

            }
        }
        return result;
    }

    /**
     * Reads one row of the video month grouping. summaryCount is read as a long and cast to int,
     * and a 'month-year' label such as '03, 2021' becomes 'Mar, 2021' through formatMonthYear, the
     * form applyDateFilter turns back into '03, 2021' when that month is opened. Title, path and
     * id come from one row of the group as SQLite returns it, and unlike the photo and gallery
     * versions no id is set on the item.
     */
    @Override
    public final TimeLineDescriptionItem createVideoTimelineItem(final Cursor cursor) {
        final TimeLineDescriptionItem item = new TimeLineDescriptionItem();
        final int id_col = cursor.getColumnIndex(MediaStore.Video.Media._ID);
        final int dim_col = cursor.getColumnIndex(MediaStore.Video.Media.SIZE);
        final int name_col = cursor.getColumnIndex(MediaStore.Video.Media.TITLE);
        final int mime_col = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
        final int date_col = cursor.getColumnIndex("month-year");
        final int count_col = cursor.getColumnIndex("summaryCount");

        long photoId = -1;
        if (id_col >= 0) {
            photoId = cursor.getLong(id_col);
        }
        item.setType(TimelineType.VIDEOS);
        if (count_col >= 0) {
            item.setNumberOfElements((int)cursor.getLong(count_col));
        }
        item.setTitle(getStringSafe(cursor, name_col));
        final String mime = getStringSafe(cursor, mime_col);
        item.setLocalFilePath(mime);
        
        if (id_col >= 0) {
            // files on external storage, or without a phone store, use the external content URI
            final Uri uri;
            if (!TextUtils.isEmpty(mime)
                    && (mime.contains(storage.getExternalStorageDirectory(
                            "LocalDescriptionFactoryImpl",
                            HandsetStorageDetectionReason.READ_ONLY_ACCESS).getAbsolutePath())
                    || storage.getPhoneContentUri(MediaStore.Video.Media.class) == null)) {
                uri = ContentUris.withAppendedId(
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI, photoId);
            } else {
                uri = ContentUris.withAppendedId(
                        storage.getPhoneContentUri(
                                MediaStore.Video.Media.class), photoId);
            }
            item.setIdPathFile(uri.toString());
        }
        
        item.setFileName(Path.retrieveFileNameFromPath(mime));
        // A group whose date taken is null has a null label and gets an empty collection name.
        String collName = getStringSafe(cursor,date_col);
        
        collName = formatMonthYear(collName);
        
        item.setCollectionName(collName);
        
        final String dimensionStr = getStringSafe(cursor,dim_col);
        if (dimensionStr != null) {
            final ContentType contentType = new ContentType("?", Long.parseLong(dimensionStr));
            item.setContentType(contentType);
        } else {
            final ContentType contentType = new ContentType("?", -1L);
            item.setContentType(contentType);
        }

        return item;
    }

    /**
     * Photo counterpart of createVideoTimelineItem: it sets the id when present, the count, the
     * content URI by the external-or-phone rule, title, file name, month label and size.
     */
    @Override
    public final TimeLineDescriptionItem createPhotoTimelineItem(final Cursor cursor,final ListQueryDto queryDTO,
                                                           final Context context) {
        final TimeLineDescriptionItem item = new TimeLineDescriptionItem();
        item.setType(TimelineType.PHOTOS);
        final int count_col = cursor.getColumnIndex("summaryCount");
        final int dim_col = cursor.getColumnIndex(MediaStore.Images.Media.SIZE);
        final int name_col = cursor.getColumnIndex(MediaStore.Images.Media.TITLE);
        final int date_col = cursor.getColumnIndex("month-year");
        final int mime_col = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
        final int id_col = cursor.getColumnIndex(MediaStore.Images.Media._ID);

        long photoId = -1;
        if (id_col >= 0) {
            photoId = cursor.getLong(id_col);
            item.setId(photoId);
        }
        if (count_col >= 0) {
            item.setNumberOfElements((int)cursor.getLong(count_col));
        }
        final String mime = getStringSafe(cursor, mime_col);
        item.setLocalFilePath(mime);
        if (id_col >= 0) {
            // files on external storage, or without a phone store, use the external content URI
            final Uri uri;
            if (!TextUtils.isEmpty(mime)
                    && (mime.contains(storage.getExternalStorageDirectory(
                            "LocalDescriptionFactoryImpl",
                            HandsetStorageDetectionReason.READ_ONLY_ACCESS).getAbsolutePath())
                    || storage.getPhoneContentUri(MediaStore.Images.Media.class) == null)) {
                uri = ContentUris.withAppendedId(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photoId);
            } else {
                uri = ContentUris.withAppendedId(
                        storage.getPhoneContentUri(
                                MediaStore.Images.Media.class), photoId);
            }
            item.setIdPathFile(uri.toString());
        }
        item.setTitle(getStringSafe(cursor,name_col));
        item.setFileName(Path.retrieveFileNameFromPath(mime));
        String collName = getStringSafe(cursor,date_col);
        collName = formatMonthYear(collName);
        item.setCollectionName(collName);
        
        final String dimensionStr = getStringSafe(cursor,dim_col);
        if (dimensionStr != null) {
            final ContentType contentType = new ContentType("?", Long.parseLong(dimensionStr));
            item.setContentType(contentType);
        } else {
            final ContentType contentType = new ContentType("?", -1L);
            item.setContentType(contentType);
        }

        return item;
    }
    
    /**
     * Mixed timeline row: the row's MIME type chooses between the image and video tables for the
     * content URI, and within each the external-or-phone rule applies. The storage lookups are
     * made once before that choice, and a cursor with no MIME type column is handled as a video.
     */
    @Override
    public final TimeLineDescriptionItem createGalleryTimelineItem(final Cursor cursor) {
        final TimeLineDescriptionItem item = new TimeLineDescriptionItem();
        final int id_col = cursor.getColumnIndex(MediaStore.Video.Media._ID);
        final int dim_col = cursor.getColumnIndex(MediaStore.Video.Media.SIZE);
        final int name_col = cursor.getColumnIndex(MediaStore.Video.Media.TITLE);
        final int mime_col = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
        final int date_col = cursor.getColumnIndex("month-year");
        final int count_col = cursor.getColumnIndex("summaryCount");

        long photoId = -1;
        item.setType(TimelineType.MIX);
        if (id_col >= 0) {
            photoId = cursor.getLong(id_col);
            item.setId(photoId);
        }
        if (count_col >= 0) {
            item.setNumberOfElements((int)cursor.getLong(count_col));
        }
        item.setTitle(getStringSafe(cursor, name_col));
        final String mime = getStringSafe(cursor, mime_col);
        item.setLocalFilePath(mime);
        
        if (id_col >= 0) {
            boolean image = isImageCursor(cursor);
            final String externalPath = storage.getExternalStorageDirectory(
                    "LocalDescriptionFactoryImpl",
                    HandsetStorageDetectionReason.READ_ONLY_ACCESS).getAbsolutePath();
            final Uri phoneImagesUri = storage.getPhoneContentUri(MediaStore.Images.Media.class);
            final Uri phoneVideosUri = storage.getPhoneContentUri(MediaStore.Video.Media.class);
            // files on external storage, or without a phone store, use the external content URI
            final Uri uri;
            if (image) {
                if (!TextUtils.isEmpty(mime)
                        && (mime.contains(externalPath) || phoneImagesUri == null)) {
                    uri = ContentUris.withAppendedId(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photoId);
                } else {
                    uri = ContentUris.withAppendedId(phoneImagesUri, photoId);
                }
            } else {
                if (!TextUtils.isEmpty(mime)
                        && (mime.contains(externalPath) || phoneVideosUri == null)) {
                    uri = ContentUris.withAppendedId(
                            MediaStore.Video.Media.EXTERNAL_CONTENT_URI, photoId);
                } else {
                    uri = ContentUris.withAppendedId(phoneVideosUri, photoId);
                }
            }
            item.setIdPathFile(uri.toString());
        }
        
        item.setFileName(Path.retrieveFileNameFromPath(mime));
        String collName = getStringSafe(cursor,date_col);
        
         collName = formatMonthYear(collName);
        
        item.setCollectionName(collName);
        
        final String dimensionStr = getStringSafe(cursor,dim_col);
        if (dimensionStr != null) {
            final ContentType contentType = new ContentType("?", Long.parseLong(dimensionStr));
            item.setContentType(contentType);
        } else {
            final ContentType contentType = new ContentType("?", -1L);
            item.setContentType(contentType);
        }

        return item;
    }
    
    /**
     * Turns a 'month, year' label from strftime into an abbreviated month: '03, 2021' or '3, 2021'
     * gives 'Mar, 2021'. Null or empty input gives an empty string, as does an unknown month
     * number, and a label without a comma throws ArrayIndexOutOfBoundsException. The month part is
     * compared untrimmed, so ' 03' would not match.
     */
    private static String formatMonthYear(String monthYear){
        
        final String result;
        if (TextUtils.isEmpty(monthYear)) {
            result = "";
        } else {
            final String[] mVar = monthYear.split(",");
            final String year = mVar[1].trim();
            if (mVar[0].equals("1") || mVar[0].equals("01")) {
                monthYear = "Jan, " + year;
            } else if (mVar[0].equals("2") || mVar[0].equals("02")) {
                monthYear = "Feb, " + year;
            } else if (mVar[0].equals("3") || mVar[0].equals("03")) {
                monthYear = "Mar, " + year;
            } else if (mVar[0].equals("4") || mVar[0].equals("04")) {
                monthYear = "Apr, " + year;
            } else if (mVar[0].equals("5") || mVar[0].equals("05")) {
                monthYear = "May, " + year;
            } else if (mVar[0].equals("6") || mVar[0].equals("06")) {
                monthYear = "Jun, " + year;
            } else if (mVar[0].equals("7") || mVar[0].equals("07")) {
                monthYear = "Jul, " + year;
            } else if (mVar[0].equals("8") || mVar[0].equals("08")) {
                monthYear = "Aug, " + year;
            } else if (mVar[0].equals("9") || mVar[0].equals("09")) {
                monthYear = "Sep, " + year;
            } else if (mVar[0].equals("10")) {
                monthYear = "Oct, " + year;
            } else if (mVar[0].equals("11")) {
                monthYear = "Nov, " + year;
            } else if (mVar[0].equals("12")) {
                monthYear = "Dec, " + year;
            } else {
                monthYear = "";
            }
            result = monthYear;
        }
        
        return result; 
    }

    /** Content URIs, projections and query arguments of one media store query. */
    private static final class QueryHelper {
        /**
         * Parallel to projections: index i of both lists belongs to the same URI, and addUri keeps
         * them in step.
         */
        final List<Uri> uris = new ArrayList<Uri>();
        private final List<String[]> projections = new ArrayList<String[]>();
        /**
         * Join column for queryCursor's merge path; joinCursors also passes it as the ORDER BY so
         * CursorJoiner gets ordered input. Only the artist and genre builders set it.
         */
        String selection;
        /**
         * Projection for URIs added without their own, and the column list joinCursors copies
         * from.
         */
        String[] defaultProjection;
        /**
         * Values for the ? placeholders in the WHERE clause held in sortOrder.
         */
        String[] selectionArgs;
        /**
         * Passed as the selection in every query, so it holds the WHERE clause, including the
         * GROUP BY that the timeline builders inject.
         */
        String sortOrder;
        /**
         * Passed as the ORDER BY argument of every query; querySorted parses the sort column and
         * direction back out of it.
         */
        String groupBy;

        private QueryHelper() {
        }

        /**
         * Resets only the URI and projection lists; the clause fields and defaultProjection keep
         * their values, and each entry point creates a new helper, so every builder starts from
         * null clauses.
         */
        void clear() {
            uris.clear();
            projections.clear();
        }

        /**
         * Adds a URI that will be queried with defaultProjection.
         */
        void addUri(Uri uri) {
            addUri(uri, null);
        }

        // An absent content URI is skipped, and a URI already held is not added again, so the
        // first projection given for it is kept.
        void addUri(Uri uri, String[] projection) {
            if (uri != null && !uris.contains(uri)) {
                uris.add(uri);
                projections.add(projection);
            }
        }

        /**
         * Throws IndexOutOfBoundsException for an index past the last URI added.
         */
        Uri getUri(int index) {
            return uris.get(index);
        }

        // falls back to the shared projection when the URI has none of its own
        String[] getProjection(int index) {
            String[] projection = projections.get(index);
            return projection != null ? projection : defaultProjection;
        }
    }
    
}
