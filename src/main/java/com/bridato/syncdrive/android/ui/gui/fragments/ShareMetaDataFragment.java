/*
 * Builds the screen for creating a new share or managing an existing one; a non-empty shareUid
 * argument selects the managing mode. Recipients arrive from the autocomplete input, contact and
 * group pickers and a source dialog. AddMultipleRecipientsTask resolves ids into ContactData in
 * the background, and addContactsToList then asks for an address per contact before addRecipient
 * puts it into shareRecipientsAdapter. Every server call goes through a ShareRequestTask built by
 * createShareTask, whose results come back through onPreExecute, onSuccess and onFail.
 * selectedContacts and selectedDescriptionItems gate the action button. onCreate must run before
 * onCreateView because it sets shareUid, picasso and the progress dialog that later steps use.
 */
package com.bridato.syncdrive.android.ui.gui.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.CursorAdapter;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.torsavio.android.sync.provider.ContactsCloud;
import com.bridato.syncdrive.android.model.Constants;
import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.cloudshare.ShareRequestTask;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.permission.PermissionConstant;
import com.bridato.syncdrive.android.model.permission.PermissionManager;
import com.bridato.syncdrive.android.model.permission.PermissionRequest;
import com.bridato.syncdrive.android.model.util.AsyncTask;
import com.bridato.syncdrive.android.model.util.SelectionHandler;
import com.bridato.syncdrive.android.model.util.ToastFactory;
import com.bridato.syncdrive.android.model.util.UrlUtil;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.activities.BaseActivity;
import com.bridato.syncdrive.android.ui.gui.activities.ContactsListActivity;
import com.bridato.syncdrive.android.ui.gui.activities.GroupsContactsListActivity;
import com.bridato.syncdrive.android.ui.gui.activities.PickerDocumentsActivity;
import com.bridato.syncdrive.android.ui.gui.activities.PickerGridActivity;
import com.bridato.syncdrive.android.ui.gui.activities.PickerSongsActivity;
import com.bridato.syncdrive.android.ui.gui.activities.ShareActivity;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogDetails;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogFactory;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.SelectionDialog;
import com.bridato.syncdrive.android.ui.nab.ContactCardActivity;
import com.bridato.syncdrive.android.ui.nab.util.NabUiUtils;
import com.bridato.syncdrive.android.ui.nab.util.WSGHttpImageDownloader;
import com.bridato.syncdrive.android.ui.util.ShareOptionsHelper;
import com.bridato.syncdrive.android.ui.util.contactpicker.ContactInputHelper;
import com.bridato.syncdrive.android.ui.util.contactpicker.ContactInputHelper$OnContactEnteredListener;
import com.bridato.syncdrive.android.ui.util.contactpicker.PhoneEmailListHelper;
import com.squareup.picasso.Picasso;
import com.minonia.android.instrumentation.InstrumentationManager;
import com.minonia.cloudshare.ShareManager;
import com.minonia.cloudshare.ShareModelException;
import com.minonia.cloudshare.ShareRequest;
import com.minonia.cloudshare.ShareRequestParams;
import com.minonia.cloudshare.ShareRequestResult;
import com.minonia.cloudshare.ShareResultHandler;
import com.minonia.cloudshare.api.dto.CsDtoBuilder;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.dto.ResourceSummaryGroup;
import com.minonia.cloudshare.contacts.ContactsWrapper;
import com.minonia.cloudshare.contacts.NativeContactsHelper;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.containers.ContactsDescriptionItem;
import com.minonia.cloudshare.containers.GroupsDescriptionItem;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.containers.ShareDescriptionItem;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.containers.ShareMemberDescriptionItem;
import com.minonia.containers.DescriptionItem;
import com.minonia.containers.DocumentDescriptionItem;
import com.minonia.containers.FolderDescriptionItem;
import com.minonia.containers.GroupDescriptionItem;
import com.minonia.containers.MovieDescriptionItem;
import com.minonia.containers.PictureDescriptionItem;
import com.minonia.containers.SongDescriptionItem;
import com.minonia.containers.contacts.ContactData;
import com.minonia.containers.contacts.EmailData;
import com.minonia.containers.contacts.GroupData;
import com.minonia.containers.contacts.NativeContactData;
import com.minonia.containers.contacts.PhoneData;
import com.minonia.containers.contacts.SendDataType;
import com.minonia.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * The fragment is its own listener for several sources: header, footer and row clicks (onClick),
 * list item clicks (onItemClick), recipient adapters (RecipientDetailsHandler), typed contacts
 * (onContactEntered) and share request outcomes (ShareResultHandler). Anything that changes how
 * one of these callbacks behaves affects every view or task that reports to it.
 */
public class ShareMetaDataFragment extends AbstractBaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, Constants, RecipientDetailsAdapter.RecipientDetailsHandler, ContactInputHelper$OnContactEnteredListener, ShareResultHandler {
    /**
     * Columns read by name through getColumnIndex, so their order here does not matter. The same
     * projection serves the initial autocomplete cursor, ContactListAdapter filtering and the
     * member lookup in loadMembers, so removing a column breaks all three.
     */
    static final String[] contactProjection = new String[]{
            "display_name",
            "_id",
            "photo_uri",
            "guid",
            "wsgid",
    };
    /**
     * Extra key under which contactsRefresh is passed to GroupsContactsListActivity, both from the
     * header click and from the recipient source dialog.
     */
    private static final String CONTACTS_BUNDLE_KEY = "contacts_refresh";
    @Inject
    DialogFactory mDialogFactory;
    /**
     * Built in onCreate with WSGHttpImageDownloader as its downloader. Both bindContactImage and
     * ContactListAdapter.bindView load contact pictures through it.
     */
    Picasso picasso;
    /**
     * Prefix for contact picture URLs. A full URL is this value, then the contact's wsgid, then
     * "/picture/", then its photo uri.
     */
    String contactsBaseUrl;
    @Inject
    protected InstrumentationManager mInstrumentationManager;
    @Inject
    PermissionManager mPermissionManager;
    /**
     * Sent with every launch of GroupsContactsListActivity. onActivityResult sets it to false once
     * a request with code 1, 2 or 3 has returned, whatever the result, so only launches before the
     * first return carry true.
     */
    boolean contactsRefresh = true;
    /**
     * Read from a boolean resource in onCreate. It switches between device contacts
     * (NativeContactListAdapter, permission checks, ContactsListActivity with request code 4) and
     * the ContactsCloud provider (ContactListAdapter, GroupsContactsListActivity, stored address
     * selections).
     */
    boolean useNativeContacts = false;
    private ListView listView;
    private Button actionButton;
    private RecipientDetailsAdapter shareRecipientsAdapter;
    private SeparatedListAdapter sectionAdapter;
    /**
     * Recipients picked in this session. The list is seeded from mShareOptionsHelper in
     * onCreateView and handed to shareRecipientsAdapter. A non-empty list is required to enable
     * the action button and to send CREATE_SHARE or ADD_MEMBERS.
     */
    private final List<Object> selectedContacts = new ArrayList<Object>();
    /**
     * Resources chosen for a new share, filled from mShareOptionsHelper by loadShareItems. For an
     * existing share loadMembers clears it, and the count rows are fed from the server's summary
     * groups instead.
     */
    private final List<DescriptionItem> selectedDescriptionItems = new ArrayList<DescriptionItem>();
    private View albumsRow;
    private View videosRow;
    private View videoPlaylistsRow;
    private View pictureAlbumsRow;
    private View songsRow;
    private View songPlaylistsRow;
    private View picturesRow;
    private View documentsRow;
    private View foldersRow;
    private View contactsRow;
    private View groupsRow;
    private LinearLayout publicShareContainer;
    private RecipientDetailsAdapter existingRecipientsAdapter;
    private ShareDescriptionItem existingShareItem;
    protected EditText messageInput;
    /**
     * Tracks the current server request. createShareTask cancels any task still held here before
     * building a new one, so at most one request is tracked at a time.
     */
    protected ShareRequestTask shareRequestTask = null;
    /**
     * A non-empty value means an existing share is being managed. It is read from the "share_uid"
     * argument and sent with every request that targets that share.
     */
    protected String shareUid;
    Dialog progressDialog;
    PhoneEmailListHelper phoneEmailHelper;
    AutoCompleteTextView recipientInput;
    /**
     * Guids collected by ContactListAdapter.convertToString. The autocomplete click handler takes
     * the guid at the clicked position, so this list must stay in the order the dropdown rows were
     * converted. runQueryOnBackgroundThread clears it before each new filter.
     */
    ArrayList<String> recipientNames = new ArrayList<String>();
    /**
     * The member whose removal is in flight. It is set when unsharing is confirmed, and onSuccess
     * removes it from existingRecipientsAdapter when the REMOVE_MEMBERS result arrives.
     */
    ContactData pendingUnshareContact;
    private List<String> unusedRecipientNames = new ArrayList<String>();
    /**
     * Backing list for existingRecipientsAdapter, created only for existing shares. loadMembers
     * groups members into GroupData entries here and then scans it for group titles.
     */
    private List<Object> existingMembers;
    /**
     * The list position last clicked. After a contacts permission request with code 13 is granted,
     * onRequestPermissionsResult uses it to reopen the contact options.
     */
    private int selectedPosition = 0;
    /**
     * Set when an ADD_RESOURCES result reports added items. It forces the action button on, and in
     * managing mode a click on view dP then finishes the activity instead of sending a request.
     */
    public boolean hasChanges = false;
    /**
     * The share DTO from the "share_item_dto" argument. It is forwarded to the screens opened from
     * the count rows.
     */
    private ShareDescriptionItem shareItem;

    @Inject
    ShareManager mShareManager;

    @Inject
    ShareOptionsHelper mShareOptionsHelper;

    @Inject
    ApiConfigManager mApiConfigManager;

    @Inject
    ContactsWrapper mContactsWrapper;

    @Inject
    CsDtoBuilder mCsDtoBuilder;

    @Inject
    NativeContactsHelper mNativeContactsHelper;

    @Inject
    SelectionHandler mSelectionHandler;

    @Inject
    ToastFactory mToastFactory;

    @Inject
    NabUiUtils mNabUiUtils;

