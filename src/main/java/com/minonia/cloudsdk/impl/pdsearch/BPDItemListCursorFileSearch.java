/*
 * Turns the cursor's current row of a file search into a PDFileItem. The item is built only when
 * name, repository and parentPath are all non-empty; otherwise, or with no cursor, the result is
 * null. Its key joins path segments from ApiConfigManager with a user id, the repository and the
 * file's full path. The user id is the repository token, or the authenticated user id when no
 * token is found. Optional columns such as size, permissions, dates and media details are copied
 * only when the row holds a value for them.
 */
package com.minonia.cloudsdk.impl.pdsearch;

import android.text.TextUtils;

import com.minonia.cloudsdk.api.CloudSDK;
import com.minonia.cloudsdk.api.IPDItem;
import com.minonia.cloudsdk.api.pdstorage.PDStorageManagerException;
import com.minonia.cloudsdk.api.pdstorage.media.EPDContentPermissionAccessibility;
import com.minonia.cloudsdk.api.pdstorage.media.EPDContentPermissionDetail;
import com.minonia.cloudsdk.api.pdstorage.media.EPDSystemAttributesKey;
import com.minonia.cloudsdk.impl.api.BPDItemListCursor;
import com.minonia.cloudsdk.impl.authentication.atp.IAuthenticationManagerEx;
import com.minonia.cloudsdk.impl.configuration.ApiConfigManager;
import com.minonia.cloudsdk.impl.configuration.CloudSDKConfigurationManager;
import com.minonia.cloudsdk.impl.pdstorage.media.PDAuthor;
import com.minonia.cloudsdk.impl.pdstorage.media.PDContentPermission;
import com.minonia.cloudsdk.impl.pdstorage.media.PDFileItem;
import com.minonia.cloudsdk.impl.pdstorage.media.PDFileKey;
import com.minonia.util.LogImpl;

import java.util.Date;

/**
 * This class extends the class "BPDItemListCursor" and adds file-specific methods and attributes.
 * 
 * 
 */
public class BPDItemListCursorFileSearch extends BPDItemListCursor {

