/*
 * Turns the GUI layer's list, search and item query DTOs into the request parameter objects used
 * for folder listings, search summaries, playlist definitions and file details. Most mappings
 * branch on the DTO's type-of-item string. Each branch either picks a fixed filter or builds one
 * from the DTO's artist, album, genre, collection or date values, and embeds those values as
 * percent-encoded text with %22 around exact matches. Every list mapping derives the page size
 * from PageCountHelper and the start from the DTO's start item through divideRoundUp. Free-text
 * search terms from buildNamedSearchQuery are joined to the type filter with the configured AND
 * operator.
 */
package com.bridato.syncdrive.android.model.mappers;

import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.dto.query.SortInfoDto;
import com.minonia.containers.SortInfo;
import android.text.TextUtils;

import com.bridato.syncdrive.android.model.PageCountHelper;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.repo.Path;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.dto.query.FileDetailQueryParameters;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.dto.query.FolderDetailQueryParameters;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.req.dto.query.SearchQueryParameters;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.SearchQueryItem;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.PlaylistDefinitionParameters;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ItemQueryDto;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ListQueryDto;
import com.bridato.syncdrive.android.model.gui.description.dto.query.PathListQueryDto;
import com.bridato.syncdrive.android.model.gui.description.dto.query.SearchQueryDto;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ShareResourcesQueryDto;
import com.bridato.syncdrive.android.model.gui.description.dto.query.SongGroupsQueryDto;
import com.bridato.syncdrive.android.model.timeline.DateHelper;
import com.bridato.syncdrive.android.model.util.Converter;
import com.minonia.util.Log;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Holds only final collaborators that are assigned once in the constructor and never changed by
 * the mapping methods, so the single shared instance keeps no state between calls.
 */
@Singleton
public class QueryMapperImpl implements QueryMapper {

    /**
     * Supplies the name and title field parameters and the OR and AND operator strings that are
     * spliced into search query text.
     */
    private final ApiConfigManager apiConfigManager;

    private final Log log;

    /**
     * Provides URL and query-value encoding for every user-supplied name, path and range placed
     * into query strings.
     */
    private final Converter converter;

    /**
     * Gives the page size for a list DTO, which each list mapping then uses both as the count and
     * as the divisor for the start position.
     */
    private final PageCountHelper pageCountHelper;

    /**
     * Supplies the default date fields for timeline queries when the DTO names no summary field.
     */
    private final DateHelper dateHelper;

    /**
     * Dependencies are injected; nothing else is set up, so any method can be called right after
     * construction.
     */
    @Inject
    public QueryMapperImpl(ApiConfigManager apiConfigManager, Log log, Converter converter,
            PageCountHelper pageCountHelper, DateHelper dateHelper) {
        this.apiConfigManager = apiConfigManager;
        this.log = log;
        this.converter = converter;
        this.pageCountHelper = pageCountHelper;
        this.dateHelper = dateHelper;
    }

