/*
 * Shows the buddy profile settings: a profile row, a call-settings row, a number-validation row, a
 * buddy sync toggle and, when opened with the matching "intent.from.setting" extra, the list of
 * blocked buddies. User actions go out as NabManager calls with this activity as the
 * NabResultHandler. onNabCallSuccess switches on the action to chain follow-up calls and refresh
 * the toggle and validation row. onNabCallFail restores the toggle from the stored status and
 * shows the error. waitDialog covers toggle and unblock calls, while progressDialog covers the
 * load and profile sync started by ShowBlockBuddyAsyncTask. Small static listener and runnable
 * classes hold the activity and read or set its package-private fields.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.torsavio.android.sync.provider.ContactsCloud;
import com.torsavio.android.sync.provider.Settings;
import com.torsavio.android.wsgmodel.contactscommonobjects.Contact;
import com.torsavio.android.wsgmodel.contactscommonobjects.Telephone;
import com.torsavio.android.wsgmodel.contactscommonobjects.TelephoneTypeEnum;
import com.bridato.syncdrive.android.model.Constants;
import com.bridato.syncdrive.android.model.nab.NabResultHandler;
import com.bridato.syncdrive.android.model.nab.exceptions.NabException;
import com.bridato.syncdrive.android.model.nab.util.NabActions;
import com.bridato.syncdrive.android.model.nab.util.NabUtil;
import com.bridato.syncdrive.android.model.util.AsyncTask;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.CustomAlertDialog;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogDetails;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogFactory;
import com.bridato.syncdrive.android.ui.nab.NabSettingsActivity;
import com.bridato.syncdrive.android.ui.nab.model.BlockBuddyRow;
import com.bridato.syncdrive.android.ui.nab.util.ActivityLauncher;
import com.bridato.syncdrive.android.ui.nab.util.ErrorDisplayFactory;
import com.bridato.syncdrive.android.ui.nab.util.ErrorDisplayer;
import com.bridato.syncdrive.android.ui.nab.util.WSGHttpImageDownloader;
import com.squareup.picasso.Picasso;
import com.minonia.android.ui.widgets.TransparentProgressDialog;
import com.minonia.syncdrive.android.nab.NabManager;
import com.minonia.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

public class ProfileSettings extends AbstractLauncherActivity implements NabResultHandler
{
    /**
     * Name of this class
     */
    private final String className = ProfileSettings.class.getSimpleName();

    /**
     * Null until ShowBlockBuddyAsyncTask finishes; ReloadBlockedBuddiesTask clears it and replaces
     * it.
     */
    ProfileSettings$BuddySettingsAdapter adapter;

    /**
     * Replaced with a new list in the background step of each blocked-buddy load task.
     */
    ArrayList<BlockBuddyRow> buddyRows;

    /**
     * Created in onNabCallFail before ErrorDialogRunnable reads it.
     */
    ErrorDisplayer errorDisplayer;

    /**
     * Shown by the toggle listener and by unblockBuddy; dismissed at the start of every success
     * callback and in every failure callback.
     */
    TransparentProgressDialog waitDialog;

    @Inject
    NabManager mNabManager;

    @Inject
    ErrorDisplayFactory mErrorDisplayerFactory;

    @Inject
    NabUtil mNabUtil;

    CompoundButton syncToggle;

    /**
     * Value last sent with BUDDY_SET_PREFERENCE; it is stored through mNabUtil only once that call
     * succeeds.
     */
    boolean buddySyncEnabled;

    @Inject
    protected ActivityLauncher mActivityLauncher;

    /**
     * Built in onCreate with WSGHttpImageDownloader as its downloader; the adapter loads buddy
     * photos with it.
     */
    Picasso picasso;

    /**
     * Base of the buddy photo URLs; it ends in "/ab/contacts/", so the adapter appends the contact
     * id directly.
     */
    String contactsUrl;

    /**
     * The validation row, hidden once the profile number counts as validated.
     */
    RelativeLayout layout;

    @Override
    protected void refreshViews(final boolean fullScreenProgressVisible)
    {
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.X);

        SharedPreferences settings = getSharedPreferences("ch_prefs", Context.MODE_PRIVATE);
        // The stored phone number becomes a segment of the contacts URL path.
        String mdn = settings.getString("phoneNumber", null);

        Picasso.Builder builder = new Picasso.Builder(this);
        builder.downloader(new WSGHttpImageDownloader(this));

        picasso = builder.build();

        // Gives <wsg.url setting>/wsg/public/nab/v1/<phone number>/ab/contacts/.
        contactsUrl = Settings.SettingsTable
                .getStringSetting(getContentResolver(),
                        "wsg.url")
                + "/wsg/public/nab/v1/" + mdn + "/ab/contacts/";

        // Created once here and reused for every toggle and unblock call.
        waitDialog = new TransparentProgressDialog(ProfileSettings.this);

        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        setActionBarTitle(R.string.bZ);

        RelativeLayout profileLayout = (RelativeLayout)findViewById(R.id.mo);
        profileLayout.setBackgroundResource(R.drawable.cC);
        profileLayout.setOnClickListener(new ProfileClickListener(this));

        RelativeLayout callSettings = (RelativeLayout)findViewById(R.id.mn);
        // The call settings row is hidden when the R.bool.aG resource is false. Its click listener
        // is still attached.
        if(!getResources().getBoolean(R.bool.aG))
        {
            callSettings.setVisibility(View.GONE);
        }
        callSettings.setBackgroundResource(R.drawable.cC);
        callSettings.setOnClickListener(new CallSettingsClickListener(this));

        layout = (RelativeLayout)findViewById(R.id.kP);
        layout.setBackgroundResource(R.drawable.cC);
        layout.setOnClickListener(new ValidationClickListener(this));

        if(mNabUtil.isBuddyProfileMdnValidated())
        {
            layout.setVisibility(View.GONE);
        }

        syncToggle = (CompoundButton)findViewById(R.id.bH);

        // The toggle is set from the stored status before its listener is attached, so this first
        // setChecked sends no BUDDY_SET_PREFERENCE call.
        if(mNabUtil.isBuddySyncStatusOn())
        {
            syncToggle.setChecked(true);
        }
        else
        {
            syncToggle.setChecked(false);
        }

        // From here on, any change of the checked state sends a BUDDY_SET_PREFERENCE call,
        // including the setChecked calls in onNabCallSuccess and SyncToggleResetRunnable.
        syncToggle.setOnCheckedChangeListener(new ProfileSettings.EnableBuddySycnListener(this));

        // The blocked list and the server preference load only when the extra equals
        // "intent.from.setting.value"; otherwise adapter stays null.
        if(null != getIntent() && null != getIntent().getStringExtra("intent.from.setting")
                && getIntent().getStringExtra("intent.from.setting").equals("intent.from.setting.value"))
        {
            new ProfileSettings$ShowBlockBuddyAsyncTask(this, mLog).execute(new Void[0]);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.g, menu);
        return true;
    }

    /**
     * Home goes through navigateToSettings. R.id.bG opens a cancelable information dialog. The
     * method always reports the item as handled.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        int itemId = item.getItemId();
        if(itemId == android.R.id.home)
        {
            navigateToSettings();
        } else if(itemId == R.id.bG)
        {
            String title = getString(R.string.ch);
            String message = getString(R.string.ci);
            String posButtonLabel = getString(R.string.oc);
            InfoDialogOkListener positiveListener = new InfoDialogOkListener(this);

            // An information dialog with only a positive button; OK and cancel both just dismiss
            // it.
            DialogDetails details = new DialogDetails(this, DialogDetails.MessageType.INFORMATION, title, message, null, positiveListener, posButtonLabel, null);
            details.setOnCancelListener(new InfoDialogCancelListener(this));

            CustomAlertDialog dialog = DialogFactory.buildAlertDialog(details);
            dialog.setCancelable(true);
            dialog.setOwnerActivity(this);
            dialog.show();
        }
        return true;
    }

    @Override
    protected void setUpViews(Constants.AuthResponseStage phase, boolean dataHasBeenWiped)
    {

    }

    /**
     * The wait dialog is dismissed first, whatever the action.
     */
    @Override
    public void onNabCallSuccess(NabActions action, Map<String, Object> dataMap) {
        mDialogFactory.dismissDialogOnUiThread(ProfileSettings.this, waitDialog);
        switch (action) {

            case MODIFY_BUDDY_STATUS:
                // After an unblock, the blocked list is read again from the provider into a new
                // adapter.
                new ReloadBlockedBuddiesTask(this, mLog).execute(new Void[0]);

                break;

            case BUDDY_GET_PREFERENCE:
                Object[] arrayOfObject = new Object[1];

                // Any case of "on" stores true, and any other non-empty value stores false; a null
                // or empty status leaves the stored value as it is.
                String buddyPrefInfo = (String)dataMap.get("buddystatus");
                arrayOfObject[0] = buddyPrefInfo;
                if(null != buddyPrefInfo && buddyPrefInfo.length() > 0)
                {
                    if(buddyPrefInfo.equalsIgnoreCase("on"))
                    {
                        mNabUtil.updateBuddySyncStatus(true);
                    }
                    else
                    {
                        mNabUtil.updateBuddySyncStatus(false);
                    }
                }

                // If the query returns any rows, the profile is built from local data and sent
                // with SET_PROFILE_CONTACT; otherwise it is fetched with GET_PROFILE_CONTACT.
                Cursor updateProfileCursor = mNabUtil.getProfileDataExistWithDirtyFlag();

                if (updateProfileCursor != null && updateProfileCursor.getCount() > 0)
                {
                    int _id=0;
                    // Only the last row's _id is kept; for example, rows with ids 3 and 7 leave
                    // _id at 7.
                    while (updateProfileCursor.moveToNext())
                    {
                        _id = updateProfileCursor.getInt(updateProfileCursor.getColumnIndex("_id"));
                    }
                    if (!updateProfileCursor.isClosed())
                    {
                        updateProfileCursor.close();
                    }
                    String userId = String.valueOf(_id);
                    String selection = "contact_id=?";
                    String[] selectionArgs = new String[1];
                    selectionArgs[0] = userId;
                    String sortOrder = null;
                    String[] projections = null;
                    // Reads every data row of that contact; the null projection returns all
                    // columns.
                    Cursor cursor = getContentResolver().query(
                            ContactsCloud.Data.CONTENT_URI,
                            projections,
                            selection,
                            selectionArgs,
                            sortOrder);

                    Contact contact = Contact.create();
                    contact.markModified(true);
                    // One Telephone gathers the number, so when there are several phone rows the
                    // last one's number is kept.
                    Telephone phone = new Telephone();
                    while(cursor.moveToNext())
                    {
                        String mimeType = cursor.getString(cursor.getColumnIndex("mimetype"));
                        // Name rows hold the first name in data2 and the last name in data3.
                        if(mimeType.equals("vnd.vcast.cursor.item/name"))
                        {
                            String firstName = cursor.getString(cursor.getColumnIndex("data2"));
                            String lastName = cursor.getString(cursor.getColumnIndex("data3"));
                            contact.setFirstName(firstName);
                            contact.setLastName(lastName);
                        }
                        else if(mimeType.equals("vnd.vcast.cursor.item/phone_v2"))
                        {
                            // Phone rows hold the number in data1 and the type in data2; type 2 is
                            // labelled MOBILE, and other types get no label.
                            int  type = cursor.getInt(cursor.getColumnIndex("data2"));
                            String mdn = cursor.getString(cursor.getColumnIndex("data1"));
                            phone.setNumber(mdn);
                            if(type == 2)
                            {
                                phone.setLabel(TelephoneTypeEnum.MOBILE.toString());
                            }
                        }
                    }

                    if (!cursor.isClosed())
                    {
                        cursor.close();
                    }
                    List<Telephone> phones = new ArrayList<Telephone>();
                    // The list always holds exactly one phone, even when no phone row was found.
                    phones.add(phone);
                    contact.setPhones(phones);

                    HashMap<String, Object> param = new HashMap<String, Object>();
                    param.put("profilecontact", contact);
                    mNabManager.getRemoteAccess().makeNabCall(NabActions.SET_PROFILE_CONTACT, param, this);

                }
                else
                {
                    if (updateProfileCursor != null && !updateProfileCursor.isClosed())
                    {
                        updateProfileCursor.close();
                    }
                    mNabManager.getRemoteAccess().makeNabCall(NabActions.GET_PROFILE_CONTACT, null, this);
                }

                break;

            case BUDDY_SET_PREFERENCE:
                // The server accepted the toggle, so the value that was sent is now stored.
                mNabUtil.updateBuddySyncStatus(buddySyncEnabled);

                break;

            // Both profile replies bring the toggle and the validation row in line with the stored
            // state and close the progress dialog opened by ShowBlockBuddyAsyncTask.
            case GET_PROFILE_CONTACT:
                if (mNabUtil.isBuddySyncStatusOn()) {
                    syncToggle.setChecked(true);
                } else {
                    syncToggle.setChecked(false);
                }

                if(mNabUtil.isBuddyProfileMdnValidated())
                {
                    layout.setVisibility(View.GONE);
                }
                mDialogFactory.dismissDialogOnUiThread(ProfileSettings.this, progressDialog);
                break;
            case SET_PROFILE_CONTACT:
                if (mNabUtil.isBuddySyncStatusOn()) {
                    syncToggle.setChecked(true);
                } else {
                    syncToggle.setChecked(false);
                }

                if(mNabUtil.isBuddyProfileMdnValidated())
                {
                    layout.setVisibility(View.GONE);
                }

                mDialogFactory.dismissDialogOnUiThread(ProfileSettings.this, progressDialog);
                break;
             default:
                 break;
        }

    }

    @Override
    public void onNabCallFail(NabException e) {
        // Both dialogs are dismissed, since the failing call may have opened either one.
        mDialogFactory.dismissDialogOnUiThread(ProfileSettings.this, progressDialog);
        mDialogFactory.dismissDialogOnUiThread(ProfileSettings.this, waitDialog);
        // If the stored status differs from the toggle, resetting it fires EnableBuddySycnListener
        // and sends a new BUDDY_SET_PREFERENCE call.
        runOnUiThread(new SyncToggleResetRunnable(this));
        // Set before the runnable below is queued, because ErrorDialogRunnable reads this field.
        errorDisplayer = mErrorDisplayerFactory.newErrorDisplayer(ProfileSettings.this);
        runOnUiThread(new ErrorDialogRunnable(this, e));
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event)
    {
        // The base handler runs first; on Back this screen then opens NabSettingsActivity and
        // finishes, and returns whatever the base reported.
        boolean didHandle = super.onKeyDown(keyCode, event);
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            navigateToSettings();
        }
        return didHandle;
    }

    private void navigateToSettings()
    {
        Intent goToSettings = new Intent(ProfileSettings.this, NabSettingsActivity.class);
        // CLEAR_TOP brings an existing NabSettingsActivity forward and drops the activities above
        // it.
        goToSettings.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(goToSettings);
        finish();
    }


    /**
     * Replaces the inherited progressDialog with a new non-cancelable spinner; it is called from
     * ShowBlockBuddyAsyncTask.onPreExecute on the UI thread.
     */
    final void showProgressDialog( String waitingMsg)
    {

        progressDialog = new ProgressDialog(ProfileSettings.this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.setOwnerActivity(ProfileSettings.this);
        progressDialog.setMessage(waitingMsg);
        progressDialog.show();
    }

    /**
     * The buddy sync toggle: the choice goes to the server (BUDDY_SET_PREFERENCE), and
     * onNabCallSuccess stores it once accepted.
     */
    static class EnableBuddySycnListener implements CompoundButton.OnCheckedChangeListener {
        final ProfileSettings settings;

        EnableBuddySycnListener(ProfileSettings settings) {
            this.settings = settings;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Kept so that onNabCallSuccess stores this value when BUDDY_SET_PREFERENCE succeeds.
            settings.buddySyncEnabled = isChecked;
            settings.waitDialog.setCancelable(false);
            settings.waitDialog.show();
            HashMap<String, Object> param = new HashMap<String, Object>();
            // Checked sends "on" and unchecked sends "off", the same words that
            // BUDDY_GET_PREFERENCE handling reads back.
            param.put("buddystatus", isChecked ? "on" : "off");
            settings.mNabManager.getRemoteAccess().makeNabCall(NabActions.BUDDY_SET_PREFERENCE, param, settings);
        }
    }

    /**
     * The profile row opens the profile details.
     */
    static class ProfileClickListener implements View.OnClickListener {

        final ProfileSettings settings;

        ProfileClickListener(final ProfileSettings settings) {
            this.settings = settings;
        }

        @Override
        public void onClick(View v) {
            settings.mActivityLauncher.launchProfileDetailInformation(settings);
        }
    }

    /**
     * The call settings row opens the phone's call settings.
     */
    static class CallSettingsClickListener implements View.OnClickListener {

        final ProfileSettings settings;

        CallSettingsClickListener(final ProfileSettings settings) {
            this.settings = settings;
        }

        @Override
        public void onClick(View v) {
            try {
                // The intent is implicit, so startActivity throws ActivityNotFoundException when
                // nothing handles it, and the click then does nothing.
                settings.startActivity(new Intent("android.telecom.action.SHOW_CALL_SETTINGS"));
            } catch (ActivityNotFoundException e) {
                // no call settings screen on this device
            }
        }
    }

    /**
     * The validation row asks for the phone number to validate.
     */
    static class ValidationClickListener implements View.OnClickListener {

        final ProfileSettings settings;

        ValidationClickListener(final ProfileSettings settings) {
            this.settings = settings;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(settings, EnterTelephoneNumber.class);
            // REORDER_TO_FRONT brings an existing EnterTelephoneNumber instance in the task
            // forward instead of starting another one.
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            settings.startActivity(intent);
        }
    }

    /**
     * OK of the information dialog.
     */
    static class InfoDialogOkListener implements DialogInterface.OnClickListener {

        final ProfileSettings settings;

        InfoDialogOkListener(final ProfileSettings settings) {
            this.settings = settings;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }

    /**
     * Rebuilds the blocked list after an unblock succeeds. onPreExecute clears the current
     * adapter, doInBackground runs the same provider query as ShowBlockBuddyAsyncTask, and
     * onPostExecute puts a new adapter on the list view. It needs adapter to exist already;
     * unblocks start only from rows that adapter shows, so this holds.
     */
    static class ReloadBlockedBuddiesTask extends AsyncTask {

        final ProfileSettings settings;

        ReloadBlockedBuddiesTask(ProfileSettings context, Log log) {
            super(log);
            settings = context;
        }

        protected Object doInBackground(Object params[])
        {
            String projection[] = {
                    "wsgid", "photo_uri", "display_name"
            };
            String whereArgs[] = {
                    "blocked"
            };
            Cursor c = settings.getContentResolver().query(ContactsCloud.Contacts.CONTENT_URI, projection, "buddy_user_status=?", whereArgs, null);
            settings.buddyRows = new ArrayList();
            if(c.getCount() > 0)
            {
                while(c.moveToNext()) 
                {
                    String buddycontactId = c.getString(c.getColumnIndex("wsgid"));
                    String buddyName = c.getString(c.getColumnIndex("display_name"));
                    String buddyPhotoURI = c.getString(c.getColumnIndex("photo_uri"));
                    Uri imgUri = null;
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
            super.onPostExecute((Void)result);
            // A new adapter is built because the old one keeps its own copy of the rows.
            settings.adapter = new ProfileSettings$BuddySettingsAdapter(settings, settings, R.layout.x, settings.buddyRows);
            ListView buddyList = (ListView)settings.findViewById(R.id.hL);
            buddyList.setAdapter(settings.adapter);
            buddyList.setItemsCanFocus(true);
            settings.adapter.notifyDataSetChanged();
        }

        protected void onPreExecute()
        {
            super.onPreExecute();
            // Runs on the UI thread before the query starts, and needs adapter to be non-null.
            settings.adapter.clear();
        }
    }

    /**
     * After a failed call the sync toggle shows the stored status again.
     */
    static class SyncToggleResetRunnable implements Runnable {

        final ProfileSettings settings;

        SyncToggleResetRunnable(final ProfileSettings settings) {
            this.settings = settings;
        }

        @Override
        public void run() {
            // Mirrors the stored status, not the value that was last sent.
            settings.syncToggle.setChecked(settings.mNabUtil.isBuddySyncStatusOn());
        }
    }

    /**
     * Shows a failed call's error.
     */
    static class ErrorDialogRunnable implements Runnable {

        final ProfileSettings settings;
        final NabException exception;

        ErrorDialogRunnable(final ProfileSettings settings, final NabException exception) {
            this.settings = settings;
            this.exception = exception;
        }

        @Override
        public void run() {
            // No dialog is shown while the activity is finishing.
            if (!settings.isFinishing()) {
                settings.errorDisplayer.showErrorDialog(exception);
            }
        }
    }

    /**
     * Cancelling the information dialog closes it.
     */
    static class InfoDialogCancelListener implements DialogInterface.OnCancelListener {

        final ProfileSettings settings;

        InfoDialogCancelListener(final ProfileSettings settings) {
            this.settings = settings;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            dialog.dismiss();
        }
    }

    /**
     * The unblock button of a row unblocks that row's buddy.
     */
    static class UnblockClickListener implements View.OnClickListener {

        final ProfileSettings$BuddySettingsAdapter adapter;
        /**
         * The position captured when the row was bound; the row gets a new listener each time it
         * is bound again.
         */
        final int position;

        UnblockClickListener(final ProfileSettings$BuddySettingsAdapter adapter, final int position) {
            this.adapter = adapter;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Reads from the ArrayAdapter's own list; a null row sends no call.
            BlockBuddyRow row = adapter.getItem(position);
            if (row != null) {
                ProfileSettings$BuddySettingsAdapter.unblockBuddy(adapter, row.getBuddycontactId());
            }
        }
    }
}
