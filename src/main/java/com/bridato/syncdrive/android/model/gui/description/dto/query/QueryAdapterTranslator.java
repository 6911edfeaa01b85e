/*
 * Sorts query type strings into groups by exact match against fixed literals, and one method maps
 * a mixed gallery type to its picture or video form by mode. Every method is static and keeps no
 * state, so the checks can be combined in any order. Each comparison is written as
 * literal.equals(value), so a null type never throws: every check returns false for it, and
 * resolveGalleryType hands it back unchanged. Several groups overlap, so one type can pass more
 * than one check.
 */
package com.bridato.syncdrive.android.model.gui.description.dto.query;

public class QueryAdapterTranslator implements QuertDtoConstants {

    /**
     * True for the ten typed values ending in SHARE_BY_ME; the bare root SHARE_BY_ME and the three
     * *_WITH_SPECIFIC_*_SHARE_BY_ME values return false here.
     */
    public static boolean isShareByMeType(String typeOfItem) {
        return "PICTURE_SHARE_BY_ME".equals(typeOfItem) || "VIDEO_SHARE_BY_ME".equals(typeOfItem)
                || "SONG_SHARE_BY_ME".equals(typeOfItem) || "DOCUMENT_SHARE_BY_ME".equals(typeOfItem)
                || "FOLDERS_SHARE_BY_ME".equals(typeOfItem) || "FILES_WITH_SPECIFIC_FOLDER_SHARE_BY_ME".equals(typeOfItem)
                || "PICTURE_ALBUMS_SHARE_BY_ME".equals(typeOfItem) || "VIDEO_PLAYLIST_SHARE_BY_ME".equals(typeOfItem)
                || "ALBUMS_SHARE_BY_ME".equals(typeOfItem) || "SONG_PLAYLIST_SHARE_BY_ME".equals(typeOfItem);
    }

    /**
     * Accepts twelve with-me values. Unlike the by-me check, it also accepts CONTACTS, GROUPS and
     * PICTURES_WITH_SPECIFIC_ALBUM_SHARE_WITH_ME, and isSpecificShareWithMeType accepts that last
     * value too.
     */
    public static boolean isShareWithMeType(String typeOfItem) {
        return "PICTURE_SHARE_WITH_ME".equals(typeOfItem) || "VIDEO_SHARE_WITH_ME".equals(typeOfItem)
                || "SONG_SHARE_WITH_ME".equals(typeOfItem) || "DOCUMENT_SHARE_WITH_ME".equals(typeOfItem)
                || "FOLDERS_SHARE_WITH_ME".equals(typeOfItem) || "PICTURE_ALBUMS_SHARE_WITH_ME".equals(typeOfItem)
                || "FILES_WITH_SPECIFIC_FOLDER_SHARE_WITH_ME".equals(typeOfItem)
                || "PICTURES_WITH_SPECIFIC_ALBUM_SHARE_WITH_ME".equals(typeOfItem)
                || "VIDEO_PLAYLIST_SHARE_WITH_ME".equals(typeOfItem) || "SONG_PLAYLIST_SHARE_WITH_ME".equals(typeOfItem)
                || "CONTACTS_SHARE_WITH_ME".equals(typeOfItem) || "GROUPS_SHARE_WITH_ME".equals(typeOfItem);
    }

    /**
     * Covers both share directions. This check and isSongDocumentOrFolderShareType have no value
     * in common, and both return false for the two FILES_WITH_SPECIFIC_FOLDER share values, so
     * together they do not cover every value the two direction checks accept.
     */
    public static boolean isPictureOrVideoShareType(String typeOfItem) {
        return "PICTURE_SHARE_BY_ME".equals(typeOfItem) || "VIDEO_SHARE_BY_ME".equals(typeOfItem)
                || "PICTURE_ALBUMS_SHARE_BY_ME".equals(typeOfItem) || "VIDEO_PLAYLIST_SHARE_BY_ME".equals(typeOfItem)
                || "ALBUMS_SHARE_BY_ME".equals(typeOfItem) || "PICTURE_SHARE_WITH_ME".equals(typeOfItem)
                || "PICTURES_WITH_SPECIFIC_ALBUM_SHARE_WITH_ME".equals(typeOfItem)
                || "VIDEO_SHARE_WITH_ME".equals(typeOfItem)
                || "PICTURE_ALBUMS_SHARE_WITH_ME".equals(typeOfItem)
                || "VIDEO_PLAYLIST_SHARE_WITH_ME".equals(typeOfItem);
    }

