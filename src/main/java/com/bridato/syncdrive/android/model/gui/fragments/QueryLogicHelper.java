/*
 * Builds and classifies the list queries behind the fragments. createQuery picks the concrete
 * query class from search text, collection name or share type. applyTypeAndSorting then stamps
 * type, sort order and mode on it. createTimelineQuery and the song-group builders derive
 * follow-up queries from selected items. The remaining methods answer questions about a type
 * string, such as offline availability, group family, list versus grid layout, or the media type
 * of a group. Date sort and summary fields come from the injected DateHelper. The literal
 * comparisons put the constant first, so a null type simply fails them.
 */
package com.bridato.syncdrive.android.model.gui.fragments;

import android.content.Intent;
import android.text.TextUtils;

import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.dto.query.RangeInfoDto;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.dto.query.SortInfoDto;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ListQueryDto;
import com.bridato.syncdrive.android.model.gui.description.dto.query.PathListQueryDto;
import com.bridato.syncdrive.android.model.gui.description.dto.query.QueryAdapterTranslator;
import com.bridato.syncdrive.android.model.gui.description.dto.query.QueryDto;
import com.bridato.syncdrive.android.model.gui.description.dto.query.SearchQueryDto;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ShareResourcesQueryDto;
import com.bridato.syncdrive.android.model.gui.description.dto.query.SongGroupsQueryDto;
import com.bridato.syncdrive.android.model.gui.nativeintegration.OfflineModeManager;
import com.bridato.syncdrive.android.model.timeline.DateHelper;
import com.minonia.containers.DescriptionItem;
import com.minonia.containers.GalleryAlbumsDescriptionItem;
import com.minonia.containers.GroupDescriptionItem;
import com.minonia.containers.MovieDescriptionItem;
import com.minonia.containers.PictureAlbumsDescriptionItem;
import com.minonia.containers.PictureDescriptionItem;
import com.minonia.containers.SongDescriptionItem;
import com.minonia.containers.SongGroupsDescriptionItem;
import com.minonia.containers.TimeLineDescriptionItem;
import com.minonia.containers.VideoCollectionsDescriptionItem;
import com.minonia.util.Log;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * One injected instance is shared; its only fields are the three collaborators fixed in the
 * constructor, so no call keeps state between queries.
 */
@Singleton
public class QueryLogicHelper extends QueryAdapterTranslator{

	private final OfflineModeManager offlineModeManager;
	private final Log log;
	private final DateHelper dateHelper;

	@Inject
	public QueryLogicHelper(OfflineModeManager offlineModeManager, Log log, DateHelper dateHelper) {
		this.offlineModeManager = offlineModeManager;
		this.log = log;
		this.dateHelper = dateHelper;
	}

	/**
	 * A SearchQueryDto source goes through its copy constructor so its search fields survive; any
	 * other subclass (path, share or song-group query) comes back as a plain ListQueryDto carrying
	 * only the fields set below. srcQuery must not be null, since its getters are called
	 * unconditionally.
	 */
	public static ListQueryDto copyListQuery(final ListQueryDto srcQuery) {
		//this copy preserves the search query class.
		ListQueryDto query = srcQuery instanceof SearchQueryDto ? new SearchQueryDto((SearchQueryDto)srcQuery)
				: new ListQueryDto();
		query.setTypeOfItem(srcQuery.getTypeOfItem());
		query.setSorting(srcQuery.getSorting());
		query.setCollectionName(srcQuery.getCollectionName());
		query.setAlbumName(srcQuery.getAlbumName());
		query.setArtistName(srcQuery.getArtistName());
		// Paging restarts at the first item while the source's end item is kept, so a source
		// covering items 41 to 60 yields a copy covering 1 to 60.
		query.setStartItem(1);		
		query.setEndItem(srcQuery.getEndItem());
		query.setGenreName(srcQuery.getGenreName());
		query.setRepoName(srcQuery.getRepoName());
		query.setMode(srcQuery.getMode());
		query.setPageSize(srcQuery.getPageSize());
		query.setDateRange(srcQuery.getDateRange());
		return query;		
	}