    /**
     * Only a null or empty shareUid counts as a new share.
     */
    private boolean isExistingShare() {
        return !TextUtils.isEmpty(shareUid);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Picks the contact source for the whole fragment; see useNativeContacts.
        useNativeContacts = getResources().getBoolean(R.bool.n);

        FragmentActivity activity = getActivity();
        phoneEmailHelper = new PhoneEmailListHelper(activity);
        // The phone number may be missing from these preferences. String concatenation then puts
        // the text "null" into contactsBaseUrl.
        SharedPreferences preferences = activity.getSharedPreferences("ch_prefs", Context.MODE_PRIVATE);
        String phoneNumber = preferences.getString("phoneNumber", null);

        //Setup image manager
        Picasso.Builder builder = new Picasso.Builder(activity);
        builder.downloader(new WSGHttpImageDownloader(activity));
        // Takes the origin of the "wsg.url" provider setting (with a slash appended before
        // parsing) and adds the fixed public address-book path, the phone number and
        // "/ab/contacts/".
        contactsBaseUrl = UrlUtil.getOrigin(com.torsavio.android.sync.provider.Settings.SettingsTable.getStringSetting(activity.getContentResolver(), "wsg.url") + "/") + "/wsg/public/nab/v1/" + phoneNumber + "/ab/contacts/";
        picasso = builder.build();

        // Without arguments, shareUid stays null, so the fragment runs in new-share mode with no
        // stored title.
        Bundle args = getArguments();
        if (args != null) {
            shareUid = getArguments().getString("share_uid");
            shareItem = (ShareDescriptionItem) getArguments().getSerializable("share_item_dto");
            // New share: an empty "name" argument falls back to the value stored in
            // mShareOptionsHelper; otherwise the given name is stored there. A recreated fragment
            // without a name therefore keeps the earlier title.
            if (!isExistingShare()) {
                String title = getArguments().getString("name");
                if (title == null || title.length() == 0) {
                    title = mShareOptionsHelper.getShareUid();
                } else {
                    mShareOptionsHelper.setShareUid(title);
                }
                if (activity instanceof ShareActivity) {
                    Bundle args1 = new Bundle();
                    args1.putString("name", title);
                    // With the R.bool.aI resource set, the action bar shows the fixed string
                    // R.string.dm; otherwise it shows the share title itself.
                    boolean isMobileLayout = getResources().getBoolean(R.bool.aI);
                    String tryAgainString = null;
                    if (isMobileLayout) {
                        tryAgainString = getString(R.string.dm);
                    } else {
                        tryAgainString = title;
                    }
                    ((ShareActivity) activity).setActionBarTitle(tryAgainString);
                }
            }
        }
        // Reports which page was opened: CreateShareScreen for a new share, ManageShare for an
        // existing one.
        if (!isExistingShare()) {
            mInstrumentationManager.startPage("CreateShareScreen");
        } else {
            mInstrumentationManager.startPage("ManageShare");
        }

        // The cancel listener does nothing, and touches outside are ignored. onPreExecute shows
        // this dialog, and onSuccess or onFail dismisses it.
        progressDialog = mDialogFactory.createProgressDialog(getActivity(), false, null, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });
        progressDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When container is null nothing is inflated and null is returned, so none of the view
        // fields below are assigned.
        View root = null;
        if (container != null) {
            //Header
            View header = inflater.inflate(R.layout.du, null);
            header.findViewById(R.id.E).setOnClickListener(this);
            // For an existing share the view dQ gets 10dp of padding on every side. applyDimension
            // converts this to pixels for the current density, for example 20 px at density 2.0.
            if (!TextUtils.isEmpty(shareUid)) {
                final View recipientsTextInputLayout = header.findViewById(R.id.dQ);
                if(recipientsTextInputLayout != null) {
                    int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
                    recipientsTextInputLayout.setPadding(padding, padding, padding, padding);
                }
            }

            messageInput = (EditText) header.findViewById(R.id.s);
            recipientInput = (AutoCompleteTextView) header.findViewById(R.id.fx);

            //Footer
            View footer = inflater.inflate(R.layout.dt, null);
            TextView spaceView = (TextView) footer.findViewById(R.id.mG);
            LinearLayout addRowButton = (LinearLayout) footer.findViewById(R.id.p) ;
            LinearLayout linearLayout = (LinearLayout) footer.findViewById(R.id.mF);
            // Footer styling for an existing share: 20dp top padding, the spacer hidden, and a
            // background color on the add-row view.
            if(isExistingShare()){
                linearLayout.setPadding(0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics()), 0, 0);
                spaceView.setVisibility(View.GONE);
                addRowButton.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.e));
            }
            footer.findViewById(R.id.p).setOnClickListener(this);

            // setupRow hides every row; setRowCount makes one visible only when its count is
            // non-zero. All rows must exist before loadShareItems, because updateCountRows touches
            // every one of them.
            contactsRow = setupRow(footer, R.id.mv, R.drawable.aK);
            picturesRow = setupRow(footer, R.id.mK, R.drawable.aR);
            pictureAlbumsRow = setupRow(footer, R.id.mJ, R.drawable.aO);
            videosRow = setupRow(footer, R.id.mU, R.drawable.aT);
            videoPlaylistsRow = setupRow(footer, R.id.mT, R.drawable.cW);
            albumsRow = setupRow(footer, R.id.ms, R.drawable.aO);
            songsRow = setupRow(footer, R.id.mH, R.drawable.aQ);
            songPlaylistsRow = setupRow(footer, R.id.mI, R.drawable.cH);
            documentsRow = setupRow(footer, R.id.my, R.drawable.aL);
            foldersRow = setupRow(footer, R.id.mA, R.drawable.al);
            groupsRow = setupRow(footer, R.id.mD, R.drawable.aN);
            // For a new share, the count rows are filled here and now. For an existing share, only
            // a GET_SHARE request is started; its result reaches loadMembers through onSuccess.
            loadShareItems();

            //List
            root = inflater.inflate(R.layout.ds, null);
            publicShareContainer = (LinearLayout) root.findViewById(R.id.jF);
            publicShareContainer.setOnClickListener(this);
            listView = (ListView) root.findViewById(R.id.hI);
            // Header and footer are added as non-selectable and before setAdapter below, which
            // older platform versions require for ListView headers and footers.
            listView.addHeaderView(header, null, false);
            listView.addFooterView(footer, null, false);

            try {
                if (useNativeContacts) {
                    // The native adapter gets recipientNames.
                    recipientInput.setAdapter(new NativeContactListAdapter(getActivity(), null, recipientNames));
                } else {
                    // The provider adapter starts from a cursor filtered by a single space, which
                    // URLEncoder writes as "+". Later filtering goes through
                    // ContactListAdapter.runQueryOnBackgroundThread, which queries fresh cursors.
                    Uri uri = Uri.withAppendedPath(ContactsCloud.Contacts.CONTENT_FILTER_URI, URLEncoder.encode(" ", "UTF-8"));
                    Cursor cursor = getActivity().getContentResolver().query(uri, contactProjection, null, null, null);
                    ContactListAdapter adapter = new ContactListAdapter(getActivity(), cursor);
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }
                    recipientInput.setAdapter(adapter);
                }

                // Routes entries typed directly into the input to onContactEntered.
                ContactInputHelper.create(recipientInput, this, useNativeContacts);
                recipientInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        try {
                            // Clears the helper's phone and email lists so that the labels built
                            // below belong only to the picked contact.
                            phoneEmailHelper.clearLists();
                            if(useNativeContacts) {
                                try{
                                    Cursor cursor = (Cursor)parent.getItemAtPosition(position);
                                    // The native dropdown cursor supplies the contact id, the
                                    // display name and the picked address from its "data" column.
                                    // The contact's full phone and email lists are then loaded so
                                    // that address labels can be indexed.
                                    String contactId = cursor.getString(cursor.getColumnIndexOrThrow(mContactsWrapper.getIdColumn()));
                                    String name = cursor.getString(cursor.getColumnIndexOrThrow(mContactsWrapper.getDisplayNameColumn()));
                                    String address = cursor.getString(cursor.getColumnIndex("data"));
                                    String photoUri = mNativeContactsHelper.readLabel(cursor);
                                    Object[] logArgs = new Object[]{position, contactId, name, address};
                                    NativeContactData newDataItem = phoneEmailHelper.createNativeContact(name, contactId,
                                            photoUri, mNativeContactsHelper.getPhoneNumbers(getActivity().getBaseContext(), contactId), mNativeContactsHelper.getEmails(getActivity().getBaseContext(), contactId));

                                    // Find the label that matches the selected address
                                    int foundDisplayName = -1;
                                    // Finds the first label ending with the picked address. For
                                    // example, a label "Mobile: 555" matches the address "555".
                                    // The index is passed to addContactAtIndex, whose positions
                                    // count phones first and then emails.
                                    for (int i = 0; i < phoneEmailHelper.getDisplayLabels().size(); i++) {
                                        if (phoneEmailHelper.getDisplayLabels().get(i).endsWith(address)) {
                                            foundDisplayName = i;
                                            break;
                                        }
                                    }
                                    // No matching label means the address cannot be mapped, so the
                                    // user chooses one from the selection dialog instead.
                                    if(foundDisplayName != -1 ) {
                                        addContactAtIndex(foundDisplayName, newDataItem);
                                    } else {
                                        addContactsToList(newDataItem, null);
                                    }
                                } catch (Exception ex) {
                                }
                            } else {
                                // Provider path: the guid at the clicked position is resolved in
                                // the background, and a stored address selection, if there is one,
                                // skips the dialog.
                                if(recipientNames != null && !recipientNames.isEmpty()) {
                                    new AddMultipleRecipientsTask(mLog, new String[]{recipientNames.get(position)}, true).execute();
                                }
                            }
                            // The input is cleared after each pick. Any exception while reading
                            // the picked row is ignored, and for the native path it is caught
                            // before this step.
                            recipientInput.setText("");
                        } catch (Exception ex) {
                        }
                    }
                });
            } catch (UnsupportedEncodingException ex) {
            }

            // Restores the recipients that onPause saved to mShareOptionsHelper, so selections
            // survive leaving and returning to the screen.
            selectedContacts.clear();
            selectedContacts.addAll(mShareOptionsHelper.getItems());
            sectionAdapter = new SeparatedListAdapter(getActivity());
            shareRecipientsAdapter = new RecipientDetailsAdapter(getActivity(), R.layout.aq, this, selectedContacts);
            refreshContactsSection();

            // Only an existing share gets the section of current members, and the view jG is
            // hidden then.
            if (isExistingShare()) {
                existingMembers = new ArrayList<>();
                existingRecipientsAdapter = new RecipientDetailsAdapter(getActivity(), R.layout.aq, this, existingMembers);
                refreshExistingSection();
                root.findViewById(R.id.jG).setVisibility(View.GONE);
            }

            listView.setAdapter(sectionAdapter);
            listView.setOnItemClickListener(this);

            // The button is inflated on its own, without a parent; updateActionBar places it in
            // the action bar as a custom view.
            actionButton = (Button) inflater.inflate(R.layout.c, null);
            actionButton.setOnClickListener(this);
            updateActionBar();
            updateActionButtonState();
        }
        return root;
    }

    /**
     * Adds the recipients section under the fixed title each time it is called. It runs after
     * every recipient change so the list redraws with the adapter's current items.
     */
    private void refreshContactsSection() {
        sectionAdapter.addSection(getResources().getString(R.string.te), shareRecipientsAdapter);
        sectionAdapter.notifyDataSetChanged();
    }

    /**
     * An empty member list removes the section, so no header appears without rows under it.
     */
    private void refreshExistingSection() {
        final String existingTitle = getResources().getString(R.string.tg);
        if (existingRecipientsAdapter.getCount() == 0) {
            sectionAdapter.removeSection(existingTitle);
        } else {
            sectionAdapter.addSection(existingTitle, existingRecipientsAdapter);
        }
        sectionAdapter.notifyDataSetChanged();
    }

    /**
     * Saves the adapter's selected recipients; onCreateView restores them.
     */
    @Override
    public void onPause() {
        super.onPause();
        mShareOptionsHelper.setItems(shareRecipientsAdapter.getSelectedItems());
    }

    /**
     * Called from onCreateView and again from onResume, because onStop removes the custom view.
     * The button sits at the right, vertically centred, and in managing mode its text changes to
     * R.string.qN.
     */
    private void updateActionBar() {
        Activity activity = getActivity();
        if (activity instanceof BaseActivity && actionButton != null) {
            ActionBar actionBar = ((BaseActivity) activity).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayShowCustomEnabled(true);
                ActionBar.LayoutParams params = new ActionBar.LayoutParams(
                        ActionBar.LayoutParams.WRAP_CONTENT,
                        ActionBar.LayoutParams.WRAP_CONTENT,
                        Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                if(isExistingShare()) {
                    actionButton.setText(R.string.qN);
                }
                actionBar.setCustomView(actionButton, params);
            }
        }
    }

    /**
     * A new share needs at least one recipient and one resource; an existing share needs only a
     * recipient. hasChanges or the host ShareActivity's shareChanged flag enables the button
     * either way. For example, a new share with two recipients, no resources and no changes leaves
     * the button disabled. The cast requires the host to be ShareActivity.
     */
    private void updateActionButtonState() {
        if (actionButton != null) {
            boolean enabled = false;
            boolean existingState = !selectedContacts.isEmpty() && !selectedDescriptionItems.isEmpty();
            if (!isExistingShare()) {
                enabled = existingState;
            } else {
                enabled = !selectedContacts.isEmpty();
            }
            if (enabled || (hasChanges) || ((ShareActivity) getActivity()).shareChanged) {
                enabled = true;
            }
            actionButton.setEnabled(enabled);
            // An empty recipients adapter takes its section out of the list so no bare title
            // shows.
            if (this.shareRecipientsAdapter.getCount() <= 0 ) {
                String contactsListTitle = getResources().getString(R.string.te);
                sectionAdapter.removeSection(contactsListTitle);
            }
        }
    }

    @Override
    public void onResume() {
        updateActionBar();
        // The public share entry appears only while mSelectionHandler holds at least one item.
        if (mSelectionHandler.getItems().size() <= 0) {
            publicShareContainer.setVisibility(View.GONE);
        } else {
            publicShareContainer.setVisibility(View.VISIBLE);
        }
        super.onResume();
    }

    /**
     * Removes the custom button so it does not stay in the host activity's action bar after this
     * screen stops.
     */
    @Override
    public void onStop() {
        Activity activity = getActivity();
        if (activity instanceof BaseActivity) {
            ActionBar actionBar = ((BaseActivity) activity).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayShowCustomEnabled(false);
                actionBar.setCustomView((View) null);
            }
        }
        super.onStop();
    }

    /**
     * Each row gets its icon when it has an image view with id gx, this fragment as its click
     * listener, and starts hidden until a count shows it.
     */
    private View setupRow(View parent, int id, int imageIcon) {
        View row = parent.findViewById(id);
        ImageView image = (ImageView) row.findViewById(R.id.gx);
        if (image != null) {
            image.setImageResource(imageIcon);
        }
        row.setOnClickListener(this);
        row.setVisibility(View.GONE);
        return row;
    }

    /**
     * Loads the contact's details, then offers its address labels in a selection dialog.
     * remainingContacts is a queue whose head must be dataItem. Cancelling or finding no address
     * removes the head and continues with the next entry. For example, with the queue [A, B, C],
     * cancelling A shows B. Choosing an address adds the contact through addContactAtIndex; the
     * queue moves on only in the cancel and no-address paths.
     */
    private void addContactsToList(final ContactData dataItem, final List<Object> remainingContacts) {
        if (dataItem != null) {
            phoneEmailHelper.loadContactDetails(dataItem);
        }
        String[] emailObjects = dataItem.getAddressLabels();
        if (emailObjects != null && emailObjects.length > 0) {
            // We have several different addresses/numbers entered
            SelectionDialog selectionDialog = new SelectionDialog(getActivity(), mLog);
            selectionDialog.setTitleText(dataItem.getDisplayName());
            selectionDialog.setItems(emailObjects);
            selectionDialog.setOwnerActivity(getActivity());
            selectionDialog.setOnItemSelectionListener(new SelectionDialog.OnItemSelectionListener() {
                @Override
                public void onItemSelected(int position) {
                    addContactAtIndex(position, dataItem);
                }

                @Override
                public void onSelectionCancelled() {
                    // Show the next contact in the list
                    if (remainingContacts != null && !remainingContacts.isEmpty()) {
                        remainingContacts.remove(0);
                        if (!remainingContacts.isEmpty()) {
                            addContactsToList((ContactData) remainingContacts.get(0), remainingContacts);
                        }
                    }
                }
            });

            selectionDialog.enablePersistentSelection(true);
            // A contact that came from a group has a group id, and its dialog cannot be dismissed
            // without choosing an address.
            if (dataItem.getGroupId() != null) {
                // Contacts added from a group cannot be dismissed without a selection
                selectionDialog.setCancelable(false);
            }
            selectionDialog.show();
        } else {
            // The contact does not appear to have a valid email address/phone number
            String displayName = dataItem.getDisplayName();
            if (TextUtils.isEmpty(displayName)) {
                displayName = dataItem.getPhoneNumber();
            }
            if (TextUtils.isEmpty(displayName)) {
                displayName = dataItem.getEmail();
            }
            if (TextUtils.isEmpty(displayName)) {
                displayName = "";
            }
            Toast toast = mToastFactory.makeToast(getString(R.string.sL, displayName), Toast.LENGTH_SHORT);
            toast.show();
            // Show the next contact in the list
            if (remainingContacts != null && !remainingContacts.isEmpty()) {
                remainingContacts.remove(0);
                if (!remainingContacts.isEmpty()) {
                    addContactsToList((ContactData) remainingContacts.get(0), remainingContacts);
                }
            }
        }
    }

    /**
     * Positions index phones first and then emails. For example, with 2 phones and 1 email,
     * position 1 selects the second phone and position 2 selects email 0 (2 minus 2). The chosen
     * channel sets the send type, blanks the other field and is saved by updateSelectionValue. The
     * contact is added even if neither branch matched.
     */
    private void addContactAtIndex(int position, ContactData dataItem) {
        String contactId = dataItem.getGuid();
        if (dataItem != null) {
            if (dataItem.getPhones() != null && dataItem.getPhones().size() > position) {
                dataItem.setSendDataType(SendDataType.NUMBER);
                PhoneData item = dataItem.getPhones().get(position);
                String number = item.getPhoneNumber();
                // Special characters are stripped from the number before it is stored and sent.
                number = NabUiUtils.removeSpecialChars(number);
                dataItem.setEmail("");
                dataItem.setPhoneNumber(number);
                updateSelectionValue(SendDataType.NUMBER.toString(), contactId, number);
            } else if (dataItem.getEmails() != null && !dataItem.getEmails().isEmpty()) {
                int emailStartIndex = 0;
                if (dataItem.getPhones() != null) {
                    emailStartIndex = dataItem.getPhones().size();
                }
                EmailData item = dataItem.getEmails().get(position - emailStartIndex);
                dataItem.setSendDataType(SendDataType.EMAIL);
                dataItem.setPhoneNumber("");
                dataItem.setEmail(item.getEmailAddress());
                updateSelectionValue(SendDataType.EMAIL.toString(), contactId, item.getEmailAddress());
            }
            addRecipient(dataItem);
        }
    }

    /**
     * Update the database with the selection for this addr
     *
     * @param type  phone number or email
     * @param guid  contact guid
     * @param value selected email address/phone number
     */
    private void updateSelectionValue(String type, String guid, String value) {
        if (!useNativeContacts) {
            ContentValues values = new ContentValues();
            values.put("share_selection_type", type);
            values.put("share_selection_value", value);
            getActivity().getContentResolver().update(ContactsCloud.Contacts.CONTENT_URI, values,
                    "guid = ? ", new String[]{guid});
        }
    }

    /**
     * A contact with a group id is folded into a GroupData by assignToGroup against
     * selectedContacts, and the group is added only when one is returned. Other contacts are added
     * as they are. The section is re-added afterwards either way.
     */
    private void addRecipient(Object contact) {
        if (((ContactData) contact).getGroupId() != null) {
            GroupData groupData = phoneEmailHelper.assignToGroup((ContactData) contact, selectedContacts);
            if (groupData != null) {
                shareRecipientsAdapter.addItem(groupData);
            }
        } else {
            shareRecipientsAdapter.addItem(contact);
        }
        refreshContactsSection();
    }


    private void loadShareItems() {
        // An existing share fetches its data from the server; a new share counts the locally
        // selected resources.
        if (isExistingShare()) {
            shareRequestTask = createShareTask();
            shareRequestTask.execute(ShareRequestParams.getShare(shareUid));
        } else {
            selectedDescriptionItems.clear();
            List<DescriptionItem> items = mShareOptionsHelper.getSelectedItems();
            selectedDescriptionItems.addAll(items);
            int documentCount = 0;
            int musicCount = 0;
            int videoCount = 0;
            int folderCount = 0;
            int albumCount = 0;
            int musicAlbumCount = 0;
            int videoAlbumCount = 0;
            int pictureAlbumCount = 0;
            int pictureCount = 0;
            int contactCount = 0;
            int groupCount = 0;
            // Type checks run in order and the first match wins. A GroupDescriptionItem is counted
            // by its group type, and any other DescriptionItem counts as a document. For example,
            // 3 pictures and 1 gallery album give picturesRow a count of 3 and albumsRow a count
            // of 1, and every other row is hidden.
            for (DescriptionItem item : selectedDescriptionItems) {
                if (item instanceof PictureDescriptionItem) {
                    pictureCount++;
                } else if (item instanceof MovieDescriptionItem) {
                    videoCount++;
                } else if (item instanceof SongDescriptionItem) {
                    musicCount++;
                } else if (item instanceof DocumentDescriptionItem) {
                    documentCount++;
                } else if (item instanceof FolderDescriptionItem) {
                    folderCount++;
                } else if (item instanceof ContactsDescriptionItem) {
                    contactCount++;
                } else if (item instanceof GroupsDescriptionItem) {
                    groupCount++;
                } else if (item instanceof GroupDescriptionItem) {
                    // A GroupDescriptionItem whose type is none of these four is not counted
                    // anywhere.
                    if (GroupDescriptionItem.GroupDescriptionItemType.PICTURE_ALBUM == ((GroupDescriptionItem) item).getGroupDescriptionItemType()) {
                        pictureAlbumCount++;
                    } else if (GroupDescriptionItem.GroupDescriptionItemType.VIDEO_PLAYLIST == ((GroupDescriptionItem) item).getGroupDescriptionItemType()) {
                        videoAlbumCount++;
                    } else if (GroupDescriptionItem.GroupDescriptionItemType.MUSIC_PLAYLIST == ((GroupDescriptionItem) item).getGroupDescriptionItemType()) {
                        musicAlbumCount++;
                    } else if (GroupDescriptionItem.GroupDescriptionItemType.GALLERY_ALBUM == ((GroupDescriptionItem) item).getGroupDescriptionItemType()) {
                        albumCount++;
                    }
                } else if (item instanceof DescriptionItem) {
                    documentCount++;
                }
            }
            updateCountRows(pictureCount, pictureAlbumCount, videoCount, videoAlbumCount, albumCount, musicCount, musicAlbumCount, documentCount, folderCount, contactCount, groupCount);
            updateActionButtonState();
        }
    }

    /**
     * Rebuilds the member section from a GET_SHARE result. Each member becomes a shared
     * ContactData with its viewed flag and member uid. A non-empty email is preferred over a phone
     * number, and the variable email holds whichever one was used.
     */
    private void loadMembers(ShareDescriptionItem shareItem) {
        List<ShareMemberDescriptionItem> members = shareItem.getMembers();
        existingRecipientsAdapter.clear();
        String email = null;
        for (ShareMemberDescriptionItem member : members) {
            email = null;
            ContactData data = new ContactData();
            data.setShared(true);
            data.setViewed(member.isViewedSinceShareLastModified());
            data.setMemberUid(member.getUid());
            if (member.getEmail() != null && !member.getEmail().isEmpty()) {
                email = member.getEmail();
                data.setEmail(email);
                data.setSendDataType(SendDataType.EMAIL);
            } else if (member.getPhoneNumber() != null) {
                email = member.getPhoneNumber();
                data.setPhoneNumber(NabUiUtils.removeSpecialChars(email));
                data.setSendDataType(SendDataType.NUMBER);
            }
            if (member.getContactId() != null) {
                data.setGuid(member.getContactId());
            }
            // Group members are merged into their GroupData, which keeps the server's group id and
            // first name as the group name. These entries are marked as previously shared.
            if (member.getGroupId() != null) {
                GroupData groupData = phoneEmailHelper.assignToGroup(data, existingMembers);
                groupData.setGroupGuid(member.getGroupId());
                groupData.setGroupName(member.getFirstName());
                groupData.setPreviouslyShared(true);
                existingRecipientsAdapter.addItem(groupData);
            } else {
                // Provider path: the member's email or number filters the provider. A match
                // supplies guid, wsgid, photo and the name rows; otherwise the server's first and
                // last names are used. A member with neither email nor number builds no URI and is
                // not added here.
                if (!useNativeContacts) {
                    Cursor cursor = null;
                    try {
                        Uri uri = null;
                        if (email != null) {
                            uri = Uri.withAppendedPath(ContactsCloud.Contacts.CONTENT_FILTER_URI, URLEncoder.encode(email, "UTF-8"));
                        }
                        if (uri != null && getActivity().getContentResolver() != null) {
                            cursor = getActivity().getContentResolver().query(uri, contactProjection, null, null, null);
                            if (cursor != null && cursor.getCount() > 0) {
                                if (cursor.moveToFirst()) {
                                    data.setGuid(cursor.getString(cursor.getColumnIndex("guid")));
                                    data.setWsgId(cursor.getString(cursor.getColumnIndex("wsgid")));
                                    data.setPhotoUri(cursor.getString(cursor.getColumnIndex("photo_uri")));
                                }
                                loadContactDetails(data);
                            } else {
                                data.setFirstName(member.getFirstName());
                                data.setLastName(member.getLastName());
                            }
                            existingRecipientsAdapter.addItem(data);
                        }
                    } catch (UnsupportedEncodingException ex) {
                    } catch (Exception ex) {
                    } finally {
                        if (cursor != null && !cursor.isClosed()) {
                            cursor.close();
                        }
                    }
                } else {
                    data.setFirstName(member.getFirstName());
                    data.setLastName(member.getLastName());
                    existingRecipientsAdapter.addItem(data);
                }
            }
        }
        // A second pass over the groups replaces each name with the provider's title when that
        // title is not null, and records the group's wsgid. Group guids that the provider does not
        // know keep the server's values.
        for (Object sharedContact : existingMembers) {
            if (sharedContact instanceof GroupData) {
                String[] groupProjection = new String[]{"wsgid", "title"};
                Cursor groupCursor = getActivity().getContentResolver().query(ContactsCloud.Groups.CONTENT_URI, groupProjection,
                        "guid = ? ", new String[]{((GroupData) sharedContact).getGroupGuid()}, null);
                if (groupCursor != null && groupCursor.getCount() > 0) {
                    try {
                        groupCursor.moveToFirst();
                        if (groupCursor.getString(groupCursor.getColumnIndex("title")) != null) {
                            ((GroupData) sharedContact).setGroupName(groupCursor.getString(groupCursor.getColumnIndex("title")));
                        }
                        ((GroupData) sharedContact).setGroupWSGUID(groupCursor.getString(groupCursor.getColumnIndex("wsgid")));
                    } catch (Exception ex) {
                    } finally {
                        if (groupCursor != null && !groupCursor.isClosed()) {
                            groupCursor.close();
                        }
                    }
                } else if (groupCursor != null) {
                    groupCursor.close();
                }
            }
        }
        refreshExistingSection();
        // The counts come from the share's summary groups. Each matching summary assigns its count
        // rather than adding to it, so a later summary of the same type replaces an earlier one.
        if(getActivity() != null) {
            selectedDescriptionItems.clear();
            List<ResourceSummaryGroup> sumaries = shareItem.getResourceSummaryGroups();
            int documentCount = 0;
            int musicCount = 0;
            int videoCount = 0;
            int folderCount = 0;
            int albumCount = 0;
            int musicAlbumCount = 0;
            int videoAlbumCount = 0;
            int pictureAlbumCount = 0;
            int pictureCount = 0;
            int contactCount = 0;
            int groupCount = 0;
            for (ResourceSummaryGroup summary : sumaries) {
                if (CsDtoBuilder.isFolderGroup(summary)) {
                    folderCount = summary.getCount();
                } else if (CsDtoBuilder.isContactsGroup(summary)) {
                    contactCount = summary.getCount();
                } else if (CsDtoBuilder.isGroupsGroup(summary)) {
                    groupCount = summary.getCount();
                } else if (CsDtoBuilder.isPictureGroup(summary)) {
                    pictureCount = summary.getCount();
                } else if (CsDtoBuilder.isVideoGroup(summary)) {
                    videoCount = summary.getCount();
                } else if (CsDtoBuilder.isSongGroup(summary)) {
                    musicCount = summary.getCount();
                } else if (CsDtoBuilder.isDocumentGroup(summary)) {
                    documentCount = summary.getCount();
                } else if (CsDtoBuilder.isPictureAlbumGroup(summary)) {
                    pictureAlbumCount = summary.getCount();
                } else if (CsDtoBuilder.isVideoPlaylistGroup(summary)) {
                    videoAlbumCount = summary.getCount();
                } else if (CsDtoBuilder.isSongPlaylistGroup(summary)) {
                    musicAlbumCount = summary.getCount();
                }
            }
            updateCountRows(pictureCount, pictureAlbumCount, videoCount, videoAlbumCount, albumCount, musicCount, musicAlbumCount, documentCount, folderCount, contactCount, groupCount);
        }
    }

    /**
     * Passes each count to its row and string resource; the rows decide their own visibility.
     */
    private void updateCountRows(int pictureCount, int pictureAlbumCount, int videoCount, int videoAlbumCount, int albumCount, int musicCount, int musicAlbumCount, int documentCount, int folderCount, int contactCount, int groupCount) {
        isExistingShare();
        setRowCount(picturesRow, R.string.sU, pictureCount);
        setRowCount(pictureAlbumsRow, R.string.sT, pictureAlbumCount);
        setRowCount(videosRow, R.string.td, videoCount);
        setRowCount(videoPlaylistsRow, R.string.tc, videoAlbumCount);
        setRowCount(albumsRow, R.string.st, albumCount);
        setRowCount(songsRow, R.string.sR, musicCount);
        setRowCount(songPlaylistsRow, R.string.sS, musicAlbumCount);
        setRowCount(documentsRow, R.string.sx, documentCount);
        setRowCount(foldersRow, R.string.sM, folderCount);
        setRowCount(contactsRow, R.string.sw, contactCount);
        setRowCount(groupsRow, R.string.sN, groupCount);
    }

    /**
     * The resource is a format string filled with the count; for example, a single integer
     * placeholder and a count of 4 gives text with 4. A count of zero hides the row, and an empty
     * resource leaves the row untouched.
     */
    private void setRowCount(View row, int resourceId, int count) {
        String rowString = getString(resourceId);
        if (!TextUtils.isEmpty(rowString)) {
            TextView text = (TextView) row.findViewById(R.id.oh);
            text.setText(String.format(rowString, count));
            if (count == 0) {
                row.setVisibility(View.GONE);
            } else {
                row.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Cancels any tracked task first. The new task reports to this fragment through ShareRequest,
     * and handleResult is skipped once the fragment is detached or has no activity. Callers store
     * the returned task in shareRequestTask and execute it with the request parameters.
     */
    protected final ShareRequestTask createShareTask() {
        if (shareRequestTask != null) {
            shareRequestTask.cancel(true);
            shareRequestTask = null;
        }
        return (new ShareRequestTask(mLog, new ShareRequest(mShareManager, this)) {
            @Override
            protected void onPostExecute(ShareRequestResult result) {
                handleResult(result);
            }

            @Override
            protected final void handleResult(ShareRequestResult result) {
                if (!ShareMetaDataFragment.this.isDetached() && ShareMetaDataFragment.this.getActivity() != null)
                    super.handleResult(result);
            }
        });
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        Object[] clickArgs = new Object[]{v, Integer.valueOf(viewId)};
        // With native contacts, a missing contacts permission starts request code 2, and
        // onRequestPermissionsResult opens the picker once it is granted. The provider path opens
        // the contact list with request code 2, which onActivityResult handles.
        if (viewId == R.id.E) {
            if (useNativeContacts) {
                if (!mPermissionManager.hasContactsPermission()) {
                    mPermissionManager.handlePermissionRequest(getActivity(), new PermissionRequest.Builder(2)
                            .permissions(PermissionConstant.CONTACT_PERMISSIONS)
                            .build());
                } else {
                    openContactPicker();
                }
            } else {
                final Intent intent = new Intent(getActivity().getBaseContext(), GroupsContactsListActivity.class);
                intent.putExtra(CONTACTS_BUNDLE_KEY, contactsRefresh);
                intent.putExtra("select_recipients", true);
                putEmptyGroupExtras(intent);
                startActivityForResult(intent, 2);
            }
        } else if (viewId == R.id.p) {
            showRecipientSourceDialog();
        } else if (viewId == R.id.dP) {
            if (isExistingShare()) {
                if (!selectedContacts.isEmpty()) {
                    shareRequestTask = createShareTask();
                    shareRequestTask.execute(ShareRequestParams.addMembers(shareUid, shareRecipientsAdapter.getSelectedItems()));
                } else if (hasChanges && getActivity() != null || getActivity() != null && ((ShareActivity) getActivity()).shareChanged) {
                    hasChanges = false;
                    ((ShareActivity) getActivity()).shareChanged = false;
                    getActivity().finish();
                }
            } else if (!selectedContacts.isEmpty() && !selectedDescriptionItems.isEmpty()) {
                shareRequestTask = createShareTask();
                shareRequestTask.execute(ShareRequestParams.createShare(messageInput.getText().toString(), shareRecipientsAdapter.getSelectedItems(), selectedDescriptionItems));
            }
        } else if (viewId == R.id.jF) {
            mShareOptionsHelper.shareSelection(getActivity(), true);
            mInstrumentationManager.startPage("PublicShare");
        } else {
            // Any other click is a count row. Each opens a replaceable screen with the share uid
            // and DTO. Every row except the contacts row also gets MODE 1 and an empty collection
            // name.
            Bundle args = new Bundle();
            if (shareItem != null) {
                args.putSerializable("share_item_dto", shareItem);
            }
            args.putString("share_uid", shareUid);
            if (viewId != R.id.mv) {
                args.putInt("MODE", 1);
                args.putString("collection_name", "");
            }
            // putAdapterArgs picks the "SHARE_BY_ME" adapter type for an existing share and the
            // "SELECTED" type for a new one, together with the matching title.
            if (viewId == R.id.mK) {
                putAdapterArgs(args, "PICTURE_SHARE_BY_ME", R.string.rn, "PICTURE_SELECTED", R.string.re);
                args.putByte("adapter_view_mode", (byte) 1);
                args.putString("name", getString(R.string.re));
                args.putInt("options_menu_res_id", R.menu.x);
                openFragmentsReplaceable(args);
            } else if (viewId == R.id.mJ) {
                putAdapterArgs(args, "PICTURE_ALBUMS_SHARE_BY_ME", R.string.ro, "PICTURE_ALBUMS_SELECTED", R.string.rf);
                args.putByte("adapter_view_mode", (byte) 1);
                args.putInt("options_menu_res_id", R.menu.t);
                openFragmentsReplaceable(args);
            } else if (viewId == R.id.mU) {
                putAdapterArgs(args, "VIDEO_SHARE_BY_ME", R.string.rn, "VIDEO_SELECTED", R.string.ri);
                args.putByte("adapter_view_mode", (byte) 1);
                args.putInt("options_menu_res_id", R.menu.A);
                openFragmentsReplaceable(args);
            } else if (viewId == R.id.mT) {
                putAdapterArgs(args, "VIDEO_PLAYLIST_SHARE_BY_ME", R.string.rq, "VIDEO_PLAYLIST_SELECTED", R.string.rj);
                args.putByte("adapter_view_mode", (byte) 1);
                args.putInt("options_menu_res_id", R.menu.y);
                openFragmentsReplaceable(args);
            } else if (viewId == R.id.ms) {
                putAdapterArgs(args, "ALBUMS_SHARE_BY_ME", R.string.rk, "GALLERY_ALBUMS_SELECTED", R.string.ra);
                args.putByte("adapter_view_mode", (byte) 1);
                args.putInt("options_menu_res_id", R.menu.t);
                // Gallery albums and folders also set disable_open.
                args.putBoolean("disable_open", true);
                openFragmentsReplaceable(args);
            } else if (viewId == R.id.mH) {
                // Songs, song playlists, documents and folders use view mode 0 and hide the header
                // view; pictures, picture albums, videos, video playlists and gallery albums use
                // mode 1.
                putAdapterArgs(args, "SONG_SHARE_BY_ME", R.string.rp, "SONG_SELECTED", R.string.rg);
                args.putByte("adapter_view_mode", (byte) 0);
                args.putBoolean("show_header_view", false);
                args.putInt("options_menu_res_id", R.menu.z);
                openFragmentsReplaceable(args);
            } else if (viewId == R.id.mI) {
                putAdapterArgs(args, "SONG_PLAYLIST_SHARE_BY_ME", R.string.rh, "SONG_PLAYLIST_SELECTED", R.string.rh);
                args.putByte("adapter_view_mode", (byte) 0);
                args.putBoolean("show_header_view", false);
                args.putInt("options_menu_res_id", R.menu.y);
                openFragmentsReplaceable(args);
            } else if (viewId == R.id.my) {
                putAdapterArgs(args, "DOCUMENT_SHARE_BY_ME", R.string.rl, "DOCUMENT_SELECTED", R.string.rc);
                args.putByte("adapter_view_mode", (byte) 0);
                args.putBoolean("show_header_view", false);
                args.putInt("options_menu_res_id", R.menu.v);
                openFragmentsReplaceable(args);
            } else if (viewId == R.id.mA) {
                putAdapterArgs(args, "FOLDERS_SHARE_BY_ME", R.string.rm, "FOLDERS_SELECTED", R.string.rd);
                args.putByte("adapter_view_mode", (byte) 0);
                args.putBoolean("show_header_view", false);
                args.putInt("options_menu_res_id", R.menu.w);
                args.putBoolean("disable_open", true);
                openFragmentsReplaceable(args);
            } else if (viewId == R.id.mv) {
                // For contacts and groups the DTO loaded by GET_SHARE, when present, replaces the
                // one taken from the arguments.
                if (existingShareItem != null) {
                    args.putSerializable("share_item_dto", existingShareItem);
                }
                args.putBoolean("share_contact_edit", true);
                args.putString("name", getString(R.string.rb));
                openFragmentsReplaceable(args);
            } else if (viewId == R.id.mD) {
                if (existingShareItem != null) {
                    args.putSerializable("share_item_dto", existingShareItem);
                }
                args.putBoolean("share_groups_edit", true);
                args.putString("name", getString(R.string.rb));
                openFragmentsReplaceable(args);
            }
        }
    }

    /**
     * Keys are chosen by mode, so each row opens the same screen whether the share is new or
     * existing, but with a different adapter type and title.
     */
    private void putAdapterArgs(Bundle args, String existingShareAdapterType, int existingShareTitle, String addShareAdapterType, int addShareTitle) {
        if (isExistingShare()) {
            args.putString("adapter_type", existingShareAdapterType);
            args.putString("name", getString(existingShareTitle));
        } else {
            args.putString("adapter_type", addShareAdapterType);
            args.putString("name", getString(addShareTitle));
        }
    }

    /**
     * Builds the dialog of recipient and resource sources from a string array. With native
     * contacts the first two entries are dropped.
     */
    private void showRecipientSourceDialog() {
        final List<String> sources = new ArrayList<>();
        final String[] entries = getResources().getStringArray(R.array.C);
        final int[] values = new int[entries.length];
        int added = 0;
        for (int i = 0; i < entries.length; i++) {
            // The first two sources are skipped when native contacts are used
            if( (i != 0 && i != 1) || !useNativeContacts) {
                sources.add(entries[i]);
                // values records each kept entry's original index plus one. For example, with six
                // entries and native contacts, the labels are entries 2 to 5 and values begins [3,
                // 4, 5, 6], followed by zeros.
                values[added] = i + 1;
                added++;
            }
        }

        SelectionDialog selectionDialog = new SelectionDialog(getActivity(), mLog);
        selectionDialog.setTitle(R.string.sr);
        selectionDialog.setItemsWithSelection(sources.toArray(new String[0]), values, -1);
        selectionDialog.setOwnerActivity(getActivity());
        selectionDialog.setOnItemSelectionListener(new SelectionDialog.OnItemSelectionListener() {
            @Override
            public void onItemSelected(int position) {
                // Cases 1 to 6 match values 1 to 6. Nothing happens when the fragment no longer
                // has an activity.
                final FragmentActivity activity = getActivity();
                if (activity != null) {
                    // Case 1 opens the contact list with request code 1; case 2 opens the group
                    // list with request code 3.
                    if (position == 1) {
                        final Intent intent = new Intent(getActivity(), GroupsContactsListActivity.class);
                        intent.putExtra(CONTACTS_BUNDLE_KEY, contactsRefresh);
                        intent.putExtra("add_contacts_share", true);
                        putEmptyGroupExtras(intent);
                        startActivityForResult(intent, 1);
                    } else if (position == 2) {
                        final Intent intent = new Intent(getActivity().getBaseContext(), GroupsContactsListActivity.class);
                        intent.putExtra(CONTACTS_BUNDLE_KEY, contactsRefresh);
                        intent.putExtra("add_contacts_share", true);
                        intent.putExtra("groups_data_class", true);
                        startActivityForResult(intent, 3);
                    } else if (position == 3) {
                        PickerGridActivity.startGallerySharing(activity,
                                null, true);
                    } else if (position == 4) {
                        // Songs open only when the API config enables music sharing; otherwise a
                        // toast is shown.
                        if (mApiConfigManager.isMusicShareEnabled()) {
                            PickerSongsActivity.startSongPickerForSharing(activity, null, true);
                        } else {
                            Toast.makeText(activity.getApplicationContext(), R.string.nl, Toast.LENGTH_LONG).show();
                        }
                    } else if (position == 5) {
                        PickerDocumentsActivity.startPickerDocumentsWithMode(activity,
                                null, true, true);
                    } else if (position == 6) {
                        PickerDocumentsActivity.startPickerDocuments(activity,
                                null, true);
                    }
                }
            }

            @Override
            public void onSelectionCancelled() {

            }
        });
        selectionDialog.enablePersistentSelection(true);
        selectionDialog.hideButtons(false);
        selectionDialog.show();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Whatever the result code, any return from the contact or group lists turns
        // contactsRefresh off for later launches.
        switch (requestCode) {
            case 1:
            case 2:
            case 3:
                contactsRefresh = false;
                break;
            default:
                break;
        }
        if(resultCode != Activity.RESULT_CANCELED){
            switch (requestCode) {
                case 1:
                // Request codes 1 and 3 do nothing here, so they reach the shared refresh at the
                // end of the method.
                case 3: {
                    break;
                }
                // Contact guids take precedence: when both arrays are present, only the contact
                // ids are resolved, as direct guids. Group ids are treated as group wsgids and
                // expanded into their members.
                case 2: {
                    phoneEmailHelper.clearLists();
                    Bundle args = intent.getExtras();
                    String[] contactIds = args.getStringArray("share_recipient_ids");
                    String[] groupIds = args.getStringArray("share_group_recipient_ids");
                    if (contactIds != null && contactIds.length > 0) {
                        new AddMultipleRecipientsTask(mLog, contactIds, true).execute();
                        return;
                    }
                    if (groupIds != null && groupIds.length > 0) {
                        new AddMultipleRecipientsTask(mLog, groupIds, false).execute();
                    }
                    return;
                }
                case 4: {
                    phoneEmailHelper.clearLists();
                    Bundle contactData = intent.getExtras();
                    String displayName = contactData.getString("contact_name");
                    String contactId = contactData.getString("contact_id");
                    String photoUri = contactData.getString("contact_photo_uri");
                    NativeContactData newDataItem = phoneEmailHelper.createNativeContact(displayName, contactId,
                            photoUri, mNativeContactsHelper.getPhoneNumbers(
                                    getActivity().getBaseContext(), contactId),
                            mNativeContactsHelper.getEmails(getActivity().getBaseContext(), contactId));
                    // A native contact with exactly one address label is added at index 0 without
                    // a dialog; otherwise the user chooses from the selection dialog.
                    if (phoneEmailHelper.getDisplayLabels().size() == 1) {
                        addContactAtIndex(0, newDataItem);
                        return;
                    }
                    addContactsToList(newDataItem, null);
                    return;
                }
                // Resource pickers return here. In managing mode the new selection is sent as
                // ADD_RESOURCES; a new share falls through to loadShareItems below. Any unknown
                // request code returns without a refresh.
                case 6:
                case 7:
                case 9:
                case 10:
                case 13:
                    if (isExistingShare()) {
                        shareRequestTask = createShareTask();
                        shareRequestTask.execute(ShareRequestParams.addResources(shareUid, mShareOptionsHelper.getSelectedItems()));
                        return;
                    }
                    break;
                default:
                    // Unknown request code
                    return;
            }

            // This is an add of contacts/resources.  Refresh the UI
            if (isExistingShare()) {
                shareRequestTask = createShareTask();
                shareRequestTask.execute(ShareRequestParams.addResources(shareUid, mShareOptionsHelper.getSelectedItems()));
            } else {
                loadShareItems();
            }
        }
    }

    /**
     * Runs on the background thread of AddMultipleRecipientsTask. For each group wsgid it reads
     * the group's guid and title, then every non-deleted contact whose wsgid appears in that
     * group's membership rows. A group the provider does not know still yields its members, with a
     * null guid and name.
     */
    private ArrayList<Object> loadGroupContacts(String[] wsgIds) {
        ArrayList<Object> contacts = new ArrayList<Object>();

        for (String groupId : wsgIds) {
            String groupName = null;
            String groupGuid = null;
            Cursor cursor = getActivity().getContentResolver().query(ContactsCloud.Groups.CONTENT_URI,
                    new String[]{"guid", "title"},
                    "wsgid=?", new String[]{groupId}, null);
            try {
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    groupGuid = cursor.getString(cursor.getColumnIndex("guid"));
                    groupName = cursor.getString(cursor.getColumnIndex("title"));
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            Cursor contactCursor = getActivity().getContentResolver().query(ContactsCloud.Contacts.CONTENT_URI,
                    new String[]{"guid"},
                    "deleted=0 AND wsgid in (SELECT person FROM group_membership WHERE group_id = ?)",
                    new String[]{groupId}, null);
            if (contactCursor != null && contactCursor.getCount() > 0) {
                try {
                    while (contactCursor.moveToNext()) {
                        String contactGuid = contactCursor.getString(0);
                        ContactData item = new ContactData();
                        item.setGuid(contactGuid);
                        item.setGroupGuid(groupGuid);
                        item.setGroupName(groupName);
                        item.setGroupWsgId(groupId);
                        contacts.add(item);
                    }
                } finally {
                    contactCursor.close();
                }
            } else if (contactCursor != null) {
                contactCursor.close();
            }
        }
        return contacts;
    }

    /**
     * Hosts that do not implement FragmentsReplaceableInterface ignore the request.
     */
    private void openFragmentsReplaceable(Bundle args) {
        FragmentActivity activity = getActivity();
        if (activity instanceof FragmentsReplaceableInterface) {
            ((FragmentsReplaceableInterface) activity).replaceFragment(args);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Object[] args = new Object[]{adapterView, view, position, id};
        selectedPosition = position;
        // A list item whose id equals the R.string.sw resource opens contact editing for the
        // share.
        if (id == R.string.sw) {
            Bundle bundle = new Bundle();
            bundle.putString("share_uid", shareUid);
            bundle.putBoolean("share_contact_edit", true);
            openFragmentsReplaceable(bundle);
        } else {
            if (null != adapterView.getAdapter().getItem(position)) {
                Object item = adapterView.getAdapter().getItem(position);
                // Contact rows require the contacts permission first; request code 13 reopens them
                // through selectedPosition once it is granted. Group rows open the group's
                // members.
                if (item instanceof ContactData) {
                    if (!mPermissionManager.hasContactsPermission()) {
                        mPermissionManager.handlePermissionRequest(getActivity(), new PermissionRequest.Builder(13)
                                .permissions(PermissionConstant.CONTACT_PERMISSIONS)
                                .build());
                    } else {
                        showContactOptions(position, (ContactData) item);
                    }
                } else if (item instanceof GroupData){
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("share_contact_edit", true);
                    bundle.putString("name", ((GroupData) item).getGroupName());
                    bundle.putSerializable("group_contacts", (GroupData) item);
                    openFragmentsReplaceable(bundle);
                }
            }
        }
    }

    /**
     * Only shared members get the options dialog; an unshared recipient goes back to address
     * selection. The resend, unshare and view options are offered as follows: a member with a guid
     * or a device lookup URI and not yet viewed gets all three; no guid and viewed gets unshare
     * only; no guid and not viewed gets resend and unshare; the remaining cases get unshare and
     * view.
     */
    private void showContactOptions(int position, ContactData item) {
        String[] optionsText;
        if (item.isShared()) {
            final ContactData data = item;
            final Uri lookupUri = lookupContactUri(data);
            if ((data.getGuid() != null || lookupUri != null) && !data.isViewed()) {
                optionsText = new String[]{getString(R.string.pT), getString(R.string.uS), getString(R.string.vp)};
            } else if (data.getGuid() == null && data.isViewed()) {
                optionsText = new String[]{getString(R.string.uS)};
            } else if (data.getGuid() == null && !data.isViewed()) {
                optionsText = new String[]{getString(R.string.pT), getString(R.string.uS)};
            } else {
                optionsText = new String[]{getString(R.string.uS), getString(R.string.vp)};
            }

            final SelectionDialog dialog = new SelectionDialog(getActivity(), mLog);
            dialog.setTitleText(getString(R.string.qh));
            dialog.setItems(optionsText);
            dialog.setOwnerActivity(getActivity());
            dialog.setOnItemSelectionListener(new SelectionDialog.OnItemSelectionListener() {
                @Override
                public void onItemSelected(int whichItem) {
                    // The option picked is identified by its label text rather than its index,
                    // because the option list changes from case to case.
                    if (dialog.getItem(whichItem).equals(getString(R.string.pT))) {
                        String[] mInviteRecipients;
                        mInviteRecipients = new String[]{data.getMemberUid()};
                        shareRequestTask = createShareTask();
                        shareRequestTask.execute(ShareRequestParams.resendNotification(shareUid, mInviteRecipients, messageInput.getText().toString()));
                    } else if (dialog.getItem(whichItem).equals(getString(R.string.uS))) {
                        // The confirmation message names the member by display name, or else by
                        // the number or email that matches its send type; a null is passed when
                        // none applies.
                        String addr = null;
                        if (data.getDisplayName() != null) {
                            addr = data.getDisplayName();
                        } else if (data.getSendDataType() != null && data.getSendDataType().equals(SendDataType.NUMBER)) {
                            addr = data.getPhoneNumber();
                        } else if (data.getSendDataType() != null && data.getSendDataType().equals(SendDataType.EMAIL)) {
                            addr = data.getEmail();
                        }

                        AlertDialog alertDialog = DialogFactory.buildAlertDialog(new DialogDetails(getActivity(), DialogDetails.MessageType.WARNING,
                                getString(R.string.uS), getString(R.string.uU, addr), getString(R.string.ck),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }, getString(R.string.uT), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String[] mInviteRecipients;
                                mInviteRecipients = new String[]{data.getMemberUid()};
                                // The member is remembered before REMOVE_MEMBERS is sent, so that
                                // onSuccess can remove it from the member list.
                                pendingUnshareContact = data;
                                shareRequestTask = createShareTask();
                                shareRequestTask.execute(ShareRequestParams.removeMembers(shareUid, mInviteRecipients));
                                mInstrumentationManager.startPage("Unshare");
                            }
                        }));
                        alertDialog.setCancelable(true);
                        alertDialog.setOwnerActivity(getActivity());
                        mDialogFactory.showDialogOnUiThread(getActivity(), alertDialog);

                    } else if (dialog.getItem(whichItem).equals(getString(R.string.vp))) {
                        // A provider guid opens the app's contact card; otherwise the device
                        // contact found by lookupContactUri is opened with ACTION_VIEW.
                        if (data.getGuid() != null) {
                            Intent contactDetailsIntent = new Intent(getActivity(), ContactCardActivity.class);
                            contactDetailsIntent.putExtra("shared_contact_guid", data.getGuid());
                            startActivity(contactDetailsIntent);
                        } else if (lookupUri != null) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(lookupUri);
                            startActivity(intent);
                        }
                    }
                }

                @Override
                public void onSelectionCancelled() {

                }
            });
            dialog.show();
        } else {
            addContactsToList(item, null);
        }
    }

    /**
     * Sends empty values for the group extras when the list is opened for contact selection.
     */
    private static void putEmptyGroupExtras(Intent intent) {
        intent.putExtra("group_name", "");
        intent.putExtra("title", "");
        intent.putExtra("contact_key", "");
        intent.putExtra("monitor_group_screen", "");
    }

    /**
     * Start a intent to open a Contacts picker
     */

    private void openContactPicker() {
        // Request code 4; onActivityResult reads contact_name, contact_id and contact_photo_uri
        // from the result.
        Intent intent = new Intent(getActivity().getBaseContext(), ContactsListActivity.class);
        startActivityForResult(intent, 4);
    }

    @Override
    public void onPreExecute() {
        // Shown at the start of every share request and dismissed in onSuccess or onFail.
        mDialogFactory.showDialogOnUiThread(getActivity(), progressDialog);
    }

    @Override
    public void onSuccess(ShareRequestResult result) {
        boolean finish = false;
        mDialogFactory.dismissDialogOnUiThread(getActivity(), progressDialog);
        if (result != null) {
            // CREATE_SHARE and ADD_MEMBERS finish the activity after their toast. ADD_RESOURCES
            // clears the selection, sets hasChanges only when items were actually added, reloads
            // and broadcasts SHARE_UPDATE_ACTION. In managing mode that reload sends GET_SHARE
            // again.
            if (result.getRequestType() == ShareRequestParams.RequestType.CREATE_SHARE) {
                mInstrumentationManager.sendAction("ShareCreated");
                mToastFactory.makeToast(R.string.pu, Toast.LENGTH_LONG).show();
                finish = true;
            } else if (result.getRequestType() == ShareRequestParams.RequestType.ADD_RESOURCES) {
                mToastFactory.makeToast(R.string.ta, Toast.LENGTH_LONG).show();
                mShareOptionsHelper.clearSelection();
                if (result != null && result.response != null && result.response.addedItems != null && !result.response.addedItems.isEmpty()) {
                    hasChanges = true;
                }
                loadShareItems();
                final Intent intent = new Intent("com.bridato.syncdrive.android.ui.gui.fragments.SHARE_UPDATE_ACTION");
                getActivity().sendBroadcast(intent);
            } else if (result.getRequestType() == ShareRequestParams.RequestType.GET_SHARE) {
                Object[] args = new Object[]{result.shareItem};
                // GET_SHARE stores the DTO for later row clicks and rebuilds the members and
                // counts. A null shareItem changes nothing.
                if (result.shareItem != null) {
                    existingShareItem = result.shareItem;
                    loadMembers(existingShareItem);
                }
            } else if (result.getRequestType() == ShareRequestParams.RequestType.ADD_MEMBERS) {
                mToastFactory.makeToast(R.string.sQ, Toast.LENGTH_LONG).show();
                final Intent intent = new Intent("com.bridato.syncdrive.android.ui.gui.fragments.SHARE_UPDATE_ACTION");
                getActivity().sendBroadcast(intent);
                finish = true;
            } else if (result.getRequestType() == ShareRequestParams.RequestType.REMOVE_MEMBERS) {
                if (existingRecipientsAdapter != null) {
                    existingRecipientsAdapter.removeItem(pendingUnshareContact);
                }
                mToastFactory.makeToast(R.string.sP, Toast.LENGTH_LONG).show();
                final Intent intent = new Intent("com.bridato.syncdrive.android.ui.gui.fragments.SHARE_UPDATE_ACTION");
                getActivity().sendBroadcast(intent);
            } else if (result.getRequestType() == ShareRequestParams.RequestType.RESEND_NOTIFICATION) {
                mToastFactory.makeToast(R.string.pU, Toast.LENGTH_LONG).show();
            }
            // After any result the button state follows hasChanges, and a true shareChanged on the
            // host activity overrides that and enables it.
            if (actionButton != null) {
                actionButton.setEnabled(hasChanges);
                if(getActivity() != null && ((ShareActivity) getActivity()).shareChanged){
                    actionButton.setEnabled(((ShareActivity) getActivity()).shareChanged);
                }
            }
        }
        if (finish) {
            final Activity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }
        }
    }

    @Override
    public void onFail(final ShareModelException error) {
        final Activity activity = getActivity();
        // With a null error or no activity, nothing runs: the progress dialog is not dismissed and
        // no error is shown.
        if (error != null && activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mDialogFactory.dismissDialogOnUiThread(getActivity(), progressDialog);
                    mShareOptionsHelper.showError(activity, error.getCode());
                }
            });
        }
    }

    @Override
    public final void onContactEntered(ContactData contact) {
        // Typed entries skip the address dialog and are added straight to the recipients.
        addRecipient(contact);
    }

    @Override
    public final void onContactTyped() {
    }

    /**
     * Device contacts are looked up only for members without a provider guid. A number goes
     * through PhoneLookup's _id and an email through the Email table's contact_id. For example, a
     * number matching contact 42 gives Contacts.CONTENT_URI with "42" appended. When no match is
     * found, ModelException is caught and null is returned.
     */
    private Uri lookupContactUri(ContactData data) {
        boolean found = false;
        long contactId = 0;
        if (data.getSendDataType() != null && data.getGuid() == null) {
            try {
                switch (data.getSendDataType()) {
                    case NUMBER:
                        contactId = lookupContactId(data.getPhoneNumber(), ContactsContract.PhoneLookup.CONTENT_FILTER_URI, "_id");
                        found = true;
                        break;
                    case EMAIL:
                        contactId = lookupContactId(data.getEmail(), ContactsContract.CommonDataKinds.Email.CONTENT_FILTER_URI, "contact_id");
                        found = true;
                        break;
                    default:
                        break;
                }
            } catch (ModelException e) {
                // Do nothing
            }
        }
        if (found) {
            return Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(contactId));
        }

        return null;
    }

    /**
     * The value is URI-encoded into the filter path, and the first row's single column is
     * returned. An empty value or no matching row throws ModelException instead of returning 0.
     */
    private long lookupContactId(final String value, final Uri contentFilterUri, final String contactIdColumnName) throws ModelException {
        long contactId = 0;
        boolean exists = false;
        if (!TextUtils.isEmpty(value)) {
            final Uri uri = Uri.withAppendedPath(contentFilterUri, Uri.encode(value));
            final Cursor cursor = this.getActivity().getContentResolver().query(uri, new String[]{contactIdColumnName}, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        contactId = cursor.getLong(0);
                        exists = true;
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        if (!exists) {
            throw new ModelException("err_illegalargument");
        }
        return contactId;
    }

    @Override
    public final void onSelectionChanged() {
        // Redraws the recipients section and re-evaluates the action button after the adapter
        // reports a change.
        refreshContactsSection();
        updateActionButtonState();
    }

    @Override
    public final void bindContactImage(ImageView imageView, ContactData dataItem) {
        // The picture URL is contactsBaseUrl, then wsgid, then "/picture/", then the photo uri; a
        // placeholder is shown while loading.
        picasso.load(contactsBaseUrl + dataItem.getWsgId() + "/picture/" + dataItem.getPhotoUri()).placeholder(R.drawable.y).fit().into(imageView);
    }

    @Override
    public final List<String> getSelectedKeys() {
        // Group guids tracked by phoneEmailHelper are reported to the adapters as the selected
        // keys.
        return phoneEmailHelper.getGroupGuids();
    }

    /**
     * Resolves guids, or group wsgids when directGuids is false, into recipients off the UI
     * thread. Contacts with a stored address selection are added directly. The rest come back as
     * the task result and are queued for the address dialog.
     */
    class AddMultipleRecipientsTask extends AsyncTask {
        private final String[] names;
        private final boolean directGuids;

        public AddMultipleRecipientsTask(Log log, String[] contactIds, boolean directGuids) {
            super(log);
            this.names = contactIds;
            this.directGuids = directGuids;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return loadRecipientsForNames(names, directGuids);
        }

        @Override
        protected void onPostExecute(Object result) {
            ArrayList<Object> contacts = (ArrayList<Object>) result;
            // Results are dropped once the fragment is detached or has lost its activity.
            if (!isDetached() && getActivity() != null) {
                super.onPostExecute(contacts);
                if (contacts != null) {
                    ArrayList<Object> list = new ArrayList<Object>();
                    // Leading String guids are wrapped as ContactData, stopping at the first
                    // non-String. If none were wrapped, the original list, made of group
                    // ContactData, is queued instead. Either way addContactsToList works through
                    // the queue head first.
                    for(Object object : contacts) {
                        if(object instanceof String) {
                            ContactData newContact = new ContactData();
                            newContact.setGuid((String)object);
                            list.add(newContact);
                        } else {
                            break;
                        }
                    }
                    if (!list.isEmpty()) {
                        if (list != null && !list.isEmpty()) {
                            addContactsToList((ContactData) list.get(0), list);
                        }
                    } else {
                        if (contacts != null && !contacts.isEmpty()) {
                            addContactsToList((ContactData) contacts.get(0), contacts);
                        }
                    }
                }
            }
        }
    }

    /**
     * Group wsgids are first expanded into member ContactData; direct guids are resolved one by
     * one. The returned list holds only entries without a stored selection.
     */
    private ArrayList<Object> loadRecipientsForNames(String[] names, boolean directGuids) {
        ArrayList<Object> contacts = new ArrayList<Object>();
        if (!directGuids) {
            ArrayList<Object> groupContacts = loadGroupContacts(names);
            if (!groupContacts.isEmpty()) {
                for (Object contactId : groupContacts) {
                    addResolvedRecipient(contacts, contactId);
                }
            }
        } else {
            for (String name : names) {
                addResolvedRecipient(contacts, name);
            }
        }
        return contacts;
    }

    /**
     * Looks up the stored share selection by guid. When type and value are both set, the contact
     * is filled (a new ContactData for a guid, the given object for a group member) and added on
     * the UI thread, because this runs in the background. When one is missing, the entry is
     * returned for the dialog. A guid with no row is neither added nor returned, and exceptions
     * are ignored.
     */
    private void addResolvedRecipient(ArrayList<Object> contacts, final Object o) {
        Cursor cursor = null;
        String[] projection = new String[]{
                "display_name",
                "share_selection_type",
                "share_selection_value",
                "photo_uri",
                "wsgid",
        };
        try {
            if (o instanceof String) {
                cursor = getActivity().getContentResolver().query(ContactsCloud.Contacts.CONTENT_URI, projection,
                        "guid = ? ", new String[]{(String) o},
                        null);
            } else if (o instanceof ContactData) {
                cursor = getActivity().getContentResolver().query(ContactsCloud.Contacts.CONTENT_URI, projection,
                        "guid = ? ", new String[]{((ContactData) o).getGuid()},
                        null);
            }
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                String value = cursor.getString(cursor.getColumnIndex("share_selection_value"));
                String type = cursor.getString(cursor.getColumnIndex("share_selection_type"));
                if (value != null && type != null) {
                    final ContactData data = new ContactData();
                    if (o instanceof String) {
                        data.setGuid((String) o);
                        loadContactDetails(data);
                        if (cursor.getString(cursor.getColumnIndex("photo_uri")) != null) {
                            data.setPhotoUri(cursor.getString(cursor.getColumnIndex("photo_uri")));
                        }
                        data.setWsgId(cursor.getString(cursor.getColumnIndex("wsgid")));
                        // The stored type is compared with the enum's string form, matching what
                        // updateSelectionValue wrote; any other text leaves the send type unset.
                        if (type.equals(SendDataType.EMAIL.toString())) {
                            data.setSendDataType(SendDataType.EMAIL);
                            data.setEmail(value);
                        } else if (type.equals(SendDataType.NUMBER.toString())) {
                            data.setSendDataType(SendDataType.NUMBER);
                            data.setPhoneNumber(value);
                        }
                    } else if (o instanceof ContactData) {
                        if (cursor.getString(cursor.getColumnIndex("photo_uri")) != null) {
                            ((ContactData) o).setPhotoUri(cursor.getString(cursor.getColumnIndex("photo_uri")));
                        }
                        ((ContactData) o).setWsgId(cursor.getString(cursor.getColumnIndex("wsgid")));
                        if (type.equals(SendDataType.EMAIL.toString())) {
                            ((ContactData) o).setSendDataType(SendDataType.EMAIL);
                            ((ContactData) o).setEmail(value);
                        } else if (type.equals(SendDataType.NUMBER.toString())) {
                            ((ContactData) o).setSendDataType(SendDataType.NUMBER);
                            ((ContactData) o).setPhoneNumber(value);
                        }
                    }
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (o instanceof String) {
                                addRecipient(data);
                            } else if (o instanceof ContactData) {
                                addRecipient(o);
                            }
                        }
                    });
                } else {
                    contacts.add(o);
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * Reads every data row for the guid and fills the label and name from rows with the name
     * mimetype; other rows are skipped. Read errors are ignored and the cursor is closed.
     */
    private void loadContactDetails(ContactData dataItem) {
        Cursor cursor = getActivity().getContentResolver().query(ContactsCloud.Data.CONTENT_URI, null,
                "guid = ? ", new String[]{dataItem.getGuid()}, null);
        if (cursor != null && cursor.getCount() > 0) {
            try {
                while (cursor.moveToNext()) {
                    final String mimeTypeValue = cursor.getString(cursor.getColumnIndex("mimetype"));
                    if (mimeTypeValue.equals("vnd.vcast.cursor.item/name")) {
                        PhoneEmailListHelper.readLabelFromCursor(cursor, dataItem);
                        PhoneEmailListHelper.readNameFromCursor(cursor, dataItem);
                    }
                }
            } catch (Exception e) {
            } finally {
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        } else if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * For example, ("Ann", "Work") gives "Work: Ann", and an empty label returns the name
     * unchanged.
     */
    public static String formatNameWithLabel(String name, String label) {
        return !TextUtils.isEmpty(label) ? String.format("%s: %s", label, name) : name;
    }

    /**
     * Same output as formatNameWithLabel: "label: name", or just the name when the label is empty.
     */
    public static String formatLabelWithName(String name, String label) {
        return !TextUtils.isEmpty(label) ? String.format("%s: %s", label, name) : name;
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        getActivity();
        // The permission manager is told first; then request 2 opens the native picker, and
        // request 13 reopens the options of the last clicked contact, but only if that item is
        // still a ContactData.
        mPermissionManager.onPermissionsResult(requestCode, grantResults);
        if (requestCode == 2) {
            if (mPermissionManager.hasAllPermissions(getActivity(), PermissionConstant.CONTACT_PERMISSIONS)) {
                openContactPicker();
            }
        } else if (requestCode == 13){
            if (mPermissionManager.hasAllPermissions(getActivity(), PermissionConstant.CONTACT_PERMISSIONS) && sectionAdapter != null) {
                Object item = sectionAdapter.getItem(selectedPosition);
                if (item instanceof ContactData) {
                    showContactOptions(selectedPosition, (ContactData) item);
                }
            }
        }
    }

    /**
     * Cursor adapter for the provider autocomplete. Its constructor replaces recipientNames with a
     * new list, and convertToString fills it as dropdown rows are turned into text.
     */
    public class ContactListAdapter extends CursorAdapter implements  Filterable{

        LayoutInflater inflater;
        private final ContentResolver contentResolver;

        public ContactListAdapter(Context context, Cursor mCursor) {
            super(context, mCursor, false);
            recipientNames = new ArrayList<String>();
            this.contentResolver = context.getContentResolver();
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return inflater.inflate(R.layout.dv, parent, false);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // A photo uri loads the picture through picasso; otherwise the placeholder drawable is
            // set directly.
            if (view != null) {
                TextView firstName = (TextView) view.findViewById(R.id.ln);
                ImageView imageView = (ImageView) view.findViewById(R.id.lm);
                firstName.setText(cursor.getString(cursor.getColumnIndex("display_name")));
                if (cursor.getString(cursor.getColumnIndex("photo_uri")) != null) {
                    picasso.load(contactsBaseUrl + cursor.getString(cursor.getColumnIndex("wsgid")) + "/picture/" + cursor.getString(cursor.getColumnIndex("photo_uri"))).placeholder(R.drawable.y).fit().into(imageView);
                } else {
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.y));
                }
            }
        }

        @Override
        public CharSequence convertToString(Cursor cursor) {
            // Records each converted row's guid once, under the list's lock, because filtering
            // clears the same list on a background thread. The display name is what the input
            // receives.
            synchronized (recipientNames) {
                if (!recipientNames.contains(cursor.getString(cursor.getColumnIndex("guid")))) {
                    recipientNames.add(cursor.getString(cursor.getColumnIndex("guid")));
                }
            }
            return cursor.getString(cursor.getColumnIndex("display_name"));
        }

        @Override
        public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
            // A null constraint becomes an empty string. The guid list is cleared before each
            // query so positions match the new results. A custom FilterQueryProvider takes
            // priority; otherwise the URL-encoded constraint is queried with
            // SEARCH_REQ_FROM_SHARE=true, so "ann lee" becomes "ann+lee".
            if (constraint == null) {
                constraint = "";
            }

            synchronized (recipientNames) {
                recipientNames.clear();
            }
            if (getFilterQueryProvider() != null) {
                return getFilterQueryProvider().runQuery(constraint);
            }
            Uri uri = null;
            try {
                uri = Uri.withAppendedPath(ContactsCloud.Contacts.CONTENT_FILTER_URI, URLEncoder.encode(constraint.toString(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
            }

            return contentResolver.query(uri.buildUpon()
                    .appendQueryParameter("SEARCH_REQ_FROM_SHARE", "true").build(), contactProjection, null, null,
                    null);
        }
    }
}