    /**
     * Builds the free-text part of a search from the DTO's query name, choosing field patterns by
     * type of item. For the single-field artist, album and genre types it returns an OR of a
     * wildcard and an exact match at once. For every other type it loops over a pattern array of
     * at least two entries.
     */
    private String buildNamedSearchQuery(SearchQueryDto searchQueryDto) {
        // The name is trimmed, passed through trimTrailingStars and then encodeUrl(…, true) before
        // any pattern uses it, so every term below carries the same encoded text; a null query
        // name would fail here, and the caller checks for that first.
        String queryName = Converter.trimTrailingStars(searchQueryDto.getQueryName().trim());
        queryName = converter.encodeUrl(queryName, true);
        String[] searchPatterns;

        // For songs the name parameter appears twice on purpose, because the loop turns the first
        // into a wildcard term and the second into an exact term, and the title is searched last
        // as a wildcard.
        if (searchQueryDto.getTypeOfItem().equals("SONG")
                || searchQueryDto.getTypeOfItem().equals("SONG_WITH_SPECIFIC_PLAYLIST")) {
            searchPatterns = new String[]{apiConfigManager.getNameParam(), apiConfigManager.getNameParam(),
                    apiConfigManager.getTitleParam()};
        } else if (searchQueryDto.getTypeOfItem().equals("SONG_WITH_SPECIFIC_ARTIST")) {
            // For query name abc this yields (artist:abc*<OR>artist:%22abc%22), where <OR> is the
            // configured operator, and it skips the loop and its bracket handling entirely.
            searchPatterns = new String[]{
                    "(artist:" + queryName + "*" + apiConfigManager.getOrOperator() + "artist:%22" + queryName + "%22)"};
            return searchPatterns[0];
        } else if (searchQueryDto.getTypeOfItem().equals("SONG_WITH_SPECIFIC_ALBUM")) {
            searchPatterns = new String[]{
                    "(album:" + queryName + "*" + apiConfigManager.getOrOperator() + "album:%22" + queryName + "%22)"};
            return searchPatterns[0];
        } else if (searchQueryDto.getTypeOfItem().equals("SONG_WITH_SPECIFIC_GENRE")) {
            searchPatterns = new String[]{
                    "(genre:" + queryName + "*" + apiConfigManager.getOrOperator() + "genre:%22" + queryName + "%22)"};
            return searchPatterns[0];
        } else if (searchQueryDto.getTypeOfItem().equals("PICTURE")
                || searchQueryDto.getTypeOfItem().equals("PICTURE_FAVORITES")
                || searchQueryDto.getTypeOfItem().equals("PICTURES_WITH_SPECIFIC_ALBUM")
                || searchQueryDto.getTypeOfItem().equals("MOVIE")
                || searchQueryDto.getTypeOfItem().equals("VIDEO_FAVORITES")
                || searchQueryDto.getTypeOfItem().equals("MOVIES_WITH_SPECIFIC_COLLECTION")
                || searchQueryDto.getTypeOfItem().equals("GALLERY")
                || searchQueryDto.getTypeOfItem().equals("GALLERY_FAVORITES")
                || searchQueryDto.getTypeOfItem().equals("GALLERY_WITH_SPECIFIC_ALBUM")) {
            searchPatterns = new String[]{apiConfigManager.getNameParam(), apiConfigManager.getNameParam()};
        } else if (searchQueryDto.getTypeOfItem().equals("MOVIES_WITH_SPECIFIC_TIMELINE")
                || searchQueryDto.getTypeOfItem().equals("PICTURES_WITH_SPECIFIC_TIMELINE")
                || searchQueryDto.getTypeOfItem().equals("GALLERY_WITH_SPECIFIC_TIMELINE")
                ) {
            // Here the second pattern is the literal string name rather than getNameParam(), so
            // unless the two happen to be equal both terms are plain wildcard terms and no exact
            // term is produced.
            searchPatterns = new String[]{apiConfigManager.getTitleParam(), "name"};
        } else if (searchQueryDto.getTypeOfItem().equals("DOCUMENT")
                || searchQueryDto.getTypeOfItem().equals("DOCUMENT_FAVORITES")) {
            searchPatterns = new String[]{apiConfigManager.getNameParam(), apiConfigManager.getNameParam()};
        } else {
            // The fallback order puts the title first, so the loop yields title wildcard, name
            // wildcard, then name exact.
            searchPatterns = new String[]{apiConfigManager.getTitleParam(), apiConfigManager.getNameParam(),
                    apiConfigManager.getNameParam()};
        }

        StringBuilder sb = new StringBuilder();
        //Explicitly state the ORing of all wildcard search criteria in a single bracket, so
        //it does not interfere with the ANDing of additional WHERE clauses
        sb.append("(");
        // Every term except the exact name match uses this suffixed form; for abc it is abc*.
        String wildcardQuery = queryName + "*";
        int queryParamsLength = searchPatterns.length;
        int queryParamsLoopLength = searchPatterns.length;
        int position = 0;
        int nameParamCount = 0;
        // Trace for SONG with abc and patterns [N, N, T]: i=0 appends N:abc* and sets the count to
        // 1; i=1 appends N:%22abc%22 and raises the count to 2; i=2 appends T:abc*. The result is
        // (N:abc*<OR>N:%22abc%22<OR>T:abc*).
        for (int i = 0; i < queryParamsLoopLength; i++) {
            String queryParam = searchPatterns[i];
            position++;
            // The count tracks name parameters: 0 means none seen yet, 1 means the next name
            // parameter becomes the exact match, and 2 or more sends later patterns back to the
            // wildcard branch.
            if (nameParamCount == 1) {
                // the second name parameter is matched exactly; other parameters are skipped here
                if (queryParam.equals(apiConfigManager.getNameParam())) {
                    String exactQuery = "%22" + queryName + "%22";
                    sb.append(queryParam).append(':').append(exactQuery);
                    nameParamCount++;
                }
            } else {
                if (nameParamCount == 0 && queryParam.equals(apiConfigManager.getNameParam())) {
                    nameParamCount++;
                }
                sb.append(queryParam).append(':').append(wildcardQuery);
            }
            // The operator is placed after each term except the last, so position counts the terms
            // written so far and the final term is left without a trailing operator.
            if (position < queryParamsLength) {
                sb.append(apiConfigManager.getOrOperator());
            }
        }
        // Every array that reaches the loop has at least two entries, so the bracket opened before
        // the loop is closed here.
        if (searchPatterns.length > 1) {
            sb.append(")");
        }
        return sb.toString();
    }