	/**
	 * used for creating ListQueryDto depending on queryType
	 * @return created ListQueryDto
	 */
	public final ListQueryDto createQuery(int mode, String queryType,String summaryField,String searchText,String collectionName,
			String albumName,String shareUid,String shareServer,String shareLocation,String subFolderLink,String dvServer) {
		ListQueryDto query;
		// Search text outranks every other argument: a search query is built even when a
		// collection name or share data is also passed.
		if(searchText !=null){
			query = new SearchQueryDto(new QueryDto(),searchText,collectionName,albumName);
			final boolean isSongQueryWithDetails = "SONG_WITH_SPECIFIC_ALBUM".equals(queryType)||
					"ALBUM_WITH_SPECIFIC_ARTIST".equals(queryType)||
					"SONG_WITH_SPECIFIC_ARTIST".equals(queryType)||"SONG_WITH_SPECIFIC_GENRE".equals(queryType)||
					"SONG_WITH_SPECIFIC_PLAYLIST".equals(queryType);
			if(isSongQueryWithDetails){
				queryType = "SONG";
			}
		}
		else if(collectionName != null){

			// A collection name comes next in priority and yields a path query, so share
			// parameters are ignored whenever it is set.
			query = new PathListQueryDto(collectionName);
		}
		else if(isSpecificShareByMeType(queryType)|| isSpecificShareWithMeType(queryType) ||
				"FILES_WITH_SPECIFIC_FOLDER_SHARE_BY_ME".equals(queryType)||"FILES_WITH_SPECIFIC_FOLDER_SHARE_WITH_ME".equals(queryType)){
			// Reached only with no search text and no collection name; all five share arguments
			// are stored as given, nulls included.
			query = new ShareResourcesQueryDto();
			((ShareResourcesQueryDto)query).setShareUid(shareUid);
			((ShareResourcesQueryDto)query).setServer(shareServer);
			((ShareResourcesQueryDto)query).setShareLocation(shareLocation);
			((ShareResourcesQueryDto)query).setSubFolderLink(subFolderLink);
			((ShareResourcesQueryDto)query).setDvServer(dvServer);
		}
		else {
			query = new ListQueryDto();
		}

		// Month timelines get a range facet with a "+1MONTH" gap and the two bound strings, and
		// their summary field is chosen by applySummaryField according to mode.
		if( "MONTH_TIMELINE_IMAGES".equals(queryType) || 
				"MONTH_TIMELINE_VIDEOS".equals(queryType)||
				"MONTH_TIMELINE_GALLERY".equals(queryType)) {

			query.setRangeInfo(new RangeInfoDto("+1MONTH",
					"NOW/YEAR-2100YEARS", "NOW/MONTH+3000YEARS"));
			applySummaryField(queryType, query, mode);
		}
		else if ("PICTURES_WITH_SPECIFIC_TIMELINE".equals(queryType) || 
				"MOVIES_WITH_SPECIFIC_TIMELINE".equals(queryType)||
				"GALLERY_WITH_SPECIFIC_TIMELINE".equals(queryType)){
			// Timelines of one period keep the caller's summaryField unchanged, null included.
			query.setSummaryField(summaryField);
		}

		// Neither type of item nor sorting is set here; applyTypeAndSorting supplies both.
		return query;
	}

