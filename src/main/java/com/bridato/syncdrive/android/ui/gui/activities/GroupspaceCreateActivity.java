/*
 * Screen that collects a name, size, member write permission and recipients, then creates a
 * groupspace through the cloud SDK and invites the chosen members. onCreate builds a member list
 * with a header (name, contact input) and a footer (description, permission switch, size label),
 * and loads the available repository space, which limits the size choices. The create menu item
 * runs createGroupspace, whose SDK result goes to onGroupspaceCreateFailed; on success that either
 * invites members through addMembersToGroupspace and onMembersAdded or finishes at once through
 * finishWithResult. Sizes are kept in megabytes in selectedSizeBytes and turned into bytes only
 * when shown or sent. A single progressDialog field is shared by showProgress, dismissProgress and
 * the refresh tracking in setRefreshingWithMessage.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import com.minonia.cloudsdk.api.pdstorage.media.IPDGroupspaceKey;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.torsavio.android.sync.provider.Settings;
import com.bridato.syncdrive.android.model.permission.PermissionConstant;
import com.bridato.syncdrive.android.model.permission.PermissionRequest;
import com.minonia.cloudsdk.utils.units.ByteUnit;
import com.bridato.syncdrive.android.model.util.Converter;
import com.bridato.syncdrive.android.model.util.UrlUtil;
import com.bridato.syncdrive.android.model.util.Validator;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.adapters.groupspace.CloudSdkHelper;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.SelectionDialog;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.WarningActivity;
import com.bridato.syncdrive.android.ui.gui.fragments.NativeContactListAdapter;
import com.bridato.syncdrive.android.ui.gui.fragments.RecipientDetailsAdapter;
import com.bridato.syncdrive.android.ui.gui.fragments.RecipientDetailsAdapter.RecipientDetailsHandler;
import com.bridato.syncdrive.android.ui.nab.util.NabUiUtils;
import com.bridato.syncdrive.android.ui.nab.util.UnitValuePair;
import com.bridato.syncdrive.android.ui.nab.util.WSGHttpImageDownloader;
import com.bridato.syncdrive.android.ui.util.contactpicker.ContactInputHelper;
import com.bridato.syncdrive.android.ui.util.contactpicker.ContactInputHelper$OnContactEnteredListener;
import com.bridato.syncdrive.android.ui.util.contactpicker.PhoneEmailListHelper;
import com.bridato.syncdrive.android.ui.util.contactpicker.PhoneEmailListHelper.GroupspaceContactData;
import com.squareup.picasso.Picasso;
import com.minonia.android.instrumentation.InstrumentationManager;
import com.minonia.cloudsdk.api.CloudSDK;
import com.minonia.cloudsdk.api.CloudSDKException;
import com.minonia.cloudsdk.api.EDataClassKey;
import com.minonia.cloudsdk.api.IPDItem;
import com.minonia.cloudsdk.api.IPDKey;
import com.minonia.cloudsdk.api.pdstorage.IPDStorageInfo;
import com.minonia.cloudsdk.api.pdstorage.IPDStorageManager;
import com.minonia.cloudsdk.api.pdstorage.IPDStorageProgressInfo;
import com.minonia.cloudsdk.api.pdstorage.PDStorageManagerException;
import com.minonia.cloudsdk.api.pdstorage.media.EPDPermission;
import com.minonia.cloudsdk.api.pdstorage.media.IPDGroupspaceItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDGroupspaceStorageManager;
import com.minonia.cloudsdk.api.pdstorage.media.IPDMemberItem;
import com.minonia.cloudshare.contacts.ContactsWrapper;
import com.minonia.cloudshare.contacts.NativeContactsHelper;
import com.minonia.containers.contacts.ContactData;
import com.minonia.containers.contacts.EmailData;
import com.minonia.containers.contacts.GroupData;
import com.minonia.containers.contacts.NativeContactData;
import com.minonia.containers.contacts.PhoneData;
import com.minonia.containers.contacts.SendDataType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import javax.inject.Inject;

/**
 * The activity implements the dialog, text, click, recipient-details and contact-entry callbacks
 * itself, so every listener registration in onCreate passes this. Subclasses can hook
 * onSizeChanged, onAddMenuSelected, getMaxMembers, getMemberPermission and newNativeContactData.
 */
public class GroupspaceCreateActivity extends BaseActivity implements DialogInterface.OnClickListener, TextWatcher, View.OnClickListener, RecipientDetailsHandler, ContactInputHelper$OnContactEnteredListener {

    /**
     * Set to true in onCreate, onStart and onResume and to false in onStop, so it tells whether an
     * instance is on screen; being static, every instance shares it.
     */
    public static boolean active = false;
    /**
     * Handed to the autocomplete adapter at creation; nothing in this class adds names to it.
     */
    final ArrayList<String> contactNames = new ArrayList<>();
    ProgressDialog progressDialog;
    @Inject
    Converter mConverter;
    @Inject
    NativeContactsHelper mNativeContactsHelper;
    @Inject
    InstrumentationManager mInstrumentationManager;
    IPDGroupspaceItem groupspaceItem;
    /**
     * Whole-name rule of 1 to 64 characters, each a word character, space or hyphen. It gates the
     * create menu item and the input filter, e.g. "Team-1 docs" passes while "Q&A" fails on the
     * ampersand.
     */
    Pattern nameValidPattern = Pattern.compile("[\\w -]{1,64}");
    ContactInputHelper contactInputHelper;
    PhoneEmailListHelper phoneEmailListHelper;
    protected ListView contactListView;
    protected EditText groupNameInput;
    protected EditText descriptionInput;
    protected DetailsAdapter detailsAdapter;
    protected TextView sizeLabel;
    /**
     * Holds the chosen size in megabytes: it is compared with availableSizeMb, multiplied by
     * 1048576 for the label and by 1024 * 1024 when the groupspace is created.
     */
    protected long selectedSizeBytes;
    /**
     * Index into the size value and label arrays; it preselects the entry when the size dialog
     * opens.
     */
    protected int selectedSizeIndex;
    /**
     * Total repository storage in bytes, used here only to word the warning for a rejected custom
     * size.
     */
    protected long totalStorageBytes = 0;
    protected IPDGroupspaceStorageManager groupspaceStorageManager;
    /**
     * Refreshes still in progress; the shared progress dialog stays up while this set is not
     * empty.
     */
    protected EnumSet<Refresh> pendingRefreshes = EnumSet.noneOf(Refresh.class);