    @Override
    public final FolderDetailQueryParameters toFolderDetailQueryParameters(ListQueryDto arrayListQueryDto) {
        // pageCount must not be zero, because divideRoundUp divides by it and integer division by
        // zero throws ArithmeticException.
        int pageCount = pageCountHelper.getPageCount(arrayListQueryDto);
        FolderDetailQueryParameters parameters = new FolderDetailQueryParameters();
        parameters.setRepoName(arrayListQueryDto.getRepoName());
        parameters.setTypeOfItem(arrayListQueryDto.getTypeOfItem());
        // The start item is turned into a page index rounded up; for example, a start item of 25
        // with 10 per page gives page 3, and a start item of 20 gives page 2.
        int start = divideRoundUp(arrayListQueryDto.getStartItem(), pageCount);
        // The collection name is encoded once here, and the album and artist branches run it
        // through encodeUrlDefault again when they place it inside %22 quotes.
        String collectionName = converter.encodeUrl(arrayListQueryDto.getCollectionName(), true);
        SearchQueryItem searchQueryItem = null;

        // The branches below are checked in order against the type string. A type that none of
        // them matches leaves the search query null, and later steps that read the query rely on
        // one having been set.
        if ("DOCUMENT".equals(arrayListQueryDto.getTypeOfItem())) {
            // For the document, movie, picture and gallery types, a non-empty date range replaces
            // the type filter entirely rather than being added to it.
            if (TextUtils.isEmpty(arrayListQueryDto.getDateRange())) {
                searchQueryItem = new SearchQueryItem("file:true");
            } else {
                searchQueryItem = new SearchQueryItem(arrayListQueryDto.getDateRange());
            }
        } else if ("DOCUMENT_FAVORITES".equals(arrayListQueryDto.getTypeOfItem())) {
            searchQueryItem = new SearchQueryItem("(file:true) AND favorite:true");
        } else if ("ALL".equals(arrayListQueryDto.getTypeOfItem()) || "FILES_WITH_SPECIFIC_FOLDER_SHARE_BY_ME".equals(arrayListQueryDto.getTypeOfItem())
                || "FILES_WITH_SPECIFIC_FOLDER_SHARE_WITH_ME".equals(arrayListQueryDto.getTypeOfItem())) {
            searchQueryItem = new SearchQueryItem("file:true");
        } else if ("RECENT".equals(arrayListQueryDto.getTypeOfItem())) {
            searchQueryItem = new SearchQueryItem("file:true");
        } else if ("ALL_FILES".equals(arrayListQueryDto.getTypeOfItem())) {
            searchQueryItem = new SearchQueryItem("contentType:/*");
        } else if ("MOVIE".equals(arrayListQueryDto.getTypeOfItem())) {
            if (TextUtils.isEmpty(arrayListQueryDto.getDateRange())) {
                searchQueryItem = new SearchQueryItem("contentType:video/*");
            } else {
                searchQueryItem = new SearchQueryItem(arrayListQueryDto.getDateRange());
            }
        } else if ("VIDEO_FAVORITES".equals(arrayListQueryDto.getTypeOfItem())) {
            searchQueryItem = new SearchQueryItem("contentType:video/* AND favorite:true");
        } else if ("PICTURE".equals(arrayListQueryDto.getTypeOfItem())) {
            if (TextUtils.isEmpty(arrayListQueryDto.getDateRange())) {
                searchQueryItem = new SearchQueryItem("contentType:image/*");
            } else {
                searchQueryItem = new SearchQueryItem(arrayListQueryDto.getDateRange());
            }
        } else if ("PICTURE_FAVORITES".equals(arrayListQueryDto.getTypeOfItem())) {
            searchQueryItem = new SearchQueryItem("contentType:image/* AND favorite:true");
        } else if ("PICTURE_ITEM".equals(arrayListQueryDto.getTypeOfItem())) {
            searchQueryItem = new SearchQueryItem("contentType:image/*");
        } else if ("MONTH_TIMELINE_IMAGES".equals(arrayListQueryDto.getTypeOfItem())) {
            searchQueryItem = new SearchQueryItem("contentType:image/*");
        } else if ("GALLERY".equals(arrayListQueryDto.getTypeOfItem())) {
            if (TextUtils.isEmpty(arrayListQueryDto.getDateRange())) {
                searchQueryItem = new SearchQueryItem("(contentType:image/* OR contentType:video/*)");
            } else {
                searchQueryItem = new SearchQueryItem(arrayListQueryDto.getDateRange());
            }
        } else if ("GALLERY_FAVORITES".equals(arrayListQueryDto.getTypeOfItem())) {
            searchQueryItem = new SearchQueryItem("(contentType:image/* OR contentType:video/*) AND favorite:true");
        } else if ("MONTH_TIMELINE_GALLERY".equals(arrayListQueryDto.getTypeOfItem())) {
            searchQueryItem = new SearchQueryItem("(contentType:image/* OR contentType:video/*)");
        } else if ("MONTH_TIMELINE_VIDEOS".equals(arrayListQueryDto.getTypeOfItem())) {
            searchQueryItem = new SearchQueryItem("contentType:video/*");
        } else if ("PICTURES_WITH_SPECIFIC_TIMELINE".equals(arrayListQueryDto.getTypeOfItem())) {
            String searchQuery = arrayListQueryDto.getDateRange();
            if (TextUtils.isEmpty(arrayListQueryDto.getDateRange())) {
                searchQuery = "contentType:image/* AND "
                        + (TextUtils.isEmpty(arrayListQueryDto.getSummaryField()) ? dateHelper.getCaptureDateField()
                        : arrayListQueryDto.getSummaryField())
                        + ":[" + collectionName + " TO " + collectionName + "+1MONTH]";
                // The whole assembled expression is encoded as a query value, whereas a date range
                // supplied by the DTO is used exactly as given.
                searchQuery = converter.encodeQueryValue(searchQuery);
            }
            searchQueryItem = new SearchQueryItem(searchQuery);
        } else if ("GALLERY_WITH_SPECIFIC_TIMELINE".equals(arrayListQueryDto.getTypeOfItem())) {
            String searchQuery = arrayListQueryDto.getDateRange();
            if (TextUtils.isEmpty(arrayListQueryDto.getDateRange())) {
                searchQuery = "(contentType:image/* OR contentType:video/*) AND "
                        + (TextUtils.isEmpty(arrayListQueryDto.getSummaryField()) ? dateHelper.getCaptureDateField()
                        : arrayListQueryDto.getSummaryField())
                        + ":[" + collectionName + " TO " + collectionName + "+1MONTH]";
                searchQuery = converter.encodeQueryValue(searchQuery);
            }
            searchQueryItem = new SearchQueryItem(searchQuery);
        } else if ("MOVIES_WITH_SPECIFIC_TIMELINE".equals(arrayListQueryDto.getTypeOfItem())) {
            String searchQuery = arrayListQueryDto.getDateRange();
            // Movie timelines default to the version date field rather than the capture date field
            // used for picture and gallery timelines.
            if (TextUtils.isEmpty(arrayListQueryDto.getDateRange())) {
                searchQuery = "contentType:video/* AND "
                        + (TextUtils.isEmpty(arrayListQueryDto.getSummaryField()) ? dateHelper.getVersionDateField()
                        : arrayListQueryDto.getSummaryField())
                        + ":[" + collectionName + " TO " + collectionName + "+1MONTH]";
                searchQuery = converter.encodeQueryValue(searchQuery);
            }
            searchQueryItem = new SearchQueryItem(searchQuery);
        } else if ("SONG".equals(arrayListQueryDto.getTypeOfItem())) {
            // The artist name has three states: null means all audio, empty means only audio whose
            // artist field has no value (the negated [* TO *] range), and any other value means an
            // exact quoted match.
            if (arrayListQueryDto.getArtistName() == null) {
                searchQueryItem = new SearchQueryItem("contentType:audio/*");
            } else if (TextUtils.isEmpty(arrayListQueryDto.getArtistName())) {
                searchQueryItem = new SearchQueryItem("(-artist:%5B* TO *%5D AND contentType:audio/*)");
            } else {
                searchQueryItem = new SearchQueryItem(
                        "(artist:%22" + converter.encodeUrlDefault(arrayListQueryDto.getArtistName()) + "%22 AND contentType:audio/*)");
            }
            // This check runs after the artist choice, so a non-empty date range discards whatever
            // artist filter was just built.
            if (!TextUtils.isEmpty(arrayListQueryDto.getDateRange())) {
                searchQueryItem = new SearchQueryItem(arrayListQueryDto.getDateRange());
            }
        } else if ("SONG_FAVORITES".equals(arrayListQueryDto.getTypeOfItem())) {
            searchQueryItem = new SearchQueryItem("contentType:audio/* AND favorite:true");
        } else if ("SONG_WITH_SPECIFIC_ALBUM".equals(arrayListQueryDto.getTypeOfItem())) {
            // The DTO's subtype is tested before its fields: song-group DTOs use the OR-joined
            // group query, search DTOs get plain audio, and only other DTOs reach the album and
            // artist combinations.
            if (arrayListQueryDto instanceof SongGroupsQueryDto) {
                searchQueryItem = new SearchQueryItem(buildSongGroupsQuery(arrayListQueryDto, "album"));
            } else if (arrayListQueryDto instanceof  SearchQueryDto) {
                // This plain audio filter is later narrowed by the named search terms, which are
                // joined in front of it with the AND operator.
                searchQueryItem = new SearchQueryItem("(contentType:audio/*)");
            } else if (arrayListQueryDto.getArtistName() == null) {
                if (TextUtils.isEmpty(collectionName)) {
                    searchQueryItem = new SearchQueryItem("(-album:%5B* TO *%5D AND contentType:audio/*)");
                } else {
                    searchQueryItem = new SearchQueryItem(
                            "(album:%22" + converter.encodeUrlDefault(collectionName) + "%22 AND contentType:audio/*)");
                }
            } else if (TextUtils.isEmpty(collectionName) && TextUtils.isEmpty(arrayListQueryDto.getArtistName())) {
                searchQueryItem = new SearchQueryItem("(-album:%5B* TO *%5D AND -artist:%5B* TO *%5D AND contentType:audio/*)");
            } else if (TextUtils.isEmpty(collectionName) && !TextUtils.isEmpty(arrayListQueryDto.getArtistName())) {
                searchQueryItem = new SearchQueryItem("(-album:%5B* TO *%5D AND artist:%22" + converter.encodeUrlDefault(arrayListQueryDto.getArtistName())
                        + "%22 AND contentType:audio/*)");
            } else if (!TextUtils.isEmpty(collectionName) && TextUtils.isEmpty(arrayListQueryDto.getArtistName())) {
                searchQueryItem = new SearchQueryItem(
                        "(album:%22" + converter.encodeUrlDefault(collectionName) + "%22 AND -artist:%5B* TO *%5D AND contentType:audio/*)");
            } else {
                searchQueryItem = new SearchQueryItem(
                        "(album:%22" + converter.encodeUrlDefault(collectionName) + "%22 AND artist:%22"
                                + converter.encodeUrlDefault(arrayListQueryDto.getArtistName()) + "%22 AND contentType:audio/*)");
            }
        } else if ("ALBUMS".equals(arrayListQueryDto.getTypeOfItem())) {
            searchQueryItem = new SearchQueryItem(buildSongGroupsQuery(arrayListQueryDto, "album"));
        } else if ("ARTISTS".equals(arrayListQueryDto.getTypeOfItem())) {
            searchQueryItem = new SearchQueryItem(buildSongGroupsQuery(arrayListQueryDto, "artist"));
        } else if ("GENRES".equals(arrayListQueryDto.getTypeOfItem())) {
            searchQueryItem = new SearchQueryItem(buildSongGroupsQuery(arrayListQueryDto, "genre"));
        } else if ("SONG_WITH_SPECIFIC_GENRE".equals(arrayListQueryDto.getTypeOfItem())) {
            if (arrayListQueryDto instanceof SongGroupsQueryDto) {
                searchQueryItem = new SearchQueryItem(buildSongGroupsQuery(arrayListQueryDto, "genre"));
            } else if (arrayListQueryDto instanceof  SearchQueryDto) {
                searchQueryItem = new SearchQueryItem("(contentType:audio/*)");
            } else if (TextUtils.isEmpty(arrayListQueryDto.getGenreName())) {
                searchQueryItem = new SearchQueryItem("(-genre:%5B* TO *%5D AND contentType:audio/*)");
            } else {
                searchQueryItem = new SearchQueryItem(
                        "(genre:%22" + converter.encodeUrlDefault(arrayListQueryDto.getGenreName()) + "%22 AND contentType:audio/*)");
            }
        } else if ("SONG_WITH_SPECIFIC_ARTIST".equals(arrayListQueryDto.getTypeOfItem())) {
            if (arrayListQueryDto instanceof SongGroupsQueryDto) {
                searchQueryItem = new SearchQueryItem(buildSongGroupsQuery(arrayListQueryDto, "artist"));
            } else if (arrayListQueryDto instanceof  SearchQueryDto) {
                searchQueryItem = new SearchQueryItem("(contentType:audio/*)");
            } else {
                // When no collection name is given, the artist name becomes the value to match,
                // and if both are empty the query selects audio with no artist.
                if (TextUtils.isEmpty(collectionName)) {
                    collectionName = arrayListQueryDto.getArtistName();
                }
                if (TextUtils.isEmpty(collectionName)) {
                    searchQueryItem = new SearchQueryItem("(-artist:%5B* TO *%5D AND contentType:audio/*)");
                } else {
                    searchQueryItem = new SearchQueryItem(
                            "(artist:%22" + converter.encodeUrlDefault(collectionName) + "%22 AND contentType:audio/*)");
                }
            }
        }
        parameters.setSearchQuery(searchQueryItem);
        parameters.setSort(toSortInfoDto(arrayListQueryDto.getSorting()));
        // Path DTOs contribute a single encoded branch and share DTOs contribute their share
        // fields; a DTO that is neither sets neither.
        if (arrayListQueryDto instanceof PathListQueryDto) {
            PathListQueryDto pathListQueryDto = (PathListQueryDto) arrayListQueryDto;
            List<Path> listOfBranches = new ArrayList<>();
            listOfBranches.add(new Path(converter.encodeUrlDefault(pathListQueryDto.getPath())));
            parameters.setListOfBranches(listOfBranches);
        } else if (arrayListQueryDto instanceof ShareResourcesQueryDto) {
            ShareResourcesQueryDto resourcesQueryDto = (ShareResourcesQueryDto) arrayListQueryDto;
            parameters.setShareUid(resourcesQueryDto.getShareUid());
            parameters.setShareLocation(resourcesQueryDto.getShareLocation());
            parameters.setServer(resourcesQueryDto.getServer());
            parameters.setSubFolderLinks(resourcesQueryDto.getSubFolderLink());
        }
        // Count and page come from the same pageCount, so the page index stays consistent with the
        // page size.
        parameters.setCount(pageCount);
        parameters.setPage(start);
        if (arrayListQueryDto instanceof SearchQueryDto) {
            if (((SearchQueryDto) arrayListQueryDto).getQueryName() != null) {
                String andOp = apiConfigManager.getAndOperator();
                StringBuilder queryBuilder = new StringBuilder(buildNamedSearchQuery((SearchQueryDto) arrayListQueryDto));
                queryBuilder.append(andOp).append(parameters.getSearchQuery().getQuery());
                parameters.getSearchQuery().setQuery(queryBuilder.toString());
            }
        }
        return parameters;
    }

