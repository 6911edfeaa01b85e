/*
 * Builds file and folder views, search results and grouped summaries from a local file and
 * repository index reached through a ContentResolver. Search text in a field:value syntax is
 * parsed into SQL selection clauses whose ? placeholders are filled, in order, from a shared
 * argument list. listFolder turns a folder path into a parentPath search and reuses search, and
 * createFileNode maps each result row to a node. For folder rows it runs an extra aggregate query
 * over everything below the folder. summarize groups rows by distinct values or by local
 * year-month, then runs count and content-token queries for each group. Every cursor opened here
 * is closed in a finally block.
 */
package com.bridato.syncdrive.android.model.util.sync.dv;

import com.minonia.cloudsdk.impl.pdstorage.media.dv.sync.SystemAttributeKeys;
import android.content.ContentResolver;
import android.database.Cursor;
import android.text.TextUtils;

import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.repo.FileNode;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.repo.Path;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.repo.SummaryResult;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.ItemRepositoryQuery;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.dto.query.FolderDetailQueryParameters;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.req.dto.query.SearchQueryParameters;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.SearchQueryItem;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.resp.FolderNode;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.resp.RepositoryItem;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.resp.SearchResult;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.resp.SummaryResultHolder;
import com.bridato.syncdrive.android.model.util.Converter;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.sync.provider.VaultContract;
import com.minonia.containers.ContentPermission;
import com.minonia.util.Log;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.inject.Inject;
import javax.inject.Provider;

/**
 * Holds only injected collaborators and no per-call state; each public method opens its own
 * cursors and returns a freshly built result.
 */
public class VaultCache implements SystemAttributeKeys {
    private final Log logger;
    private final ContentResolver contentResolver;
    private final Converter converter;
    private final VaultContract.Repository repositoryContract;
    private final VaultContract.File fileContract;
    /**
     * Asked for a Calendar whenever a month-long span is computed, in appendDateRange and
     * summarize.
     */
    private final Provider<Calendar> calendarProvider;

    @Inject
    public VaultCache(Log logger,
                      ContentResolver contentResolver,
                      Converter converter,
                      VaultContract.Repository repositoryContract,
                      VaultContract.File fileContract,
                      Provider<Calendar> calendarProvider) {
        this.logger = logger;
        this.contentResolver = contentResolver;
        this.converter = converter;
        this.repositoryContract = repositoryContract;
        this.fileContract = fileContract;
        this.calendarProvider = calendarProvider;
    }

    /**
     * Tolerates null because ContentResolver.query can return null, and every caller closes in a
     * finally block whether or not the query succeeded.
     */
    private static void closeCursor(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }

    // size added for the folder entry itself
    private static final long FOLDER_SIZE = 1024;