    /**
     * Backing list for detailsAdapter, also passed to assignToGroup so grouping can see the
     * members already chosen.
     */
    private final List<Object> selectedContacts = new ArrayList<>();
    private AlertDialog sizeDialog;
    /**
     * True from createGroupspace until the create result arrives; it disables the create item so a
     * second tap cannot submit again.
     */
    private boolean creatingGroupspace = false;
    private SwitchCompat writePermissionSwitch;
    private Picasso picasso;
    /**
     * Base URL for contact pictures, built together with picasso on the first bind.
     */
    private String contactPictureUrl;
    /**
     * Available repository space in megabytes; it stays -1 until storage info arrives, and
     * applyAvailableSize then replaces it.
     */
    long availableSizeMb = -1;

    AutoCompleteTextView contactAutoComplete;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        active = true;
        super.onCreate(savedInstanceState);

        phoneEmailListHelper = new PhoneEmailListHelper(this);
        setTitle(R.string.create_groupspace_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        visitScreen("CreateGroupSpaceScreen");
        setContentView(R.layout.groupspace_create);
        contactListView = (ListView) findViewById(R.id.groupspace_list);

        // Inflated with the list as parent but not attached, so the layout params suit the list
        // while addHeaderView and addFooterView do the attaching.
        ViewGroup headerView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.groupspace_create_header, contactListView, false);
        ViewGroup footerView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.groupspace_create_footer, contactListView, false);
        
        // Header and footer are added before setAdapter, which ListView requires on older Android
        // releases.
        contactListView.addHeaderView(headerView);
        contactListView.addFooterView(footerView);

        groupNameInput = (EditText) headerView.findViewById(R.id.groupspace_name);
        contactAutoComplete = (AutoCompleteTextView) headerView.findViewById(R.id.groupspace_contact_input);
        NativeContactListAdapter nativeContactListAdapter = new NativeContactListAdapter(this, null, contactNames);
        contactAutoComplete.setAdapter(nativeContactListAdapter);
        // The helper watches the same field and reports committed entries to onContactEntered and
        // typing to onContactTyped.
        contactInputHelper = ContactInputHelper.create(contactAutoComplete, this, true);
        contactAutoComplete.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // The field is cleared and the helper's phone and email lists are reset before
                    // the chosen row is read, so labels left from an earlier contact cannot match.
                    contactAutoComplete.setText("");
                    phoneEmailListHelper.clearLists();
                    try {
                        Cursor cursor = (Cursor) parent.getItemAtPosition(position);
                        ContactsWrapper contactsWrapper = new ContactsWrapper(mLog);
                        String contactId = cursor.getString(cursor.getColumnIndexOrThrow(contactsWrapper.getEmailContactIdColumn()));
                        String name = cursor.getString(cursor.getColumnIndexOrThrow(contactsWrapper.getDisplayNameColumn()));
                        // The value the user actually picked, a phone number or an email, taken
                        // from the row's data column.
                        String phoneNumberOrEmail = cursor.getString(cursor.getColumnIndex("data"));
                        String photoUri = mNativeContactsHelper.readLabel(cursor);

                        NativeContactData contactData = phoneEmailListHelper.createNativeContact(name, contactId, photoUri, mNativeContactsHelper.getPhoneNumbers(getBaseContext(),
                                contactId), mNativeContactsHelper.getEmails(getBaseContext(), contactId));

                        int indexInList = -1;
                        for (int i = 0; i < phoneEmailListHelper.getDisplayLabels().size(); i++) {
                            if (phoneEmailListHelper.getDisplayLabels().get(i).endsWith(phoneNumberOrEmail)) {
                                indexInList = i;
                                break;
                            }
                        }
                        if (indexInList != -1) {
                            selectContactPhoneOrEmail(indexInList, contactData);
                        } else {
                            showContactChoice(contactData, null);
                        }
                    } catch (Exception e) {
                        // a failed lookup leaves the selection unchanged
                    }
                } catch (Exception e) {
                    // a failed lookup leaves the selection unchanged
                }
            }
        });
        headerView.findViewById(R.id.add_contact).setOnClickListener(this);

        // The activity serves as both recipient handler and host; with no MembersCallback,
        // removals here notify nobody.
        detailsAdapter = new DetailsAdapter(this, R.layout.groupspace_member_item, this, selectedContacts, this);
        contactListView.setAdapter(detailsAdapter);

        descriptionInput = (EditText) footerView.findViewById(R.id.groupspace_description);
        writePermissionSwitch = (SwitchCompat) footerView.findViewById(R.id.groupspace_write_permission);
        sizeLabel = (TextView) footerView.findViewById(R.id.groupspace_size);
        groupNameInput.addTextChangedListener(this);
        groupNameInput.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Runs on each edit and checks only the inserted text. An empty insertion, such as
                // a deletion, passes. Inserted text that breaks the pattern, or any edit when the
                // field already holds more than 64 characters, is dropped by returning "" and an
                // alert is shown. Returning null keeps the input as typed.
                if ((start != 0 || end != 0) && (!nameValidPattern.matcher(source).matches() || (dest.length() > 64))) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(GroupspaceCreateActivity.this);

                    builder.setMessage(R.string.groupspace_name_invalid);
                    builder.setPositiveButton(android.R.string.ok, null);
                    AlertDialog dialog = builder.create();
                    // On API 20 and below the dialog background color is set by hand; every dialog
                    // in this class repeats this step.
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH) {
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getBaseContext(), R.color.dialog_background )));
                    }
                    dialog.show();
                    return "";
                }
                else {
                    return null;
                }
            }
        }});

        sizeLabel.setOnClickListener(this);

        // Shows the default size before storage info is known; applyAvailableSize may lower it
        // later. This call also sends the size-change action.
        applySizeOption(getResources().getInteger(R.integer.groupspace_default_size_index));
        // Default result, so leaving without creating reports a cancel; finishWithResult replaces
        // it.
        setResult(Activity.RESULT_CANCELED);

        try {
            // Obtained once and reused by createGroupspace and addMembersToGroupspace; if the SDK
            // throws, it stays null and createGroupspace reports a failure.
            groupspaceStorageManager = (IPDGroupspaceStorageManager) CloudSDK.getInstance().getPDStorageManager(null, EDataClassKey.GROUPSPACE);
        } catch (CloudSDKException e) {
            onError(e.getMessage());
        }

        // The size label is disabled with a loading text and a MAX_SIZE refresh is registered;
        // applyAvailableSize clears both.
        sizeLabel.setEnabled(false);
        sizeLabel.setText(R.string.groupspace_size_loading);
        setRefreshing(Refresh.MAX_SIZE, true);

        try {
            IPDStorageManager storageManager = CloudSDK.getInstance().getPDStorageManager(null, EDataClassKey.REPOSITORY);
            // The cached info is tried first; when its available value is below zero, the
            // asynchronous getInfo is used instead.
            IPDStorageInfo storageInfo = storageManager.getInfoFromCache();
            totalStorageBytes = storageInfo.getTotal();
            long available = storageInfo.getAvailable();
            if (available > -1) {
                // Bytes to megabytes, e.g. 5368709120 / 1048576 = 5120.
                applyAvailableSize(available / 1048576L);
            } else {
                storageManager.getInfo(new IPDStorageManager.IPDStorageInfoCallback() {
                    @Override
                    public void onError(PDStorageManagerException e) {
                        // Failure still calls applyAvailableSize, with -1, so the loading state
                        // ends and the default size becomes the limit.
                        applyAvailableSize(-1);
                    }

                    @Override
                    public void onEnd(IPDStorageInfo info) {
                        long available = info.getAvailable() / 1048576L;
                        totalStorageBytes = info.getTotal();
                        applyAvailableSize(available);
                    }
                });
            }
        } catch (CloudSDKException e) {
            applyAvailableSize(-1);
        }
    }

    /**
     * Records the available space and clamps the selection to it. Zero or negative input falls
     * back to the default entry of the size values array. Example: 2048 selected with 1024
     * available leaves 1024 selected. UI work is posted to the UI thread because SDK callbacks
     * also call this method.
     */
    protected final void applyAvailableSize(long availableMb) {
        if (availableMb > 0) {
            availableSizeMb = availableMb;
        }
        else {
            int[] sizes = getResources().getIntArray(R.array.groupspace_size_values);
            availableSizeMb = sizes[getResources().getInteger(R.integer.groupspace_default_size_index)];
        }
        // Only the megabyte value is clamped; selectedSizeIndex keeps pointing at the old entry.
        if (selectedSizeBytes > availableSizeMb) {
            selectedSizeBytes = availableSizeMb;
        }
        runOnUiThread(new Runnable() {
            @Override
			public void run() {
                setRefreshing(Refresh.MAX_SIZE, false);
                sizeLabel.setEnabled(true);
                // Megabytes back to bytes for display: 1024 becomes 1073741824 before truncateSize
                // formats it.
                UnitValuePair sizeValue = UnitValuePair.truncateSize(Math.round((double) (selectedSizeBytes * 1048576L)));
                sizeLabel.setText(sizeValue.toString());
            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Re-runs onPrepareOptionsMenu so the create item follows the name's validity as the user
        // types.
        invalidateOptionsMenu();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.groupspace_size) {
            // Single-choice list of size labels; a click goes to onClick(DialogInterface, int),
            // which applies the choice and closes the dialog.
            CheckedItemAdapter adapter = new CheckedItemAdapter(this, R.layout.checked_list_item, android.R.id.text1,
                    getResources().getStringArray(R.array.groupspace_size_labels));
            sizeDialog = new AlertDialog.Builder(this).setTitle(R.string.groupspace_size_title).setSingleChoiceItems(adapter,
                    selectedSizeIndex, this).setNegativeButton(R.string.cancel, null).setPositiveButton(R.string.done, new
                    DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create();
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH) {
                sizeDialog.getWindow().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getBaseContext(), R.color.dialog_background )));
            }
            // show is called before getButton and getListView, since an AlertDialog builds its
            // buttons and list only when shown.
            sizeDialog.show();
            sizeDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.dialog_button_text ));
            sizeDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.dialog_button_text ));
            // When the space is known and smaller than the first size entry, entries that are too
            // big are disabled. The scan starts at index 1 and moves on while the entry exceeds
            // the space, stopping at the last index. With entries {1000, 500, 100} and 300 MB free
            // it stops at 2, so only 100 can be chosen.
            if (availableSizeMb > 0) {
                int[] sizes = getResources().getIntArray(R.array.groupspace_size_values);
                if (availableSizeMb < sizes[0]) {
                    int selectableFrom = 1;
                    while (sizes[selectableFrom] > availableSizeMb && selectableFrom < (sizes.length - 1)) {
                        selectableFrom++;
                    }
                    adapter.selectableFrom = selectableFrom;
                    TextView view1 = new TextView(this);
                    int padding = getResources().getDimensionPixelSize(R.dimen.dialog_footer_padding);
                    view1.setPadding(padding, 0, padding, padding);
                    view1.setText(R.string.groupspace_size_limited_note);
                    // Footer note about the limit, added as not selectable so it cannot be
                    // clicked.
                    sizeDialog.getListView().addFooterView(view1, null, false);
                }
            }
        }
        else if (id == R.id.add_contact) {
        	// Without contacts permission a request with code 2 is made and the picker is not
        	// opened on this tap.
        	if (!mPermissionManager.hasContactsPermission()) {
    			mPermissionManager.handlePermissionRequest(this, new PermissionRequest.Builder(2)
    					.permissions(PermissionConstant.CONTACT_PERMISSIONS).build());
    		} else {
    			Intent intent2 = new Intent(this, ContactsListActivity.class);
    			// Request code 4 is the one onActivityResult handles.
    			startActivityForResult(intent2, 4);
    		}
        }
    }

    /**
     * Grouped contacts are merged with the current selection by assignToGroup, and a group row is
     * added only when it returns a group; contacts without a group are added as they are.
     */
    private void addContact(ContactData contact) {

        if (contact.getGroup() != null) {
            GroupData group = phoneEmailListHelper.assignToGroup(contact, selectedContacts);
            if (group != null) {
                detailsAdapter.addItem(group);
            }
        } else {
            detailsAdapter.addItem(contact);
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // List clicks report positions of 0 or more, while button codes are negative, so buttons
        // only close the dialog.
        if (which >= 0) {
            applySizeOption(which);
        }
        if (sizeDialog != null) {
            sizeDialog.dismiss();
            // Cleared so a later click does not reach a dialog that is already gone.
            sizeDialog = null;
        }
    }

    @SuppressLint("UseValueOf")
	private void applySizeOption(int itemIndex) {
        Resources res = getResources();
        selectedSizeIndex = itemIndex;
        final int size = res.getIntArray(R.array.groupspace_size_values)[itemIndex];
        if (size >= 0) {
            selectedSizeBytes = size;
            mInstrumentationManager.sendAction("ChangeSizeOfGroupSpace");
            sizeLabel.setText(res.getStringArray(R.array.groupspace_size_labels)[itemIndex]);
            onSizeChanged();
        }
        else {
            ViewGroup otherSizeView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.groupspace_custom_size_dialog, null);
            Button cancelButton = (Button) otherSizeView.findViewById(R.id.custom_size_cancel);
            Button createButton = (Button) otherSizeView.findViewById(R.id.custom_size_ok);
            final EditText sizeText = (EditText) otherSizeView.findViewById(R.id.custom_size_input);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(otherSizeView);
            // Local dialog, separate from the sizeDialog field that the list dialog uses.
            final Dialog sizeDialog = builder.create();

            createButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Test range permit to create group
                    boolean validGroupCapacity = false;
                	int newTotalCapacity = 0;
                    try {
                    	// Accepted when the number is above getMaxMembers() and, if space is
                    	// known, below availableSizeMb. With a limit of 10 and 2048 MB free, 500
                    	// is accepted while 8 and 3000 are not; text that is not a number leaves
                    	// the flag false.
                    	int capacityTested = Integer.parseInt(sizeText.getText().toString());
                    	validGroupCapacity = capacityTested > getMaxMembers() ? true : false;
                    	validGroupCapacity &= availableSizeMb < 0 || availableSizeMb > capacityTested ? true : false;
                    	newTotalCapacity = capacityTested;
                    } catch(NumberFormatException e) {
                    	// non-numeric input is treated as an invalid capacity
                    }
                    if (validGroupCapacity) {
                    	// Stores the number as megabytes and shows it formatted; selectedSizeIndex
                    	// still points at the custom entry.
                    	setSizeBytes(newTotalCapacity);
                    	mInstrumentationManager.sendAction("ChangeSizeOfGroupSpace");
                    	onSizeChanged();        
                    } else {
                    	Bundle bundle = new Bundle(); 
                        bundle.putInt("TITLE", R.string.groupspace_size_warning_title);
                        long capacity;
                        // The warning uses total storage, rounded unless it is in gigabytes and
                        // allowed to show megabytes, together with getMaxMembers(); the value is
                        // cut to an int.
                        com.bridato.syncdrive.android.model.util.UnitValuePair formatSize = mConverter.toUnitValue(Math.round((double) totalStorageBytes));
                        if (!formatSize.getUnit().equals(ByteUnit.GIGA_BYTES)) {
                            formatSize.enableRounding(true);
                        }
                        formatSize.enableMegaBytes(true);
                        capacity = new Double(formatSize.getValue()).intValue();
                        String unit = formatSize.getUnit().getAbbrv();
                        String buyUbMessage = getString(R.string.groupspace_size_warning_message,
                                getMaxMembers(), (int) capacity, unit);
                        bundle.putString("HEAD_FULL", buyUbMessage);
                        // The cancel label's text itself serves as the key of this extra.
                        bundle.putBoolean(getString(R.string.cancel), true);
                        Intent intent = new Intent(GroupspaceCreateActivity.this, WarningActivity.class);
                        intent.putExtras(bundle);
                        startActivity(intent);           
                    }
                    // The custom dialog closes in both outcomes.
                    sizeDialog.dismiss();
                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sizeDialog.dismiss();
                }
            });

            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH) {
                sizeDialog.getWindow().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getBaseContext(), R.color.dialog_background )));
            }
            sizeDialog.show();
        }
    }

    /**
     * Hook for subclasses; it is also the lower bound for a custom size.
     */
    protected int getMaxMembers() {
        return 10;
    }

    /**
     * Empty hook, called after each accepted size change.
     */
    protected void onSizeChanged() {
    }

    /**
     * Ignores zero and negative values; the argument is in megabytes and is multiplied by 1048576
     * for the label.
     */
    protected final void setSizeBytes(long sizeBytes) {
        if (sizeBytes > 0) {
            selectedSizeBytes = sizeBytes;
            UnitValuePair sizeValue = UnitValuePair.truncateSize(Math.round((double) (1048576L * sizeBytes)));
            sizeLabel.setText(sizeValue.toString());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getRawMenuInflater().inflate(R.menu.groupspace_create, menu);
        final MenuItem item = menu.findItem(R.id.menu_create);
        View actionView = item.getActionView();
        // The create item has an action view, which takes clicks itself, so they are forwarded to
        // onOptionsItemSelected by hand.
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionsItemSelected(item);
            }
        });
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem saveItem = menu.findItem(R.id.menu_create);
        if (saveItem != null) {
            // Enabled only while no create is running and the whole name matches nameValidPattern;
            // an empty name fails because the pattern needs at least one character.
            boolean enable = !creatingGroupspace && nameValidPattern.matcher(groupNameInput.getText()).matches();
            saveItem.setEnabled(enable);
            saveItem.getActionView().setEnabled(enable);
        }
        return true;
    }

    /**
     * Counts list rows, or text in the contact field that the helper judges valid but has not yet
     * committed.
     */
    protected boolean hasRecipients() {
        return detailsAdapter.getCount() > 0 || contactInputHelper.isInputValid();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.menu_create) {
            // Commits any valid typed contact first, so it joins the list before the checks below.
            contactInputHelper.submitIfValid();
            // A name of only spaces is caught here, because spaces match the pattern and would
            // leave the menu item enabled.
            if (groupNameInput.getText() != null &&
                    groupNameInput.getText().toString() != null &&
                    groupNameInput.getText().toString().trim().length() <= 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(GroupspaceCreateActivity.this);
                builder.setMessage(R.string.groupspace_name_empty);
                builder.setPositiveButton(android.R.string.ok, null);
                AlertDialog dialog = builder.create();
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH) {
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getBaseContext(), R.color.dialog_background )));
                }
                dialog.show();
            } else {
                // Without recipients the user must confirm before an empty groupspace is created.
                if (hasRecipients()) {
                    createGroupspace();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(R.string.groupspace_no_members_title);
                    builder.setMessage(R.string.groupspace_no_members_message);
                    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.setPositiveButton(R.string.groupspace_create_anyway, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            createGroupspace();
                        }
                    });
                    AlertDialog dialog = builder.create();
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH) {
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getBaseContext(), R.color.dialog_background )));
                    }
                    dialog.show();
                }
            }
        } else if (itemId == R.id.menu_add) {
            onAddMenuSelected();
        } else if (itemId == android.R.id.home) {
            // Up navigation just finishes, keeping the cancel result.
            finish();
        }
        return true;
    }

    protected void onAddMenuSelected() {
    }

    /**
     * Disables the create item and shows progress, then asks the SDK to create an item with the
     * entered name and size. A missing manager, a thrown exception and both SDK results all end in
     * onGroupspaceCreateFailed, which gets the new item only on success.
     */
    protected void createGroupspace() {
        setCreating(true);
        showProgress(getString(R.string.groupspace_creating));
        if (groupspaceStorageManager == null) {
            onGroupspaceCreateFailed(null, null);
            return;
        }
        // Megabytes to bytes: 2048 becomes 2147483648, computed in long.
        IPDGroupspaceItem newItem = groupspaceStorageManager.createItem(groupNameInput.getText().toString(), selectedSizeBytes * 1024L * 1024L);
        try {
            groupspaceStorageManager.create(newItem, null, new IPDGroupspaceStorageManager.IPDGroupspaceStorageCallback() {
                @Override
                public void onProgress(String action, IPDGroupspaceKey item, IPDStorageProgressInfo progressInfo) {
                }

                @Override
                public void onError(String action, IPDGroupspaceKey item, PDStorageManagerException e) {
                    onGroupspaceCreateFailed(null, e);
                }

                @Override
                public void onStart(String action, IPDGroupspaceKey item) {
                }

                @Override
                public void onEnd(String action, IPDGroupspaceItem item) {
                    // Kept in the field because finishWithResult later reads its repository key.
                    groupspaceItem = item;
                    onGroupspaceCreateFailed(groupspaceItem, null);
                }
            });
        } catch (PDStorageManagerException e) {
            onGroupspaceCreateFailed(null, e);
        }
    }

    /**
     * Each change refreshes the menu so the create item's enabled state follows it.
     */
    private void setCreating(boolean value) {
        creatingGroupspace = value;
        invalidateOptionsMenu();
    }

    /**
     * Handles both outcomes: a non-null item means success, a null item means failure with an
     * optional cause. The create item is enabled again first, then the UI work is posted to the UI
     * thread because SDK callbacks call this method.
     */
    private void onGroupspaceCreateFailed(final IPDGroupspaceItem item, final Exception e) {
        setCreating(false);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissProgress();
                if (item != null) {
                	mInstrumentationManager.sendAction("CreateGroupSpace");
                    List<Object> selectedItems = detailsAdapter.getSelectedItems();
                    // Members are invited only when rows were selected; otherwise the flow ends
                    // here as a success.
                    if (selectedItems != null && !selectedItems.isEmpty()) {
                        addMembersToGroupspace(item, selectedItems);
                    } else {
                    	finishWithResult(R.string.groupspace_created);
                    }
                } else {
                    int message = R.string.groupspace_create_error;
                    if (e instanceof PDStorageManagerException) {
                        // Server code 3001 picks the capacity message; any other error, or no
                        // cause at all, shows the generic one. The screen stays open so the user
                        // can try again.
                        if (((PDStorageManagerException) e).getServerCode() == 3001) {
                            message = R.string.groupspace_capacity_exceeded;
                        }
                    }
                    Toast.makeText(getBaseContext(), message, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Shows progress, turns each ContactData row into a member item and invites them all in one
     * call; rows of any other type are left out. The email is preferred, and the phone number is
     * sent only when no email was selected. Both callbacks lead to onMembersAdded.
     */
    protected final void addMembersToGroupspace(IPDGroupspaceItem groupspace, List<Object> members) {
        GroupspaceCreateActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showProgress(getString(R.string.groupspace_adding_members));
            }
        });

        final List<IPDMemberItem> list = new ArrayList<>(members.size());
        for (Object member : members) {
            if (member instanceof ContactData) {
                final ContactData contact = (ContactData) member;
                String email = contact.getSelectedEmail();
                String msisdn = TextUtils.isEmpty(email) ? contact.getSelectedPhoneNumber() : null;
                String firstName = contact.getFirstName();
                String lastName = contact.getLastName();
                // With no first or last name, the display name is sent as the last name so the
                // member still has a name.
                if (TextUtils.isEmpty(firstName) && TextUtils.isEmpty(lastName)) {
                    lastName = contact.getDisplayName();
                }

                // The permission is asked for per member, so subclasses can vary it.
                IPDMemberItem memberItem = groupspaceStorageManager.createMemberItem(firstName, lastName, email, msisdn, getMemberPermission(member));

                list.add(memberItem);
            }
        }

        CloudSdkHelper sdkHelper = new CloudSdkHelper();

        sdkHelper.inviteMembers(groupspace, list, new CloudSdkHelper.SDKListenerGroupspace() {
            @Override
            public void onSuccess(IPDGroupspaceItem endData) {
                final boolean succeeded = true;
                final Exception failure = null;
                onMembersAdded(succeeded, failure);
            }

            @Override
            public void onError(PDStorageManagerException e) {
                final boolean succeeded = false;
                final Exception failure = e;
                onMembersAdded(succeeded, failure);
            }
        });
    }

    /**
     * Every member gets the same permission from the footer switch; the argument is not read here.
     */
    protected EPDPermission getMemberPermission(Object member) {
        return writePermissionSwitch.isChecked() ? EPDPermission.READWRITE : EPDPermission.READONLY;
    }

    /**
     * On success the action is recorded and the screen finishes; on failure it stays open with a
     * toast, though the groupspace itself already exists.
     */
    protected void onMembersAdded(final boolean succeeded, final Exception failure) {
    	
    	if (succeeded) {
    		mInstrumentationManager.sendAction("AddMembersToGroupSpace");
    	}

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissProgress();
                if (succeeded) {
                	finishWithResult(R.string.groupspace_created);
                } else {
                    String message = getString(R.string.groupspace_add_members_error);
                    Toast.makeText(getBaseContext(), message, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Shows the message, then picks the result. When the launching intent has an extra whose key
     * contains the groupspace result key string and a groupspace exists, the intent is returned
     * with the new repository key under result code 12; otherwise the result is RESULT_OK.
     */
    protected final void finishWithResult(int message) {
        Toast.makeText(getBaseContext(), message, Toast.LENGTH_LONG).show();
        boolean calledFromHomeActivity = false;
        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null && groupspaceItem != null) {
            Set<String> keySet = intent.getExtras().keySet();
            for (String key : keySet) {
                if (key.contains(getString(R.string.groupspace_result_extra_key))) {
                    calledFromHomeActivity = true;
                    break;
                }
            }
        }
        if (calledFromHomeActivity) {
            Intent returnIntent = getIntent();
            // The incoming intent is reused as the result, so its original extras go back as well.
            returnIntent.putExtra(getString(R.string.groupspace_repository_key_extra), (Serializable) groupspaceItem.getRepositoryKey());
            setResult(12, returnIntent);
        } else {
            setResult(Activity.RESULT_OK);
        }
        finish();
    }

    /**
     * Reuses the shared dialog when there is one and resets its title and message. It is
     * cancelable, but no cancel listener is set, so hiding it does not stop the running work.
     */
    protected final void showProgress(String message) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(true);
        progressDialog.setTitle(getTitle());
        progressDialog.setMessage(message);
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH) {
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getBaseContext(), R.color.dialog_background )));
        }
        progressDialog.show();
    }

    /**
     * Exceptions from dismiss are ignored, and the field is cleared anyway so the next
     * showProgress builds a new dialog.
     */
    protected final void dismissProgress() {
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
            }
            progressDialog = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 4:
                    Bundle extras = data.getExtras();
                    String contactName = extras.getString("contact_name");
                    String contactId = extras.getString("contact_id");
                    String imageThumbnailUri = extras.getString("contact_photo_uri");
                    // The lists are reset so getDisplayLabels counts only this contact's entries.
                    phoneEmailListHelper.clearLists();

                    NativeContactData contactData = newNativeContactData();
                    phoneEmailListHelper.fillNativeContact(contactData, contactName, contactId, imageThumbnailUri ,
                            mNativeContactsHelper.getPhoneNumbers(this, contactId),
                            mNativeContactsHelper.getEmails(this, contactId)
                    );

                    if (phoneEmailListHelper.getDisplayLabels().size() == 1) {
                        selectContactPhoneOrEmail(0, contactData);
                    } else {
                        showContactChoice(contactData, null);
                    }
            }
        }
    }

    /**
     * Factory hook so subclasses can supply their own NativeContactData type.
     */
    protected NativeContactData newNativeContactData() {
        return new NativeContactData();
    }

    @Override
    public final void onContactEntered(ContactData contact) {
        addContact(contact);
    }

    @Override
    public final void onContactTyped() {
        invalidateOptionsMenu();
    }

    /**
     * Shows a chooser of the contact's numbers and emails. contactList, when given, works as a
     * queue whose head is the current contact: cancelling, or finding no details, drops the head
     * and shows the next one, so several contacts are handled in turn. Both callers in this class
     * pass null, which makes it a single choice.
     */
    private void showContactChoice(final ContactData contact, final List contactList) {
        SelectionDialog.OnItemSelectionListener contactSelectedListener = new SelectionDialog.OnItemSelectionListener() {
            @Override
            public final void onItemSelected(int index) {
                selectContactPhoneOrEmail(index, contact);
            }

            @Override
            public final void onSelectionCancelled() {
                if (contactList != null && !contactList.isEmpty()) {
                    contactList.remove(0);
                    if (!contactList.isEmpty()) {
                        showContactChoice((ContactData) contactList.get(0), contactList);
                    }
                }
            }
        };

        if (contact != null) {
            // Loads the details that getChoiceItems is built from.
            phoneEmailListHelper.loadContactDetails(contact);
        }
        String[] choiceItems = contact.getChoiceItems();

        if (choiceItems !=null && choiceItems.length > 0) {
            final SelectionDialog selecDialog = new SelectionDialog(this, mLog);
            selecDialog.setTitleText(contact.getDisplayName());
            selecDialog.setItems(choiceItems);
            selecDialog.setOwnerActivity(this);
            selecDialog.setOnItemSelectionListener(contactSelectedListener);
            selecDialog.enablePersistentSelection(true);
            // A group contact cannot close the chooser by cancelling.
            if (contact.getGroup()!=null)
                selecDialog.setCancelable(false);
            selecDialog.show();
        }
        else {
            // The name in the toast falls back to the selected phone, then the email, then an
            // empty string.
            String contactName = contact.getDisplayName();
            if (TextUtils.isEmpty(contactName)) {
                contactName = contact.getSelectedPhoneNumber();
            }
            if (TextUtils.isEmpty(contactName)) {
                contactName = contact.getSelectedEmail();
            }
            if (TextUtils.isEmpty(contactName)) {
                contactName = "";
            }
            Toast.makeText(this, getString(R.string.contact_has_no_details, contactName), Toast.LENGTH_SHORT).show();
            if (contactList != null && !contactList.isEmpty()) {
                contactList.remove(0);
                if (!contactList.isEmpty()) {
                    showContactChoice((ContactData) contactList.get(0), contactList);
                }
            }
        }
    }

    /**
     * position counts phone numbers first, then emails. With 2 numbers and 3 emails, position 1 is
     * the second number and position 3 maps to emails[3 - 2] = emails[1]. The value must pass
     * validation and differ from the signed-in user's own number or email before the contact is
     * added.
     */
    private void selectContactPhoneOrEmail(int position, ContactData contact) {
        // The signed-in user's email and number, used to stop users from adding themselves.
        String userEmail = CloudSDK.getInstance().getAuthenticationManager().getAuthenticationInfo().getUser().getContactEmail();
   		String userPhoneNumber = CloudSDK.getInstance().getAuthenticationManager().getAuthenticationInfo().getUser().getMsisdn();
        if (contact != null) {
            if (contact.getPhoneNumbers() != null && contact.getPhoneNumbers().size() > position) {
                PhoneData phoneNumber = contact.getPhoneNumbers().get(position);
                contact.setSendDataType(SendDataType.NUMBER);
                // Special characters are stripped before validation and the self check, so
                // formatting cannot hide a match.
                final String phoneNumberText = NabUiUtils.removeSpecialChars(phoneNumber.getPhoneNumber());
                if (Validator.isValidPhoneNumber(phoneNumberText)) {
                	if (userPhoneNumber != null && userPhoneNumber.equals(phoneNumberText)) {
                    	Toast.makeText(this, R.string.cannot_add_self, Toast.LENGTH_LONG).show();
                    } else {
                		contact.setSelectedPhoneNumber(phoneNumberText);
                		addContact(contact);
                	}
                } else {
                    Toast.makeText(this, R.string.invalid_recipient, Toast.LENGTH_LONG).show();
                }
            }
            else {
                int offset = 0;
                if (contact.getPhoneNumbers() != null) {
                    offset = contact.getPhoneNumbers().size();
                }
                if (contact.getEmails() != null && !contact.getEmails().isEmpty()) {
                    EmailData data = contact.getEmails().get(position - offset);
                    contact.setSendDataType(SendDataType.EMAIL);
                    if (Validator.isValidEmail(data.getEmailAddress())) {
                    	if (userEmail != null && userEmail.equals(data.getEmailAddress())) {
                        	Toast.makeText(this, R.string.cannot_add_self, Toast.LENGTH_LONG).show();
                        } else {
                    		contact.setSelectedEmail(data.getEmailAddress());
                    		addContact(contact);
                    	}
                    } else {
                        Toast.makeText(this, R.string.invalid_recipient, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    @Override
    public final void bindContactImage(ImageView imageView, ContactData contact) {
        if (picasso == null) {
        	SharedPreferences prefs = getSharedPreferences("ch_prefs", Context.MODE_PRIVATE);
			String msisdn = prefs.getString("phoneNumber", null);

            Picasso.Builder builder = new Picasso.Builder(this);
            WSGHttpImageDownloader dl = new WSGHttpImageDownloader(this);
            builder.downloader(dl);

            String wsgUrl = UrlUtil.getOrigin(Settings.SettingsTable.getStringSetting(getContentResolver(), "wsg.url") + "/");

            contactPictureUrl = wsgUrl + "/wsg/public/nab/v1/" + msisdn + "/ab/contacts/";
            picasso = builder.build();
        }

        String pictureUrl = contactPictureUrl + contact.getContactId() + "/picture/" + contact.getPictureId();

        picasso.load(pictureUrl)
                .placeholder(R.drawable.contact_placeholder)
                .fit()
                .into(imageView);
    }

    @Override
    public final List<String> getSelectedKeys() {
        // Group ids known to the helper, reported to the adapter as the selected keys.
        return phoneEmailListHelper.getGroupGuids();
    }

    @Override
    public void onSelectionChanged() {
        // Any change in the member list refreshes the menu.
        invalidateOptionsMenu();
    }

    protected void setRefreshing(Refresh refresh, boolean refreshing) {
        // Uses the generic refreshing message.
        setRefreshingWithMessage(refresh, refreshing, R.string.refreshing);
    }

    /**
     * Adds refresh to pendingRefreshes or removes it, on the UI thread, and keeps the shared
     * progress dialog up while any refresh is pending. Because the field is shared with
     * showProgress, ending the last refresh also closes a dialog opened there.
     */
    protected final void setRefreshingWithMessage(final Refresh refresh, final boolean refreshing, final int message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (refreshing) {
                    pendingRefreshes.add(refresh);
                }
                else {
                    pendingRefreshes.remove(refresh);
                }
                boolean includesRefresh = !pendingRefreshes.isEmpty();
                if (includesRefresh) {
                    if (progressDialog == null) {
                        progressDialog = new ProgressDialog(GroupspaceCreateActivity.this);
                    }
                    progressDialog.setIndeterminate(true);
                    progressDialog.setMessage(getString(message));
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH) {
                        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getBaseContext(), R.color.dialog_background )));
                    }
                    progressDialog.show();
                } else if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        active = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        active = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        active = true;
    }

    /**
     * Kinds of pending work for setRefreshing; this class itself uses only MAX_SIZE.
     */
    protected enum Refresh {
        MAX_SIZE, MEMBERS, SIZE, ADD_MEMBERS, DELETE_MEMBERS, UPDATE_MEMBERS;
    }

    /**
     * List adapter for the chosen recipients. For GroupspaceContactData rows, and only when hosted
     * by GroupspaceManageActivity or GroupSpaceInviteActivity, it shows a permission spinner. An
     * optional MembersCallback hears of removals and permission changes.
     */
    public static class DetailsAdapter extends RecipientDetailsAdapter {
        final MembersCallback memberCallback;
        /**
         * Last permission seen for each contact, used to tell real spinner changes apart from the
         * first selection.
         */
        final Map<GroupspaceContactData, EPDPermission> permissionByContact;
        Activity activity;

        public DetailsAdapter(Context context, int resource, RecipientDetailsHandler handler, List<Object> items, Activity activity) {
            this(context, resource, handler, items, null, activity);
        }

        public DetailsAdapter(
                Context context,
                int resource,
                RecipientDetailsHandler handler,
                List<Object> items,
                MembersCallback memberCallback,
                Activity activity) {
            super(context, resource, handler, items);
            this.memberCallback = memberCallback;
            this.activity = activity;
            permissionByContact = new HashMap<>();
        }

        @Override
        public final void removeItem(Object object) {
            // Removals are reported through onMemberAdded.
            super.removeItem(object);
            if (memberCallback != null) {
                memberCallback.onMemberAdded();
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = super.getView(position, convertView, parent);
            Object item = getItem(position);
            if (item instanceof GroupspaceContactData) {
                if (activity instanceof GroupspaceManageActivity || activity instanceof GroupSpaceInviteActivity) {
                    Spinner permissionSpinner = (Spinner) v.findViewById(R.id.permission_spinner);
                    if (permissionSpinner != null) {
                        ArrayAdapter<String> adapter = new ArrayAdapter(getContext(), android.R.layout.simple_spinner_item, getContext().getResources().getStringArray(R.array.groupspace_permission_labels));
                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        permissionSpinner.setAdapter(adapter);
                        final GroupspaceContactData contact = (GroupspaceContactData) item;
                        // Index 0 maps to READONLY and any other index to READWRITE, both here and
                        // in the listener below.
                        int dropdownValue = contact.getPermission().equals(EPDPermission.READONLY) ? 0 : 1;
                        permissionSpinner.setSelection(dropdownValue);
                        permissionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                                contact.setPermission(position == 0 ? EPDPermission.READONLY : EPDPermission.READWRITE);
                                // The callback fires only when an earlier permission was recorded
                                // and differs. The first selection event after binding finds no
                                // entry or the same value, so it only records; a later switch from
                                // 0 to 1 then calls onMemberPermissionChanged.
                                if (memberCallback != null && permissionByContact.get(contact) != null &&
                                        permissionByContact.get(contact) != contact.getPermission()) {
                                    memberCallback.onMemberPermissionChanged();
                                }
                                permissionByContact.put(contact, contact.getPermission());
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> adapterView) {
                            }
                        });
                        permissionSpinner.setVisibility(View.VISIBLE);
                    }
                }
            }
            return v;
        }

        public interface MembersCallback {

            void onMemberAdded();

            void onMemberPermissionChanged();
        }
    }

    /**
     * Size-choice adapter that greys out entries larger than the available space: positions below
     * selectableFrom report as disabled and their views are drawn disabled. Item ids are the
     * positions, declared stable.
     */
    static class CheckedItemAdapter extends ArrayAdapter<CharSequence> {
        int selectableFrom = 0;

        public CheckedItemAdapter(Context context, int layout, int id, CharSequence[] items) {
            super(context, layout, android.R.id.text1, items);
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Returning false makes the list ask isEnabled for each row.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return position >= selectableFrom;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = super.getView(position, convertView, parent);
            v.setEnabled(isEnabled(position));
            return v;
        }
    }
}