    /**
     * Builds an OR of per-group audio clauses from a song-group DTO's names. For any other DTO the
     * loop is skipped and the result is empty, or for album queries only the artist suffix.
     */
    private String buildSongGroupsQuery(ListQueryDto arrayListQueryDto, String queryField) {
        String artistFilter;
        StringBuffer songArtistUrlSearchQuery = new StringBuffer();
        if (arrayListQueryDto instanceof SongGroupsQueryDto) {
            ArrayList<String> artistsName = ((SongGroupsQueryDto) arrayListQueryDto).getSongGroupNames();
            for (int index = 0; index < artistsName.size(); index++) {
                artistFilter = artistsName.get(index);
                if (TextUtils.isEmpty(artistFilter)) {
                    songArtistUrlSearchQuery.append("(-");
                    songArtistUrlSearchQuery.append(queryField);
                    songArtistUrlSearchQuery.append(":%5B* TO *%5D AND ");
                    songArtistUrlSearchQuery.append("contentType:audio/*");
                    songArtistUrlSearchQuery.append(")");
                } else {
                    // Each name goes through encodeUrl(…, true) and then encodeUrlDefault, so it
                    // is encoded twice before being quoted.
                    artistFilter = converter.encodeUrl(artistFilter, true);
                    artistFilter = converter.encodeUrlDefault(artistFilter);
                    songArtistUrlSearchQuery.append("(");
                    songArtistUrlSearchQuery.append(queryField);
                    songArtistUrlSearchQuery.append(":%22" + artistFilter + "%22");
                    songArtistUrlSearchQuery.append(" AND ");
                    songArtistUrlSearchQuery.append("contentType:audio/*");
                    songArtistUrlSearchQuery.append(")");
                }
                // The separator is written between clauses only, never after the last one.
                if (index != (artistsName.size() - 1)) {
                    songArtistUrlSearchQuery.append(" OR ");
                }
            }
        }

        // Album groups are narrowed to one artist when the DTO names one; the suffix is appended
        // after the whole OR chain without extra brackets.
        if ("album".equals(queryField) && !TextUtils.isEmpty(arrayListQueryDto.getArtistName())) {
            songArtistUrlSearchQuery.append(" AND artist:%22");
            songArtistUrlSearchQuery.append(converter.encodeUrlDefault(arrayListQueryDto.getArtistName()));
            songArtistUrlSearchQuery.append("%22");
        }
        return songArtistUrlSearchQuery.toString();
    }