	/**
	 * Used to check if item is going to be available offline
	 * 
	 * @param itemType - Type of item we want to check
	 */
	public final boolean isAvailableOffline(String itemType) {
		// Starts from the union of the inherited type checks and the fixed type strings below; any
		// type not named is treated as unavailable.
		boolean isAvailable = isPictureType(itemType) || isGalleryType(itemType) || 
				isVideoType(itemType) ||
				isSongType(itemType) ||
				isMusicCategory(itemType) ||
				isSelectedType(itemType) ||	isPictureOrVideoShareByMe(itemType) ||
				isShareByMeType(itemType) || isShareWithMeType(itemType)
				|| "PLAYLISTS".equals(itemType)||"DOCUMENT".equals(itemType)||
				"DOCUMENT_FAVORITES".equals(itemType)||
				"ALL".equals(itemType)||"ALL_FILES".equals(itemType)||
				"SONG_WITH_SPECIFIC_PLAYLIST".equals(itemType)|| "CONTACTS_SHARE_WITH_ME".equals(itemType) 
				|| "GROUPS_SHARE_WITH_ME".equals(itemType)||"FILES_WITH_SPECIFIC_FOLDER_SHARE_BY_ME".equals(itemType)||
				"FILES_WITH_SPECIFIC_FOLDER_SHARE_WITH_ME".equals(itemType)||"PICTURE_WITH_SPECIFIC_ALBUM_SHARE_BY_ME".equals(itemType);

		// Only in quiet offline mode does being offline matter: then every type reports
		// unavailable, while outside quiet mode the offline flag is not read at all.
		if (offlineModeManager.isQuietOfflineMode()) {
			isAvailable = isAvailable && !offlineModeManager.isOfflineMode();
		}

		return isAvailable;
	}

	/**
	 * Covers the song detail lists, "ALL", and "ALBUMS" only when an artist name is set, so an
	 * artist's albums count but the plain album list does not; query must not be null.
	 */
	public static boolean isSongTypeQuery(final ListQueryDto query) {
		final String typeOfItem = query.getTypeOfItem();
		return "SONG_WITH_SPECIFIC_ALBUM".equals(typeOfItem)||
				"SONG_WITH_SPECIFIC_ARTIST".equals(typeOfItem) ||
				"SONG_WITH_SPECIFIC_GENRE".equals(typeOfItem)||
				"SONG_WITH_SPECIFIC_PLAYLIST".equals(typeOfItem)||
				"ALBUM_WITH_SPECIFIC_ARTIST".equals(typeOfItem)||
				"ALL".equals(typeOfItem) ||
				("ALBUMS".equals(typeOfItem) && query.getArtistName()!=null);
	}

	/**
	 * A null query or null type gives false rather than throwing.
	 */
	public static boolean isAlbumQuery(QueryDto query) {
		if(query != null){
			String typeOfItem = query.getTypeOfItem();
			if(typeOfItem != null){
				return "PICTURES_WITH_SPECIFIC_ALBUM".equals(typeOfItem) ||
						"MOVIES_WITH_SPECIFIC_COLLECTION".equals(typeOfItem)||
						"GALLERY_WITH_SPECIFIC_ALBUM".equals(typeOfItem)||
						"SONG_WITH_SPECIFIC_PLAYLIST".equals(typeOfItem);
			}
		}
		return false;
	}

