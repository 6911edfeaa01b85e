/*
 * Shows Track objects as cursor rows, with get mapping each column index to a value. Its static
 * helpers read the artist and album from a track's metadata and choose preview and stream URLs;
 * TimeLineCursor also uses them. matchesFilter widens the base text filter so that a track also
 * matches on its album or artist.
 */
package com.att.android.digitallocker.bsca.cursor;

import com.att.android.digitallocker.R;
import com.att.eds.digitallocker.bsca.model.BscaObject;
import com.att.eds.digitallocker.bsca.model.Metadata;
import com.att.eds.digitallocker.bsca.model.Preview;
import com.att.eds.digitallocker.bsca.model.Track;

import java.util.List;

public class MusicCursor extends BscaCursor {
	
	/**
	 * The position of each name must match its case number in get. For example, index 4
	 * "ARTIST_AND_ALBUM" is built in case 4.
	 */
	public static final String[] COLUMN_NAMES = new String[] {
    	"_ID",
        "ID",
        "TRACK_NAME",
        "ARTIST",
        "ARTIST_AND_ALBUM",
        "ALBUM",
        "SMALL_PREVIEW_URL",
        "URL",
        "OVERLAY",
        "TRACK_PREVIEW_URL",
        "TRACK_STREAM_URL",
        "INFECTED",
        "DRM_PROTECTED",
        "LARGE_PREVIEW_URL"
    };
	
	public MusicCursor() {
		super(COLUMN_NAMES);
		
	}

	@Override
	public Object get(int col, BscaObject bscaObject) {
		// Every row object is cast to Track. An index outside 0–13 yields null.
		Track track = (Track) bscaObject;
		Object value;
        switch (col) {
            case 0:
                value = getPosition();
                break;
            case 1:
                value = track.getId();
                break;
            case 2:
                value = track.getName();
                break;
            case 3:
                value = getArtist(track);
                break;
            // Joins both parts as "artist / album", falls back to whichever one exists, and gives
            // an empty string when neither does.
            case 4: //Artist/Album
                String artist = getArtist(track);
                String album = getAlbum(track);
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
            case 5:
                value = getAlbum(track);
                break;
            case 6:
                value = MediaCursor.getSmallPreviewUrl(track);
                break;
            case 7:
                value = track.getUrl();
                break;
            case 8:
                // Holds a drawable resource id: the warning icon when the track is infected,
                // otherwise the play button.
                value = (isInfected(track)) ? R.drawable.warning_icon : R.drawable.play_button_black;
                break;
            case 9:
                value = getTrackPreviewUrl(track);
                break;
            case 10:
                value = getTrackStreamUrl(track);
                break;
            case 11:
                // The flags are returned as 1 or 0 integers rather than booleans.
                value = (isInfected(track)) ? 1 : 0;
                break;
            case 12:
                value = (isDrmProtected(track)) ? 1 : 0;
                break;
            case 13:
                value = MediaCursor.getLargePreviewUrl(track);
                break;
            default:
                value = null;
        }
        return value;
	}
	
	/**
	 * Returns null when the track has no metadata or the metadata lacks the key.
	 */
	public static String getAlbum(Track track) {
		return track.getMetadata() != null && track.getMetadata().containsKey(Metadata.Key.ALBUM)
				? track.getMetadata().get(Metadata.Key.ALBUM) : null;
	}
	
	public static String getArtist(Track track) {
		return track.getMetadata() != null && track.getMetadata().containsKey(Metadata.Key.ARTIST)
				? track.getMetadata().get(Metadata.Key.ARTIST) : null;
	}

	public static boolean isMusic(String format) {
    	return MUSIC_FORMATS.contains(format);
    }
    
	/**
	 * Uses the first preview that matches both the accepted formats and bitrates, otherwise the
	 * full track URL. The result is null only if both are missing.
	 */
	public static String getTrackPreviewUrl(Track track) {
        String url = null;
        if (track.getPreviews() != null) {
            url = getPreviewUrl(track.getPreviews(), TRACK_PREVIEW_FORMATS, TRACK_PREVIEW_BITRATES);    
        }
        if (url == null) {
            // Fall back to the full track URL
            url = track.getUrl();
        }
        return url;
    }
	
	public static String getTrackStreamUrl(Track track) {
        // String.replace changes every "_pc" in the URL to "_mobile". A track without a stream URL
        // gives null.
        return track.getStreamUrl() != null ? track.getStreamUrl().replace("_pc", "_mobile") : null;
    }
	
	private static String getPreviewUrl(List<Preview> previews, 
            List<String> formats, List<String> bitrates) {
        String url = null;
        if (previews != null && !previews.isEmpty()) {
            for (Preview preview : previews) {
                // The preview's format and bitrate are lowercased before the lookup, so the lists
                // must hold lowercase entries. The first match in preview order wins. Previews
                // with a null format or bitrate are skipped.
                if (preview.getFormat() != null && preview.getBitrate() != null
                        && formats.contains(preview.getFormat().toLowerCase())
                        && bitrates.contains(preview.getBitrate().toLowerCase())) {
                    url = preview.getUrl();
                    break;
                }
            }
        }
        return url;
    }

	@Override
	protected boolean matchesFilter(BscaObject file, CharSequence lowerCaseFilter) {
		boolean matches = false;
	    if (super.matchesFilter(file, lowerCaseFilter)) {
	        matches = true;
	    } else {
	        Track track = (Track) file;
	        String album = getAlbum(track);
	        if (album != null && album.toLowerCase().contains(lowerCaseFilter)) {
	            matches = true;
	        } else {
	            String artist = getArtist(track);
	            if (artist != null && artist.toLowerCase().contains(lowerCaseFilter)) {
	                matches = true;
	            }
	        }
	    }
	    return matches;
	}

}
