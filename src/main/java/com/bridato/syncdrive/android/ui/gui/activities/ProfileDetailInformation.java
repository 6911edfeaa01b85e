/*
 * Lets the user view and edit their own profile contact and save it to the server. onCreate wires
 * the form, adds blank phone and email rows, and starts an empty AsyncTask whose onPostExecute
 * fills the form from the profile's data rows after onCreate has returned. The first phone row is
 * a spinner of account numbers: accountMdnList backs its adapter and is rebuilt from
 * savedAccountMdns with a "New Phone Number" entry always placed last, and picking that entry
 * leads through EnterTelephoneNumber and back into onActivityResult. The home menu item validates
 * the form, builds the Contact and hands it to the remote access layer, whose answer arrives in
 * onNabCallSuccess or onNabCallFail, where the progress dialog is dismissed.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import com.bridato.syncdrive.android.model.util.ToastFactory;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.torsavio.android.sync.provider.ContactsCloud;
import com.torsavio.android.sync.provider.Settings;
import com.torsavio.android.wsgmodel.contactscommonobjects.Address;
import com.torsavio.android.wsgmodel.contactscommonobjects.Contact;
import com.torsavio.android.wsgmodel.contactscommonobjects.Email;
import com.torsavio.android.wsgmodel.contactscommonobjects.Im;
import com.torsavio.android.wsgmodel.contactscommonobjects.Telephone;
import com.torsavio.android.wsgmodel.contactscommonobjects.TelephoneTypeEnum;
import com.torsavio.android.wsgmodel.contactscommonobjects.WebPage;
import com.bridato.syncdrive.android.model.Constants;
import com.bridato.syncdrive.android.model.nab.exceptions.NabException;
import com.bridato.syncdrive.android.model.nab.util.AsyncTaskHandler;
import com.bridato.syncdrive.android.model.nab.util.NabActions;
import com.bridato.syncdrive.android.model.util.UrlUtil;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.base.ContactBaseActivity;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.CustomAlertDialog;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogDetails;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogFactory;
import com.bridato.syncdrive.android.ui.nab.NabSettingsActivity;
import com.bridato.syncdrive.android.ui.nab.model.AccountMdn;
import com.bridato.syncdrive.android.ui.nab.util.ErrorDisplayFactory;
import com.bridato.syncdrive.android.ui.nab.util.WSGHttpImageDownloader;
import com.squareup.picasso.Picasso;
import com.minonia.android.ui.widgets.TransparentProgressDialog;

import java.io.ByteArrayOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.inject.Inject;

/**
 * Activity for the profile form; it is also the item listener of the account-number spinner in the
 * first phone row.
 */