    /**
     * Builds summary search parameters from the timeline content filter, optionally narrowed by
     * artist, plus the summary field, range, sort and paging.
     */
    @Override
    public final SearchQueryParameters toSearchQueryParameters(ListQueryDto arrayListQueryDto) {
        int pageCount = pageCountHelper.getPageCount(arrayListQueryDto);
        SearchQueryParameters parameters = new SearchQueryParameters();
        // Paging matches the folder mapping: the start item is divided by the page size and
        // rounded up, but here it is stored as a start rather than as a page.
        int start = divideRoundUp(arrayListQueryDto.getStartItem(), pageCount);
        // The artist name is trimmed first, so a name of only spaces is treated like an empty one
        // and selects items with no artist value.
        if (arrayListQueryDto.getArtistName() != null) {
            String artistName = arrayListQueryDto.getArtistName().trim();
            if (!TextUtils.isEmpty(artistName)) {
                artistName = converter.encodeUrlDefault(artistName);
                parameters.setQuery("(artist:%22" + artistName + "%22" + " AND "
                        + getTimelineContentFilter(arrayListQueryDto.getTypeOfItem()) + ")");
            } else {
                parameters.setQuery("(-artist:%5B* TO *%5D AND "
                        + getTimelineContentFilter(arrayListQueryDto.getTypeOfItem()) + ")");
            }
        } else {
            parameters.setQuery(getTimelineContentFilter(arrayListQueryDto.getTypeOfItem()));
        }
        // The field is a fixed group name for album, artist and genre types, a date field for
        // month timelines, and an empty string otherwise.
        parameters.setField(resolveSummaryField(arrayListQueryDto.getTypeOfItem(), arrayListQueryDto.getSummaryField()));
        parameters.setRange(arrayListQueryDto.getRangeInfo());
        parameters.setSort(toSortInfoDto(arrayListQueryDto.getSorting()));
        parameters.setCount(pageCount);
        parameters.setStart(start);
        return parameters;
    }