    /**
     * Used to set the type, the sorting and the mode of the query.
     * Sorting depends on requestType unless a field is given.
     */
    public final void applyTypeAndSorting(ListQueryDto query, final String requestType, final String field,
            final String order, final int mode) {
        // An explicit field overrides the per-type table below. With a field but no order the sort
        // is descending, so field "name" with a null order sorts by name desc. Types matching no
        // branch fall to name asc.
        query.setTypeOfItem(requestType);
        SortInfoDto sortInfo = new SortInfoDto();
        if (!TextUtils.isEmpty(field)) {
            sortInfo.setField(field);
            if (!TextUtils.isEmpty(order)) {
                sortInfo.setSortType(order);
            } else {
                sortInfo.setSortType("desc");
            }
        } else if ("RECENT".equals(requestType)) {
            sortInfo.setField("versionCreated");
            sortInfo.setSortType("desc");
        }
        else if("ALL".equals(requestType)&& !(query instanceof SearchQueryDto)){
            sortInfo.setField("versionCreated");
            sortInfo.setSortType("desc");
        }
        else if("SONG".equals(requestType) || "SONG_WITH_SPECIFIC_PLAYLIST".equals(requestType)||
                "SONG_FAVORITES".equals(requestType) || "SONG_WITH_SPECIFIC_GENRE".equals(requestType)){
            // Several sort keys are written as one comma-separated field string, with one order
            // per key at the same position.
            sortInfo.setField("title,name");
            sortInfo.setSortType("asc,asc");
        }
        else if("SONG_WITH_SPECIFIC_ALBUM".equals(requestType)){
            sortInfo.setField("track,title,name");
            sortInfo.setSortType("asc,asc,asc");
        }
        else if("PICTURE_ALBUMS".equals(requestType) || "COLLECTIONS".equals(requestType) ||
                    "GALLERY_ALBUMS".equals(requestType)) {
            sortInfo.setField("name");
            sortInfo.setSortType("asc");
        }
        else if("PICTURE".equals(requestType) || "PICTURE_FAVORITES".equals(requestType) ||
                "GALLERY".equals(requestType) || "GALLERY_FAVORITES".equals(requestType)) {
                // Picture and gallery lists sort by the capture date field that DateHelper names,
                // while movie lists below use its version date field.
                sortInfo.setField(dateHelper.getCaptureDateField());
                sortInfo.setSortType("desc");
        }
        else if("PICTURES_WITH_SPECIFIC_ALBUM".equals(requestType) ||
                "GALLERY_WITH_SPECIFIC_ALBUM".equals(requestType)) {
            sortInfo.setField("versionCreated");
            sortInfo.setSortType("desc");
        }
        else if("PICTURES_WITH_SPECIFIC_TIMELINE".equals(requestType) ||
                "GALLERY_WITH_SPECIFIC_TIMELINE".equals(requestType)) {
            sortInfo.setField(dateHelper.getCaptureDateField());
            sortInfo.setSortType("desc");
        }else if("MOVIE".equals(requestType) || "VIDEO_FAVORITES".equals(requestType)){
            sortInfo.setField(dateHelper.getVersionDateField());
            sortInfo.setSortType("desc");
        }
        else if("MOVIES_WITH_SPECIFIC_COLLECTION".equals(requestType)) {
            sortInfo.setField("versionCreated");
            sortInfo.setSortType("desc");
        }
        else if("MOVIES_WITH_SPECIFIC_TIMELINE".equals(requestType)) {
            sortInfo.setField(dateHelper.getVersionDateField());
            sortInfo.setSortType("desc");
        }
        else if("DOCUMENT".equals(requestType) || "DOCUMENT_FAVORITES".equals(requestType)) {
            sortInfo.setField("versionCreated");
            sortInfo.setSortType("desc");
        }else{
            sortInfo.setField("name");
            sortInfo.setSortType("asc");
        }
        query.setSorting(sortInfo);
        // Mode is stored last and does not influence the sort chosen above.
        query.setMode(mode);
    }

	/**
	 * Adds each item's element count; the list must not be null, an empty list gives 0, and a
	 * total past Integer.MAX_VALUE wraps negative.
	 */
	public static int countElements(List<DescriptionItem> elements){
		int elementsCount = 0;
		for(final DescriptionItem item : elements){
			elementsCount += item.getNumberOfElements();
		}
		return elementsCount;	
	}

	/**
	 * Computes the same sum as countElements, with the same null, empty and wrap behaviour.
	 */
	public static int sumElementCounts(List<DescriptionItem> elements) {
		int result = 0;
		for (DescriptionItem element : elements) {
			result += element.getNumberOfElements();
		}
		return result;
	}

	/**
	 * The first element decides the request type: PHOTOS maps to the picture timeline, VIDEOS to
	 * the movie timeline, and any other type keeps the gallery timeline. elements must not be
	 * empty, because element 0 is read and cast below outside the emptiness guard.
	 */
	public final ListQueryDto createTimelineQuery(final ListQueryDto query,
			final int startItem, List<DescriptionItem> elements) {

		TimeLineDescriptionItem.TimelineType timelineType = null;
		String requestType = "GALLERY_WITH_SPECIFIC_TIMELINE";
		if(!elements.isEmpty()) {
			timelineType = ((TimeLineDescriptionItem)elements.get(0)).getType();
			switch (timelineType) {
				case PHOTOS:
					requestType = "PICTURES_WITH_SPECIFIC_TIMELINE";
					break;
				case VIDEOS:
					requestType = "MOVIES_WITH_SPECIFIC_TIMELINE";
					break;
				default:
					break;
			}
		}

		final TimeLineDescriptionItem date = (TimeLineDescriptionItem) elements.get(0);
		final ListQueryDto newQuery = new ListQueryDto();
		final String groupName = date.getCollectionName();
		final String orderStr = "desc";
		// The source query's summary field serves as both the summary field and the sort field,
		// descending. If it is empty, applyTypeAndSorting falls back to that type's default date
		// sort.
		final String summaryField =  query.getSummaryField();
		newQuery.setSummaryField(summaryField);
		applyTypeAndSorting(newQuery, requestType, summaryField, orderStr, startItem);		

		// The new query is named after the first element only, while the date range below spans
		// every element.
		newQuery.setCollectionName(groupName);
		
		// Each element's collection name is taken as one date. These dates, the summary field and
		// the timeline type are combined by DateHelper into the query's date range.
		final ArrayList<String> dates = new ArrayList<>();
		for (int i = 0; i < elements.size(); i++) {
			dates.add(elements.get(i).getCollectionName());
		}

		newQuery.setDateRange(dateHelper.buildDateQuery(dates, newQuery.getSummaryField(), timelineType));

		return newQuery;
	}

