/*
 * Models an album with an id, a name, an optional thumbnail bitmap and a table of songs keyed by
 * song id. The song table is created empty on first read. compareTo orders albums by name and puts
 * unnamed albums first. Columns holds the column name strings for these fields.
 */
package com.att.android.digitallocker.model.music;

import android.graphics.Bitmap;

import com.att.android.digitallocker.model.items.MusicItem;

import java.util.Hashtable;

/**
 * Represents an album Instance
 *
 */
public class MusicAlbum implements Comparable<MusicAlbum> {

    // ////////////////////////////////////////////////////////////////////////////
    // Members
    // ////////////////////////////////////////////////////////////////////////////

    private String id;
    private String name;
    private Bitmap albumArtThumbnail;
    /**
     * Keyed by MusicItem.getId(); stays null until setSongs or the first getSongs call.
     */
    private Hashtable<String, MusicItem> songs;

    // ////////////////////////////////////////////////////////////////////////////
    // Constructors
    // ////////////////////////////////////////////////////////////////////////////

    public MusicAlbum() {
    }

    public MusicAlbum (String id, String name, Bitmap albumArtThumbnail) {
    	setId (id);
    	setName (name);
        // The two shorter constructors reach this one with a null thumbnail, and the id-only
        // constructor also passes a null name.
        setAlbumArtThumbnail(albumArtThumbnail);
    }

    public MusicAlbum (String id, String name) {
    	this (id, name, null);
    }

    public MusicAlbum (String id) {
    	this (id, null);
    }
    
    // ////////////////////////////////////////////////////////////////////////////
    // Getters/Setters
    // ////////////////////////////////////////////////////////////////////////////

    public void setId(String id)
    {
        this.id = id;
    }

    public String getId()
    {
        return id;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    public void setAlbumArtThumbnail(Bitmap albumArtThumbnail)
    {
        this.albumArtThumbnail = albumArtThumbnail;
    }

    public Bitmap getAlbumArtThumbnail() {
        return albumArtThumbnail;
    }

    public void setSongs(Hashtable<String, MusicItem> songs) {
        // Stores the table as given; null makes the next getSongs create a fresh empty one.
        this.songs = songs;
    }

    public Hashtable<String, MusicItem> getSongs() {
    	// Lazily create the songs
        if (songs == null) {
        	songs = new Hashtable<String, MusicItem>();
        }
        return songs;
    }

    // /////////////////////////////////
    // Public methods
    // ////////////////////////////////

    public void addSong(MusicItem song)
    {
        if (song != null) {
            // The song id must be non-null because Hashtable rejects null keys; a song with an id
            // already present replaces the earlier one.
            getSongs().put(song.getId(), song);
        }
    }


    // ////////////////////////////////////////////////////////////////////////////
    // Overridden methods
    // ////////////////////////////////////////////////////////////////////////////

    @Override
    public int compareTo(MusicAlbum another)
    {
    	int result = 1;
    	// A null name sorts before any named album, and two null names compare equal; a null
    	// argument returns 1.
    	if (getName() == null) {
    		if (another == null) {
    			return result;
    		}
    		else if (another.getName() == null) {
    			return 0;
    		}
    		else if (another.getName() != null) 	{
    			return -1;
    		}
    	}

    	// A named album compared with a null album, or with one whose name is null, keeps result 1
    	// and sorts after it; two names use case-sensitive String order.
    	if (another != null && another.getName() != null) {
    		result = getName().compareTo(another.getName());
    	}
    	return result;
    }


    /**
     * Inner non-static class that holds only the column name constants.
     */
    public class Columns
    {
        public static final String ID                 = "_ID";
        public static final String NAME               = "NAME";
        public static final String ALBUM_ART_THUMBNAIL = "ALBUM_ART_THUMBNAIL";
    }
}