    /**
     * Builds playlist definition parameters in one of three modes: shared playlist, specific
     * collection, or a paged listing typed by resolveSummaryField.
     */
    @Override
    public final PlaylistDefinitionParameters toPlaylistDefinitionParameters(ListQueryDto arrayListQueryDto) {
        int pageCount = pageCountHelper.getPageCount(arrayListQueryDto);
        // Album thumbnail queries need only one item, so the page size is forced to 1 whatever
        // PageCountHelper returns.
        if (arrayListQueryDto.isAlbumThumbnailQuery()) {
            pageCount = 1;
        }
        PlaylistDefinitionParameters parameters = new PlaylistDefinitionParameters();
        // For these shared types the DTO must be a ShareResourcesQueryDto, or the casts below
        // throw ClassCastException; the start is fixed at 1 whatever the start item is.
        if ("PICTURE_WITH_SPECIFIC_ALBUM_SHARE_BY_ME".equals(arrayListQueryDto.getTypeOfItem())
                || "PICTURES_WITH_SPECIFIC_ALBUM_SHARE_WITH_ME".equals(arrayListQueryDto.getTypeOfItem())
                || "VIDEO_WITH_SPECIFIC_PLAYLIST_SHARE_BY_ME".equals(arrayListQueryDto.getTypeOfItem())
                || "VIDEO_WITH_SPECIFIC_PLAYLIST_SHARE_WITH_ME".equals(arrayListQueryDto.getTypeOfItem())
                || "SONG_WITH_SPECIFIC_PLAYLIST_SHARE_BY_ME".equals(arrayListQueryDto.getTypeOfItem())
                || "SONG_WITH_SPECIFIC_PLAYLIST_SHARE_WITH_ME".equals(arrayListQueryDto.getTypeOfItem())) {
            parameters.setServer(((ShareResourcesQueryDto)arrayListQueryDto).getServer());
            parameters.setDvServer(((ShareResourcesQueryDto)arrayListQueryDto).getDvServer());
            parameters.setShareUid(((ShareResourcesQueryDto)arrayListQueryDto).getShareUid());
            parameters.setShareLocation(((ShareResourcesQueryDto)arrayListQueryDto).getShareLocation());
            parameters.setCount(pageCount);
            parameters.setStart(1);
        } else if ("MOVIES_WITH_SPECIFIC_COLLECTION".equals(arrayListQueryDto.getTypeOfItem())
                || "MOVIES_WITH_SPECIFIC_TIMELINE".equals(arrayListQueryDto.getTypeOfItem())
                || "SONG_WITH_SPECIFIC_PLAYLIST".equals(arrayListQueryDto.getTypeOfItem())
                || "PICTURES_WITH_SPECIFIC_ALBUM".equals(arrayListQueryDto.getTypeOfItem())
                || "PICTURES_WITH_SPECIFIC_TIMELINE".equals(arrayListQueryDto.getTypeOfItem())
                || "PICTURE_ITEM_FROM_PLAYLIST".equals(arrayListQueryDto.getTypeOfItem())
                || "GALLERY_WITH_SPECIFIC_ALBUM".equals(arrayListQueryDto.getTypeOfItem())
                || "GALLERY_WITH_SPECIFIC_TIMELINE".equals(arrayListQueryDto.getTypeOfItem())) {
            // The collection name is passed unencoded as the playlist UID, and paging again starts
            // at 1.
            parameters.setSpecificPlaylistUID(arrayListQueryDto.getCollectionName());
            parameters.setCount(pageCount);
            parameters.setStart(1);
        } else {
            // Only this branch pages by start item, and it also sets the playlist type; for
            // example, PLAYLISTS maps to music and GALLERY_ALBUMS to image-video.
            int startItem = arrayListQueryDto.getStartItem();
            int start = QueryMapperImpl.divideRoundUp(startItem, pageCount);
            parameters.setCount(pageCount);
            parameters.setStart(start);
            parameters.setType(resolveSummaryField(arrayListQueryDto.getTypeOfItem(), arrayListQueryDto.getSummaryField()));
        }
        parameters.setSort(toSortInfoDto(arrayListQueryDto.getSorting()));
        return parameters;
    }

