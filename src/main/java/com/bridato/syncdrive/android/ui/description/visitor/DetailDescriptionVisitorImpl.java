/*
 * Builds the labeled rows and title for an item's detail screen. Each visit stores the title and
 * adds rows through addIcon into an insertion-ordered map keyed by the localized label, and
 * getIcons copies the values in that order. setMode, setUser and setDate must be called before a
 * visit, since addDateRows and addOwnerAndDate read them when the owner and shared-date rows are
 * appended last. The map is never cleared, so visiting twice on one instance merges both sets of
 * rows.
 */
package com.bridato.syncdrive.android.ui.description.visitor;

import android.app.Activity;

import com.bridato.syncdrive.android.model.gui.description.dto.IconItem;
import com.bridato.syncdrive.android.ui.R;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.dto.User;
import com.minonia.containers.DetailFormatter;
import com.minonia.containers.detail.CollectionDetailDescriptionItem;
import com.minonia.containers.detail.DocumentDetailDescriptionItem;
import com.minonia.containers.detail.FolderDetailDescriptionItem;
import com.minonia.containers.detail.MovieDetailDescriptionItem;
import com.minonia.containers.detail.NotSupportedDetailDescriptionItem;
import com.minonia.containers.detail.PictureDetailDescriptionItem;
import com.minonia.containers.detail.SongDetailDescriptionItem;
import com.minonia.containers.visitors.DetailDescriptionVisitor;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class DetailDescriptionVisitorImpl implements DetailDescriptionVisitor {

	/**
	 * LinkedHashMap keeps first-insertion order. Adding the same label again replaces the value
	 * but leaves the row in its original position.
	 */
	HashMap<String, IconItem> icons = new LinkedHashMap<String, IconItem>();
	/**
	 * Mode 1 adds a date-taken row for movies and pictures.
	 */
	private int mode;

	private String title;
	
	private final Activity activity;
	
	/**
	 * When null, neither the owner row nor the shared-date row is added.
	 */
	private User user;

	/**
	 * Shared date. It is shown only when a user is also set.
	 */
	private Date date;

	private boolean hasExtraDetail;
	
	public DetailDescriptionVisitorImpl(Activity activity) {
		this.activity = activity;
	}
	
	public final void setMode(int mode){
	    this.mode = mode;
	}
	
    public final void setUser(User user) {
        this.user = user;
    }
    
    public final void setDate(Date date) {
        this.date = date;
    }
    
    /**
     * Rows in order: name, artist, album, genre, year, length, size, type, then owner and shared
     * date. Any null or empty value shows as " - ".
     */
    @Override
    public final void visit(DetailFormatter formatter, SongDetailDescriptionItem songDetail) {
    	title = songDetail.getTitle();
    	hasExtraDetail = songDetail.hasExtraDetail();
    	addIcon(R.string.detail_song_name, songDetail.getSongName(), -1);
    	addIcon(R.string.detail_artist, songDetail.getArtist(), -1);
    	addIcon(R.string.detail_album, songDetail.getAlbum(), -1);
    	addIcon(R.string.detail_genre, songDetail.getGenre(), -1);
    	addIcon(R.string.detail_year, songDetail.getYear(), -1);
    	addIcon(R.string.detail_song_length, formatText(formatter, songDetail.getDuration()), -1);
    	addIcon(R.string.detail_size, formatSize(formatter, songDetail.getDescriptionItem()
                .getContentType()
                .getSize()), -1);
        // The extension is upper-cased, so "mp3" shows as "MP3"; a null extension becomes " - " in
        // addIcon.
        String extension = songDetail.getDescriptionItem()
                .getExtension();
        if (extension != null) {
            extension = extension.toUpperCase();
        }
        addIcon(R.string.detail_type, extension, -1);
    	addOwnerAndDate(formatter);
    }
    
    /**
     * Undated dates show "-", which is non-empty and so stays as "-" instead of becoming " - ".
     * Pictures always pass true for the created-date row; movies pass a boolean resource.
     */
    private void addDateRows(DetailFormatter formatter, Date createdDate, Date dateTaken, boolean isTablet){
	    if (mode == 1) {
            if (!formatter.isUndatedDate(dateTaken)) {
                addIcon(R.string.detail_date, formatDateWithLabel(formatter, dateTaken), -1);
            } else {
                addIcon(R.string.detail_date, "-", -1);
            }
        }
	    if (isTablet) {
            if (!formatter.isUndatedDate(createdDate)) {
                addIcon(R.string.detail_created_date, formatDateWithLabel(formatter, createdDate), -1);
            } else {
                addIcon(R.string.detail_created_date, "-", -1);
            }
	    }
	}

    @Override
	public final void visit(DetailFormatter formatter, MovieDetailDescriptionItem movieDetail) {
    	title = movieDetail.getTitle();
    	hasExtraDetail = movieDetail.hasExtraDetail();
    	addDateRows(formatter, movieDetail.getCreatedDate(), movieDetail.getDateTaken(), activity.getResources().getBoolean(R.bool.detail_show_created_date));
    	addIcon(R.string.detail_resolution, movieDetail.getResolution(), -1);
    	addIcon(R.string.detail_video_duration, formatText(formatter, movieDetail.getDuration()), -1);
    	addIcon(R.string.detail_size, formatSize(formatter, movieDetail.getDescriptionItem()
                .getContentType()
                .getSize()), -1);
        String extension = movieDetail.getDescriptionItem()
                .getExtension();
        if (extension != null) {
            extension = extension.toUpperCase();
        }
        addIcon(R.string.detail_type, extension, -1);
    	addOwnerAndDate(formatter);
    }
    
    /**
     * The date here is formatted without an undated check, unlike the collection and movie/picture
     * date rows.
     */
    @Override
	public final void visit(DetailFormatter formatter, DocumentDetailDescriptionItem detailItem) {
    	title = detailItem.getTitle();
    	addIcon(R.string.detail_date, formatDate(formatter, detailItem.getDate()), -1);
    	addIcon(R.string.detail_size, formatSize(formatter, detailItem.getDescriptionItem()
                .getContentType()
                .getSize()), -1);
        String extension = detailItem.getDescriptionItem()
                .getExtension();
        if (extension != null) {
            extension = extension.toUpperCase();
        }
        
        addIcon(R.string.detail_type, extension, -1);
    	addOwnerAndDate(formatter);
    }
    
    @Override
	public final void visit(DetailFormatter formatter, NotSupportedDetailDescriptionItem notSupportedDetailDescriptionItem) {
    	title = notSupportedDetailDescriptionItem.getTitle();
    	addIcon(R.string.detail_date, formatDate(formatter, notSupportedDetailDescriptionItem.getDate()), -1);
    	addIcon(R.string.detail_size, formatSize(formatter, notSupportedDetailDescriptionItem.getDescriptionItem()
                .getContentType()
                .getSize()), -1);
    	addOwnerAndDate(formatter);
    }

    @Override
	public final void visit(DetailFormatter formatter, FolderDetailDescriptionItem folderDetailDescriptionItem) {
    	title = folderDetailDescriptionItem.getTitle();
        addIcon(R.string.detail_folder_date, formatDate(formatter, folderDetailDescriptionItem.getDate()), -1);
        // The count is followed by a fixed English suffix, so 3 shows as "3 file(s)".
        addIcon(R.string.detail_file_count, Integer.toString(folderDetailDescriptionItem.getFileCount()) + " file(s)", -1);
    	addOwnerAndDate(formatter);
    }
    
    @Override
	public final void visit(DetailFormatter formatter, PictureDetailDescriptionItem pictureDetail) {
    	title = pictureDetail.getTitle();
    	addDateRows(formatter, pictureDetail.getCreatedDate(), pictureDetail.getDateTaken(), true);
    	addIcon(R.string.detail_size, formatSize(formatter, pictureDetail.getDescriptionItem()
                .getContentType()
                .getSize()), -1);
    	addIcon(R.string.detail_resolution, pictureDetail.getResolution(), -1);
        String extension = pictureDetail.getDescriptionItem()
                .getExtension();
        if (extension != null) {
            extension = extension.toUpperCase();
        }
        addIcon(R.string.detail_type, extension, -1);
    	addOwnerAndDate(formatter);
    }
    
    @Override
	public final void visit(DetailFormatter formatter, CollectionDetailDescriptionItem collectionDescriptionItem) {
    	title = collectionDescriptionItem.getTitle();
    	// An undated collection date shows "-" instead of a formatted value.
    	if(formatter.isUndatedDate(collectionDescriptionItem.getDate())){
    		 addIcon(R.string.detail_folder_date, "-", -1);
    	}else
    		addIcon(R.string.detail_folder_date, formatDate(formatter, collectionDescriptionItem.getDate()), -1);
        StringBuilder sb = new StringBuilder();
        addIcon(R.string.detail_file_count, Integer.toString(collectionDescriptionItem.getFileCount()) + " file(s)", -1);
        addOwnerAndDate(formatter);
    }
    
    /**
     * Null or empty values become " - ". The owner row passes owner_icon as iconId and every other
     * row passes -1.
     */
    private void addIcon(int nameId, String value, int iconId) {
    	final String name = activity.getString(nameId);
    	String sanitizedValue = value;
    	if (value == null || "".equals(value)) {
    	    sanitizedValue = " - ";
    	}
        icons.put(name, new IconItem(name, sanitizedValue, iconId));
    }

	/**
	 * Returns a new list on each call, in map order.
	 */
	public final ArrayList<IconItem> getIcons() {
		return new ArrayList<IconItem>(icons.values());
	}
	
	public final String getTitle() {
		return title;
	}
	
	/**
	 * Without a formatter, text passes through unchanged, a size shows as the raw number (for
	 * example "2048"), and a date shows as an empty string, which addIcon turns into " - ".
	 */
	private static String formatText(DetailFormatter formatter, String text) {
		return (formatter != null) ? formatter.formatDisplayName(text) : text;
	}
	
    private static String formatSize(DetailFormatter formatter, long value) {
        return (formatter != null) ? formatter.formatSize(value).toString() : String.valueOf(value);
    }
    
	private static String formatDate(DetailFormatter formatter, Date date) {
		return (formatter != null) ? formatter.formatDateTime(date) : "";
	}
	
	/**
	 * The date pattern is read from a string resource on each call.
	 */
	private String formatDateWithLabel(DetailFormatter formatter, Date date)
	{
		return (formatter != null) 
				? formatter.formatDateWithPattern(date, activity.getResources().getString(R.string.detail_date_format))
				: "";
	}	
	/**
	 * The owner's name is chosen by User.getDisplayedName from two fallback strings. The
	 * shared-date row requires both a user and a date.
	 */
	private void addOwnerAndDate(DetailFormatter formatter) {
	    if (user != null) {
	        final String displayName = user.getDisplayedName(activity.getString(R.string.display_name_default), activity.getString(R.string.display_name_alternate));
	        addIcon(R.string.detail_owner, displayName, R.drawable.owner_icon);
	        if (date != null) {
	            addIcon(R.string.detail_shared_date, formatDateWithLabel(formatter, date), -1);
	        }
	    }
    }	
}
