/*
 * Shows a mixed list of files (Media, Track or other File objects) as 22-column rows. The value of
 * each column depends on the runtime type, so media-only and track-only columns stay null for
 * other types. It reuses MediaCursor for previews and video URLs, MusicCursor for artist, album
 * and track URLs, and FileCursor for the icons of other file types.
 */
package com.att.android.digitallocker.bsca.cursor;

import com.att.android.digitallocker.R;
import com.att.eds.digitallocker.bsca.model.BscaObject;
import com.att.eds.digitallocker.bsca.model.File;
import com.att.eds.digitallocker.bsca.model.Media;
import com.att.eds.digitallocker.bsca.model.Metadata;
import com.att.eds.digitallocker.bsca.model.Track;

public class TimeLineCursor extends BscaCursor {
    
    /**
     * The index of each name must match its case in get. For example, "VIDEO_STREAM_URL" at 13 is
     * filled by case 13.
     */
    public static final String[] COLUMN_NAMES = new String[] {
		"_ID",
        "ID",
        "FILE_NAME",
        "CREATION_DATE",
        "URL",
        "OVERLAY",
        "OVERLAY_SMALL",
        "DIMENSION",
        "SMALL_PREVIEW_URL",
        "MEDIUM_PREVIEW_URL",
        "LARGE_PREVIEW_URL",
        "CONTENT_SIZE",
        "VIDEO_PREVIEW_URL",
        "VIDEO_STREAM_URL",
        "INFECTED",
        "UPLOAD_DATE_AND_SIZE",
        "ARTIST",
        "ARTIST_AND_ALBUM",
        "ALBUM",
        "TRACK_PREVIEW_URL",
        "TRACK_STREAM_URL",
        "DRM_PROTECTED"
    };
	
	
	public TimeLineCursor() {
		super(COLUMN_NAMES);
	}
	
	@Override
	public Object get(int col, BscaObject bscaObject) {
		// Starts as null, so a column whose type check fails, or an unknown index, returns null.
		Object value = null;
        // Every row object is cast to File.
        File file = (File) bscaObject;
        switch (col) {
            case 0:
                value = mPos;
                break;
            case 1:
                value = bscaObject.getId();
                break;
            case 2:
                value = bscaObject.getName();
                break;
            case 3:
                value = bscaObject.getCreationDate();
                break;
            case 4: //Url
                value = file.getUrl();
                break;
            case 5: //Overlay - large thumb only
                value = getOverlay(file);
                break;
            case 6: //Overlay - small thumb only
                // For a non-Media file this column stays null, not 0. A clean non-video Media
                // gives 0.
                if (file instanceof Media) {
                    if (isInfected(file)) {
                        value = R.drawable.warning_icon;
                    } else if (MediaCursor.isVideo(file.getFormat())) {
                        value = R.drawable.thumb_video_overlay;
                    } else {
                        value = 0;
                    }   
                }
                break;
            case 7: //Dimension
                value = null;
                if (file instanceof Media) {
                    if (file.getMetadata() != null && file.getMetadata().containsKey(Metadata.Key.DIMENSION)) {
                        value = file.getMetadata().get(Metadata.Key.DIMENSION);    
                    }
                }
                break;
            case 8: //SmallPreviewUrl
                // Media and Track each use the matching MediaCursor helper. Any other file gets
                // its file-type icon in place of a URL.
                if (file instanceof Media) {
                    value = MediaCursor.getSmallPreviewUrl((Media) file);
                } else if (file instanceof Track) {
                    value = MediaCursor.getSmallPreviewUrl(file);
                } else {
                    value = FileCursor.getFiletypeIcon(file);
                }
                break;
            case 9: //MediumPreviewUrl
                if (file instanceof Media) {
                    value = MediaCursor.getMediumPreviewUrl((Media) file);    
                } else if (file instanceof Track) {
                    value = MediaCursor.getMediumPreviewUrl(file);
                } else {
                    value = FileCursor.getFiletypeIcon(file);
                }
                break;
            case 10:
                if (file instanceof Media) {
                    value = MediaCursor.getLargePreviewUrl((Media) file);
                } else if (file instanceof Track) {
                    value = MediaCursor.getLargePreviewUrl(file);
                } else {
                    value = FileCursor.getFiletypeIcon(file);
                }
                break;
            case 11: //Content size
                value = file.getContentSize();
                break;
            case 12: //Video preview URL
                if (file instanceof Media) {
                    value = MediaCursor.getVideoPreviewUrl((Media) file);
                }
                break;
            case 13: //Video stream URL
                if (file instanceof Media) {
                    value = MediaCursor.getVideoStreamUrl((Media) file);
                }
                break;
            case 14: //Infected file indicator
                value = (isInfected(file)) ? 1 : 0;
                break;
            case 15: //Upload date and size
                // This column holds only the content size, and only for Media.
                if (file instanceof Media) {
                    value = file.getContentSize();
                }
                break;
            case 16: //Artist
                if (file instanceof Track) {
                    value = MusicCursor.getArtist((Track)file);
                }
                break;
            case 17: //Artist/Album
                String artist = MusicCursor.getArtist((Track)file);
                String album = MusicCursor.getAlbum((Track)file);
                // Joins as "artist / album", falls back to whichever part exists, or gives an
                // empty string.
                if (artist != null && album != null) {
                    value = artist + " / " + album;
                } else if (artist != null) {
                    value = artist;
                } else if (album != null) {
                    value = album;
                } else {
                    value = "";    
                }
                break;
            case 18:
                if (file instanceof Track) {
                    value = MusicCursor.getAlbum((Track) file);
                }
                break;
            case 19:
                if (file instanceof Track) {
                    value = MusicCursor.getTrackPreviewUrl((Track) file);
                }
                break;
            case 20:
                if (file instanceof Track) {
                    value = MusicCursor.getTrackStreamUrl((Track) file);
                }
                break;
            case 21:
                value = (file instanceof Track) ? MusicCursor.isDrmProtected((Track)file) : 0;
                break;
            default:
                break;
        }
		return value;
	}
	
    /**
     * Returns a drawable id, or 0 for no overlay. The warning icon takes precedence for every
     * type. A video Media gets a lock when DRM-protected and otherwise the play button, while a
     * non-video Media gets 0. A Track gets a lock or the play button. Any other file gets only the
     * warning icon, or 0.
     */
    private int getOverlay(File file) {
        int ret = 0;
        if (file instanceof Media) {
            if (isInfected(file)) {
                ret = R.drawable.warning_icon;
            } else if (MediaCursor.isVideo(file.getFormat())) {
                if (MediaCursor.isDrmProtected(file)) {
                    ret = R.drawable.lock2;
                } else {
                    ret = R.drawable.play_button_black;
                }
            }
        } else if(file instanceof Track) {
            if (isInfected(file)) {
                ret = R.drawable.warning_icon;
            } else if (MediaCursor.isDrmProtected(file)) {
                ret = R.drawable.lock2;
            } else {
                ret = R.drawable.play_button_black;
            }
        } else {
            if (isInfected(file)) {
                ret = R.drawable.warning_icon;
            }
        }
        return ret;
    }
}