    // Content type filter for the month timeline and music group item types
    private static String getTimelineContentFilter(String typeOfItem) {
        // Every type not listed here returns null, so callers that concatenate the result into a
        // larger query rely on receiving one of the listed types.
        if ("MONTH_TIMELINE_IMAGES".equals(typeOfItem)) {
            return "contentType:image/*";
        } else if ("MONTH_TIMELINE_VIDEOS".equals(typeOfItem)) {
            return "contentType:video/*";
        } else if ("MONTH_TIMELINE_GALLERY".equals(typeOfItem)) {
            return "(contentType:image/* OR contentType:video/*)";
        } else if ("ALBUMS".equals(typeOfItem) || "ARTISTS".equals(typeOfItem) || "GENRES".equals(typeOfItem)) {
            return "contentType:audio/*";
        }
        return null;
    }

    // Maps the item type to the field used for summaries and playlist types
    private String resolveSummaryField(String typeOfItem, String summaryField) {
        // The three month timeline types use the DTO's summary field when it is non-empty, and
        // otherwise fall back to the capture date field (images, gallery) or the version date
        // field (videos).
        String value;
        if ("ALBUMS".equals(typeOfItem)) {
            value = "album";
        } else if ("ARTISTS".equals(typeOfItem)) {
            value = "artist";
        } else if ("GENRES".equals(typeOfItem)) {
            value = "genre";
        } else if ("PLAYLISTS".equals(typeOfItem)) {
            value = "music";
        } else if ("COLLECTIONS".equals(typeOfItem)) {
            value = "video";
        } else if ("PICTURE_ALBUMS".equals(typeOfItem)) {
            value = "image";
        } else if ("GALLERY_ALBUMS".equals(typeOfItem)) {
            value = "image-video";
        } else if ("MONTH_TIMELINE_IMAGES".equals(typeOfItem)) {
            if (TextUtils.isEmpty(summaryField)) {
                value = dateHelper.getCaptureDateField();
            } else {
                value = summaryField;
            }
        } else if ("MONTH_TIMELINE_GALLERY".equals(typeOfItem)) {
            if (TextUtils.isEmpty(summaryField)) {
                value = dateHelper.getCaptureDateField();
            } else {
                value = summaryField;
            }
        } else if ("MONTH_TIMELINE_VIDEOS".equals(typeOfItem)) {
            if (TextUtils.isEmpty(summaryField)) {
                value = dateHelper.getVersionDateField();
            } else {
                value = summaryField;
            }
        } else {
            value = "";
        }
        return value;
    }

