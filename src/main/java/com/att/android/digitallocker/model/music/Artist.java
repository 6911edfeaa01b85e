/*
 * Models an artist with an id, a name and a table of its albums keyed by album id. The table is
 * created empty on first read. compareTo orders artists by name and puts unnamed artists first.
 * Columns holds the column name strings for the id and the name.
 */
package com.att.android.digitallocker.model.music;

import java.util.Hashtable;

public class Artist implements Comparable<Artist>
{
    // ////////////////////////////////////////////////////////////////////////////
    // Members
    // ////////////////////////////////////////////////////////////////////////////

    private String id;
    private String name;
    /**
     * Keyed by each album's getId(); stays null until setMusicAlbums or the first getMusicAlbums
     * call.
     */
    private Hashtable<String, MusicAlbum> musicAlbums;

    // ////////////////////////////////////////////////////////////////////////////
    // Constructors
    // ////////////////////////////////////////////////////////////////////////////

    public Artist()
    {
    }

    public Artist (String id, String name) {
    	setId(id);
    	setName(name);
    }

    public Artist (String id)
    {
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

    public void setMusicAlbums(Hashtable<String, MusicAlbum> musicAlbums)
    {
        // Stores the table as given; passing null makes the next getMusicAlbums create a fresh
        // empty one.
        this.musicAlbums = musicAlbums;
    }

    public Hashtable<String, MusicAlbum> getMusicAlbums()
    {
    	// Lazily create the albums
        if (musicAlbums == null) {
            musicAlbums = new Hashtable<String, MusicAlbum>();
        }

        return musicAlbums;
    }

    // ////////////////////////////////////////////////////////////////////////////
    // Public Methods
    // ////////////////////////////////////////////////////////////////////////////

    public void addMusicAlbum(MusicAlbum musicAlbum)
    {
        if (musicAlbum != null) {
            // The album id must be non-null because Hashtable rejects null keys; an album with an
            // id already present replaces the earlier entry.
            getMusicAlbums().put (musicAlbum.getId(), musicAlbum);
        }
    }

    public void removeMusicAlbum(MusicAlbum musicAlbum)
    {
        // Checking the id first avoids the null-key exception from Hashtable; an id that is not in
        // the table leaves it unchanged.
        if (musicAlbum != null && musicAlbum.getId() != null) {
            // Albums are keyed by their ID
            getMusicAlbums().remove(musicAlbum.getId());
        }
    }

    // ////////////////////////////////////////////////////////////////////////////
    // Overridden methods
    // ////////////////////////////////////////////////////////////////////////////

    @Override
    public int compareTo(Artist another)
    {
    	// Stays 1 when another is null or only another's name is null; other paths compare.
    	int result = 1;
    	// An unnamed artist sorts before any named one, and two unnamed artists compare equal; a
    	// null argument still returns 1.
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

    	// If another or its name is null, result stays 1, so a named artist sorts after an unnamed
    	// one; otherwise "Abba" against "Beatles" gives a negative case-sensitive String
    	// comparison.
    	if (another != null && another.getName() != null) {
    		result = getName().compareTo(another.getName());
    	}
    	return result;
    }

    public class Columns
    {
        public static final String ID        = "_ID";
        public static final String NAME      = "NAME";
    }
}