    @Override
    public final IPDItem getCurrentItem() {
        PDFileItem item = null;

        if (this.cursor != null) {
            new LogImpl();
            // The cast requires the SDK's configuration manager to be a
            // CloudSDKConfigurationManager; any other implementation throws ClassCastException
            // here.
            final ApiConfigManager configManager = ((CloudSDKConfigurationManager) CloudSDK
                    .getInstance().getConfigurationManager())
                    .getConfigManager();
            String fileName = this.cursor.getString(this.cursor
                    .getColumnIndex("name"));
            String repository = this.cursor.getString(this.cursor
                    .getColumnIndex("repository"));
            String parentPath = this.cursor.getString(this.cursor
                    .getColumnIndex("parentPath"));

            if ((!TextUtils.isEmpty(fileName))
                    && (!TextUtils.isEmpty(repository))
                    && (!TextUtils.isEmpty(parentPath))) {
                String fullPath, userId = null, token = null;
                String key;

                // True only when parentPath ends with a slash, so no second slash is added.
                // Example: "/a/" and "b" give "/a/b", and "/a" and "b" also give "/a/b".
                if (parentPath.lastIndexOf("/") == parentPath.length() - 1) {
                    fullPath = parentPath + fileName;
                } else {
                    fullPath = parentPath + "/" + fileName;
                }
                // A RuntimeException from the token lookup, including a failed cast, is treated as
                // no token.
                try {
                    token = ((IAuthenticationManagerEx) CloudSDK.getInstance()
                            .getAuthenticationManager())
                            .getTokenForUser(repository);
                } catch (RuntimeException e) {
                    // no token: fall back to the authenticated user id below
                    token = null;
                }
                // Falls back to the authenticated user id only when the token is empty and
                // authentication info exists; otherwise userId takes the token value, which may be
                // empty or null.
                if (TextUtils.isEmpty(token)
                        && CloudSDK.getInstance().getAuthenticationManager()
                                .getAuthenticationInfo() != null) {
                    userId = CloudSDK.getInstance().getAuthenticationManager()
                            .getAuthenticationInfo().getUserid();
                } else {
                    userId = token;
                }

                // Key layout: client id, user path, user id, repository path, repository, file
                // suffix path, then "/content?path=" and the full path appended as it stands.
                key = configManager.getClientId() + configManager.getUserPath()
                        + userId + configManager.getRepositoryPath()
                        + repository + configManager.getFileSuffixPath()
                        + "/content?path=" + fullPath;

                item = new PDFileItem(new PDFileKey(key, fullPath));

                item.setName(fileName);
                item.setRepository(repository);
                item.setParentPath(parentPath);

                item.setAuthor(new PDAuthor(this.cursor.getString(this.cursor
                        .getColumnIndex("authorFirstName")),
                        this.cursor.getString(this.cursor
                                .getColumnIndex("authorLastName")),
                        this.cursor.getString(this.cursor
                                .getColumnIndex("authorEmail")),
                        this.cursor.getString(this.cursor
                                .getColumnIndex("authorPhoneNumber"))));

                String size = this.cursor.getString(this.cursor.getColumnIndex("size"));
                // The size column is parsed as a long; a non-numeric value throws
                // NumberFormatException out of this method.
                if (!TextUtils.isEmpty(size))
                	item.setSize(Long.parseLong(size));
                
                String contentPermissions = null;
                // The stored int is used as an index into the enum's values(), so it depends on
                // the order of the enum constants; an out-of-range value throws
                // ArrayIndexOutOfBoundsException.
                if (!this.cursor.isNull(this.cursor.getColumnIndex("contentPermissions")))
                	contentPermissions = EPDContentPermissionAccessibility.values()[this.cursor.getInt(this.cursor.getColumnIndex("contentPermissions"))].name();
                
                String contentPermissionDetail = null;
                if (!this.cursor.isNull(this.cursor.getColumnIndex("contentPermissionsDetail")))
                	contentPermissionDetail = EPDContentPermissionDetail.values()[this.cursor.getInt(this.cursor.getColumnIndex("contentPermissionsDetail"))].name();

                // Defaults to 1 when the accessible column is null.
                int accessibility = 1;
                if (!this.cursor.isNull(this.cursor.getColumnIndex("contentPermissionsAccessible")))
                	accessibility = this.cursor.getInt(this.cursor.getColumnIndex("contentPermissionsAccessible"));
                
                // A permission object is created only when at least one of the two names is
                // present; an accessibility value alone does not create one.
                if (!TextUtils.isEmpty(contentPermissions) || !TextUtils.isEmpty(contentPermissionDetail))
                	item.setContentPermission(new PDContentPermission(contentPermissions, contentPermissionDetail, accessibility));
                
                if (!this.cursor.isNull(this.cursor.getColumnIndex("creationDate"))) {
                	// Stored as epoch milliseconds; creation date is kept both as the item's
                	// creation time and as a system attribute.
                	Date d = new Date(this.cursor.getLong(this.cursor.getColumnIndex("creationDate")));
                	item.setCreationDate(d.getTime());
                	item.addSystemAttributes(EPDSystemAttributesKey.CREATION_DATE, d, false);
                }
                
                if (!this.cursor.isNull(this.cursor.getColumnIndex("timelineDate"))) {
                	Date d = new Date(this.cursor.getLong(this.cursor.getColumnIndex("timelineDate")));
                	item.addSystemAttributes(EPDSystemAttributesKey.TIMELINE_DATE, d, false);
                }

                if (!this.cursor.isNull(this.cursor.getColumnIndex("versionCreated"))) {
                	Date d = new Date(this.cursor.getLong(this.cursor.getColumnIndex("versionCreated")));
                	// versionCreated sets only the last modified time; no system attribute is
                	// added for it.
                	item.setLastModifiedDate(d.getTime());
                }
                String contentToken = this.cursor.getString(this.cursor.getColumnIndex("contentToken"));
                if (!TextUtils.isEmpty(contentToken)) {
                	item.setContentToken(contentToken);
                }
                String checksum = this.cursor.getString(this.cursor.getColumnIndex("checksum"));
                if (!TextUtils.isEmpty(checksum)) {
                	item.setChecksum(checksum);
                }
                String mimeType = this.cursor.getString(this.cursor.getColumnIndex("mimeType"));
                if (!TextUtils.isEmpty(mimeType)) {
                	item.setMimeType(mimeType);
                }
                
                if (!this.cursor.isNull(this.cursor.getColumnIndex("track")))
                	item.addSystemAttributes(EPDSystemAttributesKey.TRACK, this.cursor.getString(this.cursor.getColumnIndex("track")), false);
                
                if (!this.cursor.isNull(this.cursor.getColumnIndex("artist")))
                	item.addSystemAttributes(EPDSystemAttributesKey.ARTIST, this.cursor.getString(this.cursor.getColumnIndex("artist")), false);
                
                if (!this.cursor.isNull(this.cursor.getColumnIndex("album")))
                	item.addSystemAttributes(EPDSystemAttributesKey.ALBUM, this.cursor.getString(this.cursor.getColumnIndex("album")), false);
                
                // Duration, width and height are read as strings and are the only attributes added
                // with true as the third argument.
                if (!this.cursor.isNull(this.cursor.getColumnIndex("duration")))
                	item.addSystemAttributes(EPDSystemAttributesKey.DURATION, this.cursor.getString(this.cursor.getColumnIndex("duration")), true);
                
                if (!this.cursor.isNull(this.cursor.getColumnIndex("favorite")))
                	item.addSystemAttributes(EPDSystemAttributesKey.FAVORITE, this.cursor.getInt(this.cursor.getColumnIndex("favorite")) == 1, false);
                
                if (!this.cursor.isNull(this.cursor.getColumnIndex("width")))
                	item.addSystemAttributes(EPDSystemAttributesKey.WIDTH, this.cursor.getString(this.cursor.getColumnIndex("width")), true);
                
                if (!this.cursor.isNull(this.cursor.getColumnIndex("height")))
                	item.addSystemAttributes(EPDSystemAttributesKey.HEIGHT, this.cursor.getString(this.cursor.getColumnIndex("height")), true);
                
                if (!this.cursor.isNull(this.cursor.getColumnIndex("title")))
                	item.addSystemAttributes(EPDSystemAttributesKey.TITLE, this.cursor.getString(this.cursor.getColumnIndex("title")), false);
                
                if (!this.cursor.isNull(this.cursor.getColumnIndex("genre")))
                	item.addSystemAttributes(EPDSystemAttributesKey.GENRE, this.cursor.getString(this.cursor.getColumnIndex("genre")), false);
            }
        }
        // Null when there is no cursor or a required column is empty.
        return item;
    }

}
