/*
 * Maps a local vault database, reached through a ContentResolver, to and from the SDK's file,
 * folder, repository and storage-info objects. Row-to-object conversion is centralised in
 * readFileNode, which the single-item lookups, searchItems and listFolderContents all call. Folder
 * rows also get their size, permissions and date aggregated from every row beneath them. Search
 * methods collect SQL fragments and bound arguments in two parallel lists through the base class's
 * clause builders, then add paging and a validated sort order. The repository table tracks size,
 * usage and last-modified values, which the size, free-space and removal methods read or update,
 * and storage-info methods write file and folder counts into the caller's access info.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.dv.sync;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.minonia.cloudsdk.api.EPDItemType;
import com.minonia.cloudsdk.api.authentication.IAccessInfo;
import com.minonia.cloudsdk.api.pdstorage.IPDStorageInfo;
import com.minonia.cloudsdk.api.pdstorage.media.EPDContentPermissionAccessibility;
import com.minonia.cloudsdk.api.pdstorage.media.EPDContentPermissionDetail;
import com.minonia.cloudsdk.api.pdstorage.media.IPDMediaKey;
import com.minonia.cloudsdk.impl.api.CloudSDKShareObjectImpl;
import com.minonia.cloudsdk.impl.authentication.AccessInfoImpl;
import com.minonia.cloudsdk.impl.pdstorage.media.PDFolderKey;
import com.minonia.cloudsdk.impl.pdstorage.media.PDMediaKey;
import com.minonia.cloudsdk.impl.pdstorage.media.PDStorageInfoImpl;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.model.Repository;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.sync.provider.VaultContract;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.repo.FileNode;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.repo.Path;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.ItemRepositoryQuery;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.SearchQueryItem;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.dto.query.FolderDetailQueryParameters;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.resp.FolderNode;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.resp.SearchResult;
import com.minonia.cloudsdk.utils.Converter;
import com.minonia.cloudsdk.utils.provider.BDBCache;
import com.minonia.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Pattern;

public class VaultCache extends BDBCache implements SystemAttributeKeys {

    /**
     * A sort term is one identifier, optionally followed by COLLATE NOCASE and then ASC or DESC,
     * with any surrounding whitespace; matching ignores case, so "Name collate nocase Desc"
     * passes. Every comma-separated term of a sort string must match before it reaches the query.
     */
    private static final Pattern SORT_TERM = Pattern.compile(
            "\\s*[A-Za-z_][A-Za-z0-9_]*(\\s+COLLATE\\s+NOCASE)?(\\s+(ASC|DESC))?\\s*",
            Pattern.CASE_INSENSITIVE);

    /**
     * Every query, update and delete in this class goes through this resolver, except
     * updateRepositorySize and retrieveStorageInfoFromDatabase, which use a SQLiteDatabase
     * directly.
     */
    private final ContentResolver contentResolver;
    /**
     * Supplies the URI of the repository table, which holds name, type, storage_used, maxsize and
     * lastmodified per repository.
     */
    private final VaultContract.Repository repositoryContract;
    /**
     * Supplies the URI of the file table, where each row is a file (file=1) or a folder (file=0)
     * keyed by repository, parentPath and name.
     */
    private final VaultContract.File fileContract;

    public VaultCache(final Log logger,
                      final ContentResolver resolver,
                      final Converter converter,
                      final VaultContract.Repository repositoryContract,
                      final VaultContract.File fileContract) {
        // The base class keeps the converter, which later decodes URL-encoded paths and unescapes
        // search query strings.
        super(logger, converter);
        this.contentResolver = resolver;
        this.repositoryContract = repositoryContract;
        this.fileContract = fileContract;
    }

    /**
     * Accepts null, because every query path here may leave its cursor null when the query was
     * skipped or returned nothing.
     */
    private static void closeCursor(final Cursor fileNodeCursor) {
        if (fileNodeCursor != null) fileNodeCursor.close();
    }

    /**
     * Builds a FileNode or FolderNode from the cursor's current row without moving the cursor. For
     * folders it runs an extra aggregate query over all descendants, so calling it on each row of
     * a large listing costs one query per folder row.
     */
    private FileNode readFileNode(Cursor cursor) {

        // The row is a file only when the file column is exactly 1; any other value yields a
        // FolderNode.
        final boolean isFile = cursor.getInt(cursor
                .getColumnIndex("file")) == 1;
        FileNode fn;
        if (isFile) {
            fn = new FileNode();
        } else {
            fn = new FolderNode();
        }
        String parentPath = cursor.getString(cursor
                .getColumnIndex("parentPath"));
        // Path and parent path are both set from the parentPath column, so the node's path is its
        // containing folder, not its own full path.
        fn.setPath(new Path(parentPath));
        fn.setParentPath(new Path(parentPath));
        String name = cursor.getString(cursor
                .getColumnIndex("name"));
        fn.setName(name);
        String extension = cursor.getString(cursor
                .getColumnIndex("extension"));
        // Columns are passed to setters whose names do not match them (extension to setCursor,
        // author columns to uid, parent uid, encoded name and share id, and so on below); code
        // reading these FileNode fields must use the same pairing.
        fn.setCursor(extension);
        long size = cursor.getLong(cursor
                .getColumnIndex("size"));
        fn.setSize(size);
        String repository = cursor.getString(cursor
                .getColumnIndex("repository"));
        fn.setRepository(repository);

        // Defaults for the three values set at the end: version and checksum stay null and deleted
        // stays true unless the file branch below changes them; folders never change deleted.
        String version = null;
        String checksum = null;
        boolean deleted = true;
        if (isFile) {

            size = cursor.getLong(cursor
                    .getColumnIndex("size"));

            if (!cursor.isNull(cursor.getColumnIndex("contentPermissions"))) {
                // The stored integer is used as an index into the enum's values(), so the column
                // must hold a valid ordinal; 0 gives the first constant and an out-of-range number
                // throws ArrayIndexOutOfBoundsException.
                version = EPDContentPermissionAccessibility.values()[cursor.getInt(cursor
                        .getColumnIndex("contentPermissions"))].name();

            }
            if (!cursor.isNull(cursor.getColumnIndex("contentPermissionsDetail"))) {
                checksum = EPDContentPermissionDetail.values()[cursor
                        .getInt(cursor.getColumnIndex("contentPermissionsDetail"))].name();
            }

            // Deleted becomes false only when the column is non-null and at most 0; a null or
            // positive value keeps it true.
            if (!cursor.isNull(cursor.getColumnIndex("contentPermissionsAccessible")) &&
                    cursor.getInt(cursor
                    .getColumnIndex("contentPermissionsAccessible")) <= 0) {
                deleted = false;
            }

        } else {
            // Joins parent path and name with exactly one slash: parentPath "/a" and name "b" give
            // "/a/b", and parentPath "/" with name "b" gives "/b".
            String filePath = parentPath;
            if (!filePath.endsWith("/")) {
                filePath += "/";
            }
            filePath += name;

            // a folder's size, permissions and date are aggregated from everything below it
            Cursor parentCursor = null;
            try {
                parentCursor = contentResolver.query(this.fileContract.getFileUri(),
                        new String[]{
                                "SUM(size)", "MAX(contentPermissions)", "MAX(contentPermissionsDetail)",
                                String.format("MAX(%s)", "versionCreated")
                        },
                        "(parentPath=? OR parentPath GLOB ?) AND repository=?",
                        new String[]{filePath, filePath + "/*", repository},
                        null
                );
                if (parentCursor != null && parentCursor.moveToFirst()) {
                    // A fixed 1024 is added to the subtree total, so children of 500 and 300 bytes
                    // give 1824 and an empty folder whose SUM is null gives 1024.
                    size = 1024 + parentCursor.getLong(0);
                    version = parentCursor.isNull(1)
                            ? null
                            : EPDContentPermissionAccessibility.values()[parentCursor.getInt(1)].name();

                    checksum = parentCursor.isNull(2)
                            ? null
                            : EPDContentPermissionDetail.values()[parentCursor.getInt(2)].name();
                    // This aggregated latest versionCreated is replaced below when the folder row
                    // itself has a non-null versionCreated.
                    if (!parentCursor.isNull(3)) {
                        Date date = new Date(parentCursor.getLong(3));
                        fn.setCreatedDate(date);
                    }
                } else {
                    // With no result row the folder size is 0, not 1024.
                    size = 0;
                }

            } finally {
                closeCursor(parentCursor);
            }
        }

        // Overwrites the size set earlier with the recomputed value; for folders it is the
        // aggregated subtree size.
        fn.setSize(size);
        fn.setVersion(version);
        fn.setChecksum(checksum);
        fn.setDeleted(deleted);

        final String contentToken = cursor.getString(cursor
                .getColumnIndex("contentToken"));
        if (contentToken != null)
            fn.setContentToken(contentToken);

        fn.setUid(cursor.getString(cursor
                .getColumnIndex("authorFirstName")));
        fn.setParentUid(cursor.getString(cursor
                .getColumnIndex("authorLastName")));
        fn.setEncodedName(cursor.getString(cursor
                .getColumnIndex("authorEmail")));
        fn.setShareId(cursor.getString(cursor
                .getColumnIndex("authorPhoneNumber")));

        final String etag = cursor.getString(cursor
                .getColumnIndex("checksum"));
        if (etag != null)
            fn.setEtag(etag);

        String mediaType = cursor.getString(cursor
                .getColumnIndex("mimeType"));
        if (mediaType != null)
            fn.setMediaType(mediaType);

        // Applied after any folder aggregate, so a row's own versionCreated takes precedence over
        // the subtree maximum.
        if (!cursor.isNull(cursor.getColumnIndex("versionCreated"))) {
            final long lastModified = cursor.getLong(cursor.getColumnIndex("versionCreated"));
            fn.setCreatedDate(new Date(lastModified));
        }

        if (!cursor.isNull(cursor.getColumnIndex("creationDate"))) {
            long createdDate = cursor.getLong(cursor.getColumnIndex("creationDate"));
            fn.setExpiryDate(new Date(createdDate));
        }

        if (!cursor.isNull(cursor.getColumnIndex("timelineDate"))) {
            long timelineDate = cursor.getLong(cursor.getColumnIndex("timelineDate"));
            fn.setLastAccessDate(new Date(timelineDate));
        }

        // Only the value 1 marks the node hidden; a null column leaves hidden untouched.
        if (!cursor.isNull(cursor.getColumnIndex("favorite"))) {
            final int hidden = cursor.getInt(cursor
                    .getColumnIndex("favorite"));
            fn.setHidden(hidden == 1);
        }

        // width, height, track and duration are read as strings even if stored as numbers; SQLite
        // converts them to text.
        if (!cursor.isNull(cursor.getColumnIndex("width")))
            fn.setDescription(cursor.getString(cursor
                    .getColumnIndex("width")));

        if (!cursor.isNull(cursor.getColumnIndex("height")))
            fn.setOwner(cursor.getString(cursor
                    .getColumnIndex("height")));

        final String album = cursor.getString(cursor
                .getColumnIndex("album"));
        if (album != null)
            fn.setTitle(album);

        final String artist = cursor.getString(cursor
                .getColumnIndex("artist"));
        if (artist != null)
            fn.setAuthor(artist);

        final String title = cursor.getString(cursor
                .getColumnIndex("title"));
        if (title != null)
            fn.setCaption(title);

        if (!cursor.isNull(cursor.getColumnIndex("track")))
            fn.setCategory(cursor.getString(cursor
                    .getColumnIndex("track")));

        final String genre = cursor.getString(cursor
                .getColumnIndex("genre"));
        if (genre != null)
            fn.setLabel(genre);

        if (!cursor.isNull(cursor.getColumnIndex("duration")))
            fn.setUri(cursor.getString(cursor
                    .getColumnIndex("duration")));

        return fn;
    }

    /**
     * Passes the "timelineDate:[" query prefix and the timelineDate column to the base class's
     * range builder, which appends any matching clause and arguments to the two lists.
     */
    private void addTimelineDateCondition(final String searchQuery, final List<String> whereClauses,
                                          final List<String> whereArgs) {
        addRangeClause(
                searchQuery,
                whereClauses,
                whereArgs,
                "timelineDate:[",
                "timelineDate");
    }

    /**
     * Same as the timeline helper but for the "versionCreated:[" prefix and the versionCreated
     * column.
     */
    private void addVersionCreatedCondition(final String searchQuery, final List<String> whereClauses,
                                            final List<String> whereArgs) {
        addRangeClause(
                searchQuery,
                whereClauses,
                whereArgs,
                "versionCreated:[",
                "versionCreated");
    }

    /**
     * Finds the one row whose repository, parent path and name match the URL-decoded path;
     * "/a/b%20c" decodes to "/a/b c" and is looked up as parent "/a" and name "b c". Returns null
     * when nothing matches and closes the cursor on every exit.
     */
    public final FileNode getFileNodeByRepositoryAndPath(final String repository, final Path path) {
        final String decodedPath = converter.urlDecode(path.getPath());
        final String parentPath = Path.retrieveParentFromPathEx(decodedPath);
        final String name = Path.retrieveFileNameFromPath(decodedPath);

        Cursor parentCursor = null;
        try {
            parentCursor = contentResolver.query(this.fileContract.getFileUri(), null,
                    "repository=? and parentPath=? and name=?",
                    new String[]{repository, parentPath, name}, null);

            if (parentCursor != null && parentCursor.moveToFirst()) {
                return readFileNode(parentCursor);
            } else {
                return null;
            }
        } finally {
            closeCursor(parentCursor);
        }
    }

    /**
     * Like the repository lookup but without a repository filter; with no sort order, which
     * repository's row comes first when several match is up to the database.
     */
    public final FileNode getFileNodeByPath(final Path path) {
        final String decodedPath = converter.urlDecode(path.getPath());
        final String parentPath = Path.retrieveParentFromPathEx(decodedPath);

        Cursor parentCursor = null;
        try {
            parentCursor = contentResolver.query(this.fileContract.getFileUri(), null,
                    "parentPath=? and name=?",
                    new String[]{parentPath,
                            Path.retrieveFileNameFromPath(decodedPath)},
                    null);
            if (parentCursor != null && parentCursor.moveToFirst()) {
                return readFileNode(parentCursor);
            } else {
                return null;
            }
        } finally {
            closeCursor(parentCursor);
        }
    }

    /**
     * Sums the size column over rows matching any of the given keys, each scoped to its own
     * repository. The total is per matched row, so a folder key adds the sizes of its direct
     * children only, not deeper descendants.
     */
    public final long getFilesSize(final List<IPDMediaKey> keys) {
        long contentSize = 0;

        final List<String> whereClauses = new ArrayList<String>();
        final List<String> whereArgs = new ArrayList<String>();

        String whereClause = null;
        // A null or empty key list skips the query and returns 0.
        if (keys != null && !keys.isEmpty()) {
            String tmpClause = null;
            String tmpArgs = null;
            boolean isFirst = false;
            for (final IPDMediaKey k : keys) {
                if (k.getType() == EPDItemType.FILE) {
                    tmpClause = "name";
                    tmpArgs = Path.retrieveFileNameFromPath(k.getPath());
                    // A FILE key whose path has no extension is treated as a folder and matched on
                    // parentPath instead of name.
                    if (TextUtils.isEmpty(Path.retrieveExtension(k.getPath()))) {//if it is a folder
                        tmpClause = "parentPath";
                        tmpArgs = k.getPath();
                    }
                } else if (k.getType() == EPDItemType.FOLDER) {
                    tmpClause = "parentPath";
                    tmpArgs = k.getPath();
                } else {
                    // Keys that are neither FILE nor FOLDER add no clause.
                    continue;
                }

                // Every key that reaches this cast must be a PDMediaKey, otherwise a
                // ClassCastException is thrown.
                final String tmpRepo = ((PDMediaKey) k).getRepository();
                if (!isFirst) {
                    // Two keys build "((repository=? AND name=?) OR (repository=? AND
                    // parentPath=?))"; the closing parenthesis is added after the loop.
                    whereClause = "((repository=? AND " + tmpClause + "=?)";
                    isFirst = true;
                } else {
                    whereClause = whereClause + " OR " + "(repository=? AND " + tmpClause + "=?)";
                }
                if (isFirst && tmpRepo != null && tmpArgs != null) {
                    whereArgs.add(tmpRepo);
                    whereArgs.add(tmpArgs);
                }
            }

            // When every key was skipped no clause exists and 0 is returned.
            if (whereClause == null) {
                return contentSize;
            }
            whereClauses.add(whereClause + ")");

            whereClause = joinAndClauses(whereClauses);

            Cursor fileCursor = null;
            // An interrupted thread skips the query and returns 0; an interrupt during iteration
            // stops summing and returns the partial total.
            if (!Thread.currentThread().isInterrupted()) {
                try {
                    fileCursor = contentResolver.query(this.fileContract.getFileUri(),
                            new String[]{"size"},
                            whereClause,
                            whereArgs.toArray(new String[whereArgs.size()]),
                            null);

                    if (fileCursor != null) {
                        while (fileCursor.moveToNext() && !Thread.currentThread().isInterrupted()) {
                            contentSize = contentSize + fileCursor.getLong(0);
                        }
                    }
                } finally {
                    closeCursor(fileCursor);
                }
            }
        }
        return contentSize;
    }

    /**
     * Builds the same filters as searchItems plus comparison clauses on versionCreated,
     * creationDate and timelineDate, and returns the open cursor. The caller must close it. It is
     * null when the thread was interrupted, the query threw, or the provider returned none.
     */
    public final Cursor queryItems(final List<ItemRepositoryQuery> itemRepositories,
                                   final FolderDetailQueryParameters params) {
        final String query = converter.unescapeQuery(params.getSearchQuery().getQuery());

        final List<String> whereClauses = new ArrayList<String>();
        final List<String> whereArgs = new ArrayList<String>();

        addMediaTypeClause(query, whereClauses, whereArgs, null);
        addTimelineDateCondition(query, whereClauses, whereArgs);
        addVersionCreatedCondition(query, whereClauses, whereArgs);
        addComparisonClause(query, whereClauses, whereArgs,
                "versionCreated", "versionCreated");
        addComparisonClause(query, whereClauses, whereArgs,
                "creationDate", "creationDate");
        addComparisonClause(query, whereClauses, whereArgs,
                "timelineDate", "timelineDate");

        addFieldClause(query, "name", whereClauses, whereArgs, false);
        addFieldClause(query, "genre", whereClauses, whereArgs, false);
        addFieldClause(query, "album", whereClauses, whereArgs, false);
        addFieldClause(query, "artist", whereClauses, whereArgs, false);
        addFieldClause(query, "parentPath", whereClauses, whereArgs, false);
        addFieldClause(query, "file", whereClauses, whereArgs, true);
        addFieldClause(query, "favorite", whereClauses, whereArgs, true);

        // Repositories with a null name are skipped; names A and B give "repository in (?,?)",
        // with the trailing comma cut off before the closing parenthesis.
        if (itemRepositories != null && !itemRepositories.isEmpty()) {
            boolean isFirst = false;
            String reposWhereClause = null;
            Iterator<ItemRepositoryQuery> iterator = itemRepositories.iterator();

            while (iterator.hasNext()) {
                ItemRepositoryQuery repo = iterator.next();
                if (!isFirst && repo.getRepositoryName() != null) {
                    reposWhereClause = "repository in (";
                    isFirst = true;
                }
                if (isFirst && repo.getRepositoryName() != null) {
                    reposWhereClause = reposWhereClause + "?";
                    whereArgs.add(repo.getRepositoryName());
                    reposWhereClause = reposWhereClause + ",";
                }
            }
            if (isFirst) {
                whereClauses.add(reposWhereClause.substring(0, reposWhereClause.length() - 1) + ")");
            }
        }

        // Document filters restrict the result to two mediaType values, passed as string
        // arguments.
        if (query.startsWith("doc:true")
                || "DOCUMENT".equals(params.getTypeOfItem())
                || "DOCUMENT_FAVORITES".equals(params.getTypeOfItem())) {
            whereClauses.add("(mediaType=? OR mediaType=?)");
            whereArgs.add("4");
            whereArgs.add("0");
        }

        final String whereClause = joinAndClauses(whereClauses);
        final String pages = buildLimitClause(params.getPage(), params.getCount());
        final String limit = pages == null ? "" : " LIMIT " + pages;
        // buildSortOrder throws for sort strings that fail validation; that exception is not
        // caught here because the try block starts later.
        final String sorting = buildSortOrder(params);
        Cursor fileCursor = null;
        if (!Thread.currentThread().isInterrupted()) {
            try
            {
                fileCursor = contentResolver.query(this.fileContract.getFileUri(), null,
                    whereClause, whereArgs.toArray(new String[whereArgs.size()]),
                    sorting + limit);
            } catch (Exception e) {
                // a failed query yields a null cursor
            }
        }
        // Exceptions from the query itself are swallowed, so callers see only a null cursor and no
        // error.
        return fileCursor;
    }

    /**
     * Runs the filtered query, converts each row with readFileNode, then runs a COUNT(*) with the
     * same clause and arguments but no LIMIT, so the total counts all matches across pages.
     * itemRepositories must not be null.
     */
    private SearchResult searchItems(final List<ItemRepositoryQuery> itemRepositories,
                                     final FolderDetailQueryParameters params) {

        final SearchResult searchResult = new SearchResult();
        final List<FileNode> fileNodes = new ArrayList<FileNode>();

        final String query = converter.unescapeQuery(params.getSearchQuery().getQuery());

        final List<String> whereClauses = new ArrayList<String>();
        final List<String> whereArgs = new ArrayList<String>();

        addMediaTypeClause(query, whereClauses, whereArgs, null);
        addTimelineDateCondition(query, whereClauses, whereArgs);
        addVersionCreatedCondition(query, whereClauses, whereArgs);
        addFieldClause(query, "name", whereClauses, whereArgs, false);
        addFieldClause(query, "genre", whereClauses, whereArgs, false);
        addFieldClause(query, "album", whereClauses, whereArgs, false);
        addFieldClause(query, "artist", whereClauses, whereArgs, false);
        addFieldClause(query, "parentPath", whereClauses, whereArgs, false);
        addFieldClause(query, "file", whereClauses, whereArgs, true);
        addFieldClause(query, "favorite", whereClauses, whereArgs, true);

        if (!itemRepositories.isEmpty()) {
            boolean isFirst = false;
            String reposWhereClause = null;
            Iterator<ItemRepositoryQuery> iterator = itemRepositories.iterator();

            while (iterator.hasNext()) {
                ItemRepositoryQuery repo = iterator.next();
                if (!isFirst && repo.getRepositoryName() != null) {
                    reposWhereClause = "repository in (";
                    isFirst = true;
                }
                // The list is closed and added as a clause when the iterator reaches its last
                // element; with repositories A and B it reads "repository in (?,?)".
                if (isFirst && repo.getRepositoryName() != null) {
                    reposWhereClause = reposWhereClause + "?";
                    whereArgs.add(repo.getRepositoryName());
                    if (!iterator.hasNext()) {
                        whereClauses.add(reposWhereClause + ")");
                    } else {
                        reposWhereClause = reposWhereClause + ",";
                    }
                }
            }
        }

        if (query.startsWith("doc:true")
                || "DOCUMENT".equals(params.getTypeOfItem())
                || "DOCUMENT_FAVORITES".equals(params.getTypeOfItem())) {
            whereClauses.add("(mediaType=? OR mediaType=?)");
            whereArgs.add("4");
            whereArgs.add("0");
        }

        final String whereClause = joinAndClauses(whereClauses);
        final String pages = buildLimitClause(params.getPage(), params.getCount());
        final String limit = pages == null ? "" : " LIMIT " + pages;
        final String sorting = buildSortOrder(params);

        // An interrupt before the first query returns an empty result with no list set; an
        // interrupt during reading keeps the rows read so far and skips the count.
        if (!Thread.currentThread().isInterrupted()) {
            Cursor fileCursor = null;
            try {
                fileCursor = contentResolver.query(this.fileContract.getFileUri(), null,
                        whereClause, whereArgs.toArray(new String[whereArgs.size()]),
                        sorting + limit);

                if (fileCursor != null) {
                    while (fileCursor.moveToNext() && !Thread.currentThread().isInterrupted()) {
                        fileNodes.add(readFileNode(fileCursor));
                    }
                }

            } finally {
                closeCursor(fileCursor);
            }

            searchResult.setResults(fileNodes);

            if (!Thread.currentThread().isInterrupted()) {
                Cursor countCursor = null;
                try {
                    countCursor = contentResolver.query(this.fileContract.getFileUri(),
                            new String[]{"COUNT(*)"}, whereClause,
                            whereArgs.toArray(new String[whereArgs.size()]), null);
                    if (countCursor != null && countCursor.moveToFirst()) {
                        searchResult.setTotalCount(countCursor.getInt(0));
                    }
                } finally {
                    closeCursor(countCursor);
                }
            }
        }
        return searchResult;
    }


    /**
     * Updates an existing repository row matched by name and never inserts one; returns true only
     * when at least one row changed.
     */
    public final boolean saveRepository(final Repository repository) {
        // The last-modified string is parsed as a UTC timestamp with milliseconds and a literal Z,
        // then stored as epoch milliseconds.
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        final ContentValues cv = new ContentValues();
        if (repository.getLastModified() != null) {
            try {
                cv.put("lastmodified",
                        sdf.parse(repository.getLastModified()).getTime());
            } catch (ParseException e) {
                // an unparsable date leaves lastmodified out of the update
            }
        }

        cv.put("name", repository.getName());
        cv.put("storage_used", repository.getTotalUsage());
        cv.put("maxsize", repository.getMaxSize());
        cv.put("repositorytype", repository.getType());

        int rowUpdated = this.contentResolver.update(this.repositoryContract.getRepositoryUri(), cv,
                "name=?", new String[]{repository.getName()});

        if (rowUpdated <= 0) {
            return false;
        }
        return true;
    }

    /**
     * Pairs each comma-separated sort field with the sort type at the same position and adds
     * COLLATE NOCASE: fields "name,size" with types "asc,desc" give "name COLLATE NOCASE asc, size
     * COLLATE NOCASE desc". The type list must have at least as many entries as the field list, or
     * indexing throws.
     */
    private static String buildSortOrder(final FolderDetailQueryParameters params) {
        String sort = null;
        if (params.getSort() != null) {
            if (params.getSort().getField() != null) {
                String[] sortFields = params.getSort().getField().split(",");
                String[] sortTypes = params.getSort().getSortType().split(",");
                final StringBuilder sb = new StringBuilder();
                for (int i = 0; i < sortFields.length; i++) {
                    if (i > 0) {
                        sb.append(", ");
                    }
                    String sortField = sortFields[i];
                    sb.append(sortField);
                    sb.append(" COLLATE NOCASE ");
                    sb.append(sortTypes[i]);
                }
                sort = sb.toString();
                // A non-empty query type throws even after the order string was built.
                if (!TextUtils.isEmpty(params.getSort().getQueryType())) {
                    throw new UnsupportedOperationException("Unsupported query type: " +
                            params.getSort().getQueryType());
                }
            } else {
                // With no field, the sort type string is used as the whole ORDER BY text and is
                // still validated below.
                sort = params.getSort().getSortType();
            }
        }

        // Validation runs before the rewrite below, so only strings built from fields and types or
        // passed as sort types are checked.
        checkSortOrder(sort);

        // A descending timelineDate sort gets versionCreated as a tie-breaker and loses the
        // COLLATE clause.
        if ("timelineDate COLLATE NOCASE desc".equals(sort)) {
            sort = "timelineDate desc, versionCreated desc";
        }

        return sort;
    }

    /**
     * Rejects any ORDER BY text that is not a comma list of SORT_TERM terms; empty or null input
     * passes. The -1 limit keeps trailing empty terms, so "name," fails on its empty second term.
     */
    private static void checkSortOrder(final String sort) {
        if (TextUtils.isEmpty(sort)) {
            return;
        }
        for (final String term : sort.split(",", -1)) {
            if (!SORT_TERM.matcher(term).matches()) {
                throw new IllegalArgumentException("Unsupported sort order: " + sort);
            }
        }
    }


    /**
     * Lists one folder page: the folder's own row (or a bare FolderNode) receives the direct
     * children found by searchItems, split into subfolders and files, with the count set to the
     * total number of matches rather than the page size.
     */
    public final FolderNode listFolderContents(final ItemRepositoryQuery repository,
                                               final FolderDetailQueryParameters params) {
        FolderNode content = null;
        // Exactly one branch is accepted; zero or several throws.
        if (params.getListOfBranches().size() != 1) {
            throw new UnsupportedOperationException("Only one path supported");
        }

        final Path path = params.getListOfBranches().get(0);
        final String decodedPath = converter.urlDecode(path.getPath());
        String queryPath = decodedPath;
        // Removes one trailing slash except for the root, so "/a/b/" becomes "/a/b" and "/" stays
        // "/".
        if (!queryPath.equals("/") && queryPath.endsWith("/"))
            queryPath = queryPath.substring(0, queryPath.length() - 1);

        final FileNode fnode = getFileNodeByRepositoryAndPath(repository.getRepositoryName(), path);
        // The lookup may return no row or a file. In that case a bare FolderNode is
        // built from the path instead.
        if (fnode instanceof FolderNode) {
            content = (FolderNode) fnode;
        } else {
            final String parent = Path.retrieveParentFromPathEx(queryPath);
            final String name = Path.retrieveFileNameFromPath(queryPath);

            content = new FolderNode();
            content.setName(name);
            content.setPath(new Path(parent));
        }

        // Replaces any child lists the looked-up node already had, so only this query's results
        // appear.
        content.setSubfolders(new ArrayList<FolderNode>());
        content.setFiles(new ArrayList<FileNode>());

        final FolderDetailQueryParameters newParams =
                new FolderDetailQueryParameters();


        // Rewrites "type" to "file" in the caller's own sort object, so the change is visible to
        // the caller after return. params.getSort() and its field must not be null.
        if (params.getSort().getField().contains("type")) {
            params.getSort().setField(params.getSort().getField().replace("type", "file"));
        }
        newParams.setSort(params.getSort());
        newParams.setPage(params.getPage());
        newParams.setCount(params.getCount());
        // The child filter is a parentPath search term quoting the trimmed path, handled by the
        // same field clause builder searchItems uses.
        newParams.setSearchQuery(new SearchQueryItem("parentPath:\"" + queryPath + "\""));

        final List<ItemRepositoryQuery> itemRepositories = new ArrayList<ItemRepositoryQuery>();
        itemRepositories.add(repository);

        final SearchResult results = searchItems(itemRepositories, newParams);
        for (final FileNode node : results.getResults()) {
            if (node instanceof FolderNode) {
                content.getSubfolders().add((FolderNode) node);
            } else {
                content.getFiles().add(node);
            }
        }
        content.setCount(results.getTotalCount());
        return content;
    }


    /**
     * Returns an open cursor over all repositories; the caller must close it.
     */
    public final Cursor queryRepositories() {
        return this.contentResolver.query(
                this.repositoryContract.getRepositoryUri(),
                new String[]{"name", "repositorytype", "storage_used", "lastmodified"},
                null, // means get All the repositories
                null,
                null
        );
    }

    /**
     * Returns maxsize minus storage_used for the named repository, for example 1000 and 400 give
     * 600. An empty name or no matching row gives -1, and with several matching rows the last one
     * wins.
     */
    public final long removeEscapes(final String repositoryName) {
        Cursor cursor = null;
        long repositoryFreeSpace = -1;
        try {

            if (!TextUtils.isEmpty(repositoryName)) {
                cursor = contentResolver.query(
                        this.repositoryContract.getRepositoryUri(),
                        new String[]{"storage_used", "maxsize"},
                        "name=?",
                        new String[]{repositoryName},
                        null);
            }
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    repositoryFreeSpace = cursor.getLong(1) - cursor.getLong(0);
                }
            }
        } finally {
            closeCursor(cursor);
        }

        return repositoryFreeSpace;
    }

    /**
     * Returns {maxsize, lastmodified} for the named repository; both stay 0 when the name is empty
     * or no row matches.
     */
    public final long[] unquote(final String repositoryName) {
        long[] repositoryMaxSizeLastModified = new long[2];
        Cursor cursor = null;
        try {

            if (!TextUtils.isEmpty(repositoryName)) {
                cursor = contentResolver.query(this.repositoryContract.getRepositoryUri(),
                        new String[]{
                                "maxsize",
                                "lastmodified"},
                        "name=?",
                        new String[]{repositoryName},
                        null);
            }


            if (cursor != null) {
                while (cursor.moveToNext()) {
                    repositoryMaxSizeLastModified[0] = cursor.getLong(0);
                    repositoryMaxSizeLastModified[1] = cursor.getLong(1);
                }
            }
        } finally {
            closeCursor(cursor);
        }
        return repositoryMaxSizeLastModified;
    }


    /**
     * Counts file rows and folder rows of the repository named by the access info's display name
     * and stores them through readStorageInfo, which also closes the cursor. accessInfo must be an
     * AccessInfoImpl; a null accessInfo returns null.
     */
    public final IPDStorageInfo retrieveStorageInfo(final IAccessInfo accessInfo) {
        if (accessInfo != null) {
            Cursor cursor = contentResolver.query(fileContract.getFileUri(),
                    new String[]{"SUM(file=1), SUM(file=0)"},
                    "repository=?",
                    new String[]{((AccessInfoImpl)accessInfo).getDisplayName()},
                    null);

            return readStorageInfo(cursor, accessInfo);
        }
        return null;
    }

    /**
     * Sums sizes while counting each checksum once, then sets available space to total minus that
     * sum. For example, two 100-byte files with the same checksum plus one 50-byte file give 150,
     * and a total of 1000 leaves 950 available. Nothing is changed when the access info or its
     * storage info is null.
     */
    public final long updateRepositorySize(IAccessInfo accessInfo) {
        long sizeRepo = 0;
        if (accessInfo != null && ((AccessInfoImpl)accessInfo).getStorageInfo() != null) {
            Cursor cursor = null;
            try {
                // Bypasses the content resolver and reads the shared vault database directly.
                SQLiteDatabase database = CloudSDKShareObjectImpl.getInstance().getVaultDatabase().getReadableDatabase();
                if (database != null) {
                    // files sharing a checksum are counted once
                    String query = "select sum(tmp.unique_size) from (select size as unique_size from file where repository=? group by checksum) as tmp";
                    cursor = database.rawQuery(query, new String[]{((AccessInfoImpl)accessInfo).getDisplayName()});
                    if (cursor != null && cursor.moveToFirst()) {
                        sizeRepo = cursor.getLong(0);
                        ((PDStorageInfoImpl) ((AccessInfoImpl) accessInfo).getStorageInfo()).setAvailable(((AccessInfoImpl) accessInfo).getStorageInfo().getTotal() - sizeRepo);
                    } else {
                        ((PDStorageInfoImpl) ((AccessInfoImpl) accessInfo).getStorageInfo()).setAvailable(((AccessInfoImpl) accessInfo).getStorageInfo().getTotal());
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return sizeRepo;
    }

    /**
     * Same counting as retrieveStorageInfo but against the given database's file table, for
     * callers already holding a database.
     */
    public final IPDStorageInfo retrieveStorageInfoFromDatabase(final SQLiteDatabase database, final IAccessInfo accessInfo) {
        if (accessInfo != null) {
            Cursor cursor = database.query("file",
                                          new String[]{"SUM(file=1), SUM(file=0)"},
                                          "repository=?",
                                          new String[]{((AccessInfoImpl)accessInfo).getDisplayName()},
                                          null,
                                          null,
                                          null);

            return readStorageInfo(cursor, accessInfo);
        }
        return null;
    }


    /**
     * Deletes the repository row and all of its file rows, returning the sum of both delete
     * counts; an empty name deletes nothing and returns 0.
     */
    public final int removeRepository(final String repositoryName) {
        int rowDeleted = 0;
        if (!TextUtils.isEmpty(repositoryName)) {
            rowDeleted += contentResolver.delete(this.repositoryContract.getRepositoryUri(),
                    "name=?",
                    new String[]{repositoryName});
            rowDeleted += contentResolver.delete(this.fileContract.getFileUri(),
                    "repository=?",
                    new String[]{repositoryName});
        }
        return rowDeleted;
    }

    /**
     * For each key deletes its own row, files as file=1 and folders as file=0. Folder keys also
     * delete the files directly inside the folder, but not its subfolders or deeper rows. The
     * total of deleted rows is returned.
     */
    public final int removeFilesFolders(final String repository,
                                        final List<IPDMediaKey> fileFolderList,
                                        final long lastModified) {
        int rowDeleted = 0;
        if (fileFolderList != null) {
            for (final IPDMediaKey key : fileFolderList) {
                String[] whereArgs;
                String path = key.getPath();
                String sql;
                if (key instanceof PDFolderKey) {
                    // A folder path "/docs/photos/" is trimmed to "/docs/photos", giving name
                    // "photos" and parent "/docs".
                    if (path.endsWith("/"))
                        path = path.substring(0, path.length() - 1);
                    sql = "( repository=? AND "
                            + "name=? AND "
                            + "file=?  AND "
                            + "parentPath=? )";

                    whereArgs = new String[]{repository,
                            Path.retrieveFileNameFromPath(path),
                            "0",
                            Path.retrieveParentFromPathEx(path)};
                } else {
                    sql = "( repository=? AND "
                            + "name=? AND "
                            + "file=?  AND "
                            + "parentPath=? )";

                    whereArgs = new String[]{repository,
                            Path.retrieveFileNameFromPath(path),
                            "1",
                            Path.retrieveParentFromPathEx(path)};
                }
                rowDeleted += contentResolver.delete(this.fileContract.getFileUri(),
                        sql,
                        whereArgs);

                if (key instanceof PDFolderKey) {
                    rowDeleted += contentResolver.delete(this.fileContract.getFileUri(),
                            "( repository=? AND "
                                    + "file=?  AND "
                                    + "parentPath=? )",
                            new String[]{repository,
                                    "1",
                                    path});
                }

                // rowDeleted is cumulative, so once any delete has succeeded the repository's
                // lastmodified is written again for each later key as well.
                if (rowDeleted > 0) {
                    final ContentValues cv = new ContentValues(1);
                    cv.put("lastmodified", lastModified);
                    this.contentResolver.update(
                            this.repositoryContract.getRepositoryUri(),
                            cv,
                            "name=?",
                            new String[]{repository});
                }
            }
        }
        return rowDeleted;
    }

    /**
     * Reads column 0 as the file count and column 1 as the folder count. It updates the access
     * info's existing storage info in place, or creates and attaches a new one. It always closes
     * the cursor and returns null when there is no row.
     */
    private IPDStorageInfo readStorageInfo(final Cursor cursor, final IAccessInfo accessInfo) {
        try {

            if (cursor != null && cursor.moveToFirst()) {
                IPDStorageInfo storageInfo = null;
                int nbFiles = cursor.getInt(0);
                int nbFolders = cursor.getInt(1);

                if (((AccessInfoImpl) accessInfo).getStorageInfo() != null) {
                    ((PDStorageInfoImpl) ((AccessInfoImpl) accessInfo).getStorageInfo()).setFoldersCount(nbFolders);
                    ((PDStorageInfoImpl) ((AccessInfoImpl) accessInfo).getStorageInfo()).setFilesCount(nbFiles);
                    storageInfo = ((AccessInfoImpl) accessInfo).getStorageInfo();
                } else {
                    PDStorageInfoImpl info = new PDStorageInfoImpl();
                    info.setFoldersCount(nbFolders);
                    info.setFilesCount(nbFiles);
                    ((AccessInfoImpl) accessInfo).setStorageInfo(info);
                    storageInfo = info;
                }
                return storageInfo;
            }

        } finally {
            if (cursor != null) cursor.close();
        }

        return null;

    }

}