    // Divides x by y, rounding up
    private static int divideRoundUp(int x, int y) {
        // Rounds the quotient up when there is a remainder; for example, x=25 and y=10 gives
        // 2+1=3, x=20 and y=10 gives 2, and x=0 gives 0. A zero y throws ArithmeticException.
        if (x % y == 0) {
            return x / y;
        } else {
            return x / y + 1;
        }
    }

    /**
     * Copies the share, visibility and content-token values straight across and wraps the item's
     * file path as the only branch.
     */
    @Override
    public final FileDetailQueryParameters toFileDetailQueryParameters(ItemQueryDto arrayListQueryDto) {
        FileDetailQueryParameters parameters = new FileDetailQueryParameters();
        List<Path> listOfBranches = new ArrayList<>();
        parameters.setShareUid(arrayListQueryDto.getShareUid());
        parameters.setServer(arrayListQueryDto.getServer());
        parameters.setHidden(arrayListQueryDto.isHidden());
        parameters.setPlaylistItemShareByMe(arrayListQueryDto.isPlaylistItemShareByMe());
        // The DTO's path must be non-null. Unlike the folder mapping, the file path is not
        // URL-encoded here.
        String filePath = arrayListQueryDto.getPath().getFilePath();
        listOfBranches.add(new Path(filePath));
        parameters.setListOfBranches(listOfBranches);
        parameters.setContentToken(arrayListQueryDto.getContentToken());
        return parameters;
    }

    /**
     * Delegates to toFolderDetailQueryParameters, so both entry points return identical parameters
     * for the same DTO.
     */
    @Override
    public final FolderDetailQueryParameters toQueryParameters(ListQueryDto arrayListQueryDto) {
        // The parameters of a file query: its paging, path branch and the search query of its type and text.
        return toFolderDetailQueryParameters(arrayListQueryDto);
    }

    /** The sort of a list query as the request parameters carry it. */
    private static SortInfoDto toSortInfoDto(SortInfo sort) {
        // A null sort stays null, and a value that is already a SortInfoDto is returned as the
        // same instance; any other SortInfo is copied field by field into a new SortInfoDto.
        if (sort == null || sort instanceof SortInfoDto) {
            return (SortInfoDto) sort;
        }
        SortInfoDto dto = new SortInfoDto();
        dto.setField(sort.getField());
        dto.setSortType(sort.getSortType());
        dto.setQueryType(sort.getQueryType());
        return dto;
    }
}