    /**
     * Maps the cursor's current row to a node; the "file" column set to 1 yields a plain FileNode,
     * any other value yields a FolderNode. Permission columns hold integer ordinals that index
     * ContentPermission.Permission.values() and ContentPermission.Detail.values(), so each stored
     * value must be a valid ordinal. The cursor is not moved; the caller positions it first.
     */
    private FileNode createFileNode(Cursor cursor) {
        boolean isFile = cursor.getInt(cursor.getColumnIndex("file")) == 1;
        FileNode node = isFile ? new FileNode() : new FolderNode();
        String path = cursor.getString(cursor.getColumnIndex("parentPath"));
        node.setParentPath(new Path(path));
        String name = cursor.getString(cursor.getColumnIndex("name"));
        node.setName(name);
        node.setExtension(cursor.getString(cursor.getColumnIndex("extension")));
        String repository = cursor.getString(cursor.getColumnIndex("repository"));
        node.setRepository(repository);
        Date lastModified;
        long size;
        String contentPermissions = null;
        String contentPermissionsDetail = null;
        // Files take size and permissions from their own row; folders take them from the aggregate
        // query in the else branch.
        if (isFile) {
            size = cursor.getLong(cursor.getColumnIndex("size"));

            if (!cursor.isNull(cursor.getColumnIndex("contentPermissions"))) {
                contentPermissions = ContentPermission.Permission.values()[cursor
                        .getInt(cursor.getColumnIndex("contentPermissions"))]
                        .name();
            }
            if (!cursor.isNull(cursor.getColumnIndex("contentPermissionsDetail"))) {
                contentPermissionsDetail = ContentPermission.Detail.values()[cursor
                        .getInt(cursor.getColumnIndex("contentPermissionsDetail"))]
                        .name();
            }
        } else {
            // Joins parent and name without a doubled slash: parentPath "/docs" with name "a"
            // gives "/docs/a", and parentPath "/" with name "a" gives "/a".
            String folderPath = path.endsWith("/") ? path : (path + "/");
            folderPath = folderPath + name;
            Cursor sizeCursor = null;
            // a folder's size, permissions and date are aggregated from its content
            try {
                sizeCursor = contentResolver.query(fileContract.getFileUri(),
                        new String[]{"SUM(size)", "MAX(contentPermissions)", "MAX(contentPermissionsDetail)", String.format("MAX(%s)", "versionCreated")},
                        "(parentPath=? OR parentPath GLOB ?) AND repository=?",
                        new String[] { folderPath, folderPath + "/*", repository },
                        null);
                // Worked example: descendants of 1000 and 2500 bytes sum to 3500, and adding
                // FOLDER_SIZE gives 4524. If no row comes back, the size is 0 and FOLDER_SIZE is
                // not added.
                if (sizeCursor != null && sizeCursor.moveToFirst()) {
                    size = sizeCursor.getLong(0);
                    size += FOLDER_SIZE;
                    if (!sizeCursor.isNull(1)) {
                        contentPermissions = ContentPermission.Permission.values()[sizeCursor.getInt(1)].name();
                    }
                    if (!sizeCursor.isNull(2)) {
                        contentPermissionsDetail = ContentPermission.Detail.values()[sizeCursor.getInt(2)].name();
                    }
                    if (!sizeCursor.isNull(3)) {
                        // This aggregated date can be replaced further down, because a non-null
                        // versionCreated on the folder's own row is applied after it.
                        lastModified = new Date(sizeCursor.getLong(3));
                        node.setLastModified(lastModified);
                    }
                } else {
                    size = 0;
                }
            } finally {
                closeCursor(sizeCursor);
            }
        }
        node.setSize(size);
        node.setContentPermissions(contentPermissions);
        node.setContentPermissionsDetail(contentPermissionsDetail);
        // Optional text columns are copied only when non-null, so a missing value leaves whatever
        // default the node already has.
        String contentToken = cursor.getString(cursor.getColumnIndex("contentToken"));
        if (contentToken != null) {
            node.setContentToken(contentToken);
        }
        String checksum = cursor.getString(cursor.getColumnIndex("checksum"));
        if (checksum != null) {
            node.setChecksum(checksum);
        }
        String mimeType = cursor.getString(cursor.getColumnIndex("mimeType"));
        if (mimeType != null) {
            node.setMimeType(mimeType);
        }
        // Stored as epoch milliseconds. For folders this runs after the aggregate, so the row's
        // own value wins over the newest descendant's date.
        if (!cursor.isNull(cursor.getColumnIndex("versionCreated"))) {
            node.setLastModified(new Date(cursor.getLong(cursor.getColumnIndex("versionCreated"))));
        }
        if (!cursor.isNull(cursor.getColumnIndex("timelineDate"))) {
            node.setTimelineDate(new Date(cursor.getLong(cursor.getColumnIndex("timelineDate"))));
        }

        // Only the integer 1 counts as favorite; any other non-null value sets false.
        if (!cursor.isNull(cursor.getColumnIndex("favorite"))) {
            node.setFavorite(cursor.getInt(cursor.getColumnIndex("favorite")) == 1);
        }
        // Width, height, track and duration are read as strings even though they are tested with
        // isNull, so numeric columns come back in their text form.
        if (!cursor.isNull(cursor.getColumnIndex("width"))) {
            node.setWidth(cursor.getString(cursor.getColumnIndex("width")));
        }
        if (!cursor.isNull(cursor.getColumnIndex("height"))) {
            node.setHeight(cursor.getString(cursor.getColumnIndex("height")));
        }
        String album = cursor.getString(cursor.getColumnIndex("album"));
        if (album != null) {
            node.setAlbum(album);
        }
        String artist = cursor.getString(cursor.getColumnIndex("artist"));
        if (artist != null) {
            node.setArtist(artist);
        }
        String title = cursor.getString(cursor.getColumnIndex("title"));
        if (title != null) {
            node.setTitle(title);
        }
        if (!cursor.isNull(cursor.getColumnIndex("track"))) {
            node.setTrack(cursor.getString(cursor.getColumnIndex("track")));
        }
        String genre = cursor.getString(cursor.getColumnIndex("genre"));
        if (genre != null) {
            node.setGenre(genre);
        }
        if (!cursor.isNull(cursor.getColumnIndex("duration"))) {
            node.setDuration(cursor.getString(cursor.getColumnIndex("duration")));
        }

        return node;
    }

    /**
     * Splits the decoded path into parent and name, using "/" as the parent for top-level items,
     * and looks the item up by repository, parent and name. If that finds nothing and a content
     * token is given, it retries by token. A token match is accepted only if its repository and
     * parent path equal the requested ones, and its name is then replaced with the requested name.
     * Only the first matching row is used, and null is returned when nothing qualifies.
     */
    public final FileNode findNode(String repository, Path path, String contentToken) {
        String pathStr = converter.decodeUrl(path.getPath());
        String parentPath = Path.retrieveParentFromPath(pathStr);
        if (parentPath.length() == 0) {
            parentPath = "/";
        }
        String fileName = Path.retrieveFileNameFromPath(pathStr);
        FileNode result = null;
        //first, search by repository and path
        Cursor cursor = null;
        try {
            cursor = contentResolver
                    .query(fileContract.getFileUri(), null, "repository=? and parentPath=? and name=?", new String[] { repository, parentPath, fileName }, null);
            boolean queriedByToken = false;
            // The token fallback needs a non-null cursor with zero rows; a null cursor from the
            // first query skips it and the method returns null.
            if (cursor != null && cursor.getCount() == 0 && !TextUtils.isEmpty(contentToken)) {
                queriedByToken = true;
                closeCursor(cursor);
                //second, we might look by content token
                cursor = contentResolver
                        .query(fileContract.getFileUri(), null, "contentToken=?", new String[] { contentToken }, null);
            }
            if (cursor != null && cursor.moveToFirst()) {
                result = createFileNode(cursor);
                if (queriedByToken) {
                    //we need to verify the node and overwrite the properties
                    if (!repository.equals(result.getRepository()) || result.getParentPath() == null || !parentPath.equals(result.getParentPath().getPath())) {
                        result = null;
                    } else {
                        // The row found by token may carry a different name; the caller's
                        // requested name is kept.
                        result.setName(fileName);
                    }
                }
            }
        } finally {
            closeCursor(cursor);
        }
        return result;
    }

    /**
     * Page numbers are 1-based and the result has the form "offset,count": page 3 with count 20
     * gives "40,20", and page 1 gives "0,20". If either value is null the result is null.
     */
    private static String buildLimitClause(Integer page, Integer count) {
        String result;
        if (page != null && count != null) {
            result = ((page - 1) * count) + "," + count;
        } else {
            result = null;
        }
        return result;
    }

