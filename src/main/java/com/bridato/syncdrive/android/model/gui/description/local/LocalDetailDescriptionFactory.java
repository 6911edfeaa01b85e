/*
 * Builds detail descriptions of local movies, songs and pictures from Android MediaStore rows.
 * getDetailDescription picks a builder from the query's item type. For a file: URI, each builder
 * looks the row up through queryMediaStore, trying the external collection first and the
 * storage-supplied phone collection second; any other URI it queries directly. It then copies the
 * columns of a single-row cursor into its detail item. Songs also search the genre tables for the
 * song's id, and pictures take their resolution from getImageBounds rather than a column; every
 * builder closes its cursors through the description helper in finally blocks.
 */
package com.bridato.syncdrive.android.model.gui.description.local;

import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.repo.Path;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ItemQueryDto;
import com.minonia.containers.ContentType;
import com.minonia.containers.DescriptionItem;
import com.minonia.containers.detail.DetailDescriptionItem;
import com.minonia.containers.detail.MovieDetailDescriptionItem;
import com.minonia.containers.detail.PictureDetailDescriptionItem;
import com.minonia.containers.detail.SongDetailDescriptionItem;
import com.minonia.storage.Storage;
import com.minonia.storage.factory.FileFactory;
import com.minonia.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class LocalDetailDescriptionFactory {

    private final Log log;

    private final LocalDescriptionHelper descriptionHelper;

    private final Storage storage;

    private final FileFactory fileFactory;

    @Inject
    public LocalDetailDescriptionFactory(LocalDescriptionHelper descriptionHelper, Log log,
                                         Storage storage, FileFactory fileFactory){
        this.descriptionHelper = descriptionHelper;
        this.log = log;
        this.storage = storage;
        this.fileFactory = fileFactory;
    }

    /**
     * The query's path is parsed as a URI whose scheme steers each builder. The type string is
     * compared exactly with "MOVIE" first, then the helper's song test, then "PICTURE". Any other
     * type returns null, as do the movie and picture builders when no single row matches, whereas
     * the song builder always returns an item.
     */
    public final DetailDescriptionItem getDetailDescription(Context context,
                                                      ItemQueryDto itemQueryDto) {
        DetailDescriptionItem detailDescItem = null;
        Uri streamUri = Uri.parse(itemQueryDto.getPath().getPath());
        if ("MOVIE".equals(itemQueryDto.getTypeOfItem())) {
            detailDescItem = getMovieDetail(streamUri, context);
        } else if (LocalDescriptionHelper.isSong(itemQueryDto)) {
            detailDescItem = getSongDetail(streamUri, context);
        }else if ("PICTURE".equals(itemQueryDto.getTypeOfItem())) {
            detailDescItem = getPictureDetail(streamUri, context);
        }
        return detailDescItem;
    }

    public final Cursor queryMediaStore(Uri streamUri, Context context, String mediaStoreType,
                                   String[] columns, boolean extTry) {

        Uri mediaStoreUri = null;
        Object[] debugArgs = new Object[]{mediaStoreType,
                extTry + " streamUri.getScheme():" + streamUri.getScheme() + "|"};
        // Only file: URIs are resolved here; any other scheme skips straight to the final null.
        if (streamUri.getScheme().equals("file")) {
            String path = streamUri.getPath();
            if (mediaStoreType.equalsIgnoreCase("audio")) {
                if (extTry) {
                    mediaStoreUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                } else {
                    mediaStoreUri = storage.getPhoneContentUri(MediaStore.Audio.Media.class);
                }
            }  else if (mediaStoreType.equalsIgnoreCase("image")) {
                if (extTry) {
                    mediaStoreUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else {
                    mediaStoreUri = storage.getPhoneContentUri(MediaStore.Images.Media.class);
                }
            }  else if (mediaStoreType.equalsIgnoreCase("video")) {
                if (extTry) {
                    mediaStoreUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else {
                    mediaStoreUri = storage.getPhoneContentUri(MediaStore.Video.Media.class);
                }
            }

            // An unrecognised type such as "document", or a null URI from storage, ends the lookup
            // before any query runs.
            if (mediaStoreUri == null) {
                Object[] args = new Object[]{mediaStoreUri};
               return null;
            }
            // The path travels as a selection argument, so its characters are not read as SQL; the
            // Audio DATA constant names the same column in all three collections.
            String whereValue[] = { path };
            Cursor cursor = context.getContentResolver()
                    .query(mediaStoreUri, columns, MediaStore.Audio.Media.DATA + "=?", whereValue,
                            null);

            // Do a case-insensitive match as a last resort.
            if (cursor == null || cursor.getCount() <= 0) {
                // The fallback reads every row of the collection and compares DATA ignoring case.
                // On a hit it overwrites the selection argument with the stored spelling, so
                // "/sdcard/DCIM/A.JPG" becomes "/sdcard/dcim/a.jpg" and the exact query below then
                // matches. Its cost grows with the size of the collection.
                Cursor caseInsensitiveCursor = null;
                try {
                    caseInsensitiveCursor = context.getContentResolver()
                            .query(mediaStoreUri, columns, null, null, null);
                    if (caseInsensitiveCursor != null && caseInsensitiveCursor.getCount() > 0) {
                        caseInsensitiveCursor.moveToFirst();
                        String caseMismatchPath;
                        while (!caseInsensitiveCursor.isAfterLast()) {
                            caseMismatchPath = caseInsensitiveCursor.getString(
                                    caseInsensitiveCursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                            // equalsIgnoreCase returns false for a null DATA value, so such rows
                            // are passed over rather than failing.
                            if (whereValue[0].equalsIgnoreCase(caseMismatchPath)) {
                                Object[] args = new Object[]{ whereValue[0]};
                                args = new Object[]{caseMismatchPath};
                                whereValue[0] = caseMismatchPath; // case fix
                                break;
                            }
                            caseInsensitiveCursor.moveToNext();
                        }
                    }
                } finally {
                    // The scan cursor is closed even if reading it throws; only the spelling it
                    // found outlives it.
                    descriptionHelper.closeCursor(caseInsensitiveCursor);
                }

                // The first, empty cursor is closed before being replaced; with no
                // case-insensitive hit the retry runs the same exact query again.
                descriptionHelper.closeCursor(cursor);
                cursor = context.getContentResolver().query(mediaStoreUri, columns,
                        MediaStore.Audio.Media.DATA + "=?", whereValue, null);
            }
            // A non-empty cursor leaves open for the caller; an empty one is closed here and null
            // is returned.
            if (cursor != null && cursor.getCount() > 0) {
                return cursor;
            }
            descriptionHelper.closeCursor(cursor);
        }
        Object[] args = new Object[]{streamUri.getPath()};
        return null;
    }

    /**
     * Returns null unless the lookup yields exactly one row. For file: URIs the external video
     * collection is tried first and, on null, the phone collection; other URIs are queried as they
     * are with the same columns. The title falls back to DISPLAY_NAME when TITLE is null, the size
     * comes from SIZE, and the extension is the text after the last dot of DATA.
     */
    private DetailDescriptionItem getMovieDetail(Uri streamUri, Context context) {
        MovieDetailDescriptionItem movieDetailInfo = new MovieDetailDescriptionItem();
        final String[] columns = new String[]{MediaStore.Video.VideoColumns.DATE_TAKEN,
                MediaStore.Video.VideoColumns.TITLE,
                MediaStore.Video.VideoColumns.DISPLAY_NAME, MediaStore.Video.VideoColumns.SIZE,
                MediaStore.Video.VideoColumns.DURATION, MediaStore.Video.VideoColumns.RESOLUTION,
                MediaStore.Video.VideoColumns.DATA};
        Cursor cursor = null;
        if (streamUri.getScheme().equals("file")) {
            cursor = queryMediaStore(streamUri, context, "video", columns, true);
            if (cursor == null) {
                cursor = queryMediaStore(streamUri, context, "video", columns, false);
            }
        } else {
            cursor = context.getContentResolver().query(streamUri,
                    columns, null, null, null);
        }
        try {
            // Zero rows and several ambiguous rows both give null; the finally block still closes
            // the cursor.
            if (cursor == null || cursor.getCount() != 1) {
                return null;
            }
            cursor.moveToFirst();

            int dateIndex = cursor.getColumnIndex(MediaStore.Video.VideoColumns.DATE_TAKEN);
            int titleIndex = cursor.getColumnIndex(MediaStore.Video.VideoColumns.TITLE);
            int sizeIndex = cursor.getColumnIndex(MediaStore.Video.VideoColumns.SIZE);
            int durationIndex = cursor.getColumnIndex(MediaStore.Video.VideoColumns.DURATION);
            int resolutionIndex = cursor.getColumnIndex(MediaStore.Video.VideoColumns.RESOLUTION);
            int dataIndex = cursor.getColumnIndex(MediaStore.Video.VideoColumns.DATA);
            int displayNameIndex
                    = cursor.getColumnIndex(MediaStore.Video.VideoColumns.DISPLAY_NAME);

            // DATE_TAKEN is read as milliseconds since the epoch.
            Date dateTaken = new Date(cursor.getLong(dateIndex));

            movieDetailInfo.setDateTaken(dateTaken);
            String title = cursor.getString(titleIndex);
            if (title != null) {
                movieDetailInfo.setTitle(title);
            } else {
                movieDetailInfo.setTitle(cursor.getString(displayNameIndex));
            }

            movieDetailInfo.setDuration(cursor.getString(durationIndex));

            // RESOLUTION is width and height text: "1920x1080" splits into "1920" and "1080" for
            // the helper to format, while a null column or a value that does not split into
            // exactly two parts leaves the resolution null.
            String resolution = cursor.getString(resolutionIndex);
            if (resolution == null) {
                resolution = null;
            } else {
                String[] xWylSplit = resolution.split("x");
                if (xWylSplit.length != 2) {
                    resolution = null;
                } else {
                    String xValue = xWylSplit[0];
                    String yValue = xWylSplit[1];

                    resolution = LocalDescriptionHelper.formatResolution(xValue, yValue);
                }
            }
            movieDetailInfo.setResolution(resolution);
            DescriptionItem descriptionItem = new DescriptionItem();
            // The MIME part of the content type is left as "?"; only the byte size from SIZE is
            // filled in.
            descriptionItem.setContentType(new ContentType("?",
                    cursor.getLong(sizeIndex)));
            descriptionItem
                    .setExtension(getFileExtension(cursor.getString(dataIndex)));

            movieDetailInfo.setDescriptionItem(descriptionItem);
            Object[] args = new Object[]{"video"};
        } finally {
            descriptionHelper.closeCursor(cursor);
        }
        return movieDetailInfo;
    }

    /**
     * Unlike the movie and picture builders, this never returns null: when the lookup gives no
     * single row it describes the file on disk instead. The lookup mirrors the movie case with the
     * audio collection, and a URI without a scheme is queried directly.
     */
    private DetailDescriptionItem getSongDetail(Uri streamUri, Context context) {
        Cursor artistCursor = null;
        Cursor cursor = null;
        SongDetailDescriptionItem songDetailInfo = new SongDetailDescriptionItem();
        final String[] columns = new String[]{MediaStore.Audio.AudioColumns.ARTIST,
                MediaStore.Audio.AudioColumns.TITLE, MediaStore.Audio.AudioColumns.ALBUM,
                MediaStore.Audio.AudioColumns.SIZE, MediaStore.Audio.AudioColumns.DURATION,
                MediaStore.Audio.AudioColumns.YEAR, MediaStore.Audio.AudioColumns._ID,
                MediaStore.Audio.AudioColumns.TRACK, MediaStore.Audio.AudioColumns.DATA};
        if (streamUri.getScheme() != null
                && streamUri.getScheme().equals("file")) {
            cursor = queryMediaStore(streamUri, context, "audio", columns, true);
            if (cursor == null) {
                cursor = queryMediaStore(streamUri, context, "audio", columns, false);
            }
        } else {
            cursor = context.getContentResolver().query(streamUri, columns, null, null, null);
        }
        try {
            // Fallback values are "-" for album, artist, track and genre, the file's own name as
            // title, and its length as size; the extension comes from Path and the duration is
            // left unset.
            if (cursor == null || cursor.getCount() != 1) {
                File file = fileFactory.create(streamUri.getPath());
                songDetailInfo.setAlbum("-");
                songDetailInfo.setArtist("-");
                songDetailInfo.setTitle(file.getName());
                songDetailInfo.setTrack("-");
                songDetailInfo.setGenre("-");
                DescriptionItem descriptionItem = new DescriptionItem();
                descriptionItem.setContentType(new ContentType("?",
                        file.length()));
                descriptionItem.setExtension(Path.retrieveExtension(file.getName()));

                songDetailInfo.setDescriptionItem(descriptionItem);
                return songDetailInfo;
            }
            cursor.moveToFirst();

            int artistIndex = cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST);

            int titleIndex = cursor.getColumnIndex(MediaStore.Audio.AudioColumns.TITLE);
            int sizeIndex = cursor.getColumnIndex(MediaStore.Audio.AudioColumns.SIZE);
            int albumIndex = cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM);
            int durationIndex = cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DURATION);
            int yearIndex = cursor.getColumnIndex(MediaStore.Audio.AudioColumns.YEAR);
            int idIndex = cursor.getColumnIndex(MediaStore.Audio.AudioColumns._ID);
            int trackIndex = cursor.getColumnIndex(MediaStore.Audio.AudioColumns.TRACK);
            int dataIndex = cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DATA);

            songDetailInfo.setAlbum(cursor.getString(albumIndex));
            songDetailInfo.setArtist(cursor.getString(artistIndex));
            songDetailInfo.setDuration(cursor.getString(durationIndex));
            songDetailInfo.setTitle(cursor.getString(titleIndex));
            // A track of "0" is treated as unknown and stored as null, so "0" and a missing track
            // look the same to callers; "7" passes through unchanged.
            if (cursor.getString(trackIndex) == null || cursor.getString(trackIndex).equals("0")) {
                songDetailInfo.setTrack(null);
            } else {
                songDetailInfo.setTrack(cursor.getString(trackIndex));
            }

            DescriptionItem descriptionItem = new DescriptionItem();
            descriptionItem.setContentType(new ContentType("?",
                    cursor.getLong(sizeIndex)));
            descriptionItem
                    .setExtension(getFileExtension(cursor.getString(dataIndex)));

            songDetailInfo.setDescriptionItem(descriptionItem);

            // The song's _ID is kept to test genre membership below, since no genre column is read
            // from the audio row.
            String songId = cursor.getString(idIndex);
            String songGenre = null;
            Uri genreUri = null;
            String[] genreColumns = new String[]{MediaStore.Audio.Genres._ID,
                    MediaStore.Audio.Genres.NAME};
            // Every genre is listed, and for each one the member list built from the genre id in
            // column 0 is queried for this song id. The first genre holding exactly one match
            // wins, and its NAME goes through correctGenre. When none matches, or the genre query
            // gives null, the genre stays unset rather than "-".
            Cursor genreCursor = context.getContentResolver()
                    .query(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, genreColumns, null,
                            null, null);
            if (genreCursor != null) {
                try {
                    // On an empty genre table the cursor ends up after the last row, so the loop
                    // body never runs.
                    genreCursor.moveToFirst();
                    while (!genreCursor.isAfterLast()) {
                        // with the genre Id, we can query if our song was
                        // a member:
                        genreUri = LocalDescriptionHelper.getGenreMembersUri(
                                genreCursor.getString(0));
                        String[] cols = new String[]{
                                MediaStore.Audio.AudioColumns.ARTIST, MediaStore.Audio.Media._ID};

                        artistCursor = context.getContentResolver().query(genreUri, cols,
                                MediaStore.Audio.Media._ID + " = ?",
                                new String[]{songId}, null);
                        // A non-matching member cursor is closed inside the loop before moving on,
                        // so at most one open member cursor reaches the finally block.
                        if (artistCursor == null || artistCursor.getCount() != 1) {
                            descriptionHelper.closeCursor(artistCursor);
                            genreCursor.moveToNext();
                            continue;
                        }
                        int nameIdx = genreCursor.getColumnIndex(MediaStore.Audio.Genres.NAME);
                        songGenre = genreCursor.getString(nameIdx);
                        songGenre = descriptionHelper.correctGenre(songGenre);
                        songDetailInfo.setGenre(songGenre);
                        break;
                    }
                } finally {
                    descriptionHelper.closeCursor(genreCursor);
                    descriptionHelper.closeCursor(artistCursor);
                }
            }

            Object[] args = new Object[]{"audio"};
        } finally {
            descriptionHelper.closeCursor(cursor);
        }
        return songDetailInfo;
    }

    /**
     * Returns null unless the lookup yields exactly one row, using the movie builder's lookup
     * order with the image collection. Besides date, title, size and extension, it records the
     * row's _ID on the description item. It measures the resolution by decoding the image header
     * from streamUri.
     */
    private DetailDescriptionItem getPictureDetail(Uri streamUri, Context context) {
        Cursor cursor = null;

        PictureDetailDescriptionItem pictureDetailInfo = new PictureDetailDescriptionItem();

        final String[] columns = new String[]{MediaStore.Images.Media.DATE_TAKEN,
                MediaStore.Images.Media.TITLE,
                MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.SIZE,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media._ID};

        if (streamUri.getScheme().equals("file")) {
            cursor = queryMediaStore(streamUri, context, "image", columns, true);
            if (cursor == null) {
                cursor = queryMediaStore(streamUri, context, "image", columns, false);
            }
        } else {
            cursor = context.getContentResolver().query(streamUri,
                    columns, null, null, null);
        }
        try {
            if (cursor == null || cursor.getCount() != 1) {
                    return null;
            }
            cursor.moveToFirst();
            int dateIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN);
            int titleIndex = cursor.getColumnIndex(MediaStore.Images.Media.TITLE);
            int sizeIndex = cursor.getColumnIndex(MediaStore.Images.Media.SIZE);

            int dataIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            int idIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID);
            int displayNameIndex = cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME);

            Date dateTaken = new Date(cursor.getLong(dateIndex));

            pictureDetailInfo.setDateTaken(dateTaken);

            String title = cursor.getString(titleIndex);
            if (title != null) {
                pictureDetailInfo.setTitle(title);
            } else {
                pictureDetailInfo.setTitle(cursor.getString(displayNameIndex));
            }
            // getImageBounds opens streamUri through the content resolver, so both file: and
            // content: URIs work. A null result leaves the resolution unset; otherwise the integer
            // width and height are turned into strings for the helper.
            BitmapFactory.Options options = LocalDetailDescriptionFactory
                    .getImageBounds(context, streamUri);
            if (options != null) {
                pictureDetailInfo.setResolution(LocalDescriptionHelper
                                .formatResolution(
                                        "" + options.outWidth,
                                        "" + options.outHeight));
            }
            DescriptionItem descriptionItem = new DescriptionItem();
            descriptionItem.setId(cursor.getLong(idIndex));
            descriptionItem.setContentType(new ContentType("?",
                    cursor.getLong(sizeIndex)));
            descriptionItem
                    .setExtension(getFileExtension(cursor.getString(dataIndex)));

            pictureDetailInfo.setDescriptionItem(descriptionItem);
        } finally {
            descriptionHelper.closeCursor(cursor);
        }

        return pictureDetailInfo;
    }

    //load only bounds
    public static BitmapFactory.Options getImageBounds(Context context, Uri imageUri) {
        // With inJustDecodeBounds set, the decoder fills only outWidth and outHeight and allocates
        // no pixel memory. Null is returned only when opening the descriptor throws an
        // IOException; the descriptor is closed in every case, and a failure while closing is
        // ignored.
        ParcelFileDescriptor descriptor = null;
        try {
            descriptor = context.getContentResolver().openFileDescriptor(imageUri, "r");
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFileDescriptor(descriptor.getFileDescriptor(), null, options);
            return options;
        } catch (IOException e) {
            return null;
        } finally {
            if (descriptor != null) {
                try {
                    descriptor.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Returns the text after the last dot, or null when there is no dot or the dot is the final
     * character: "/sdcard/a.tar.gz" gives "gz", while "/sdcard/notes." gives null.
     */
    private static String getFileExtension(String name) {
        int extensionPosition = name.lastIndexOf(".");
        if (extensionPosition != -1 && extensionPosition != name.length() - 1) {
            return name.substring(extensionPosition + 1);
        } else {
            return null;
        }
    }

}
