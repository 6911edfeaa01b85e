/*
 * Detects newly added local pictures, videos and audio by comparing the newest media-store id and
 * total count with per-type values kept in static state that every instance shares. loadLatestId
 * is the entry point: it queries the latest item, then reads and updates the stored max id per
 * content uri and the count under the class lock. It also schedules follow-up work on the handler:
 * the InitRunnable full scan, or for pictures the delayed PendingPictureScan. getLatestItem
 * records seen ids in pendingIds. The pending scan later walks the newest 30 pictures, skips those
 * the factory classifies as known or too old, and reports the rest. It then moves the first
 * pending id into lastId and clears the list.
 */
package com.bridato.syncdrive.android.model.gui.description.local;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import com.bridato.syncdrive.android.model.ModelException;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.dto.query.SortInfoDto;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ListQueryDto;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ListQueryDto.QueryDensity;
import com.minonia.containers.DescriptionItem;
import com.minonia.storage.configuration.ExcludePathsHelper;
import com.minonia.storage.configuration.ExcludePathsHelper.ContentType;
import com.minonia.storage.configuration.PathsConfig;
import com.minonia.storage.factory.FileFactory;
import com.minonia.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LatestMediaLoader {

    /**
     * One record per media type, static so counts and ids outlive any single instance; OTHER has
     * no record.
     */
    private static LatestMediaLoader.IdAndCount videoIdAndCount = new LatestMediaLoader.IdAndCount((byte) 0);
    static LatestMediaLoader.IdAndCount pictureIdAndCount = new LatestMediaLoader.IdAndCount((byte) 0);
    private static LatestMediaLoader.IdAndCount audioIdAndCount = new LatestMediaLoader.IdAndCount((byte) 0);

    final Context context;
    final LocalDescriptionFactory descriptionFactory;
    final LocalDescriptionHelper descriptionHelper;
    final ExcludePathsHelper excludePathsHelper;
    final Log log;
    final MediaTableObserver.OnMediaInsertListener mediaInsertListener;
    final PathsConfig pathsConfig;

    private final Handler handler;
    /**
     * One reusable instance per loader. Because removeCallbacks runs before each post, repeated
     * calls within 200 ms collapse into one run.
     */
    private final LatestMediaLoader$InitRunnable initRunnable = new LatestMediaLoader$InitRunnable(this);
    private final Runnable pendingPictureTask = new PendingPictureScan(this);
    private final FileFactory fileFactory;

    /**
     * Taken once when the class is initialised and passed to getPendingState on each pending
     * picture scan.
     */
    final static long launchTime = System.currentTimeMillis();

    /**
     * Ids recorded by getLatestItem since the last pending scan. The scan reads them, copies the
     * first into lastId and clears the list.
     */
    final List<Long> pendingIds = new ArrayList();
    long lastId = 0;

    /**
     * Returns {stored max id for this uri, stored count of the type}. The id is -1 when there is
     * no pair list yet or no pair has an equal uri; OTHER yields {-1, -1}. Example: picture pairs
     * hold (120, uriA) with count 50. Asking for uriB gives {-1, 50}, and asking for uriA gives
     * {120, 50}.
     */
    private static long[] getMaxIdAndCount(LatestMediaLoader.MediaType type, Uri uri) {
        long[] result;
        Iterator iterator;
        // Locks the class object, the same monitor that the static synchronized updateIdAndCount
        // holds, so this lookup cannot interleave with an update of the pair list.
        synchronized(LatestMediaLoader.class) {
            if(type == LatestMediaLoader.MediaType.AUDIO) {
                if(audioIdAndCount.pairs != null) {
                    iterator = audioIdAndCount.pairs.iterator();

                    do {
                        if(!iterator.hasNext()) {
                            return new long[]{-1L, audioIdAndCount.count};
                        }

                        LatestMediaLoader.MaxIdAndUriPair pair = (LatestMediaLoader.MaxIdAndUriPair)iterator.next();
                        if(pair.uri.equals(uri)) {
                            result = new long[]{pair.id, audioIdAndCount.count};
                            return result;
                        }
                    } while(true);
                }

                return new long[]{-1L, audioIdAndCount.count};
            }

            if(type == LatestMediaLoader.MediaType.PICTURE) {
                if(pictureIdAndCount.pairs != null) {
                    iterator = pictureIdAndCount.pairs.iterator();

                    do {
                        if(!iterator.hasNext()) {
                            return new long[]{-1L, pictureIdAndCount.count};
                        }

                        LatestMediaLoader.MaxIdAndUriPair pair = (LatestMediaLoader.MaxIdAndUriPair)iterator.next();
                        if(pair.uri.equals(uri)) {
                            result = new long[]{pair.id, pictureIdAndCount.count};
                            return result;
                        }
                    } while(true);
                }

                return new long[]{-1L, pictureIdAndCount.count};
            }

            if(type == LatestMediaLoader.MediaType.VIDEO) {
                if(videoIdAndCount.pairs != null) {
                    iterator = videoIdAndCount.pairs.iterator();

                    do {
                        if(!iterator.hasNext()) {
                            return new long[]{-1L, videoIdAndCount.count};
                        }

                        LatestMediaLoader.MaxIdAndUriPair pair = (LatestMediaLoader.MaxIdAndUriPair)iterator.next();
                        if(pair.uri.equals(uri)) {
                            result = new long[]{pair.id, videoIdAndCount.count};
                            return result;
                        }
                    } while(true);
                }

                return new long[]{-1L, videoIdAndCount.count};
            }

            result = new long[]{-1L, -1L};
        }

        return result;
    }

    /**
     * Stores one count per type, whatever the uri, and one id per uri. A pair with an equal uri
     * has its id overwritten; otherwise a pair is appended, and the list is created on first use.
     * Example: with pairs [(120, uriA)], update(121, 51, uriA) gives [(121, uriA)] and count 51. A
     * following update(7, 51, uriB) gives [(121, uriA), (7, uriB)]. OTHER changes nothing.
     */
    private static synchronized void updateIdAndCount(LatestMediaLoader.MediaType type, long id, long count, Uri uri) {
        Iterator iterator;
        if(type == LatestMediaLoader.MediaType.AUDIO) {
            audioIdAndCount.count = count;
            if(audioIdAndCount.pairs != null) {
                boolean existingDevice = false;
                iterator = audioIdAndCount.pairs.iterator();

                while(iterator.hasNext()) {
                    LatestMediaLoader.MaxIdAndUriPair pair1 = (LatestMediaLoader.MaxIdAndUriPair)iterator.next();
                    if(pair1.uri.equals(uri)) {
                        pair1.id = id;
                        existingDevice = true;
                        break;
                    }
                }

                if(!existingDevice) {
                    audioIdAndCount.pairs.add(new LatestMediaLoader.MaxIdAndUriPair(id, uri));
                }
            } else {
                audioIdAndCount.pairs = new ArrayList();
                audioIdAndCount.pairs.add(new LatestMediaLoader.MaxIdAndUriPair(id, uri));
            }
        } else if(type == LatestMediaLoader.MediaType.PICTURE) {
            pictureIdAndCount.count = count;
            if(pictureIdAndCount.pairs != null) {
                boolean existingDevice1 = false;
                iterator = pictureIdAndCount.pairs.iterator();

                while(iterator.hasNext()) {
                    LatestMediaLoader.MaxIdAndUriPair pair2 = (LatestMediaLoader.MaxIdAndUriPair)iterator.next();
                    if(pair2.uri.equals(uri)) {
                        pair2.id = id;
                        existingDevice1 = true;
                        break;
                    }
                }

                if(!existingDevice1) {
                    pictureIdAndCount.pairs.add(new LatestMediaLoader.MaxIdAndUriPair(id, uri));
                }
            } else {
                pictureIdAndCount.pairs = new ArrayList();
                pictureIdAndCount.pairs.add(new LatestMediaLoader.MaxIdAndUriPair(id, uri));
            }
        } else if(type == LatestMediaLoader.MediaType.VIDEO) {
            videoIdAndCount.count = count;
            if(videoIdAndCount.pairs != null) {
                boolean existingDevice2 = false;
                iterator = videoIdAndCount.pairs.iterator();

                while(iterator.hasNext()) {
                    LatestMediaLoader.MaxIdAndUriPair pair3 = (LatestMediaLoader.MaxIdAndUriPair)iterator.next();
                    if(pair3.uri.equals(uri)) {
                        pair3.id = id;
                        existingDevice2 = true;
                        break;
                    }
                }

                if(!existingDevice2) {
                    videoIdAndCount.pairs.add(new LatestMediaLoader.MaxIdAndUriPair(id, uri));
                }
            } else {
                videoIdAndCount.pairs = new ArrayList();
                videoIdAndCount.pairs.add(new LatestMediaLoader.MaxIdAndUriPair(id, uri));
            }
        }

    }

    public LatestMediaLoader(Context context, Handler handler, LocalDescriptionFactory descriptionFactory, ExcludePathsHelper excludePathsHelper, LocalDescriptionHelper descriptionHelper, Log log, MediaTableObserver.OnMediaInsertListener mediaInsertListener, PathsConfig pathsConfig, FileFactory fileFactory) {
        this.context = context;
        this.handler = handler;
        this.descriptionFactory = descriptionFactory;
        this.excludePathsHelper = excludePathsHelper;
        this.descriptionHelper = descriptionHelper;
        this.log = log;
        this.mediaInsertListener = mediaInsertListener;
        this.pathsConfig = pathsConfig;
        this.fileFactory = fileFactory;
    }

    /**
     * Returns the file's length, or -1 when it does not exist, so callers can tell a missing file
     * (-1) from an empty one (0).
     */
    long getFileLength(String path) {
        File f = fileFactory.createFile(path);
        return f.exists()?f.length():-1L;
    }

    /**
     * Returns the id of the latest item, -1 if there is none or the count changed,
     * -2 if the id and count are unchanged, -3 if the latest item is still empty.
     */
    public final long loadLatestId(LatestMediaLoader.MediaType mediaType, boolean fullQuery) {
        // Builds an id-only query for the type; OTHER leaves the item type unset.
        ListQueryDto queryDto = new ListQueryDto();
        if(mediaType == LatestMediaLoader.MediaType.PICTURE) {
            queryDto.setTypeOfItem("PICTURE");
        } else if(mediaType == LatestMediaLoader.MediaType.VIDEO) {
            queryDto.setTypeOfItem("MOVIE");
        } else if(mediaType == LatestMediaLoader.MediaType.AUDIO) {
            queryDto.setTypeOfItem("SONG");
        }

        queryDto.setQueryDensity(ListQueryDto.QueryDensity.ID_QUERY);
        SortInfoDto sortInfo = new SortInfoDto();
        sortInfo.setField("_id");
        LatestItemsContainer latestItemsContainer = null;

        try {
            latestItemsContainer = this.descriptionFactory.queryLatest(this.context, queryDto);
        } catch (ModelException e) {
            // a missing container is handled as "no items" below
        }

        Cursor cursor = null;

        try {
            if(latestItemsContainer == null) {
                // A failed query, an empty container, a missing cursor or an unreadable first row
                // all give -1 without touching the stored state.
                return -1L;
            }

            int count = latestItemsContainer.getTotalCount();
            if(count <= 0) {
                return -1L;
            }

            cursor = latestItemsContainer.getLatestCursor();
            if(cursor == null) {
                return -1L;
            }

            Uri uri = latestItemsContainer.getLatestUri();
            // Steps onto the first row of the latest cursor, the only row read here.
            cursor.moveToNext();
            DescriptionItem item = this.descriptionFactory.createDescriptionItem(cursor, queryDto, this.context, false);
            if(item == null) {
                return -1L;
            }

            if(fullQuery) {
                // Removing and re-posting debounces the full scan to one run, 200 ms after the
                // last call.
                this.handler.removeCallbacks(this.initRunnable);
                this.initRunnable.setMediaType(mediaType);
                this.handler.postDelayed(this.initRunnable, 200L);
            }

            long id = item.getId();
            long[] maxIdAndCount = getMaxIdAndCount(mediaType, uri);
            // A non-full call for pictures schedules the pending scan 1000 ms later, again
            // replacing any earlier post. Both schedules come before the id comparison, so they
            // happen whatever value is returned below.
            if(mediaType == LatestMediaLoader.MediaType.PICTURE && !fullQuery) {
                this.handler.removeCallbacks(this.pendingPictureTask);
                this.handler.postDelayed(this.pendingPictureTask, 1000L);
            }

            // An id not above the stored max means nothing newer arrived. Example: with stored
            // {120, 50}, id 120 with count 50 returns -2. Id 118 with count 49 returns -1 because
            // the count changed. A stored count of -1 is not treated as a change. Either way the
            // new id and count are stored, which can lower the stored max.
            if(id <= maxIdAndCount[0]) {
                long result;
                if(count != maxIdAndCount[1] && maxIdAndCount[1] != -1L) {
                    result = -1L;
                } else {
                    result = -2L;
                }

                updateIdAndCount(mediaType, id, (long)count, uri);
                return result;
            }

            // A newer item with zero file size returns -3 without storing its id. A later call
            // therefore compares it again and returns its id once the size is non-zero.
            if(item.getFileSize() == 0L) {
                return -3L;
            }
            // Example: with stored max 120, latest id 121, size 4096 and count 51, this stores
            // (121, 51) and returns 121.
            updateIdAndCount(mediaType, id, (long)count, uri);

            return id;
        } finally {
            // Runs on every return above, including the early -1 returns, and closes all container
            // cursors through the helper.
            if(latestItemsContainer != null) {
                this.descriptionHelper.closeCursors(latestItemsContainer.getCursors());
            } else {
                this.descriptionHelper.closeCursor(cursor);
            }
        }
    }

    /**
     * Reads the stored count for the type, or -1 for OTHER. The picture count is also what the
     * pending scan passes to onMediaInserted.
     */
    public static long getLastCount(LatestMediaLoader.MediaType mediaType) {
        return mediaType == LatestMediaLoader.MediaType.PICTURE ? pictureIdAndCount.count : (mediaType == LatestMediaLoader.MediaType.VIDEO ? videoIdAndCount.count : (mediaType == LatestMediaLoader.MediaType.AUDIO ? audioIdAndCount.count : -1L));
    }

    /**
     * Returns the newest item of the type as a full description. It returns null when the query
     * fails or is empty, the path is excluded, or the file is missing. The id goes into pendingIds
     * before the exclusion and file checks, so excluded and missing items are still remembered for
     * the next pending scan.
     */
    public final DescriptionItem getLatestItem(LatestMediaLoader.MediaType mediaType) {
        ExcludePathsHelper.ContentType contentType = null;
        ListQueryDto queryDto = new ListQueryDto();
        if(mediaType == LatestMediaLoader.MediaType.PICTURE) {
            queryDto.setTypeOfItem("PICTURE");
            contentType = ExcludePathsHelper.ContentType.PICTURES;
        } else if(mediaType == LatestMediaLoader.MediaType.VIDEO) {
            queryDto.setTypeOfItem("MOVIE");
            contentType = ExcludePathsHelper.ContentType.VIDEOS;
        } else if(mediaType == LatestMediaLoader.MediaType.AUDIO) {
            queryDto.setTypeOfItem("SONG");
            contentType = ExcludePathsHelper.ContentType.MUSIC;
        } else {
            contentType = ExcludePathsHelper.ContentType.DOCUMENTS;
        }

        queryDto.setQueryDensity(ListQueryDto.QueryDensity.FULL_QUERY);
        SortInfoDto sortInfo = new SortInfoDto();
        sortInfo.setField("_id");
        sortInfo.setSortType("desc");
        queryDto.setSorting(sortInfo);
        LatestItemsContainer container = null;

        try {
            container = this.descriptionFactory.queryLatest(this.context, queryDto);
        } catch (ModelException e) {
            // a missing container is handled as "no item" below
        }

        Cursor cursor = null;

        try {
            if(container == null || container.getTotalCount() <= 0) {
                return null;
            }

            cursor = container.getLatestCursor();
            if(cursor == null) {
                return null;
            }

            cursor.moveToNext();
            DescriptionItem item = this.descriptionFactory.createDescriptionItem(cursor, queryDto, this.context, false);
            if(item == null) {
                return null;
            }

            this.pendingIds.add(Long.valueOf(item.getId()));
            if(this.excludePathsHelper.shouldExclude(item.getLocalFilePath(), contentType, this.pathsConfig)) {
                return null;
            }

            // A zero length keeps the item with its stored size unchanged; only -1, a missing
            // file, returns null.
            long length = getFileLength(item.getLocalFilePath());
            if(length > 0L) {
                item.getContentType().setSize(length);
            }

            if(length == -1L) {
                return null;
            }

            return item;
        } finally {
            if(container != null) {
                this.descriptionHelper.closeCursors(container.getCursors());
            } else {
                this.descriptionHelper.closeCursor(cursor);
            }
        }
    }

    public enum MediaType {
        PICTURE,
        VIDEO,
        AUDIO,
        /**
         * Has no stored id or count and maps to the DOCUMENTS exclusion type.
         */
        OTHER
    }

    /** Why a newly found item is or is not reported (see LocalDescriptionFactoryImpl.getPendingState). */
    public enum ItemPendingState {
        /**
         * The pending scan treats UNKNOWN as a new item to report. The two OLDER_THAN values end
         * the scan, and the other states skip the row.
         */
        UNKNOWN,
        OLDER_THAN_LAST_SESSION_OLDEST,
        OLDER_THAN_APP_LIVE_SESSION,
        ALREAY_IN_PENDING_DB,
        CONTAINED_IN_LAST_ID_ARRAY
    }

    /** The stored count of one media type and its max id per content uri. */
    static final class IdAndCount {
        /**
         * Total item count seen by the last loadLatestId for this type; starts at 0.
         */
        long count;
        /**
         * Null until the first update; holds one pair per content uri.
         */
        List<MaxIdAndUriPair> pairs;

        IdAndCount(byte unused) {
        }
    }

    static final class MaxIdAndUriPair {
        /**
         * Overwritten in place by updateIdAndCount; uri is the key matched with equals.
         */
        long id;
        final Uri uri;

        MaxIdAndUriPair(long id, Uri uri) {
            this.id = id;
            this.uri = uri;
        }
    }

    /**
     * Runs on the handler 1000 ms after a non-full picture check and reports pictures not yet
     * handled. It does nothing while pendingIds is empty.
     */
    static class PendingPictureScan implements Runnable {

        final LatestMediaLoader loader;

        PendingPictureScan(LatestMediaLoader loader) {
            this.loader = loader;
        }

        @Override
        public void run() {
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
                            // Walks at most the 30 newest pictures, counting every row visited.
                            for(cursor.moveToNext(); !cursor.isAfterLast() && count < 30L; cursor.moveToNext()) {
                                ++count;

                                // Requires the factory to be a LocalDescriptionFactoryImpl; the
                                // state depends on pendingIds, lastId and launchTime.
                                LatestMediaLoader.ItemPendingState pendingState = ((LocalDescriptionFactoryImpl)this.loader.descriptionFactory)
                                        .getPendingState(cursor, this.loader.pendingIds,
                                                this.loader.lastId, LatestMediaLoader.launchTime);
                                if (pendingState != LatestMediaLoader.ItemPendingState.UNKNOWN) {
                                    // In _id descending order, an item classified as older ends
                                    // the walk, and the rows after it are not checked.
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
                                            // A missing file (-1) drops the item. A zero-length
                                            // file is kept with its size untouched, and that size
                                            // decides the listener call below.
                                            long fileSize = this.loader.getFileLength(item.getLocalFilePath());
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
                                    // Items with a known size go to onMediaInserted together with
                                    // the stored picture count cast to int; empty files go to
                                    // onMediaItemInserted instead.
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
                    // Runs even when the query failed or found nothing. get(0), the first id added
                    // since the last scan, becomes lastId, and clearing the list lets
                    // getLatestItem start a new batch.
                    this.loader.lastId = this.loader.pendingIds.get(0).longValue();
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
}