    /**
     * Builds one clause per filter type and joins them with AND. Each append call adds its
     * placeholders and their arguments together, so clause order and argument order stay aligned.
     * A page query with sort and limit fills the nodes, and then a COUNT(*) over the same
     * selection without a limit gives the total. Thread interruption is checked before each query
     * and before each row, so an interrupted call returns the nodes read so far and no total.
     */
    public final SearchResult search(ItemRepositoryQuery itemRepositoryQuery, FolderDetailQueryParameters params) {
        SearchResult result = new SearchResult();
        ArrayList<FileNode> files = new ArrayList<>();
        SearchQueryItem searchQuery = params.getSearchQuery();
        // The query is URL-unescaped once here, and every filter scans the same unescaped text.
        String query = converter.unescapeUrl(searchQuery.getQuery());
        ArrayList<String> clauses = new ArrayList<>();
        List<String> args = new ArrayList<>();
        // Passing null means content types are only turned into mediaType conditions and are not
        // collected.
        appendContentTypeFilter(query, clauses, args, null);
        appendDateFilter(query, clauses, args, "timelineDate:[", "timelineDate");
        appendDateFilter(query, clauses, args, "versionCreated:[", "versionCreated");
        appendFieldFilter(query, "name", clauses, args, false);
        appendFieldFilter(query, "genre", clauses, args, false);
        appendFieldFilter(query, "album", clauses, args, false);
        appendFieldFilter(query, "artist", clauses, args, false);
        appendFieldFilter(query, "parentPath", clauses, args, false);
        appendFieldFilter(query, "file", clauses, args, true);
        appendFieldFilter(query, "favorite", clauses, args, true);
        // A repository restriction is added only when the query object and its repository are both
        // non-null; otherwise the search spans all repositories.
        if (itemRepositoryQuery != null && itemRepositoryQuery.getRepository() != null) {
            clauses.add("repository=?");
            args.add(itemRepositoryQuery.getRepository());
        }
        // Restricts results to mediaType 4 or 0 when the query text begins with "file:true" or the
        // item type is DOCUMENT or DOCUMENT_FAVORITES.
        if (query.startsWith("file:true") || "DOCUMENT".equals(params.getTypeOfItem()) || "DOCUMENT_FAVORITES"
                .equals(params.getTypeOfItem())) {
            clauses.add("(mediaType=? OR mediaType=?)");
            args.add("4");
            args.add("0");
        }
        // With no clauses this is the empty string, which the provider receives as the selection.
        String clause = joinClausesWithAnd(clauses);
        String limit = buildLimitClause(params.getPage(), params.getCount());
        String order = buildOrderBy(params);
        if (!Thread.currentThread().isInterrupted()) {
            Cursor cursor = null;
            try {
                // The LIMIT is appended to the sort-order argument, so it ends up after the ORDER
                // BY text built by buildOrderBy.
                cursor = contentResolver
                        .query(fileContract.getFileUri(), null, clause, args.toArray(new String[args.size()]),
                                order + " LIMIT " + limit);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        // Checked for every row so a long listing stops promptly; nodes already
                        // added remain in the result.
                        if (Thread.currentThread().isInterrupted()) {
                            break;
                        }
                        FileNode node = createFileNode(cursor);
                        files.add(node);
                    }
                }
            } finally {
                closeCursor(cursor);
            }
            result.setFileNodes(files);
            // The total is left unset after an interruption, so callers then see the
            // SearchResult's default total.
            if (!Thread.currentThread().isInterrupted()) {
                cursor = null;
                try {
                    cursor = contentResolver
                            .query(fileContract.getFileUri(), new String[] { "COUNT(*)" }, clause,
                                    args.toArray(new String[args.size()]), null);
                    if (cursor != null && cursor.moveToFirst()) {
                        result.setTotalCount(cursor.getInt(0));
                    }
                } finally {
                    closeCursor(cursor);
                }
            }
        }
        return result;
    }

    /**
     * Pairs comma-separated sort fields and sort types by position. For example, fields
     * "name,size" with types "asc,desc" give "name COLLATE NOCASE asc, size COLLATE NOCASE desc".
     * Sort types are indexed by field position, so there must be at least as many types as fields.
     * Returns null when no sort is set.
     */
    private static String buildOrderBy(FolderDetailQueryParameters params) {
        String order = null;
        if (params.getSort() != null) {
            String[] fields = params.getSort().getField().split(",");
            String[] sortTypes = params.getSort().getSortType().split(",");
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < fields.length; i++) {
                if (i > 0) {
                    sb.append(", ");
                }
                sb.append(fields[i]).append(" COLLATE NOCASE ").append(sortTypes[i]);
            }
            order = sb.toString();
            // Any non-empty query type is rejected with UnsupportedOperationException, even though
            // the order text has already been built.
            if (!TextUtils.isEmpty(params.getSort().getQueryType())) {
                throw new UnsupportedOperationException("Unsupported query type: " + params.getSort().getQueryType());
            }
        }
        // A lone descending timeline sort drops NOCASE and adds versionCreated as a tie-breaker
        // for rows with equal timeline dates.
        if ("timelineDate COLLATE NOCASE desc".equals(order)) {
            order = "timelineDate desc, versionCreated desc";
        }
        return order;
    }

    /**
     * Finds every "field:" occurrence in the query, extracts its value, and ORs the resulting
     * conditions into one parenthesised clause. Boolean fields bind "1" or "0". Text values with a
     * leading or trailing star become LIKE patterns, and all other text values become equality
     * tests. Arguments are appended in the same order as their placeholders.
     */
    private void appendFieldFilter(String query, String field, List<String> clauses, List<String> args,
            boolean fromBoolean) {
        int index = 0;
        StringBuilder clausePartForWhereBuilder = new StringBuilder();
        do {
            // Matching is by plain substring, so the search resumes after the previous hit; it
            // moves one character at a time because index is incremented at the end of each pass.
            index = query.indexOf(field + ":", index);
            if (index != -1) {
                int strStart = index + field.length() + 1; // data after "field:"
                // Starting one character past strStart lets a quoted value's opening quote be
                // skipped, so strEnd lands on its closing quote.
                int strEnd = query.indexOf("\"", strStart + 1);
                // Query without spaces could be entered as contentType:any*nope and contentType:"some thing"
                // hence checking both space and quotes to find the correct substring
                if (query.charAt(strStart) != '"') {
                    int spaceIndex = query.indexOf(" ", strStart + 1);
                    if (spaceIndex != -1 && strEnd != -1 && strEnd > spaceIndex) {
                        strEnd = spaceIndex;
                    }
                }
                String value;
                if (strEnd != -1) { // value ends at a quote or a space
                    // strEnd is inclusive, so the closing quote or space is kept here and removed
                    // by the trim and stripQuotes below.
                    value = query.substring(strStart, strEnd + 1);
                } else {
                    // No quote follows the value, so it runs to the next space or to the end of
                    // the query.
                    int spaceIndex = query.indexOf(" ", strStart + 1);
                    if (spaceIndex != -1) {
                        value = query.substring(strStart, spaceIndex);
                    } else {
                        value = query.substring(strStart);
                    }
                }
                // converting escaped spaces back to plain ones for querying
                value = unescapeSpaces(value);
                if (value != null && value.length() > 0) {
                    value = stripQuotes(value.trim());
                }
                if (clausePartForWhereBuilder.length() != 0) {
                    // several values for the same field are OR-ed
                    clausePartForWhereBuilder.append(" OR ");
                }
                // Boolean.parseBoolean treats anything other than a case-insensitive "true" as
                // false, so file:yes binds "0".
                if (fromBoolean) {
                    boolean boolValue = Boolean.parseBoolean(value);
                    clausePartForWhereBuilder.append(field + "=?");
                    args.add(boolValue ? "1" : "0");
                } else {
                    // A value such as "rep*" is first passed through Converter.trimTrailingStars
                    // and then wrapped in % on both sides for LIKE.
                    if (value.endsWith("*") || value.startsWith("*")) {
                        clausePartForWhereBuilder.append(field + " LIKE ?");
                        args.add("%" + Converter.trimTrailingStars(value) + "%");
                    } else {
                        clausePartForWhereBuilder.append(field + "=?");
                        args.add(value);
                    }
                }
                // Stepping past the current match lets the next indexOf find the following
                // occurrence; the loop ends when indexOf returns -1.
                index++;
            }
        } while (index != -1);
        String clausePart = clausePartForWhereBuilder.toString();
        if (clausePart.length() > 0) {
            clauses.add("(" + clausePart + ")");
        }
    }

    private void appendContentTypeFilter(String query, List<String> clauses, List<String> args,
            ArrayList<String> contentTypes) {
        int index = 0;
        StringBuilder clausePartForWhereBuilder = new StringBuilder();
        do {
            index = query.indexOf("contentType:", index);
            if (index != -1) {
                int strStart = index + "contentType".length() + 1;
                int strEnd = query.indexOf("*", strStart);
                if (strEnd == -1) {
                    int spaceIndex = query.indexOf(" ", strStart);
                    // Without a star, strEnd is set one before the next space or the end of the
                    // query, because the substring below treats strEnd as inclusive.
                    strEnd = (spaceIndex != -1 ? spaceIndex : query.length()) - 1;
                }
                // Uses the single-argument URLDecoder.decode, which decodes with the platform
                // default charset.
                String contentType = URLDecoder.decode(query.substring(strStart, strEnd + 1));
                contentType = unescapeSpaces(contentType);
                if(contentType != null) {
                    contentType = stripQuotes(contentType.trim());
                    if (contentType.startsWith("\"")) {
                        contentType = contentType.substring(1);
                    }
                }
                // media type codes: 1 image, 2 audio, 3 video
                int mediaType = 0;
                if (contentType.startsWith("image/*")) {
                    mediaType = 1;
                } else if (contentType.startsWith("video/*")) {
                    mediaType = 3;
                } else if (contentType.startsWith("audio/*")) {
                    mediaType = 2;
                }
                if (mediaType != 0) {
                    if (clausePartForWhereBuilder.length() != 0) {
                        clausePartForWhereBuilder.append(" OR ");
                    }
                    clausePartForWhereBuilder.append("mediaType=?");
                    args.add(String.valueOf(mediaType));
                }
                // Keeps the collected list free of duplicates, so each pattern is bound only once
                // in summarize.
                if (contentTypes != null && !contentTypes.contains(contentType)) {
                    contentTypes.add(contentType);
                }
                index++;
            }
        } while (index != -1);
        String clausePart = clausePartForWhereBuilder.toString();
        if (clausePart.length() > 0) {
            clauses.add("(" + clausePart + ")");
        }
    }

    // Removes the escaping of spaces
    private static String unescapeSpaces(String text) {
        // The regex matches a backslash followed by a space, and each such pair is replaced with a
        // single space.
        return text.replaceAll("\\\\ ", " ");
    }

    /**
     * Calls appendDateRange repeatedly until it returns -1, so several ranges for the same column
     * are ORed inside one parenthesised clause.
     */
    private void appendDateFilter(String query, List<String> clauses, List<String> args, String field,
            String column) {
        int index = 0;
        StringBuilder clausePartForWhereBuilder = new StringBuilder();
        do {
            index = appendDateRange(query, clausePartForWhereBuilder, args, index, field, column);
        } while (index != -1);
        String clausePart = clausePartForWhereBuilder.toString();
        if (clausePart.length() > 0) {
            clauses.add("(" + clausePart + ")");
        }
    }

    /**
     * Finds the next field prefix such as "timelineDate:[", reads the text up to the following
     * "]", and adds a range condition on the column. A d/m/y value covers one month starting at
     * that day in local time. A value containing "-" is read as "<start> <separator> <end>" in UTC
     * ISO form. Returns the position after the value, or -1 when the prefix no longer occurs.
     */
    private int appendDateRange(String query, StringBuilder clausePartForWhereBuilder,
            List<String> args, int index, String field, String column) {
        index = query.indexOf(field, index);
        if (index != -1) {
            index = index
                    + field.length(); // end index of the field prefix
            int strStart = index;
            String queryValue = query
                    .substring(index, query.indexOf("]", index)); // to support dates with space in them
            queryValue = URLDecoder.decode(queryValue);
            // the first token is the date value
            String[] value = queryValue.split(" ");
            // Backslashes used for escaping are removed from the first token before it is parsed.
            String dateString = value[0].replaceAll("\\\\", "");
            // The next search resumes after this value, so the same range is not matched twice.
            index = strStart + queryValue.length();
            if (dateString.contains("/")) {
                // format is date/month/year
                String[] dateParts = dateString.split("/");
                String queryYear = dateParts[2];
                String queryMonth = dateParts[1];
                String queryDate = dateParts[0];
                if (clausePartForWhereBuilder.length() != 0) {
                    clausePartForWhereBuilder.append(" OR ");
                }
                // years before 1970 get a condition that matches nothing
                if (Integer.parseInt(queryYear) < 1970) {
                    clausePartForWhereBuilder.append("(").append(column).append(" < 0)");
                } else {
                    // The deprecated Date constructor uses local time, a year offset of 1900 and a
                    // zero-based month. For example, "01/03/2020" becomes 2020-03-01 00:00 local,
                    // and the range ends at 2020-04-01 00:00, which is excluded.
                    Date date = new Date(Integer.parseInt(queryYear) - 1900,
                            Integer.parseInt(queryMonth) - 1,
                            Integer.parseInt(queryDate));

                    Calendar c = calendarProvider.get();
                    c.setTime(date);
                    c.add(Calendar.MONTH, 1);
                    Date endMonthDate = c.getTime();
                    clausePartForWhereBuilder.append("(").append(column).append(" >= ?) AND ");
                    args.add(String.valueOf(date.getTime()));
                    clausePartForWhereBuilder.append(column).append(" < ?");
                    args.add(String.valueOf(endMonthDate.getTime()));
                }
            } else if (dateString.contains("-")) {
                // Expects values such as 2021-05-01T00:00:00.000Z, read in UTC.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'.'SSS'Z'", Locale.US);
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
                // value is "<start> <separator> <end>"
                try {
                    // value[1] is the separator word and is not used; value[2] is the exclusive
                    // end of the range.
                    String requestEndTime = value[2];
                    Date requestStartDate = format.parse(dateString);
                    Date requestEndDate = format.parse(requestEndTime);
                    // The default-zone Calendar is used only to read the start year for the
                    // pre-1970 check.
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(requestStartDate);
                    int year = calendar.get(Calendar.YEAR);
                    if (clausePartForWhereBuilder.length() != 0) {
                        clausePartForWhereBuilder.append(" OR ");
                    }
                    // years before 1970 get a condition that matches nothing
                    if (year < 1970) {
                        clausePartForWhereBuilder.append("(").append(column).append(" < 0)");
                    } else {
                        clausePartForWhereBuilder.append(column).append(" >= ? AND ");
                        args.add(String.valueOf(requestStartDate.getTime()));
                        clausePartForWhereBuilder.append(column).append(" < ?");
                        args.add(String.valueOf(requestEndDate.getTime()));
                    }
                } catch (Exception e) {
                    // an unparsable range adds no condition
                }
            }
        }
        return index;
    }

    /**
     * Removes one pair of surrounding quotes only when both ends are quotes: "\"a b\"" becomes "a
     * b", and "\"ab" is returned unchanged.
     */
    private static String stripQuotes(String text){
        if(text.startsWith("\"") && text.endsWith("\"")){
            text = text.substring(1, text.length()-1);
        }
        return text;
    }

    /**
     * Joins the clauses with AND; an empty list yields the empty string.
     */
    private static String joinClausesWithAnd(ArrayList<String> clauses) {
        StringBuilder clause = new StringBuilder();
        boolean first = true;
        for (String s : clauses) {
            if (!first) {
                clause.append(" AND ");
            }
            first = false;
            clause.append(s);
        }
        return clause.toString();
    }

    /**
     * Groups matching rows by the requested field. Date fields are grouped into local year-month
     * buckets and other fields into distinct values. For each group, a count query and
     * fillContentToken filter only by the collected content-type patterns plus the group's value,
     * with an artist filter added for albums. The final total counts distinct groups under the
     * full filter, without a limit.
     */
    public final SummaryResultHolder summarize(ItemRepositoryQuery itemRepositoryQuery,
            SearchQueryParameters summaryParams) {
        SummaryResultHolder result = new SummaryResultHolder();
        ArrayList<SummaryResult> summaryResults = new ArrayList<>();
        //first prepare the filters
        ArrayList<String> clauses = new ArrayList<>();
        ArrayList<String> args = new ArrayList<>();
        ArrayList<String> contentTypes = new ArrayList<>();
        String query = converter.unescapeUrl(summaryParams.getQuery());
        // The collected content types feed the GLOB patterns in the group queries below.
        appendContentTypeFilter(query, clauses, args, contentTypes);
        appendFieldFilter(query, "genre", clauses, args, false);
        appendFieldFilter(query, "artist", clauses, args, false);
        appendFieldFilter(query, "album", clauses, args, false);
        appendFieldFilter(query, "file", clauses, args, true);
        if (itemRepositoryQuery != null && itemRepositoryQuery.getRepository() != null) {
            clauses.add("repository=?");
            args.add(itemRepositoryQuery.getRepository());
        }
        //then prepare the summary itself
        String limit = buildLimitClause(summaryParams.getStart(), summaryParams.getCount());
        String order = null;
        if (summaryParams.getSort() != null) {
            // Only "name" can be sorted on, since it is the alias given to the grouped column in
            // the queries below.
            if (!"name".equals(summaryParams.getSort().getField())) {
                throw new UnsupportedOperationException("Unsupported sort field: " + summaryParams.getSort().getField());
            }
            order = summaryParams.getSort().getField() + " COLLATE NOCASE";
            // For date fields an ascending request is turned into descending, so "asc" on
            // timelineDate produces "name COLLATE NOCASE desc".
            if ((summaryParams.getField().equals("timelineDate") || summaryParams.getField().equals("versionCreated")) &&
                    "asc".equals(summaryParams.getSort().getSortType())) {
                order += " desc";
            } else {
                order += " " + summaryParams.getSort().getSortType();
            }
            if (!TextUtils.isEmpty(summaryParams.getSort().getQueryType())) {
                throw new UnsupportedOperationException("Unsupported query type: " + summaryParams.getSort().getQueryType());
            }
        }
        // Rows with a null value in the grouped field are excluded from both the group query and
        // the total.
        clauses.add(summaryParams.getField() + " IS NOT NULL");
        String clause = joinClausesWithAnd(clauses);
        Cursor cursor = null;
        try {
            if (summaryParams.getField().equals("timelineDate") ||
                    summaryParams.getField().equals("versionCreated")) {
                // strftime turns epoch milliseconds into a local "YYYY-MM" text key; for example,
                // any timestamp in March 2020 local time gives "2020-03".
                cursor = contentResolver
                        .query(fileContract.getFileUri(),
                                new String[] { "DISTINCT strftime('%Y-%m', " + summaryParams.getField() +
                                        "/1000, 'unixepoch', 'localtime') as name" },
                                clause,
                                args.toArray(new String[args.size()]), order + " LIMIT " + limit);
            } else {
                cursor = contentResolver
                        .query(fileContract.getFileUri(),
                                new String[] { "DISTINCT " + summaryParams.getField() + " as name" },
                                clause,
                                args.toArray(new String[args.size()]), order + " LIMIT " + limit);
            }
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    SummaryResult sr = new SummaryResult();
                    String summary = cursor.getString(0);
                    if (summary != null) {
                        Date date = null;
                        Date dateEnd = null;
                        String summaryField = summaryParams.getField();
                        if (summaryField.equals("timelineDate") ||
                                summaryField.equals("versionCreated") ) {
                            // Splits the key at its last dash. "2020-03" becomes a local Date of
                            // 2020-03-01, dateEnd becomes 2020-04-01, and the displayed name is
                            // "01/03/2020 12:00 AM".
                            int year = Integer.parseInt(summary.substring(0, summary.lastIndexOf("-")));
                            int month = Integer.parseInt(summary.substring(summary.lastIndexOf("-") + 1));
                            date = new Date(year - 1900, month - 1, 1);
                            SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy hh:mm aa", Locale.US);
                            Calendar c = calendarProvider.get();
                            c.setTime(date);
                            c.add(Calendar.MONTH, 1);
                            dateEnd = c.getTime();
                            sr.setName(df.format(date));
                        } else {
                            sr.setName(summary);
                        }
                        Cursor countCursor = null;
                        try {
                            if (summaryField.equals("timelineDate") ||
                                    summaryField.equals("versionCreated")) {
                                // A bucket that starts before the epoch counts every row whose
                                // value is negative, not just the rows in that month.
                                if(date.getTime() < 0){
                                    countCursor = contentResolver
                                            .query(fileContract.getFileUri(),
                                                    new String[] { "COUNT(*)", "MAX(contentPermissions)",
                                                            "MAX(contentPermissionsDetail)"},
                                                    buildMimeTypeClause(contentTypes.size()) + " AND " +
                                                            summaryField + " < 0",
                                                    concatArgs(contentTypes, null),
                                                    null);
                                } else {
                                    countCursor = contentResolver
                                            .query(fileContract.getFileUri(),
                                                    new String[] { "COUNT(*)", "MAX(contentPermissions)",
                                                            "MAX(contentPermissionsDetail)"},
                                                    buildMimeTypeClause(contentTypes.size()) + " AND " +
                                                            summaryField + " >= ? AND " + summaryField +
                                                            " < ?",
                                                    concatArgs(contentTypes, new String[] {
                                                            String.valueOf(date.getTime()), String.valueOf(dateEnd.getTime()) }),
                                                    null);
                                }
                            } else {
                                // Non-date groups are matched by equality on the grouped value,
                                // together with the content-type patterns.
                                String mimeTypeClause = buildMimeTypeClause(contentTypes.size()) + " AND "
                                        + summaryField + "=?";
                                ArrayList<String> subClauseArgs = new ArrayList<>();
                                subClauseArgs.add(summary);
                                // Album counts also apply the artist filters from the query, so
                                // the same album name under different artists is counted
                                // separately.
                                if ("album".equals(summaryField)) {
                                    // Adding artist also to the clause
                                    String queryFromParams = converter.unescapeUrl(summaryParams.getQuery());
                                    ArrayList<String> clausesForArtist = new ArrayList<>();
                                    appendFieldFilter(queryFromParams, "artist", clausesForArtist, subClauseArgs, false);
                                    if (!clausesForArtist.isEmpty()) {
                                        mimeTypeClause = mimeTypeClause + " AND " + joinClausesWithAnd(clausesForArtist);
                                    }
                                }
                                // The content-type patterns come first, then the group value, then
                                // any artist values, matching the placeholder order in
                                // mimeTypeClause.
                                String[] argArray = concatArgs(contentTypes, subClauseArgs.toArray(new String[0]));
                                countCursor = contentResolver
                                        .query(fileContract.getFileUri(),
                                                new String[] { "COUNT(*)",
                                                        "MAX(contentPermissions)",
                                                        "MAX(contentPermissionsDetail)" }, mimeTypeClause,
                                                argArray,
                                                null);
                            }
                            // The MAX ordinals are mapped back to enum names in the same way as in
                            // createFileNode.
                            if (countCursor != null && countCursor.moveToFirst()) {
                                sr.setCount(countCursor.getInt(0));
                                if (!countCursor.isNull(1)) {
                                    sr.setContentPermissions(
                                            ContentPermission.Permission.values()[countCursor.getInt(1)].name());
                                }
                                if (!countCursor.isNull(2)) {
                                    sr.setContentPermissionsDetail(
                                            ContentPermission.Detail.values()[countCursor.getInt(2)].name());
                                }
                            }
                        } finally {
                            closeCursor(countCursor);
                        }
                        fillContentToken(sr, summaryField, date, dateEnd, contentTypes, summary);
                        summaryResults.add(sr);
                    }
                }
            }
        } finally {
            closeCursor(cursor);
        }
        result.setSummaryResults(summaryResults);
        // Counts distinct groups, or distinct year-months, over the full filter and without a
        // limit, for paging.
        Cursor countCursor = null;
        try {
            if (summaryParams.getField().equals("timelineDate") ||
                    summaryParams.getField().equals("versionCreated")) {
                countCursor = contentResolver
                        .query(fileContract.getFileUri(),
                                new String[] { "COUNT(DISTINCT strftime('%Y-%m', " +
                                        summaryParams.getField() + "/1000, 'unixepoch', 'localtime'))" },
                                clause,
                                args.toArray(new String[args.size()]), null);
            } else {
                countCursor = contentResolver
                        .query(fileContract.getFileUri(),
                                new String[] { "COUNT(DISTINCT " + summaryParams.getField() + ")" },
                                clause,
                                args.toArray(new String[args.size()]), null);
            }
            if (countCursor != null && countCursor.moveToFirst()) {
                int count = countCursor.getInt(0);
                result.setTotalCount(count);
            }
        } finally {
            closeCursor(countCursor);
        }
        return result;
    }

    /**
     * Stores in the summary entry the contentToken of the row with the lowest field value in its
     * group. It uses the same selection shapes as the count queries in summarize. The list
     * parameter holds the content-type patterns that are bound first.
     */
    private void fillContentToken(SummaryResult sr, String summaryField, Date date, Date dateEnd,
            ArrayList<String> index, String summary) {
        Cursor countCursor = null;
        try {
            if (summaryField.equals("timelineDate") ||
                    summaryField.equals("versionCreated")) {
                if (date.getTime() < 0) {
                    countCursor = contentResolver
                            .query(fileContract.getFileUri(),
                                    new String[]{ "contentToken" },
                                    buildMimeTypeClause(index.size()) + " AND "
                                            + summaryField + " < 0",
                                    concatArgs(index, null),
                                    summaryField + " ASC LIMIT 1");
                } else {
                    countCursor = contentResolver
                            .query(fileContract.getFileUri(),
                                    new String[]{ "contentToken" },
                                    buildMimeTypeClause(index.size()) + " AND "
                                            + summaryField + " >= ? AND " + summaryField +
                                            " < ?",
                                    concatArgs(index, new String[]{
                                            String.valueOf(date.getTime()), String.valueOf(dateEnd.getTime())}),
                                    summaryField + " ASC LIMIT 1");
                }
            } else {
                countCursor = contentResolver
                        .query(fileContract.getFileUri(),
                                new String[]{ "contentToken" },
                                buildMimeTypeClause(index.size()) + " AND "
                                        + summaryField + "=?",
                                concatArgs(index, new String[]{ summary }),
                                summaryField + " ASC LIMIT 1");
            }
            if (countCursor != null && countCursor.moveToFirst()) {
                sr.setContentToken(countCursor.getString(0));
            }
        } finally {
            closeCursor(countCursor);
        }
    }

    private static String[] concatArgs(List<String> contentTypes, String[] args) {
        boolean needTo = args != null && args.length > 0;
        String[] finalCountArgs = new String[contentTypes.size()
                + (needTo ? args.length : 0)];
        // The array is presized, so toArray fills its first contentTypes.size() slots in place.
        contentTypes.toArray(finalCountArgs);
        if (needTo) {
            System.arraycopy(args, 0, finalCountArgs, contentTypes.size(), args.length);
        }
        return finalCountArgs;
    }

    /**
     * Zero patterns give "1", a literal true, so the " AND ..." that callers append stays valid.
     * One pattern gives "mimeType GLOB ?", and two give "(mimeType GLOB ? OR mimeType GLOB ?)".
     */
    private static String buildMimeTypeClause(int contentTypesCount) {
        String mimeTypeClause = "";
        for (int i = 0; i < contentTypesCount; i++) {
            if (i > 0) {
                mimeTypeClause += " OR ";
            }
            mimeTypeClause += "mimeType GLOB ?";
        }
        if (contentTypesCount > 1) {
            mimeTypeClause = "(" + mimeTypeClause + ")"; // parenthesize so the OR-ed terms combine correctly with AND
        }
        if (contentTypesCount == 0) {
            mimeTypeClause = "1";
        }
        return mimeTypeClause;
    }

    /**
     * Accepts exactly one path, otherwise it throws. It takes the folder's own metadata from
     * findNode, or builds a bare placeholder when no folder row exists. Its direct children are
     * listed through a parentPath equality search with the caller's sort and paging, then split
     * into folders and files, with the search's total count attached.
     */
    public final FolderNode listFolder(ItemRepositoryQuery itemRepositoryQuery,
            FolderDetailQueryParameters folderDetailQueryParameters) {
        if (folderDetailQueryParameters.getListOfBranches().size() != 1) {
            throw new UnsupportedOperationException("Only one path supported");
        }
        Path path = folderDetailQueryParameters.getListOfBranches().get(0);
        String pathString = converter.decodeUrl(path.getPath());
        // A trailing slash is removed, except for the root "/", so the parentPath value matches
        // how children store their parent.
        if (!"/".equals(pathString)) {
            if (pathString.endsWith("/")) {
                pathString = pathString.substring(0, pathString.length() - 1);
            }
        }
        FolderNode result;
        // Passes the original path, which findNode decodes itself; with a null token there is no
        // fallback lookup by token.
        FileNode node = findNode(itemRepositoryQuery.getRepository(), path, null);
        if (node instanceof FolderNode) {
            result = (FolderNode) node;
        } else {
            //need to create a placeholder node
            String parent = Path.retrieveParentFromPath(pathString);
            if (parent.length() == 0) {
                parent = "/";
            }
            String name = Path.retrieveFileNameFromPath(pathString);
            result = new FolderNode();
            result.setName(name);
            result.setParentPath(new Path(parent));
        }
        result.setFolders(new ArrayList<>());
        result.setFiles(new ArrayList<>());
        FolderDetailQueryParameters params = new FolderDetailQueryParameters();
        // Rewrites "type" to "file" in the caller's own sort object, so "type,name" becomes
        // "file,name", and the caller sees the change.
        if(folderDetailQueryParameters.getSort() != null && folderDetailQueryParameters.getSort().getField().contains("type")){
            folderDetailQueryParameters.getSort().setField(folderDetailQueryParameters.getSort().getField().replace("type", "file"));
        }
        params.setSort(folderDetailQueryParameters.getSort());
        params.setPage(folderDetailQueryParameters.getPage());
        params.setCount(folderDetailQueryParameters.getCount());
        // The path is quoted so spaces survive appendFieldFilter's parsing, and without a star it
        // becomes an exact parentPath match, which excludes deeper descendants.
        SearchQueryItem sqi = new SearchQueryItem(
                "parentPath:\"" + pathString + "\"");
        params.setSearchQuery(sqi);
        SearchResult sr = search(itemRepositoryQuery, params);
        for (FileNode file : sr.getFileNodes()) {
            if (file instanceof FolderNode) {
                result.getFolders().add((FolderNode) file);
            } else {
                result.getFiles().add(file);
            }
        }
        result.setTotalCount(sr.getTotalCount());
        return result;
    }

    /**
     * Reads name, deviceType and deviceDisplayName for every repository row. Any exception while
     * reading returns the items collected up to that point, and the cursor is still closed by the
     * finally block.
     */
    public final ArrayList<RepositoryItem> getRepositories() {
        Cursor cursor = null;
        ArrayList<RepositoryItem> result = new ArrayList<>();
        try {
            cursor = contentResolver
                    .query(repositoryContract.getRepositoryUri(), new String[] { "name",
                                    "deviceType",
                                    "deviceDisplayName" },
                            null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    RepositoryItem item = new RepositoryItem();
                    item.setName(cursor.getString(0));
                    item.putAttribute("deviceType", cursor.getString(1));
                    item.putAttribute("deviceDisplayName", cursor.getString(2));
                    result.add(item);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            return result;
        } finally {
            closeCursor(cursor);
        }
        return result;
    }

    /**
     * Each entry has the form "repository:path", split at the first colon, so it must contain a
     * colon. The highest permission and detail ordinals across all matching rows are kept. Entries
     * with no matching row or with null columns contribute nothing, so an empty list yields
     * ordinal 0 of each enum.
     */
    public final ContentPermission getContentPermission(List<String> files) {
        int contentPermission = 0;
        int detailPermission = 0;
        for (String file : files) {
            Cursor cursor = null;
            try {
                int idx = file.indexOf(':');
                String repository = file.substring(0, idx);
                // Only the path part is URL-decoded; the repository text before the colon is used
                // as it is.
                String path = converter.decodeUrl(file.substring(idx + 1));
                String parentPath = Path.retrieveParentFromPath(path);
                if (parentPath.length() == 0) {
                    parentPath = "/";
                }
                String fileName = Path.retrieveFileNameFromPath(path);
                cursor = contentResolver.query(fileContract.getFileUri(),
                        new String[]{"contentPermissions", "contentPermissionsDetail"},
                        "repository=? AND parentPath=? AND name=?",
                        new String[] { repository, parentPath, fileName }, null);
                if (cursor != null && cursor.moveToFirst()) {
                    if (!cursor.isNull(0)) {
                        int cp = cursor.getInt(0);
                        if (cp > contentPermission) {
                            contentPermission = cp;
                        }
                    }
                    if (!cursor.isNull(1)) {
                        int cp = cursor.getInt(1);
                        if (cp > detailPermission) {
                            detailPermission = cp;
                        }
                    }
                }
            } finally {
                closeCursor(cursor);
            }
        }
        ContentPermission cp = new ContentPermission();
        // The winning ordinals are turned back into enum names, the reverse of how they are
        // stored.
        cp.setPermission(ContentPermission.Permission.values()[contentPermission].name());
        cp.setDetail(ContentPermission.Detail.values()[detailPermission].name());
        return cp;
    }
}