	/**
	 * Passes no source query, so the result never carries an artist name.
	 */
	public final ListQueryDto createGroupsQuery(final List<DescriptionItem> elements) {
		return QueryLogicHelper.buildSongGroupsQuery(elements, null);
	}

	/**
	 * Only SongGroupsDescriptionItem entries contribute; each adds its name, and the last one seen
	 * sets the type of item. A list with none gives a query with no group names and no type. The
	 * artist name is copied only when query is not null.
	 */
	public static ListQueryDto buildSongGroupsQuery(final List<DescriptionItem> songItems, final QueryDto query) {
		final SongGroupsQueryDto groupsQuery = new SongGroupsQueryDto();

		final SortInfoDto sorting = new SortInfoDto();
		sorting.setField("name");
		sorting.setSortType("asc");

		final int mode = 1;
		groupsQuery.setMode(mode );
		groupsQuery.setSorting(sorting);
		groupsQuery.setStartItem(1);
		for (final DescriptionItem songItem : songItems) {
			if (songItem instanceof SongGroupsDescriptionItem) {
				final SongGroupsDescriptionItem groupItem = (SongGroupsDescriptionItem) songItem;
				groupsQuery.addSongGroupName(groupItem.getCollectionName());
				groupsQuery.setTypeOfItem(groupItem.getTypeOfItem());
			}
		}

		if(query != null){
			groupsQuery.setArtistName(query.getArtistName());
		}

		return groupsQuery;
	}

	/**
	 * Same fixed defaults as buildSongGroupsQuery, but the names come from an array, and srcQuery
	 * is required here since its type and artist are read without a null check. An empty array
	 * gives a query with no group names.
	 */
	public static ListQueryDto buildSongGroupsFromNames(final String[] songGroupNames, final QueryDto srcQuery) {

		final SongGroupsQueryDto groupsQuery = new SongGroupsQueryDto();

		final SortInfoDto sorting = new SortInfoDto();
		sorting.setField("name");
		sorting.setSortType("asc");

		final int mode = 1;
		groupsQuery.setMode(mode );
		groupsQuery.setSorting(sorting);
		groupsQuery.setStartItem(1);

		for (final String songGroupName : songGroupNames) {
			groupsQuery.addSongGroupName(songGroupName);
		}

		groupsQuery.setTypeOfItem(srcQuery.getTypeOfItem());
		groupsQuery.setArtistName(srcQuery.getArtistName());
		return groupsQuery;
	}

