/*
 * Represents a music track as an Item with type code 3, a song title, and references to its album
 * and artist. Its Columns class adds song, album and artist column names to the inherited set.
 * BySongTitle orders items by song title and places items without a title first.
 */
package com.att.android.digitallocker.model.items;

import com.att.android.digitallocker.model.music.Artist;
import com.att.android.digitallocker.model.music.MusicAlbum;

import java.util.Comparator;

public class MusicItem extends Item {

	public class Columns extends Item.Columns {
        public final static String SONG_TITLE = "SONG_TITLE";
        public final static String MUSIC_ALBUM_ID = "MUSIC_ALBUM_ID";
        public final static String MUSIC_ALBUM_NAME = "MUSIC_ALBUM_NAME";
        public final static String ARTIST_ID = "ARTIST_ID";
	}
	
	private String songTitle;
	private MusicAlbum musicAlbum;
	private Artist artist;

	public MusicItem() {
        // Sets the inherited type code to 3.
        type = 3;
	}

	/**
	 * Two null titles compare equal, and a null title ranks before any non-null title. When
	 * object2 is null, object1 ranks after it. Non-null titles use String.compareTo, which is
	 * case-sensitive, so "Zed" sorts before "abc".
	 */
	public static class BySongTitle implements Comparator<MusicItem> {

		@Override
		public int compare(MusicItem object1, MusicItem object2) {

			if (object1.getSongTitle() == null) {
				if (object2 == null) {
					return 1;
				} else if (object2.getSongTitle() == null) {
					return 0;
				} else if (object2.getSongTitle() != null) {
					return -1;
				}
			}

			return object2 == null || object2.getSongTitle() == null ? 1
					: object1.getSongTitle().compareTo(object2.getSongTitle());
		}

	}

	public void setSongTitle(String songTitle) {
		this.songTitle = songTitle;
	}

	public String getSongTitle() {
		return songTitle;
	}

	public void setMusicAlbum(MusicAlbum musicAlbum) {
		this.musicAlbum = musicAlbum;
	}

	public MusicAlbum getMusicAlbum() {
		return musicAlbum;
	}

	public void setArtist(Artist artist) {
		this.artist = artist;
	}

	public Artist getArtist() {
		return artist;
	}

}
