/*
 * Loads the blocked buddies from the contacts provider in the background and then builds the list.
 * doInBackground fills settings.buddyRows, and onPostExecute wraps them in a new
 * ProfileSettings$BuddySettingsAdapter on the activity's list view and asks the server for the
 * buddy preference. A progress dialog is shown before the query starts. The follow-up profile
 * calls made from ProfileSettings.onNabCallSuccess, or a failure, dismiss it.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import android.database.Cursor;
import android.net.Uri;
import android.widget.ListView;

import com.torsavio.android.sync.provider.ContactsCloud;
import com.bridato.syncdrive.android.model.nab.util.NabActions;
import com.bridato.syncdrive.android.model.util.AsyncTask;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.nab.model.BlockBuddyRow;
import com.minonia.util.Log;

import java.util.ArrayList;

class ProfileSettings$ShowBlockBuddyAsyncTask extends AsyncTask
{

    final ProfileSettings settings;

    /**
     * Runs off the UI thread; the cursor holds only contacts whose buddy_user_status is "blocked",
     * with their id, name and photo URI.
     */
    protected Object doInBackground(Object params[])
    {
        String projection[] = {
                "wsgid", "photo_uri", "display_name"
        };
        String whereArgs[] = {
                "blocked"
        };
        // Same query as ProfileSettings.ReloadBlockedBuddiesTask: contacts whose buddy_user_status is "blocked".
        Cursor c = settings.getContentResolver().query(ContactsCloud.Contacts.CONTENT_URI, projection, "buddy_user_status=?", whereArgs, null);
        // A fresh list on each run, so rows from an earlier run are not carried over.
        settings.buddyRows = new ArrayList();
        if(c.getCount() > 0)
        {
            while(c.moveToNext())
            {
                String buddycontactId = c.getString(c.getColumnIndex("wsgid"));
                String buddyName = c.getString(c.getColumnIndex("display_name"));
                String buddyPhotoURI = c.getString(c.getColumnIndex("photo_uri"));
                Uri imgUri = null;
                // A null or empty photo URI stays null instead of being parsed.
                if(buddyPhotoURI != null && buddyPhotoURI.length() > 0)
                    imgUri = Uri.parse(buddyPhotoURI);
                BlockBuddyRow row = new BlockBuddyRow();
                row.setBuddycontactId(buddycontactId);
                row.setBuddyName(buddyName);
                row.setBuddyPhotoURI(imgUri);
                row.setBuddycontactId(buddycontactId);
                settings.buddyRows.add(row);
            }
        }
        c.close();
        return null;
    }

    protected void onPostExecute(Object result)
    {
        // Runs on the UI thread, so the views can be touched from here.
        super.onPostExecute((Void)result);
        // adapter is first created here, and ProfileSettings.ReloadBlockedBuddiesTask relies on it existing.
        settings.adapter = new ProfileSettings$BuddySettingsAdapter(settings, settings, R.layout.x, settings.buddyRows);
        ListView buddyList = (ListView)settings.findViewById(R.id.hL);
        buddyList.setAdapter(settings.adapter);
        buddyList.setItemsCanFocus(true);
        // The reply is handled in ProfileSettings.onNabCallSuccess under BUDDY_GET_PREFERENCE.
        settings.mNabManager.getRemoteAccess().makeNabCall(NabActions.BUDDY_GET_PREFERENCE, null, settings);
    }

    protected void onPreExecute()
    {
        super.onPreExecute();
        // The dialog stays open across the preference and profile calls that follow.
        settings.showProgressDialog("Updating the profile.");
    }

    public ProfileSettings$ShowBlockBuddyAsyncTask(ProfileSettings context, Log log) {
        super(log);
        settings = context;
    }
}