	/**
	 * Presets 0 to 4 each replace the sorting with a new object; any other key leaves the query's
	 * sorting untouched.
	 */
	public final void applySortPreset(final int sortKey, ListQueryDto query) {
		switch (sortKey) {
			case 0:
				// details is declared in case 0 but scoped to the whole switch, so later cases
				// reuse the variable and assign it a fresh object each time.
				SortInfoDto details = new SortInfoDto();
				details.setField("versionCreated");
				details.setSortType("desc");
				query.setSorting(details);
				break;
			case 1:
				details = new SortInfoDto();
				final String requestType = query.getTypeOfItem();
				// Photo and gallery types sort by capture date and movie types by version date.
				// Any other type gets a descending order with no field set.
				if ("PICTURE".equals(requestType) || "PICTURES_WITH_SPECIFIC_ALBUM".equals(requestType) || "PICTURES_WITH_SPECIFIC_TIMELINE".equals(requestType) ||
						"GALLERY".equals(requestType) || "GALLERY_WITH_SPECIFIC_ALBUM".equals(requestType) || "GALLERY_WITH_SPECIFIC_TIMELINE".equals(requestType)) {
					details.setField(dateHelper.getCaptureDateField());
				} else if("MOVIE".equals(requestType)  || "MOVIES_WITH_SPECIFIC_COLLECTION".equals(requestType) ||
						"MOVIES_WITH_SPECIFIC_TIMELINE".equals(requestType)) {
					details.setField(dateHelper.getVersionDateField());
				}
				details.setSortType("desc");
				query.setSorting(details);
				break;
			case 2:
				details = new SortInfoDto();
				details.setField("name");
				details.setSortType("asc");
				query.setSorting(details);
				break;
			case 3:
				details = new SortInfoDto();
				details.setField("extension");
				details.setSortType("asc");
				query.setSorting(details);
				break;
			case 4:
				details = new SortInfoDto();
				details.setField(" size");
				details.setSortType("desc");
				query.setSorting(details);
				break;

			default:
				break;
		}
	}

	/**
	 * Reverses only presets 0 and 1: versionCreated desc gives 0, either DateHelper date field
	 * desc gives 1. Everything else gives -1, even name asc, which matches preset 2.
	 */
	public final int getSortLevel(final String sortField, final String sortOrder) {
		if ("versionCreated".equals(sortField) && "desc".equals(sortOrder)) {
			return 0;
		} else if ((dateHelper.getCaptureDateField().equals(sortField) ||
				dateHelper.getVersionDateField().equals(sortField)) && "desc".equals(sortOrder)) {
			return 1;
		}
		return -1;
	}

	/**
	 * The returned strings are the same item_type values that createGroupFromIntent turns back
	 * into group items; unlisted group types give null.
	 */
	public static String getMediaTypeForGroup(final String groupType) {
		String mediaType = null;
		if ("PICTURE_ALBUMS".equals(groupType)) {
			mediaType = "image";
		} else if ("COLLECTIONS".equals(groupType)) {
			mediaType = "video";
		} else if ("GALLERY_ALBUMS".equals(groupType)) {
			mediaType = "image-video";
		} else if ("PLAYLISTS".equals(groupType)) {
			mediaType = "music";
		}

		return mediaType;
	}