    /**
     * Besides songs, documents, folders and song playlists, this also returns true for
     * CONTACTS_SHARE_WITH_ME and GROUPS_SHARE_WITH_ME.
     */
    public static boolean isSongDocumentOrFolderShareType(String typeOfItem) {
        return "SONG_SHARE_BY_ME".equals(typeOfItem) || "DOCUMENT_SHARE_BY_ME".equals(typeOfItem)
                || "FOLDERS_SHARE_BY_ME".equals(typeOfItem) || "SONG_PLAYLIST_SHARE_BY_ME".equals(typeOfItem)
                || "SONG_SHARE_WITH_ME".equals(typeOfItem) || "DOCUMENT_SHARE_WITH_ME".equals(typeOfItem)
                || "FOLDERS_SHARE_WITH_ME".equals(typeOfItem) || "SONG_PLAYLIST_SHARE_WITH_ME".equals(typeOfItem)
                || "CONTACTS_SHARE_WITH_ME".equals(typeOfItem) || "GROUPS_SHARE_WITH_ME".equals(typeOfItem);
    }

    /**
     * All three values are also accepted by isShareByMeType; no with-me counterpart of this check
     * exists.
     */
    public static boolean isAlbumShareByMeType(String typeOfItem) {
        return "PICTURE_ALBUMS_SHARE_BY_ME".equals(typeOfItem) || "VIDEO_PLAYLIST_SHARE_BY_ME".equals(typeOfItem)
                || "ALBUMS_SHARE_BY_ME".equals(typeOfItem);
    }

    /**
     * Also true for the share root values SHARE, SHARE_BY_ME and SHRE_WITH_ME, but not for
     * SHARE_UNVIEWED. ALBUMS_SHARE_BY_ME passes both here and in isVideoShareType.
     */
    public static boolean isPictureShareType(String typeOfItem) {
        return "PICTURE_ALBUMS_SHARE_BY_ME".equals(typeOfItem) || "PICTURE_ALBUMS_SHARE_WITH_ME".equals(typeOfItem)
                || "PICTURE_SHARE_BY_ME".equals(typeOfItem) || "PICTURE_SHARE_WITH_ME".equals(typeOfItem)
                || "ALBUMS_SHARE_BY_ME".equals(typeOfItem) || "SHARE".equals(typeOfItem)
                || "SHARE_BY_ME".equals(typeOfItem) || "SHRE_WITH_ME".equals(typeOfItem);
    }

    /**
     * Unlike isPictureShareType, this accepts no share root value.
     */
    public static boolean isVideoShareType(String typeOfItem) {
        return "VIDEO_PLAYLIST_SHARE_BY_ME".equals(typeOfItem) || "VIDEO_PLAYLIST_SHARE_WITH_ME".equals(typeOfItem)
                || "VIDEO_SHARE_BY_ME".equals(typeOfItem) || "VIDEO_SHARE_WITH_ME".equals(typeOfItem)
                || "ALBUMS_SHARE_BY_ME".equals(typeOfItem);
    }

    /**
     * Matches the four root literals exactly as written, three of which isPictureShareType also
     * accepts.
     */
    public static boolean isShareRootType(String typeOfItem) {
        return "SHARE".equals(typeOfItem) || "SHRE_WITH_ME".equals(typeOfItem)
                || "SHARE_BY_ME".equals(typeOfItem) || "SHARE_UNVIEWED".equals(typeOfItem);
    }

    /**
     * The picture literal here begins PICTURE_, while its with-me counterpart begins PICTURES_, so
     * each must be passed exactly. isShareByMeType returns false for all three values.
     */
    public static boolean isSpecificShareByMeType(String typeOfItem) {
        return "PICTURE_WITH_SPECIFIC_ALBUM_SHARE_BY_ME".equals(typeOfItem)
                || "VIDEO_WITH_SPECIFIC_PLAYLIST_SHARE_BY_ME".equals(typeOfItem)
                || "SONG_WITH_SPECIFIC_PLAYLIST_SHARE_BY_ME".equals(typeOfItem);
    }

    /**
     * Only the picture value here is also accepted by isShareWithMeType and
     * isPictureOrVideoShareType; the video and song values are accepted by neither.
     */
    public static boolean isSpecificShareWithMeType(String typeOfItem) {
        return "PICTURES_WITH_SPECIFIC_ALBUM_SHARE_WITH_ME".equals(typeOfItem)
                || "VIDEO_WITH_SPECIFIC_PLAYLIST_SHARE_WITH_ME".equals(typeOfItem)
                || "SONG_WITH_SPECIFIC_PLAYLIST_SHARE_WITH_ME".equals(typeOfItem);
    }

    public static boolean isAll(String typeOfItem) {
        return "ALL".equals(typeOfItem);
    }

