package com.bridato.syncdrive.android.model.gui.description.local;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.bridato.syncdrive.android.model.gui.description.dto.query.ItemQueryDto;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ListQueryDto;
import com.minonia.storage.Storage;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Media store look-ups for the local description factories. Genres with no usable name (empty,
 * unknown or a bare ID3 number such as "(17)") are gathered, with a genre named "Other", into one
 * "Other" collection whose id is -2. The "phone" URIs address the separate phone storage volume
 * of handsets that have one, and are null elsewhere.
 */
@Singleton
public class LocalDescriptionHelper {

    /** Id of the collection that gathers the genres without a usable name. */
    public static final long REPLACED_GENRE_ID = -2L;
    static final String OTHER_GENRE = "Other";
    private static final String EXTERNAL = "external";

    private final Context context;
    private final Storage storage;

    @Inject
    public LocalDescriptionHelper(Context context, Storage storage) {
        this.context = context;
        this.storage = storage;
    }

    /** The application context, for the background queries. */
    Context getContext() {
        return context;
    }

    public void closeCursor(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    public void closeCursors(Cursor[] cursors) {
        if (cursors != null) {
            for (Cursor cursor : cursors) {
                closeCursor(cursor);
            }
        }
    }

    /** "Other" for a genre name that names nothing, else the name trimmed. */
    public String correctGenre(String genre) {
        String name = genre == null ? "" : genre.trim();
        if (name.length() == 0 || "<unknown>".equalsIgnoreCase(name) || "unknown".equalsIgnoreCase(name)
                || name.matches("\\(?\\d+\\)?")) {
            return OTHER_GENRE;
        }
        return name;
    }

    /** True for the genres shown only inside the "Other" collection. */
    public static boolean isExcludedCollection(String collectionName) {
        String name = collectionName == null ? "" : collectionName.trim();
        return name.length() == 0 || "<unknown>".equalsIgnoreCase(name) || "unknown".equalsIgnoreCase(name)
                || name.matches("\\(?\\d+\\)?");
    }

    public static boolean isSongQuery(ListQueryDto queryDto) {
        return queryDto != null && isSongType(queryDto.getTypeOfItem());
    }

    public static boolean isSong(ItemQueryDto queryDto) {
        return queryDto != null && isSongType(queryDto.getTypeOfItem());
    }

    private static boolean isSongType(String typeOfItem) {
        return typeOfItem != null && typeOfItem.startsWith("SONG") && !"SONG_GROUP".equals(typeOfItem);
    }

    /** For example ("4000", "3000") gives "4000 x 3000"; null when either is missing. */
    public static String formatResolution(String width, String height) {
        if (TextUtils.isEmpty(width) || TextUtils.isEmpty(height)) {
            return null;
        }
        return width.trim() + " x " + height.trim();
    }

    public static Uri getPlaylistMembersUri(String playlistId) {
        return MediaStore.Audio.Playlists.Members.getContentUri(EXTERNAL, parseId(playlistId));
    }

    public static Uri getGenreMembersUri(String genreId) {
        return MediaStore.Audio.Genres.Members.getContentUri(EXTERNAL, parseId(genreId));
    }

    /** The albums of one artist; each row names an album. */
    public static Uri getArtistMediaUri(long artistId) {
        return MediaStore.Audio.Artists.Albums.getContentUri(EXTERNAL, artistId);
    }

    public Uri getPhonePlaylistMembersUri(String playlistId) {
        String volume = getPhoneVolume();
        return volume == null ? null : MediaStore.Audio.Playlists.Members.getContentUri(volume, parseId(playlistId));
    }

    public Uri getPhoneGenreMembersUri(String genreId) {
        String volume = getPhoneVolume();
        return volume == null ? null : MediaStore.Audio.Genres.Members.getContentUri(volume, parseId(genreId));
    }

    public Uri getPhoneArtistMediaUri(long artistId) {
        String volume = getPhoneVolume();
        return volume == null ? null : MediaStore.Audio.Artists.Albums.getContentUri(volume, artistId);
    }

    public Uri getArtistAlbumsUri(Context context, String artistName) {
        long id = findId(context, MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, MediaStore.Audio.Artists.ARTIST,
                artistName);
        return id < 0 ? null : MediaStore.Audio.Artists.Albums.getContentUri(EXTERNAL, id);
    }

    public Uri getPhoneArtistAlbumsUri(Context context, String artistName) {
        String volume = getPhoneVolume();
        if (volume == null) {
            return null;
        }
        long id = findId(context, MediaStore.Audio.Artists.getContentUri(volume), MediaStore.Audio.Artists.ARTIST,
                artistName);
        return id < 0 ? null : MediaStore.Audio.Artists.Albums.getContentUri(volume, id);
    }

    public Uri getGenreSongsUri(Context context, String genreName) {
        long id = findId(context, MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, MediaStore.Audio.Genres.NAME,
                genreName);
        return id < 0 ? null : MediaStore.Audio.Genres.Members.getContentUri(EXTERNAL, id);
    }

    public Uri getPhoneGenreSongsUri(Context context, String genreName) {
        String volume = getPhoneVolume();
        if (volume == null) {
            return null;
        }
        long id = findId(context, MediaStore.Audio.Genres.getContentUri(volume), MediaStore.Audio.Genres.NAME,
                genreName);
        return id < 0 ? null : MediaStore.Audio.Genres.Members.getContentUri(volume, id);
    }

    /** The id of the genre with this name, -1 when none; "Other" gives the replaced genre id. */
    public long getGenreId(String genreName, Context context) {
        if (OTHER_GENRE.equals(genreName)) {
            return getReplacedGenreId(context);
        }
        return findId(context, MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, MediaStore.Audio.Genres.NAME, genreName);
    }

    /** The id of the artist with this name, -1 when none. */
    public long getCollectionId(String artistName, Context context) {
        return findId(context, MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, MediaStore.Audio.Artists.ARTIST,
                artistName);
    }

    /** The id of the genre named "Other", -1 when there is none. */
    public long getOtherGenreId(Context context) {
        return findId(context, MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, MediaStore.Audio.Genres.NAME,
                OTHER_GENRE);
    }

    /** The ids of the genres without a usable name. */
    public Long[] getOtherGenreIds(Context context) {
        List<Long> ids = new ArrayList<Long>();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Audio.Genres._ID, MediaStore.Audio.Genres.NAME}, null, null, null);
            while (cursor != null && cursor.moveToNext()) {
                if (isExcludedCollection(cursor.getString(1))) {
                    ids.add(cursor.getLong(0));
                }
            }
        } catch (RuntimeException e) {
            // no media store: no ids
        } finally {
            closeCursor(cursor);
        }
        return ids.toArray(new Long[ids.size()]);
    }

    /** The ids gathered in the "Other" collection: the unnamed genres and the genre named "Other". */
    public Long[] getCollectionIds(Context context) {
        Long[] others = getOtherGenreIds(context);
        long otherId = getOtherGenreId(context);
        if (otherId < 0) {
            return others;
        }
        Long[] ids = new Long[others.length + 1];
        System.arraycopy(others, 0, ids, 0, others.length);
        ids[others.length] = otherId;
        return ids;
    }

    /** -2 while unnamed genres are gathered into "Other", else the id of the genre named "Other" (or -1). */
    public long getReplacedGenreId(Context context) {
        return getOtherGenreIds(context).length > 0 ? REPLACED_GENRE_ID : getOtherGenreId(context);
    }

    public long getCurrentCollectionId(Context context) {
        return getReplacedGenreId(context);
    }

    /** The album art file of the album, from the external or the phone volume; null when none. */
    public String getAlbumArtPath(Context context, boolean sdcard, String albumId) {
        if (TextUtils.isEmpty(albumId)) {
            return null;
        }
        String volume = sdcard ? EXTERNAL : getPhoneVolume();
        if (volume == null) {
            return null;
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(MediaStore.Audio.Albums.getContentUri(volume),
                    new String[]{MediaStore.Audio.Albums.ALBUM_ART}, MediaStore.Audio.Albums._ID + " = ?",
                    new String[]{albumId}, null);
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        } catch (RuntimeException e) {
            return null;
        } finally {
            closeCursor(cursor);
        }
    }

    /** The file of a local item, whose id path is its media store URI; null when not found. */
    public String getLocalFilePath(Context context, String idPathFile, String fileType) {
        if (TextUtils.isEmpty(idPathFile)) {
            return null;
        }
        Uri uri = Uri.parse(idPathFile);
        if (!"content".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null,
                    null);
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        } catch (RuntimeException e) {
            return null;
        } finally {
            closeCursor(cursor);
        }
    }

    /** The media store volume of the phone storage, null on handsets without one. */
    private String getPhoneVolume() {
        Uri phoneUri = storage.getPhoneContentUri(MediaStore.Audio.Media.class);
        if (phoneUri == null || phoneUri.getPathSegments().isEmpty()) {
            return null;
        }
        return phoneUri.getPathSegments().get(0);
    }

    private long findId(Context context, Uri uri, String nameColumn, String name) {
        if (name == null) {
            return -1;
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{"_id"}, nameColumn + " = ?",
                    new String[]{name}, null);
            return cursor != null && cursor.moveToFirst() ? cursor.getLong(0) : -1;
        } catch (RuntimeException e) {
            return -1;
        } finally {
            closeCursor(cursor);
        }
    }

    private static long parseId(String id) {
        try {
            return Long.parseLong(id);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