	/**
	 * For "ALL", one bit marks each kind found among the items: song 1, movie 2, picture 4,
	 * anything else 8. Only all-songs, all-movies, all-pictures or movies with pictures (0x6) map
	 * to a group type. A song plus a picture gives 0x5 and so null, and any other item sets bit 8,
	 * which no case matches.
	 */
	public final String resolveGroupType(final ListQueryDto query, final List<DescriptionItem> groupItems) {
		String groupType = null;
		if (query != null && "ALL".equals(query.getTypeOfItem())) {
			if (groupItems != null && groupItems.size() > 0) {
				int typeMask = 0x0;
				for (final DescriptionItem item : groupItems) {
					if (item instanceof SongDescriptionItem) {
						typeMask |= 0x1;
					} else if (item instanceof MovieDescriptionItem) {
						typeMask |= 0x2;
					} else if (item instanceof PictureDescriptionItem) {
						typeMask |= 0x4;
					} else {
						typeMask |= 0x8;
					}
				}

				switch (typeMask) {
				case 0x1:
					groupType = "PLAYLISTS";
					break;
				case 0x2:
					groupType = "COLLECTIONS";
					break;
				case 0x4:
					groupType = "PICTURE_ALBUMS";
					break;
				case 0x6:
					groupType = "GALLERY_ALBUMS";
					break;
				default:
					break;
				}
			}
		} else if (query != null){
			final String queryType = query.getTypeOfItem();
			if("PICTURE_ALBUMS".equals(queryType) ||
					"COLLECTIONS".equals(queryType) ||
					"GALLERY_ALBUMS".equals(queryType) ||
					"PLAYLISTS".equals(queryType)) {
				groupType = queryType;
			}else if("PICTURE".equals(queryType) || "PICTURES_WITH_SPECIFIC_ALBUM".equals(queryType) ||
					"PICTURES_WITH_SPECIFIC_TIMELINE".equals(queryType) || "MONTH_TIMELINE_IMAGES".equals(queryType)){
				groupType = "PICTURE_ALBUMS";
			}else if("MOVIE".equals(queryType) || "MOVIES_WITH_SPECIFIC_COLLECTION".equals(queryType) ||
					"MOVIES_WITH_SPECIFIC_TIMELINE".equals(queryType) || "MONTH_TIMELINE_VIDEOS".equals(queryType)){
				groupType = "COLLECTIONS";
			}else if("GALLERY".equals(queryType) || "GALLERY_WITH_SPECIFIC_ALBUM".equals(queryType) ||
					"GALLERY_WITH_SPECIFIC_TIMELINE".equals(queryType) || "MONTH_TIMELINE_GALLERY".equals(queryType)){
				groupType = "GALLERY_ALBUMS";
			}else if(isSongType(queryType) || isMusicCategory(queryType) || "SONG_WITH_SPECIFIC_PLAYLIST".equals(queryType)){
				groupType = "PLAYLISTS";
			}else{
				groupType = null;
			}
		}

		return groupType;
	}

	/**
	 * Used to set proper summary field for timeline type of query
	 * 
	 * @param requestType - type of query depending on which timeline may be shown
	 * @param query - to be changed
	 * @param mode - only mode 1 uses the date fields of the timeline type
	 */
	public final void applySummaryField(String requestType, ListQueryDto query, int mode) {
		// versionCreated is the default. Only mode 1 switches month timelines to a DateHelper
		// field, so createQuery with mode 0 and "MONTH_TIMELINE_IMAGES" still gets versionCreated.
		String summaryField = "versionCreated";

		switch (mode) {
		case 1:
			if ("MONTH_TIMELINE_IMAGES".equals(requestType) ||
					"MONTH_TIMELINE_GALLERY".equals(requestType))
				summaryField = dateHelper.getCaptureDateField();
			else if ("MONTH_TIMELINE_VIDEOS".equals(requestType))
				summaryField = dateHelper.getVersionDateField();
			break;
		default:
			break;
		}

		query.setSummaryField(summaryField);
	}

	/**
	 * "ALL" counts as a group list only on a path query; "GALLERY_ALBUMS" is not among the matched
	 * types. query must not be null.
	 */
	public static boolean isGroupTypeQuery(final QueryDto query){
		final String typeOfItem = query.getTypeOfItem();

		return (query instanceof PathListQueryDto &&
				"ALL".equals(typeOfItem))||
				"PLAYLISTS".equals(typeOfItem)||
				"PICTURE_ALBUMS".equals(typeOfItem) ||
				"COLLECTIONS".equals(typeOfItem);
	}

	/** Lists of the resources of one share the user owns, including the one-album/playlist/folder lists. */
	public static boolean isShareByMeResourceType(String typeOfItem) {
		return isShareByMeType(typeOfItem) || isSpecificShareByMeType(typeOfItem);
	}

	/** Lists of the resources of one share shared with the user, contacts and groups included. */
	public static boolean isShareWithMeResourceType(String typeOfItem) {
		return isShareWithMeType(typeOfItem) || isSpecificShareWithMeType(typeOfItem);
	}

	/** Lists of shares themselves (all, by me, with me, unviewed). */
	public static boolean isShareListType(String typeOfItem) {
		return isShareRootType(typeOfItem);
	}

	/** Share resource lists shown as rows: songs, documents, folders, contacts, groups. */
	public static boolean isListType(String typeOfItem) {
		// The two prefixes match both the BY_ME and WITH_ME forms of the folder and playlist share
		// types; a null type is checked before startsWith.
		return isSongDocumentOrFolderShareType(typeOfItem) || (typeOfItem != null
				&& (typeOfItem.startsWith("FILES_WITH_SPECIFIC_FOLDER_SHARE") || typeOfItem.startsWith("SONG_WITH_SPECIFIC_PLAYLIST_SHARE")));
	}