public class ProfileDetailInformation extends ContactBaseActivity implements

        OnItemSelectedListener {

    private static final String TAG = ProfileDetailInformation.class.getSimpleName();

    /**
     * Stays 0 until addPhoneItem has built the spinner row; after that, every addPhoneItem call
     * builds a plain editable phone row instead.
     */
    private int phoneItemCount = 0;

    /**
     * Adapter of the first-row spinner, created in addPhoneItem over accountMdnList; it is null
     * until then, and onNabCallSuccess checks for that before notifying.
     */
    BuddyPhoneAdapter buddyPhoneAdapter;

    @Inject
    ToastFactory mToastFactory;

    /**
     * Entries the spinner shows: the saved numbers followed by the "New Phone Number" entry,
     * rebuilt through addNewPhoneEntry after a clear.
     */
    List<AccountMdn> accountMdnList = new ArrayList<AccountMdn>();

    /**
     * Numbers that survive rebuilds of accountMdnList: the first row's initial number, numbers
     * from the account list, and numbers entered through EnterTelephoneNumber.
     */
    List<AccountMdn> savedAccountMdns = new ArrayList<AccountMdn>();

    /**
     * Number skipped when account numbers arrive and when extra phone rows are added; while it is
     * null or empty, no account numbers are taken from the server answer.
     */
    String existingMdn;

    /**
     * Set from the "mobile_number" extra on result code 4; once it is non-null, every spinner
     * selection rebuilds accountMdnList.
     */
    String newMobileNumber;

    @Inject
    AsyncTaskHandler mAsyncTaskHandler;

    @Inject
    ErrorDisplayFactory mErrorDisplayerFactory;

    List<ViewGroup> websiteItemGroups;

    private List<ViewGroup> itemGroups;

    private int contactType;

    /**
     * Does no background work; it only defers loadProfileContact to onPostExecute, which AsyncTask
     * runs on the UI thread, so the form is filled after onCreate finishes and after the blank
     * rows it adds.
     */
    private class ShowProfileAsyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // The activity is passed as the Context that the init helpers use to inflate rows.
            loadProfileContact(ProfileDetailInformation.this);
        }
    }

    /**
     * Fills the form from the stored profile contact rows and loads the profile picture.
     */
    private void loadProfileContact(Context context) {
        // Each row is matched by its "mimetype" column. A filled section removes its label from
        // list, the remaining "add another" options, and the button hides when list runs out.
        ContentResolver contentResolver = getContentResolver();
        // Only rows whose contact_id equals the profile contact id are read, so the form shows the
        // profile and no other contact.
        int profileContactId = mNabUtil.getProfileContactId();
        Cursor cursor = contentResolver.query(ContactsCloud.Data.CONTENT_URI, null, "contact_id=?",
                new String[]{String.valueOf(profileContactId)}, null);
        // no contacts provider answers: the form stays empty
        if (cursor == null) {
            return;
        }
        while (cursor.moveToNext()) {
            // Every branch below is an else-if on this string, so a row with an unknown mimetype
            // only takes part in the photo handling after the chain.
            String mimeType = cursor.getString(cursor.getColumnIndex("mimetype"));
            if (mimeType.equals("vnd.vcast.cursor.item/name")) {
                String givenName = cursor.getString(cursor.getColumnIndex("data2"));
                String familyName = cursor.getString(cursor.getColumnIndex("data3"));
                firstName.setText(decode(givenName));
                lastName.setText(decode(familyName));
            } else if (mimeType.equals("vnd.vcast.cursor.item/nickname")) {
                String nickName = cursor.getString(cursor.getColumnIndex("data1"));
                initNicknameUI(context, decode(nickName));
                // Once a nickname is shown, "Nickname" can no longer be offered by the add-another
                // screen.
                list.remove("Nickname");
                if (list.isEmpty()) {
                    addAnotherButton.setVisibility(View.INVISIBLE);
                }
            } else if (mimeType.equals("vnd.vcast.cursor.item/phone_v2")) {
                int type = cursor.getInt(cursor.getColumnIndex("data2"));
                String number = cursor.getString(cursor.getColumnIndex("data1"));
                // Stored phone types become spinner positions by subtracting one; for example type
                // 2 goes to position 1, and type 13 goes to position 12. Types outside the listed
                // cases are dropped.
                switch (type) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                    case 13:
                    case 17:
                        initPhoneUI(context, number, type - 1);
                        break;
                    default:
                        break;
                }
            } else if (mimeType.equals("vnd.vcast.cursor.item/email_v2")) {
                int type = cursor.getInt(cursor.getColumnIndex("data2"));
                String emailAddress = cursor.getString(cursor.getColumnIndex("data1"));
                // Email types become spinner positions by subtracting one; for example type 1
                // selects position 0. Other types are not shown.
                switch (type) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                        initEmailUI(context, decode(emailAddress), type - 1);
                        break;
                    default:
                        break;
                }
            } else if (mimeType.equals("vnd.vcast.cursor.item/note")) {
                String note = cursor.getString(cursor.getColumnIndex("data1"));
                initNotesUI(context, decode(note));
                list.remove("Notes");
                if (list.isEmpty()) {
                    addAnotherButton.setVisibility(View.INVISIBLE);
                }
            } else if (mimeType.equals("vnd.vcast.cursor.item/postal-address_v2")) {
                String street = cursor.getString(cursor.getColumnIndex("data4"));
                int type = cursor.getInt(cursor.getColumnIndex("data2"));
                // Only address types 1 to 3 are shown, at positions 0 to 2. The "Address" option
                // is removed only for those, so an address of another type leaves it offered.
                switch (type) {
                    case 1:
                    case 2:
                    case 3:
                        initAddressUI(context, decode(street), type - 1);
                        list.remove("Address");
                        if (list.isEmpty()) {
                            addAnotherButton.setVisibility(View.INVISIBLE);
                        }
                        break;
                    default:
                        break;
                }
            } else if (mimeType.equals("vnd.vcast.cursor.item/im")) {
                int protocol = cursor.getInt(cursor.getColumnIndex("data5"));
                String handle = cursor.getString(cursor.getColumnIndex("data1"));
                // The "IM" option is removed before the protocol is checked, so even an IM with an
                // unlisted protocol stops the option being offered.
                list.remove("IM");
                if (list.isEmpty()) {
                    addAnotherButton.setVisibility(View.INVISIBLE);
                }
                // Protocols 0 to 3 keep their number as the position, while 5, 6 and 7 move down
                // by one to positions 4, 5 and 6. Protocol 4 and higher unlisted values are not
                // shown.
                switch (protocol) {
                    case 0:
                        initImUI(context, decode(handle), 0);
                        break;
                    case 1:
                        initImUI(context, decode(handle), 1);
                        break;
                    case 2:
                        initImUI(context, decode(handle), 2);
                        break;
                    case 3:
                        initImUI(context, decode(handle), 3);
                        break;
                    case 5:
                        initImUI(context, decode(handle), 4);
                        break;
                    case 6:
                        initImUI(context, decode(handle), 5);
                        break;
                    case 7:
                        initImUI(context, decode(handle), 6);
                        break;
                    default:
                        break;
                }
            } else if (mimeType.equals("vnd.vcast.cursor.item/website")) {
                String url = cursor.getString(cursor.getColumnIndex("data1"));
                int type = cursor.getInt(cursor.getColumnIndex("data2"));
                list.remove("Website");
                if (list.isEmpty()) {
                    addAnotherButton.setVisibility(View.INVISIBLE);
                }
                // Website types 4, 5 and 7 map to positions 0, 1 and 2; other types aren't shown,
                // but the "Website" option has already been removed.
                switch (type) {
                    case 4:
                        initWebsiteUI(context, decode(url), 0);
                        break;
                    case 5:
                        initWebsiteUI(context, decode(url), 1);
                        break;
                    case 7:
                        initWebsiteUI(context, decode(url), 2);
                        break;
                    default:
                        break;
                }
            } else if (mimeType.equals("vnd.vcast.cursor.item/organization")) {
                String company = cursor.getString(cursor.getColumnIndex("data1"));
                String title = cursor.getString(cursor.getColumnIndex("data4"));
                organization.setText(decode(company));
                jobtitle.setText(decode(title));
            } else if (mimeType.equals("vnd.vcast.cursor.item/relation")) {
                initRelationshipUI(context, decode(cursor.getString(cursor.getColumnIndex("data1"))));
                list.remove("Relationship");
                if (list.isEmpty()) {
                    addAnotherButton.setVisibility(View.INVISIBLE);
                }
            } else if (mimeType.equals("vnd.vcast.cursor.item/contact_event")) {
                int type = cursor.getInt(cursor.getColumnIndex("data2"));
                String storedDate = cursor.getString(cursor.getColumnIndex("data1"));
                String displayDate = null;
                try {
                    // The stored value is parsed with the pattern "yyyy-MM-dd hh:mm:ss.S" and
                    // reformatted with the event_date_format resource. A value that doesn't match
                    // leaves displayDate null, and null is what initEventsUI receives.
                    displayDate = new SimpleDateFormat(getString(R.string.event_date_format), Locale.getDefault())
                            .format(new SimpleDateFormat("yyyy-MM-dd hh:mm:ss.S", Locale.getDefault()).parse(storedDate));
                } catch (Exception ignored) {
                    // the date stays null when it can't be parsed
                }
                // Event types 1 and 3 map to positions 0 and 2; only these remove the "Events"
                // option.
                switch (type) {
                    case 1:
                    case 3:
                        initEventsUI(context, decode(displayDate), type - 1);
                        list.remove("Events");
                        if (list.isEmpty()) {
                            addAnotherButton.setVisibility(View.INVISIBLE);
                        }
                        break;
                    default:
                        break;
                }
            }
            // These two columns are read for every row, whatever its mimetype, so the picture is
            // set again on each row and the last row read decides what stays on screen.
            String photoReference = cursor.getString(cursor.getColumnIndex("photo_uri"));
            String profileGuid = cursor.getString(cursor.getColumnIndex("wsgid"));
            // A value starting with "/storage" or "/mnt" is treated as a file path on the device;
            // any other non-empty value is treated as a picture name on the server.
            if (photoReference != null && (photoReference.startsWith("/storage") || photoReference.startsWith("/mnt"))) {
                // local picture file
                BitmapFactory.Options bounds = new BitmapFactory.Options();
                // An inSampleSize of 8 makes BitmapFactory decode at one eighth of the width and
                // height, which is enough for an 80 by 80 thumbnail.
                bounds.inSampleSize = 8;
                Bitmap photo = BitmapFactory.decodeFile(photoReference, bounds);
                // decodeFile returns null when the file can't be read or decoded, so the default
                // picture is shown instead.
                if (photo != null) {
                    profileImage.setImageBitmap(Bitmap.createScaledBitmap(photo, 80, 80, false));
                } else {
                    profileImage.setImageResource(R.drawable.default_contact_picture);
                }
            } else if (photoReference != null && photoReference.length() > 0) {
                // picture stored on the server
                String pictureUrl = baseContactPictureUrl + profileGuid + "/picture/" + photoReference;
                // The URL is the profile base built in onCreate, then the wsgid, "/picture/" and
                // the stored name. The placeholder shows until the download finishes and stays if
                // it fails.
                picasso.load(pictureUrl).placeholder(R.drawable.default_contact_picture).fit().into(profileImage);
            } else {
                profileImage.setImageResource(R.drawable.default_contact_picture);
            }
        }
        // The cursor is closed only after all rows have been read; an exception inside the loop
        // skips this call.
        cursor.close();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_detail_information);
        // The progress dialog is created here and shown only while a save is running; both server
        // callbacks dismiss it.
        transparentProgressDialog = new TransparentProgressDialog(this);

        Picasso.Builder builder = new Picasso.Builder(this);
        // Profile pictures are fetched through WSGHttpImageDownloader instead of Picasso's default
        // downloader.
        builder.downloader(new WSGHttpImageDownloader(this));
        picasso = builder.build();
        SharedPreferences prefs = getSharedPreferences("ch_prefs", Context.MODE_PRIVATE);
        String phoneNumber = prefs.getString("phoneNumber", null);
        // The origin of the "wsg.url" setting is followed by the profile path for the phone number
        // stored under "phoneNumber" in "ch_prefs"; loadProfileContact appends the wsgid and
        // picture name to this base.
        baseContactPictureUrl = UrlUtil.getOrigin(Settings.SettingsTable.getStringSetting(
                this.getContentResolver(), "wsg.url") + "/")
                + "/wsg/public/nab/v1/" + phoneNumber + "/profile/";

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setLogo(R.drawable.action_bar_logo);
        setActionBarTitle(R.string.profile_title);

        addAnotherButton = (Button) this.findViewById(R.id.add_another_button);
        firstName = (EditText) this.findViewById(R.id.first_name);
        lastName = (EditText) this.findViewById(R.id.last_name);
        organization = (EditText) this.findViewById(R.id.organization);
        jobtitle = (EditText) this.findViewById(R.id.job_title);
        // The date picker starts at today's date; year, month and day are then replaced by each
        // date the user picks.
        cal = Calendar.getInstance();
        day = cal.get(Calendar.DAY_OF_MONTH);
        month = cal.get(Calendar.MONTH);
        year = cal.get(Calendar.YEAR);
        phoneItemList = new ArrayList<ViewGroup>();
        emailItemList = new ArrayList<ViewGroup>();
        imItemList = new ArrayList<ViewGroup>();
        addressItemList = new ArrayList<ViewGroup>();
        notesItemList = new ArrayList<ViewGroup>();
        nicknameItemList = new ArrayList<ViewGroup>();
        websiteItemList = new ArrayList<ViewGroup>();
        itemGroups = new ArrayList<ViewGroup>();
        websiteItemGroups = new ArrayList<ViewGroup>();
        relationshipItemList = new ArrayList<ViewGroup>();
        // A new Contact is created for each screen, and the save branch of onOptionsItemSelected
        // fills it.
        contact = Contact.create();

        // list starts with every entry of profile_add_options. loadProfileContact removes the
        // entries already filled, which decides when the add-another button hides.
        String[] datas = getResources().getStringArray(R.array.profile_add_options);
        list = new ArrayList<String>();
        Collections.addAll(list, datas);
        ShowProfileAsyncTask task = new ShowProfileAsyncTask();
        // Started after the fields above are set, because onPostExecute writes into them.
        mAsyncTaskHandler.executeAsyncTask(task);

        // Leaving for MultiOptionAdd finishes this screen, so edits not yet saved here are
        // dropped.
        addAnotherButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ProfileDetailInformation.this,
                        MultiOptionAdd.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
                finish();
            }
        });

        profileImage = (ImageView) findViewById(R.id.profile_image);
        profileImage.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
                photoPickerIntent.setType("image/*");
                // Request code 1 is also used for EnterTelephoneNumber. onActivityResult tells the
                // two apart by result code: 4 for a new number, RESULT_OK for a picture.
                startActivityForResult(photoPickerIntent, 1);
            }
        });

        // These rows are added while onCreate runs, so they come before any row that the deferred
        // load adds. A phone position of 1 matches the mobile type used for the first row on save.
        initPhoneUI(this, "", 1);
        initEmailUI(this, "", 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 4 comes from the number-entry screen. The new number is unverified and goes
        // in front of the "New Phone Number" entry; for example [A, New Phone Number] becomes [A,
        // B, New Phone Number], and the spinner selects index 1.
        if(resultCode == 4){
            newMobileNumber = data.getStringExtra("mobile_number");
            AccountMdn savedMdn = new AccountMdn();
            savedMdn.setMdn(newMobileNumber);
            savedMdn.setVerificationstaus(false);

            for(int i = 0 ; i < accountMdnList.size() ; i++){

                if(accountMdnList.get(i).getMdn().equals("New Phone Number")){
                    accountMdnList.add(i, savedMdn);
                    // It is also kept in savedAccountMdns so the number survives the next rebuild
                    // of accountMdnList in onItemSelected.
                    savedAccountMdns.add(savedMdn);
                    buddyPhoneAdapter.notifyDataSetChanged();
                    // The first phone row always holds the account spinner, so selecting there
                    // shows the number just added.
                    PhoneHolder phoneHolder = (PhoneHolder) phoneItemList.get(0).getTag();
                    phoneHolder.extraSpinner.setSelection(i);
                    break;
                }
            }
        }

        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                Uri selectedImageUri = data.getData();
                // getRealPathFromURI converts the picked content URI into a file path; the path is
                // later passed to the contact when saving.
                selectedImagePath = getRealPathFromURI(selectedImageUri);

                BitmapFactory.Options bounds = new BitmapFactory.Options();
                bounds.inSampleSize = 8;
                // The same one-eighth decode as on load is used both for the 80 by 80 preview and
                // for the data sent on save.
                Bitmap profilebgb = BitmapFactory.decodeFile(selectedImagePath,
                        bounds);
                profileImage.setImageBitmap(Bitmap.createScaledBitmap(profilebgb,
                        80, 80, false));
                ByteArrayOutputStream blob = new ByteArrayOutputStream();
                // JPEG quality 40 keeps the data small. The Base64 text in photoBitmapData is what
                // the save branch hands to the contact.
                profilebgb.compress(Bitmap.CompressFormat.JPEG, 40, blob);
                byte[] byteData = blob.toByteArray();
                photoBitmapData = Base64.encodeToString(byteData, Base64.DEFAULT);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.profile_detail_menu, menu);
        return true;
    }

    @SuppressWarnings("unchecked")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The home button acts as Save: phone rows become Telephone objects first, then validation
        // decides between an error dialog and a server call.
        if (android.R.id.home == id) {
            // The per-label counters restart on each save, so type numbers begin at 1 every time.
            countMap.clear();
            List<Telephone> tns = new ArrayList<Telephone>();
            for (ViewGroup g : phoneItemList) {
                String number = null;
                int telId = 0;
                // The first row is the account spinner; its selected number is always saved as
                // mobile, because telId 1 is the MOBILE case.
                if (g == phoneItemList.get(0)) {
                    AccountMdn accountMdn = (AccountMdn) ((PhoneHolder) g.getTag()).extraSpinner.getSelectedItem();
                    number = accountMdn.getMdn().toString();
                    telId = 1;
                } else {
                    PhoneHolder holder = (PhoneHolder) g.getTag();
                    number = holder.text.getText().toString();
                    telId = holder.typeSpinner.getSelectedItemPosition();
                }
                // Rows with an empty number are left out of the list and of validation.
                if (number != null && (number.length() > 0)) {
                    Telephone tn = new Telephone();
                    tn.setNumber(number);
                    // Each label has its own counter in countMap, so the type number gives the
                    // row's order among rows with that label. For example HOME, MOBILE, HOME gives
                    // HOME 1, MOBILE 1, HOME 2. A position above 7 matches no case, so the number
                    // is kept without a label or type.
                    switch (telId) {
                        case 0: {
                            tn.setLabel(TelephoneTypeEnum.HOME.toString());
                            int count = 1;
                            if (countMap.containsKey("TelephoneTypeEnum"
                                    + TelephoneTypeEnum.HOME.toString())) {
                                count = countMap.get("TelephoneTypeEnum"
                                        + TelephoneTypeEnum.HOME.toString());
                            }
                            tn.setType(count);
                            countMap.put("TelephoneTypeEnum"
                                    + TelephoneTypeEnum.HOME.toString(), ++count);
                        }
                        break;
                        case 1: {
                            tn.setLabel(TelephoneTypeEnum.MOBILE.toString());
                            int count = 1;
                            if (countMap.containsKey("TelephoneTypeEnum"
                                    + TelephoneTypeEnum.MOBILE.toString())) {
                                count = countMap.get("TelephoneTypeEnum"
                                        + TelephoneTypeEnum.MOBILE.toString());
                            }
                            tn.setType(count);
                            countMap.put("TelephoneTypeEnum"
                                    + TelephoneTypeEnum.MOBILE.toString(), ++count);
                        }
                        break;
                        case 2: {
                            tn.setLabel(TelephoneTypeEnum.BUSINESS.toString());
                            int count = 1;
                            if (countMap.containsKey("TelephoneTypeEnum"
                                    + TelephoneTypeEnum.BUSINESS.toString())) {
                                count = countMap.get("TelephoneTypeEnum"
                                        + TelephoneTypeEnum.BUSINESS.toString());
                            }
                            tn.setType(count);
                            countMap.put("TelephoneTypeEnum"
                                    + TelephoneTypeEnum.BUSINESS.toString(), ++count);
                        }
                        break;
                        case 3: {
                            tn.setLabel(TelephoneTypeEnum.BUSINESS_FAX.toString());
                            int count = 1;
                            if (countMap.containsKey("TelephoneTypeEnum"
                                    + TelephoneTypeEnum.BUSINESS_FAX.toString())) {
                                count = countMap.get("TelephoneTypeEnum"
                                        + TelephoneTypeEnum.BUSINESS_FAX.toString());
                            }
                            tn.setType(count);
                            countMap.put("TelephoneTypeEnum"
                                    + TelephoneTypeEnum.BUSINESS_FAX.toString(), ++count);
                        }
                        break;
                        case 4: {
                            tn.setLabel(TelephoneTypeEnum.HOME_FAX.toString());
                            int count = 1;
                            if (countMap.containsKey("TelephoneTypeEnum"
                                    + TelephoneTypeEnum.HOME_FAX.toString())) {
                                count = countMap.get("TelephoneTypeEnum"
                                        + TelephoneTypeEnum.HOME_FAX.toString());
                            }
                            tn.setType(count);
                            countMap.put("TelephoneTypeEnum"
                                    + TelephoneTypeEnum.HOME_FAX.toString(), ++count);
                        }
                        break;
                        case 5: {
                            tn.setLabel(TelephoneTypeEnum.PAGER.toString());
                            int count = 1;
                            if (countMap.containsKey("TelephoneTypeEnum"
                                    + TelephoneTypeEnum.PAGER.toString())) {
                                count = countMap.get("TelephoneTypeEnum"
                                        + TelephoneTypeEnum.PAGER.toString());
                            }
                            tn.setType(count);
                            countMap.put("TelephoneTypeEnum"
                                    + TelephoneTypeEnum.PAGER.toString(), ++count);
                        }
                        break;
                        case 6: {
                            tn.setLabel(TelephoneTypeEnum.OTHER.toString());
                            int count = 1;
                            if (countMap.containsKey("TelephoneTypeEnum"
                                    + TelephoneTypeEnum.OTHER.toString())) {
                                count = countMap.get("TelephoneTypeEnum"
                                        + TelephoneTypeEnum.OTHER.toString());
                            }
                            tn.setType(count);
                            countMap.put("TelephoneTypeEnum"
                                    + TelephoneTypeEnum.OTHER.toString(), ++count);
                        }
                        break;
                        // Unlike the cases above, this case has no braces, so its count variable
                        // is scoped to the rest of the switch.
                        case 7:
                            tn.setLabel(TelephoneTypeEnum.CALLBACK.toString());
                            int count = 1;
                            if (countMap.containsKey("TelephoneTypeEnum"
                                    + TelephoneTypeEnum.CALLBACK.toString())) {
                                count = countMap.get("TelephoneTypeEnum"
                                        + TelephoneTypeEnum.CALLBACK.toString());
                            }
                            tn.setType(count);
                            countMap.put("TelephoneTypeEnum"
                                    + TelephoneTypeEnum.CALLBACK.toString(), ++count);
                            break;
                    }
                    // The Telephone is added whatever the switch matched, as long as the number is
                    // non-empty.
                    tns.add(tn);
                }
            }


            // Validation of the first name, the last name and the mobile numbers.
            if (firstName.getText().length() == 0 || lastName.getText().length() == 0 ||(!hasValidMobile(tns))) {

                String title = this.getString(R.string.profile_error_title);

                String errMessage = null;

                // When both names are filled and the first number is valid, the failure has to
                // come from another mobile row, so the invalid-mobile message is chosen. For
                // example: first row valid, and a second mobile row holding a bad number. Every
                // other failure shows the required-fields message.
                if (firstName.getText().length() != 0 && lastName.getText().length() != 0
                        && !tns.isEmpty() && mNabUtil.isValidMdn(tns.get(0).getNumber())) {
                    errMessage = this.getString(R.string.profile_invalid_mobile_message);
                } else {
                    errMessage = this.getString(R.string.profile_required_fields_message);
                }

                String buttonPositive = this.getString(R.string.ok);
                // Both listeners are empty: the dialog only closes, and the form stays as it was
                // for correction.
                android.content.DialogInterface.OnClickListener dialogokClickListener = new android.content.DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                };

                DialogDetails dialogDetails = new DialogDetails(this,
                        DialogDetails.MessageType.INFORMATION, title, errMessage, null,
                        dialogokClickListener, buttonPositive, null);

                dialogDetails.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {

                    }
                });
                CustomAlertDialog alert = DialogFactory.buildAlertDialog(dialogDetails);
                // The dialog can't be cancelled, so the user has to press OK.
                alert.setCancelable(false);
                alert.setOwnerActivity(this);
                alert.show();

            } else {
                // A non-cancellable progress dialog blocks the form until onNabCallSuccess or
                // onNabCallFail dismisses it.
                transparentProgressDialog.setCancelable(false);
                transparentProgressDialog.show();
                contact.markModified(true);
                contact.setCompany(selectedImagePath);
                contact.setVersion(contactType);
                contact.setMiddleName(photoBitmapData);
                // Text fields go through encode before being stored on the contact, matching the
                // decode applied when they are loaded.
                contact.setFirstName(encode(firstName.getText().toString()));
                contact.setLastName(encode(lastName.getText().toString()));
                if (organization != null && organization.getText().length() > 0) {
                    contact.setPrefix(encode(organization.getText().toString()));
                }
                if (jobtitle != null && jobtitle.getText().length() > 0) {
                    contact.setNickname(encode(jobtitle.getText().toString()));
                }

                // Sections that collected nothing are not set on the contact, so empty lists are
                // never passed.
                if (!tns.isEmpty()) {
                    contact.setPhones(tns);
                }

                List<Email> ems = getEmail();
                if (!ems.isEmpty()) {
                    contact.setEmails(ems);
                }

                List<Im> imList = getIm();
                if (!imList.isEmpty()) {
                    contact.setIms(imList);
                }

                getEvents(contact);


                String note = getNotes(this);
                if (!TextUtils.isEmpty(note)) {
                    contact.setLastName(encode(note));
                }
                String nickName = getNickName(this);
                if (!TextUtils.isEmpty(nickName)) {
                    contact.setFirstName(encode(nickName));
                }

                List<WebPage> webList = getWebsites();
                if (!webList.isEmpty()) {
                    contact.setWebPages(webList);
                }

                List<Address> addressList = getAddress();
                if (!addressList.isEmpty()) {
                    contact.setAddresses(addressList);
                }

                String relationShip = getRelationShip();
                if (!TextUtils.isEmpty(relationShip)) {
                    contact.setSuffix(encode(relationShip));
                }

                contact = getEvents(contact);
                HashMap<String, Object>parameters = new HashMap<String, Object>();
                parameters.put("profilecontact", contact);
                // This activity is passed as the callback: the outcome arrives in onNabCallSuccess
                // for SET_PROFILE_CONTACT, or in onNabCallFail.
                mNabManager.getRemoteAccess().performAction(NabActions.SET_PROFILE_CONTACT, parameters, this);
            }

        } else if (id == R.id.settings) {
            // Opening settings finishes this screen without saving.
            Intent intent = new Intent(ProfileDetailInformation.this, NabSettingsActivity.class);
            startActivity(intent);
            finish();
        }
        return true;
    }

    @Override
    protected Dialog onCreateDialog(final int dialogId) {
        // Every dialog id gives a date picker, seeded with the last date picked or with today's
        // date from onCreate.
        return new DatePickerDialog(this, dateSetListener, year, month, day);
    }

    private final OnDateSetListener dateSetListener = new OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int newYear, int monthOfYear,
                int dayOfMonth) {
            // The picked date is stored so the next dialog opens at it. monthOfYear is zero-based,
            // just like Calendar.MONTH, so it can be passed to set unchanged.
            year = newYear;
            month = monthOfYear;
            day = dayOfMonth;
            DateFormat formatter;
            formatter = new SimpleDateFormat(getString(R.string.event_date_format), Locale.getDefault());
            Calendar selectedDate = Calendar.getInstance();
            selectedDate.set(year, month, day, 0, 0, 0);
            // The date is written into the first child of the first events row, which has to be an
            // EditText; later event rows are never filled from the picker.
            LinearLayout viewGroup = (LinearLayout) eventsItemList.get(0);
            EditText edtTx = (EditText) viewGroup.getChildAt(0);
            edtTx.setText(formatter.format(selectedDate.getTime()));
        }
    };

    @Override
    protected void addPhoneItem(Context context, String text, int textTypeAsPosition) {
        // The first call builds the account spinner row; later calls build editable rows, unless
        // the text equals existingMdn, in which case nothing is added.
        PhoneHolder phoneHolder = new PhoneHolder(this);
        if (phoneItemCount == 0) {
            final ViewGroup g = (ViewGroup) LayoutInflater.from(context).inflate(
                    R.layout.profile_phone_spinner_item, null);
            phoneHolder.extraSpinner = (Spinner) g.findViewById(R.id.phone_spinner);
            phoneItemContainer.addView(g);
            phoneItemList.add(g);
            g.setTag(phoneHolder);
            // The initial number counts as verified and is added to savedAccountMdns only if that
            // list doesn't already contain it.
            AccountMdn savedMdn = new AccountMdn();
            savedMdn.setMdn(text);
            savedMdn.setVerificationstaus(true);

            if(!savedAccountMdns.contains(savedMdn)){
                savedAccountMdns.add(savedMdn);
            }
            addAccountMdns(null);

            // accountMdnList is filled here, before the adapter wraps it, so the spinner opens
            // with the saved numbers and the "New Phone Number" entry last.
            addNewPhoneEntry();

            buddyPhoneAdapter = new BuddyPhoneAdapter(this, android.R.layout.simple_spinner_item, accountMdnList);
            buddyPhoneAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            phoneHolder.extraSpinner.setOnItemSelectedListener(this);
            phoneHolder.extraSpinner.setAdapter(buddyPhoneAdapter);
            // Setting the listener before the selection means onItemSelected runs for position 0;
            // that is the saved number unless savedAccountMdns was empty.
            phoneHolder.extraSpinner.setSelection(0);
            phoneItemCount++;
        } else if (existingMdn == null || !text.equals(existingMdn)) {
            final ViewGroup g = (ViewGroup) LayoutInflater.from(context).inflate(
                    R.layout.phone_item, null);
            phoneHolder.itemView = g;
            phoneHolder.text = (EditText) g.findViewById(R.id.phone_number);
            phoneHolder.text.requestFocus();
            phoneHolder.typeSpinner = (Spinner) g.findViewById(R.id.phone_type_spinner);
            phoneHolder.removeButton = (Button) g.findViewById(R.id.remove_phone_button);
            // The holder is kept on the button so the click handler can find the row it belongs
            // to.
            phoneHolder.removeButton.setTag(phoneHolder);
            phoneHolder.removeButton.setOnClickListener(new OnClickListener() {

                public void onClick(View v) {
                    PhoneHolder b = (PhoneHolder) v.getTag();
                    // The row is removed both from phoneItemList, so it is left out of the next
                    // save, and from the layout.
                    phoneItemList.remove(b.itemView);
                    phoneItemContainer.removeView(b.itemView);
                }
            });
            g.setTag(phoneHolder);
            phoneItemList.add(g);
            phoneItemContainer.addView(g);
            phoneHolder.text.setText(text);
            // The position selects the phone type; loadProfileContact passes the stored type minus
            // one.
            phoneHolder.typeSpinner.setSelection(textTypeAsPosition);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onNabCallSuccess(final NabActions actionType, Map<String, Object> data) {
        // The progress dialog is dismissed first, on the UI thread, whatever action finished.
        mDialogFactory.dismissDialogOnUiThread(this, transparentProgressDialog);
        switch (actionType){
            case SET_PROFILE_CONTACT:
                Intent tv_profile_Activity = new Intent(ProfileDetailInformation.this,
                        ProfileSettings.class);
                // CLEAR_TOP returns to an existing ProfileSettings instance, closing the screens
                // above it; this screen also finishes itself.
                tv_profile_Activity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The flag may be missing; the null check keeps the Boolean cast from running on
                // null.
                if(data.get("Verification_Pending") != null && (Boolean)data.get("Verification_Pending")) {
                    mToastFactory.makeToast("Profile is updated."
                            + "Please Validate your " + "\n" + "Phone Number by entering the access code from settings.", Toast.LENGTH_LONG).show();
                }
                startActivity(tv_profile_Activity);
                finish();
            break;

            case GET_ACCOUNT_MDN_LIST:

                List<AccountMdn> accountMDNList = new ArrayList<AccountMdn>();
                Hashtable<String, Boolean> accountMDNMap = new Hashtable<String, Boolean>();
                if (data != null) {
                    accountMDNMap = (Hashtable<String, Boolean>) data.get("accountMDNMap");

                    // Each number from the server becomes an AccountMdn carrying the map's
                    // verification flag, except existingMdn itself. When existingMdn is empty, no
                    // numbers are taken.
                    for (String mdn : accountMDNMap.keySet()){
                        if (!TextUtils.isEmpty(existingMdn) && !mdn.equals(existingMdn)) {
                            AccountMdn accountMdn =  new AccountMdn();
                            accountMdn.setMdn(mdn);
                            accountMdn.setVerificationstaus(accountMDNMap.get(mdn));
                            accountMDNList.add(accountMdn);
                        }
                    }
                }

                if (!accountMDNList.isEmpty()) {
                    // New numbers go into savedAccountMdns, and accountMdnList is cleared and
                    // rebuilt, so "New Phone Number" stays the last entry.
                    addAccountMdns(accountMDNList);
                    accountMdnList.clear();
                    addNewPhoneEntry();
                    if (buddyPhoneAdapter != null) {
                        buddyPhoneAdapter.notifyDataSetChanged();
                    }
                }
                mDialogFactory.dismissDialogOnUiThread(this, transparentProgressDialog);
            break;

        }
    }

    @Override
    public void onNabCallFail(NabException exception) {
        mDialogFactory.dismissDialogOnUiThread(this, transparentProgressDialog);
        // A new error displayer is made for each failure; the dialog is posted through
        // runOnUiThread so it is shown on the UI thread.
        errorDisplayer = mErrorDisplayerFactory.newErrorDisplayer(this);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                errorDisplayer.showErrorDialog(exception);
            }
        });
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        AccountMdn mdn = (AccountMdn) parent.getItemAtPosition(position);

        // Choosing the "New Phone Number" entry opens the number-entry screen; its result comes
        // back to onActivityResult with result code 4.
        if (mdn != null && mdn.getMdn().equals("New Phone Number")) {
            Intent intent = new Intent(this, EnterTelephoneNumber.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivityForResult(intent, 1);
        }

        // After a number has been entered once, each selection rebuilds accountMdnList from
        // savedAccountMdns, which drops the entry inserted directly in onActivityResult and keeps
        // the stored copy.
        if (newMobileNumber != null) {
            accountMdnList.clear();
            addNewPhoneEntry();
            buddyPhoneAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    private void addNewPhoneEntry(){
        // Appends without clearing, so callers clear accountMdnList before rebuilding, or the
        // saved numbers would appear twice.
        Iterator<AccountMdn> iterator = savedAccountMdns.iterator();
        while(iterator.hasNext()){
            accountMdnList.add(iterator.next());
        }

        AccountMdn addedMdn = new AccountMdn();
        addedMdn.setMdn("New Phone Number");

        // This entry has no verification status set and is recognised only by its text, both here
        // and in onItemSelected and onActivityResult.
        accountMdnList.add(addedMdn);
    }

    private List<AccountMdn> addAccountMdns(List<AccountMdn> accountMdns) {
        // A null or empty argument leaves the list unchanged. Numbers are appended without a
        // duplicate check, and the shared list itself is returned.
        if (accountMdns != null && !accountMdns.isEmpty()) {
            this.savedAccountMdns.addAll(accountMdns);
        }
        return this.savedAccountMdns;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The default handling runs first; its result is returned, and on back this screen is
        // replaced by the settings screen.
        boolean result = super.onKeyDown(keyCode, event);
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent i = new Intent(ProfileDetailInformation.this, NabSettingsActivity.class);
            startActivity(i);
            finish();
        }
        return result;
    }

    /**
     * True when the list has at least one mobile number and every mobile number is valid.
     */
    private boolean hasValidMobile(List<Telephone> phoneList) {
        // For example [MOBILE valid, HOME any] gives true, [HOME only] gives false, and [MOBILE
        // valid, MOBILE invalid] gives false, because the first invalid mobile number returns at
        // once.
        boolean hasMobile = false;
        if (phoneList != null && !phoneList.isEmpty()) {
            for (Telephone telephone : phoneList) {
                if (TelephoneTypeEnum.MOBILE.toString().equals(telephone.getLabel())) {
                    if (mNabUtil.isValidMdn(telephone.getNumber())) {
                        hasMobile = true;
                    } else {
                        return false;
                    }
                }
            }
        }
        return hasMobile;
    }

    /**
     * Auth response stages change nothing on this form.
     */
    @Override
    protected void setUpViews(Constants.AuthResponseStage responseStage, boolean isSuccess){
    }

    /**
     * Refresh requests leave the form as it is.
     */
    @Override
    protected void refreshViews(boolean isSucess){
    }
}