    // Narrows a gallery type to its picture (mode 1) or video (mode 2) counterpart.
    public static String resolveGalleryType(String typeOfItem, int mode) {
        // Starting from the input lets every unmatched case fall through unchanged. For example,
        // (GALLERY, 2) gives MOVIE and (MONTH_TIMELINE_GALLERY, 1) gives MONTH_TIMELINE_IMAGES.
        // Mode 0, a negative mode, any mode above 2, or any other type returns typeOfItem as
        // given, including null.
        String result = typeOfItem;
        if (mode > 0) {
            if ("GALLERY".equals(typeOfItem)) {
                switch (mode) {
                    case 1:
                        result = "PICTURE";
                        break;
                    case 2:
                        result = "MOVIE";
                        break;
                }
            } else if ("MONTH_TIMELINE_GALLERY".equals(typeOfItem)) {
                switch (mode) {
                    case 1:
                        result = "MONTH_TIMELINE_IMAGES";
                        break;
                    case 2:
                        result = "MONTH_TIMELINE_VIDEOS";
                        break;
                }
            } else if ("GALLERY_FAVORITES".equals(typeOfItem)) {
                switch (mode) {
                    case 1:
                        result = "PICTURE_FAVORITES";
                        break;
                    case 2:
                        result = "VIDEO_FAVORITES";
                        break;
                }
            }
        }
        // Each narrowed mode-1 result passes isPictureType and each mode-2 result passes
        // isVideoType, so the output can feed those checks directly.
        return result;
    }

    /**
     * Includes the mixed MONTH_TIMELINE_GALLERY, so this stays true both before and after
     * resolveGalleryType narrows that type.
     */
    public static boolean isMonthTimelineType(String typeOfItem) {
        return "MONTH_TIMELINE_IMAGES".equals(typeOfItem) || "MONTH_TIMELINE_VIDEOS".equals(typeOfItem)
                || "MONTH_TIMELINE_GALLERY".equals(typeOfItem);
    }

    public static boolean isTimelineWithSpecificType(String typeOfItem) {
        return "PICTURES_WITH_SPECIFIC_TIMELINE".equals(typeOfItem) || "MOVIES_WITH_SPECIFIC_TIMELINE".equals(typeOfItem)
                || "GALLERY_WITH_SPECIFIC_TIMELINE".equals(typeOfItem);
    }

    /**
     * Besides the plain, timeline and favorite movie types, this accepts COLLECTIONS and
     * MOVIES_WITH_SPECIFIC_COLLECTION.
     */
    public static boolean isVideoType(String typeOfItem) {
        return "MONTH_TIMELINE_VIDEOS".equals(typeOfItem) || "MOVIES_WITH_SPECIFIC_TIMELINE".equals(typeOfItem)
                || "MOVIE".equals(typeOfItem) || "VIDEO_FAVORITES".equals(typeOfItem)
                || "COLLECTIONS".equals(typeOfItem) || "MOVIES_WITH_SPECIFIC_COLLECTION".equals(typeOfItem);
    }

    public static boolean isPictureType(String typeOfItem) {
        return "MONTH_TIMELINE_IMAGES".equals(typeOfItem) || "PICTURES_WITH_SPECIFIC_TIMELINE".equals(typeOfItem)
                || "PICTURE".equals(typeOfItem) || "PICTURE_FAVORITES".equals(typeOfItem)
                || "PICTURES_WITH_SPECIFIC_ALBUM".equals(typeOfItem) || "PICTURE_ALBUMS".equals(typeOfItem);
    }

    /**
     * Only GALLERY, MONTH_TIMELINE_GALLERY and GALLERY_FAVORITES from this set have a narrowing in
     * resolveGalleryType; the timeline, album and specific-album gallery values pass through it
     * unchanged.
     */
    public static boolean isGalleryType(String typeOfItem) {
        return "MONTH_TIMELINE_GALLERY".equals(typeOfItem) || "GALLERY_WITH_SPECIFIC_TIMELINE".equals(typeOfItem)
                || "GALLERY".equals(typeOfItem) || "GALLERY_FAVORITES".equals(typeOfItem)
                || "GALLERY_WITH_SPECIFIC_ALBUM".equals(typeOfItem) || "GALLERY_ALBUMS".equals(typeOfItem);
    }

    /**
     * Lists typed favorites only; the bare FAVORITES value is matched by isFavorites instead.
     */
    public static boolean isFavoritesType(String typeOfItem) {
        return "PICTURE_FAVORITES".equals(typeOfItem) || "VIDEO_FAVORITES".equals(typeOfItem)
                || "GALLERY_FAVORITES".equals(typeOfItem) || "DOCUMENT_FAVORITES".equals(typeOfItem)
                || "SONG_FAVORITES".equals(typeOfItem);
    }

    public static boolean isDocumentType(String typeOfItem) {
        return "DOCUMENT".equals(typeOfItem);
    }

