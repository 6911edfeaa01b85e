/*
 * Turns the current row of a share cursor into a groupspace item that carries its id, dates, name,
 * member count, maximum size, owner and repository id. getCurrentItem builds a new item on each
 * call from whatever row the inherited cursor is on, and it does not move the cursor. Date columns
 * are parsed as text timestamps into epoch milliseconds. Ownership is decided by comparing the
 * row's owner value with the user id of the SDK's signed-in account.
 */
package com.minonia.cloudsdk.impl.browsable.local;

import android.text.TextUtils;

import com.minonia.cloudsdk.api.CloudSDK;
import com.minonia.cloudsdk.api.IPDItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDGroupspaceItem;
import com.minonia.cloudsdk.impl.api.BPDItemListCursor;
import com.minonia.cloudsdk.impl.pdstorage.media.PDGroupspaceItem;
import com.minonia.cloudsdk.impl.pdstorage.media.PDGroupspaceKey;
import com.minonia.cloudsdk.impl.pdstorage.media.PDOwnerItem;
import com.minonia.util.LogImpl;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BPDGroupspaceItemListCursorShares extends BPDItemListCursor {
    public BPDGroupspaceItemListCursorShares() {

    }

    @Override
    public final IPDItem getCurrentItem() {
        // Each call returns a fresh object built from the current row, so two calls on the same
        // row give equal but separate items.
        return this.createGroupspaceItem();
    }

    /**
     * Returns null when no cursor is set; otherwise it reads every column by name, so the column
     * order of the query does not matter.
     */
    private IPDGroupspaceItem createGroupspaceItem() {
        PDGroupspaceItem groupspaceItem = null;
        if(this.cursor != null) {
            String simpleDateFormat;
            SimpleDateFormat date;
            Date call;
            new LogImpl();
            // The pattern has no zone field, so parsed times are read in the JVM's default time
            // zone, and US locale keeps digit parsing independent of the device language.
            date = new SimpleDateFormat("yyyy-MM-dd\'T\'HH:mm:ss.SSS", Locale.US);
            String uid = this.cursor.getString(this.cursor.getColumnIndex("share_uid"));
            // The share_uid column becomes the item's identity; all later setters fill in that
            // item.
            groupspaceItem = new PDGroupspaceItem(uid);
            simpleDateFormat = this.cursor.getString(this.cursor.getColumnIndex("creation_date"));
            // Null and empty strings both skip parsing, so the creation date stays at whatever the
            // item holds by default.
            if(!TextUtils.isEmpty(simpleDateFormat)) {
                try {
                    // DateFormat.parse reads from the start of the string and may ignore trailing
                    // text; a string that does not match throws ParseException and leaves the
                    // field unset.
                    call = date.parse(simpleDateFormat);
                    // getTime gives milliseconds since the epoch; the Long boxing and unboxing
                    // does not change the value.
                    groupspaceItem.setCreationDate(Long.valueOf(call.getTime()).longValue());
                } catch (ParseException parseException) {
                    // an unparsable date is left unset
                }
            }

            // The same formatter and steps are reused for the modified date; the variable is
            // simply overwritten with the next column's text.
            simpleDateFormat = this.cursor.getString(this.cursor.getColumnIndex("repo_modified_date"));
            if(!TextUtils.isEmpty(simpleDateFormat)) {
                try {
                    call = date.parse(simpleDateFormat);
                    groupspaceItem.setLastModifiedDate(Long.valueOf(call.getTime()).longValue());
                } catch (ParseException parseException) {
                    // an unparsable date is left unset
                }
            } else {

                Object[] logArgs = new Object[1];
                logArgs[0] = uid;
            }

            // The invitation date follows the same rule: it is set only when its text is present
            // and parses.
            simpleDateFormat = this.cursor.getString(this.cursor.getColumnIndex("invitation_date"));
            if(!TextUtils.isEmpty(simpleDateFormat)) {
                try {
                    call = date.parse(simpleDateFormat);
                    groupspaceItem.setInvitationDate(Long.valueOf(call.getTime()).longValue());
                } catch (ParseException parseException) {
                    // an unparsable date is left unset
                }
            } else {

                Object[] logArgs = new Object[1];
                logArgs[0] = uid;
            }

            groupspaceItem.setNameEx(this.cursor.getString(this.cursor.getColumnIndex("name")));
            // total_members_count and max_size are read as numbers by the cursor; how non-numeric
            // text converts is up to the cursor implementation.
            groupspaceItem.setMemberCount(this.cursor.getInt(this.cursor.getColumnIndex("total_members_count")));
            groupspaceItem.setMaxSizeEx(this.cursor.getLong(this.cursor.getColumnIndex("max_size")));
            // The raw owners string is used twice: it is wrapped as the groupspace owner and
            // compared against the current user.
            simpleDateFormat = this.cursor.getString(this.cursor.getColumnIndex("owners"));
            groupspaceItem.setGroupspaceOwner(new PDOwnerItem(simpleDateFormat));
            // With no authentication info the item is never marked as owned, even when the owners
            // column has a value.
            if(CloudSDK.getInstance().getAuthenticationManager().getAuthenticationInfo() != null) {
                // The comparison ignores case, so a user id that differs from the owners text only
                // in letter case still counts as the owner; a null owners value means not owned.
                if(simpleDateFormat != null && simpleDateFormat.equalsIgnoreCase(CloudSDK.getInstance().getAuthenticationManager().getAuthenticationInfo().getUserid())) {
                    groupspaceItem.setOwner(true);
                } else {
                    groupspaceItem.setOwner(false);
                }
            } else {
                groupspaceItem.setOwner(false);
            }

            // The cast assumes the item's key is a PDGroupspaceKey, and it throws
            // ClassCastException otherwise; repo_id is stored on that key and not on the item
            // itself.
            String localKey = this.cursor.getString(this.cursor.getColumnIndex("repo_id"));
            ((PDGroupspaceKey)groupspaceItem.getKey()).setRepositoryId(localKey);
        }

        return groupspaceItem;
    }
}
