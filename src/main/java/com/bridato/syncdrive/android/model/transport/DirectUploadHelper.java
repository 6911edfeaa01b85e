package com.bridato.syncdrive.android.model.transport;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.repo.Path;
import com.bridato.syncdrive.android.model.gui.description.local.LocalDescriptionHelper;
import com.bridato.syncdrive.android.model.gui.description.local.LocalDetailDescriptionFactory;
import com.minonia.containers.ContentType;
import com.minonia.containers.DescriptionItem;
import com.minonia.containers.DocumentDescriptionItem;
import com.minonia.containers.MovieDescriptionItem;
import com.minonia.containers.PictureDescriptionItem;
import com.minonia.containers.SongDescriptionItem;
import com.minonia.util.Log;

import java.io.File;
import java.util.Date;
import java.util.LinkedList;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class DirectUploadHelper {
    private final Log log;
    private final ApiConfigManager apiConfigManager;
    private final LocalDescriptionHelper localDescriptionHelper;
    private final LocalDetailDescriptionFactory localDetailDescriptionFactory;
    private final Context context;

    @Inject
    public DirectUploadHelper(Log log,
                             ApiConfigManager mApiConfigManager,
                             LocalDescriptionHelper localDescriptionHelper,
                             LocalDetailDescriptionFactory localDetailDescriptionFactory,
                             Context context) {
        this.log = log;
        this.apiConfigManager = mApiConfigManager;
        this.localDescriptionHelper = localDescriptionHelper;
        this.localDetailDescriptionFactory = localDetailDescriptionFactory;
        this.context = context;
    }

    public final DescriptionItem createDescriptionItem(Uri uri, 
                                                        String contentType, 
                                                        String action, 
                                                        boolean isSingletonContext, 
                                                        LinkedList<String> list, 
                                                        String filePath, 
                                                        boolean mForegroundOnly) {
        DescriptionItem descriptionItem = null;
        if (filePath != null) {
            // A path with no dot, or whose only dot is its first character, keeps "Unknown"; for
            // example, "/a/b.jpg" yields "jpg".
            int extensionStartIndex = filePath.lastIndexOf(".");
            String extension = "Unknown";
            if (extensionStartIndex > 0) {
                extension = filePath.substring(extensionStartIndex + 1);
            }

            String mimeType;
            // contentType and action must be non-null, since both are dereferenced here. For
            // example, "image/jpeg" with a plain SEND action is used as it is.
            if (!contentType.equals("*/*") && !action.equalsIgnoreCase("android.intent.action.SEND_MULTIPLE")) {
                mimeType = contentType;
            } else {
                mimeType = apiConfigManager.getMimeType(extension, uri.toString());
            }

            // In a singleton context the item is always a document, whatever its MIME type.
            if (!isSingletonContext) {
                // These are substring tests checked in the order image, video, audio, so any MIME
                // type containing "image" becomes a picture.
                if (mimeType != null && mimeType.contains("image")) {
                    descriptionItem = new PictureDescriptionItem();
                    descriptionItem.setIdPathFile(uri.toString());
                    PictureDescriptionItem pictureItem = (PictureDescriptionItem) descriptionItem;
                    String[] projection = new String[]{"_data", "_id", "orientation"};
                    Cursor cursor;
                    // The URI must have a scheme. For file URIs the factory query is tried with
                    // true and, if that returns null, again with false; other schemes query the
                    // content resolver on the URI directly.
                    if (uri.getScheme().equals("file")) {
                        cursor = localDetailDescriptionFactory.queryMediaStore(uri, context, "image", projection, true);
                        if (cursor == null) {
                            cursor = localDetailDescriptionFactory.queryMediaStore(uri, context, "image", projection, false);
                        }
                    } else {
                        cursor = context.getContentResolver().query(uri, projection, null, null, null);
                    }
                    try {
                        // Only a result with exactly one row is used; zero or several rows leave
                        // the id and orientation unset.
                        if (cursor != null && cursor.getCount() == 1) {
                            cursor.moveToFirst();
                            int idIndex = cursor.getColumnIndex("_id");
                            if (idIndex >= 0) {
                                pictureItem.setId(cursor.getLong(idIndex));
                            }
                            int columnIndex = cursor.getColumnIndex("orientation");
                            // Defaults to "0" when the orientation column is not found.
                            String orientation = "0";
                            if (columnIndex > 0) {
                                orientation = cursor.getString(columnIndex);
                            }
                            // A null or empty orientation from the cursor leaves the item's
                            // orientation unset.
                            if (!TextUtils.isEmpty(orientation)) {
                                pictureItem.setOrientation(orientation);
                            }
                        }
                    } finally {
                        // Runs in finally, so the cursor is released even if reading a column
                        // throws.
                        localDescriptionHelper.closeCursor(cursor);
                    }
                } else if (mimeType != null && mimeType.contains("video")) {
                    if (list != null) {
                        // Locks on the list itself, so other code that synchronizes on the same
                        // list sees each add whole; it stores the URI path, not the full URI.
                        synchronized (list) {
                            list.add(uri.getPath());
                        }
                    }
                    descriptionItem = new MovieDescriptionItem();
                    descriptionItem.setIdPathFile(uri.toString());
                } else if (mimeType != null && mimeType.contains("audio")) {
                    descriptionItem = new SongDescriptionItem();
                    descriptionItem.setIdPathFile(uri.toString());
                } else {
                    // Document items use the file path as their id path, while the media types
                    // above use the URI string.
                    descriptionItem = new DocumentDescriptionItem();
                    descriptionItem.setExtension(extension);
                    descriptionItem.setIdPathFile(filePath);
                }
            } else {
                descriptionItem = new DocumentDescriptionItem();
                descriptionItem.setExtension(extension);
                descriptionItem.setIdPathFile(filePath);
            }
            // For a missing file, File.lastModified and File.length return 0, which gives an epoch
            // date and a size of 0.
            descriptionItem.setCreationDate(new Date(new File(filePath).lastModified()));
            descriptionItem.setFileName(new File(filePath).getName());
            // The size is read from disk, and the raw contentType argument is stored, not the
            // resolved mimeType.
            descriptionItem.setContentType(new ContentType(contentType, new File(filePath).length()));
            descriptionItem.setTitle(Path.retrieveFileNameFromPath(filePath));
            descriptionItem.setLocalFilePath(filePath);
            descriptionItem.setHiddenFile(false);
        }
        // null only when filePath was null.
        return descriptionItem;
    }
}
