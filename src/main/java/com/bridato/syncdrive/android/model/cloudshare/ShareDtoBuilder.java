/*
 * Maps the item-type string of a share query to two strings used by cloud-share requests. The
 * first is a file type: folder, file, playlist, contact or group. The second is a media type:
 * image, video, audio or document. Both methods compare the query's type against fixed constants
 * of the form KIND_SHARE_BY_ME or KIND_SHARE_WITH_ME, and return null for any type they do not
 * list. The Log is only passed on to the CsDtoBuilder parent.
 */
package com.bridato.syncdrive.android.model.cloudshare;

import com.bridato.syncdrive.android.model.gui.description.dto.query.ShareResourcesQueryDto;
import com.minonia.cloudshare.api.dto.CsDtoBuilder;
import com.minonia.util.Log;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 *
 * {@link CsDtoBuilder} implementation
 *
 *
*/


@Singleton
public class ShareDtoBuilder extends CsDtoBuilder {

    /** The media type of shared documents. */
    static final String DOCUMENT_MEDIA_TYPE = "document";

    @Inject
    public ShareDtoBuilder(Log log){
        super(log);
    }

    /**
     * Returns the file type for the query's item type, and the BY_ME and WITH_ME forms map alike.
     * For example, PICTURE_SHARE_WITH_ME gives "file" and SONG_PLAYLIST_SHARE_BY_ME gives
     * "playlist". Contacts and groups are listed only in their WITH_ME forms. An unlisted or null
     * type gives null. Because equals is called on the constant, a null type does not throw,
     * although a null query does.
     */
    public final String getFileType(ShareResourcesQueryDto q){
        if("FOLDERS_SHARE_BY_ME".equals(q.getTypeOfItem())
                || "FOLDERS_SHARE_WITH_ME".equals(q.getTypeOfItem())){
            return "folder";
        }
        else if("PICTURE_SHARE_BY_ME".equals(q.getTypeOfItem())
                || "VIDEO_SHARE_BY_ME".equals(q.getTypeOfItem())
                || "SONG_SHARE_BY_ME".equals(q.getTypeOfItem())
                || "DOCUMENT_SHARE_BY_ME".equals(q.getTypeOfItem())){
            return "file";
        }
        else if("PICTURE_SHARE_WITH_ME".equals(q.getTypeOfItem())
                || "VIDEO_SHARE_WITH_ME".equals(q.getTypeOfItem())
                || "SONG_SHARE_WITH_ME".equals(q.getTypeOfItem())
                || "DOCUMENT_SHARE_WITH_ME".equals(q.getTypeOfItem())){
            return "file";
        }
        else if("PICTURE_ALBUMS_SHARE_BY_ME".equals(q.getTypeOfItem())
                || "VIDEO_PLAYLIST_SHARE_BY_ME".equals(q.getTypeOfItem())
                || "SONG_PLAYLIST_SHARE_BY_ME".equals(q.getTypeOfItem())
                || "ALBUMS_SHARE_BY_ME".equals(q.getTypeOfItem())){
            return "playlist";
        }
        else if("PICTURE_ALBUMS_SHARE_WITH_ME".equals(q.getTypeOfItem())
                || "VIDEO_PLAYLIST_SHARE_WITH_ME".equals(q.getTypeOfItem())
                || "SONG_PLAYLIST_SHARE_WITH_ME".equals(q.getTypeOfItem())){
            return "playlist";
        }
        else if("CONTACTS_SHARE_WITH_ME".equals(q.getTypeOfItem())){
            return "contact";
        }
        else if("GROUPS_SHARE_WITH_ME".equals(q.getTypeOfItem())){
            return "group";
        }
        return null;
    }


    /**
     * Static counterpart of getFileType that yields the media type. Albums map to "image" and
     * playlists to their own media, so VIDEO_PLAYLIST_SHARE_WITH_ME gives "video". Contact and
     * group types are not listed and give null.
     */
    public static String getMediaType(ShareResourcesQueryDto q){
        if("PICTURE_SHARE_BY_ME".equals(q.getTypeOfItem())
                || "PICTURE_ALBUMS_SHARE_BY_ME".equals(q.getTypeOfItem())
                || "PICTURE_SHARE_WITH_ME".equals(q.getTypeOfItem())
                || "PICTURE_ALBUMS_SHARE_WITH_ME".equals(q.getTypeOfItem())){
            return "image";
        }
        else if("VIDEO_SHARE_BY_ME".equals(q.getTypeOfItem())
                || "VIDEO_PLAYLIST_SHARE_BY_ME".equals(q.getTypeOfItem())
                || "VIDEO_SHARE_WITH_ME".equals(q.getTypeOfItem())
                || "VIDEO_PLAYLIST_SHARE_WITH_ME".equals(q.getTypeOfItem())){
            return "video";
        }
        else if("ALBUMS_SHARE_BY_ME".equals(q.getTypeOfItem())){
            return "image";
        }
        else if("SONG_SHARE_BY_ME".equals(q.getTypeOfItem())
                || "SONG_PLAYLIST_SHARE_BY_ME".equals(q.getTypeOfItem())
                || "SONG_SHARE_WITH_ME".equals(q.getTypeOfItem())
                || "SONG_PLAYLIST_SHARE_WITH_ME".equals(q.getTypeOfItem())){
            return "audio";
        }
        else if("DOCUMENT_SHARE_BY_ME".equals(q.getTypeOfItem())
                || "DOCUMENT_SHARE_WITH_ME".equals(q.getTypeOfItem())){
            return DOCUMENT_MEDIA_TYPE;
        }
        else if("FOLDERS_SHARE_BY_ME".equals(q.getTypeOfItem())
                || "FOLDERS_SHARE_WITH_ME".equals(q.getTypeOfItem())){
            // Folders return an empty string rather than null, which keeps them apart from
            // unlisted types.
            return "";
        }
        return null;
    }
}