    /**
     * Returns false whenever hasAlbum is false, whatever the type. The same flag-first gate
     * applies in isGalleryAlbum, isCollections and isPlaylists.
     */
    public static boolean isPictureAlbum(boolean hasAlbum, String typeOfItem) {
        return hasAlbum && "PICTURE_ALBUMS".equals(typeOfItem);
    }

    public static boolean isGalleryAlbum(boolean hasAlbum, String typeOfItem) {
        return hasAlbum && "GALLERY_ALBUMS".equals(typeOfItem);
    }

    /**
     * With isShare false, the result stays false and the type is never checked. The accepted set
     * includes ALL_FILES but not ALL, which only isAll matches.
     */
    public static boolean isSharableCategory(boolean isShare, String typeOfItem) {
        boolean result = false;
        if (isShare) {
            result =
                    ("PICTURE".equals(typeOfItem) || "MOVIE".equals(typeOfItem) || "GALLERY".equals(typeOfItem)
                    || "SONG".equals(typeOfItem) || "DOCUMENT".equals(typeOfItem) || "ALL_FILES"
                    .equals(typeOfItem));
        }
        return result;
    }

    public static boolean isCollections(boolean hasCollections, String typeOfItem) {
        return hasCollections && "COLLECTIONS".equals(typeOfItem);
    }

    /**
     * SONG_WITH_SPECIFIC_PLAYLIST is not in this set; isSongWithSpecificPlaylist and
     * isSongListType check it.
     */
    public static boolean isSongType(String typeOfItem) {
        return "SONG".equals(typeOfItem) || "SONG_FAVORITES".equals(typeOfItem)
                || "SONG_WITH_SPECIFIC_ALBUM".equals(typeOfItem) || "SONG_WITH_SPECIFIC_ARTIST".equals(typeOfItem)
                || "SONG_WITH_SPECIFIC_GENRE".equals(typeOfItem);
    }

    public static boolean isMusicCategory(String typeOfItem) {
        return "ALBUMS".equals(typeOfItem) || "ARTISTS".equals(typeOfItem)
                || "GENRES".equals(typeOfItem);
    }

    /**
     * Accepts everything isMusicCategory does, plus SONG and SONG_WITH_SPECIFIC_PLAYLIST.
     */
    public static boolean isSongListType(String typeOfItem) {
        return "ARTISTS".equals(typeOfItem) || "ALBUMS".equals(typeOfItem) || "SONG".equals(typeOfItem)
                || "GENRES".equals(typeOfItem) || "SONG_WITH_SPECIFIC_PLAYLIST".equals(typeOfItem);
    }

    /**
     * Matches ten *_SELECTED values. None of them passes any other check in this class.
     */
    public static boolean isSelectedType(String typeOfItem) {
        return "PICTURE_SELECTED".equals(typeOfItem) || "PICTURE_ALBUMS_SELECTED".equals(typeOfItem)
                || "VIDEO_SELECTED".equals(typeOfItem) || "VIDEO_PLAYLIST_SELECTED".equals(typeOfItem)
                || "GALLERY_SELECTED".equals(typeOfItem) || "GALLERY_ALBUMS_SELECTED".equals(typeOfItem)
                || "SONG_SELECTED".equals(typeOfItem) || "SONG_PLAYLIST_SELECTED".equals(typeOfItem)
                || "DOCUMENT_SELECTED".equals(typeOfItem) || "FOLDERS_SELECTED".equals(typeOfItem);
    }

    /**
     * Every value accepted here is also accepted by isPictureOrVideoShareType and isShareByMeType.
     */
    public static boolean isPictureOrVideoShareByMe(String typeOfItem) {
        return "PICTURE_SHARE_BY_ME".equals(typeOfItem) || "VIDEO_SHARE_BY_ME".equals(typeOfItem);
    }

    public static boolean isSongWithSpecificPlaylist(String typeOfItem) {
        return "SONG_WITH_SPECIFIC_PLAYLIST".equals(typeOfItem);
    }

    /**
     * The flag decides first: with isFavorite false, even PLAYLISTS yields false.
     */
    public static boolean isPlaylists(boolean isFavorite, String typeOfItem) {
        return isFavorite && "PLAYLISTS".equals(typeOfItem);
    }

    /**
     * This and the next three checks each match one exact literal. FAVORITES here is separate from
     * the typed values in isFavoritesType.
     */
    public static boolean isBuddies(String typeOfItem) {
        return "BUDDIES".equals(typeOfItem);
    }

    public static boolean isGroups(String typeOfItem) {
        return "GROUPS".equals(typeOfItem);
    }

    public static boolean isFavorites(String typeOfItem) {
        return "FAVORITES".equals(typeOfItem);
    }

    public static boolean isContacts(String typeOfItem) {
        return "CONTACTS".equals(typeOfItem);
    }
}