	/** Share resource lists shown as a grid: pictures, videos, albums and video playlists. */
	public static boolean isGridType(String typeOfItem) {
		return isPictureOrVideoShareType(typeOfItem) || "PICTURE_WITH_SPECIFIC_ALBUM_SHARE_BY_ME".equals(typeOfItem)
				|| "VIDEO_WITH_SPECIFIC_PLAYLIST_SHARE_BY_ME".equals(typeOfItem)
				|| "VIDEO_WITH_SPECIFIC_PLAYLIST_SHARE_WITH_ME".equals(typeOfItem);
	}

	/** Lists whose action mode selects several rows at once (the resources of a share). */
	public static boolean isSelectAllType(String typeOfItem) {
		return isShareByMeResourceType(typeOfItem) || isShareWithMeResourceType(typeOfItem);
	}

	/** Contacts and groups shared with the user. */
	public static boolean isContactsShareQuery(String typeOfItem) {
		return "CONTACTS_SHARE_WITH_ME".equals(typeOfItem) || "GROUPS_SHARE_WITH_ME".equals(typeOfItem);
	}

	/** The items of one shared album or playlist, by or with the user. */
	public static boolean isAlbumShareQuery(String typeOfItem) {
		return isSpecificShareByMeType(typeOfItem) || isSpecificShareWithMeType(typeOfItem);
	}

	/** Lists of song groups: albums, artists, genres and playlists. */
	public static boolean isSongGroupQuery(String typeOfItem) {
		return isMusicCategory(typeOfItem) || "PLAYLISTS".equals(typeOfItem);
	}

	public static boolean isPictureQuery(String typeOfItem) {
		return isPictureType(typeOfItem) || isGalleryType(typeOfItem);
	}

	public static boolean isDocumentQuery(String typeOfItem) {
		return isDocumentType(typeOfItem) || "DOCUMENT_FAVORITES".equals(typeOfItem);
	}

	/** Lists that may hold folders. */
	public static boolean isFolderQuery(String typeOfItem) {
		// Only these four types count; the plain document and media types do not.
		return "ALL_FILES".equals(typeOfItem) || "FOLDERS_SHARE_BY_ME".equals(typeOfItem)
				|| "FOLDERS_SHARE_WITH_ME".equals(typeOfItem) || "FOLDERS_SELECTED".equals(typeOfItem);
	}

	public static boolean isVideoQuery(String typeOfItem) {
		return isVideoType(typeOfItem);
	}

	/**
	 * Reverses getMediaTypeForGroup: item_type "image", "image-video", "video" or "music" picks
	 * the group class. A missing or unknown type returns null and the other extras are not read.
	 */
	public static GroupDescriptionItem createGroupFromIntent(final Intent intent) {
		final String itemType = intent.getStringExtra("item_type");

		GroupDescriptionItem selectedItem = null;
		if ("image".equals(itemType)) {
			selectedItem = new PictureAlbumsDescriptionItem();
		} else if ("image-video".equals(itemType)) {
			selectedItem = new GalleryAlbumsDescriptionItem();
		}
		else if ("video".equals(itemType)) {
			selectedItem = new VideoCollectionsDescriptionItem();
		}
		else if ("music".equals(itemType)) {
			selectedItem = new SongGroupsDescriptionItem("PLAYLISTS");
		}

		if (selectedItem != null) {
			// repos_path and group_number are copied only when present, so defaults stay
			// otherwise. collection_name is always set and becomes null when the extra is absent.
			if (intent.hasExtra("repos_path")) {

				selectedItem.setReposPath(intent.getStringArrayListExtra("repos_path"));
			}

			selectedItem.setCollectionName(intent.getStringExtra("collection_name"));
			if (intent.hasExtra("group_number")) {
				selectedItem.setGroupUID(intent.getStringExtra("group_number"));
			}

		}
		return selectedItem;
	}

}
