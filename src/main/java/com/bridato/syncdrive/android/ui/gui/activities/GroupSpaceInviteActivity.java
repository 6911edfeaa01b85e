/*
 * Collects recipients for a groupspace and invites them through the groupspace storage manager.
 * onCreate reads the serialized key from the intent, then asks the manager for the item and for
 * its member list; the two callbacks store the results in groupspaceItem and memberItems.
 * Recipients come from the autocomplete field, the contact picker, typed input or the existing
 * member list. Each one passes through addRecipient into detailsAdapter, which separatedAdapter
 * shows once onSelectionChanged adds its section. The menu action turns the adapter's selected
 * items into member items and sends them through CloudSdkHelper. onInviteFinished then either
 * reports failure or finishes with RESULT_OK.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.torsavio.android.sync.provider.ContactsCloud;
import com.bridato.syncdrive.android.model.permission.PermissionConstant;
import com.bridato.syncdrive.android.model.permission.PermissionRequest;
import com.bridato.syncdrive.android.model.util.Validator;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.adapters.groupspace.CloudSdkHelper;
import com.bridato.syncdrive.android.ui.adapters.groupspace.CloudSdkHelper.SDKListenerGroupspace;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.SelectionDialog;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.SelectionDialog.OnItemSelectionListener;
import com.bridato.syncdrive.android.ui.gui.fragments.NativeContactListAdapter;
import com.bridato.syncdrive.android.ui.gui.fragments.RecipientDetailsAdapter.RecipientDetailsHandler;
import com.bridato.syncdrive.android.ui.gui.fragments.SeparatedListAdapter;
import com.bridato.syncdrive.android.ui.nab.util.NabUiUtils;
import com.bridato.syncdrive.android.ui.util.contactpicker.ContactInputHelper;
import com.bridato.syncdrive.android.ui.util.contactpicker.ContactInputHelper$OnContactEnteredListener;
import com.bridato.syncdrive.android.ui.util.contactpicker.PhoneEmailListHelper;
import com.bridato.syncdrive.android.ui.util.contactpicker.PhoneEmailListHelper.GroupspaceContactData;
import com.minonia.cloudsdk.api.CloudSDK;
import com.minonia.cloudsdk.api.CloudSDKException;
import com.minonia.cloudsdk.api.EDataClassKey;
import com.minonia.cloudsdk.api.IPDItem;
import com.minonia.cloudsdk.api.IPDKey;
import com.minonia.cloudsdk.api.pdstorage.IPDStorageManager.IPDStorageCallback;
import com.minonia.cloudsdk.api.pdstorage.IPDStorageProgressInfo;
import com.minonia.cloudsdk.api.pdstorage.PDStorageManagerException;
import com.minonia.cloudsdk.api.pdstorage.media.EPDPermission;
import com.minonia.cloudsdk.api.pdstorage.media.IPDGroupspaceItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDGroupspaceKey;
import com.minonia.cloudsdk.api.pdstorage.media.IPDGroupspaceStorageManager;
import com.minonia.cloudsdk.api.pdstorage.media.IPDGroupspaceStorageManager.IPDGroupspaceStorageCallback;
import com.minonia.cloudsdk.api.pdstorage.media.IPDGroupspaceStorageManager.IPDGroupspaceStorageMembersCallback;
import com.minonia.cloudsdk.api.pdstorage.media.IPDMemberItem;
import com.minonia.cloudshare.contacts.ContactsWrapper;
import com.minonia.cloudshare.contacts.NativeContactsHelper;
import com.minonia.containers.contacts.ContactData;
import com.minonia.containers.contacts.EmailData;
import com.minonia.containers.contacts.GroupData;
import com.minonia.containers.contacts.PhoneData;
import com.minonia.containers.contacts.SendDataType;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.inject.Inject;

/**
 * Acts as its own click listener, recipient-details handler and contact-entry listener, so the
 * details adapter and the input helper call back into this activity.
 */
public class GroupSpaceInviteActivity extends BaseActivity implements OnClickListener,
                RecipientDetailsHandler, ContactInputHelper$OnContactEnteredListener {

    EditText recipientInput;

    ListView recipientList;
    AutoCompleteTextView autoCompleteInput;
    /**
     * Created with the autocomplete field and this activity as listener, so typed contacts arrive
     * in onContactEntered and onContactTyped.
     */
    ContactInputHelper contactInputHelper;

    /**
     * Set in onCreate and used again by inviteMembers to build member items.
     */
    protected IPDGroupspaceStorageManager groupspaceStorageManager;
	/**
	 * Created lazily by inviteMembers and then reused; dismissProgress dismisses it and resets it
	 * to null, so the next invite builds a new one.
	 */
	ProgressDialog progressDialog;

    /**
     * Injected; reads the phones, emails and label of device contacts for both the autocomplete
     * path and the picker path.
     */
    @Inject
	NativeContactsHelper mNativeContactsHelper;
	/**
	 * Holds the address labels of the contact being resolved. It is cleared before each new
	 * contact so that label indexes line up with that contact's phones, then its emails.
	 */
	PhoneEmailListHelper phoneEmailHelper;

	/**
	 * Owns the chosen recipients and is backed by selectedContacts. Its count drives the enabled
	 * state of the action view, and its selected items are what the invite sends.
	 */
	protected GroupspaceCreateActivity.DetailsAdapter detailsAdapter;
    protected SeparatedListAdapter separatedAdapter;

    /**
     * Current members, filled by membersCallback on the UI thread; stays null until that request
     * ends.
     */
    List<IPDMemberItem> memberItems;

    /**
     * Backing list shared with detailsAdapter, and with phoneEmailHelper.assignToGroup for grouped
     * contacts.
     */
    private final List<Object> selectedContacts = new ArrayList<Object>();

    /**
     * An invite result is shown only while this set is empty; this class never adds flags, and
     * GroupspaceRetrieveCallback clears it.
     */
    protected EnumSet<GroupspaceCreateActivity.Refresh> refreshFlags = EnumSet.noneOf(GroupspaceCreateActivity.Refresh.class);

    /**
     * Passed to the autocomplete adapter as its suggestion list.
     */
    final ArrayList<String> suggestions = new ArrayList<String>();

    /**
     * Read from a boolean resource in onCreate. When true, choosing a phone number does not write
     * the share selection back to the cloud contacts provider.
     */
    private boolean skipServerUpdate = false;
    /**
     * Action view of the invite menu item, kept so onPrepareOptionsMenu can toggle it; null until
     * the menu is created.
     */
    private View actionView;
    // Set the invite result to true, once there are any failures.
    boolean hasInviteFailure;
    List<Object> pendingContacts = new ArrayList<Object>();

    /**
     * Starts as a placeholder built from the key's path and is replaced by the retrieved item in
     * storageCallback.onEnd. That callback writes it without switching to the UI thread, while the
     * menu action reads it on the UI thread.
     */
    final AtomicReference<IPDGroupspaceItem> groupspaceItem = new AtomicReference<IPDGroupspaceItem>();

	@SuppressLint("CutPasteId")
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate( savedInstanceState);

        setTitle(getString(R.string.jQ));
		phoneEmailHelper = new PhoneEmailListHelper(this);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setContentView(R.layout.bA);

		skipServerUpdate = getResources().getBoolean(R.bool.n);

        autoCompleteInput = (AutoCompleteTextView) findViewById(R.id.gc);
        recipientInput = (EditText) findViewById(R.id.s);
        recipientList = (ListView) findViewById(R.id.gd);

        separatedAdapter = new SeparatedListAdapter(this);
        detailsAdapter = new GroupspaceCreateActivity.DetailsAdapter(this, R.layout.bu,
                this, selectedContacts, GroupSpaceInviteActivity.this);

        // The list shows separatedAdapter, not detailsAdapter directly; the details section is
        // added only in onSelectionChanged.
        recipientList.setAdapter(separatedAdapter);
        // Read Intent values
        Intent intent = getIntent();
        final IPDGroupspaceKey key = (IPDGroupspaceKey) intent.getSerializableExtra("EXTRA_GROUPSPACE_KEY");
        try {
         groupspaceStorageManager = (IPDGroupspaceStorageManager) CloudSDK.getInstance().getPDStorageManager(null, EDataClassKey.GROUPSPACE);
         // A placeholder item with the key's path and 0L, so the member request and an early
         // invite have an item before retrieve finishes.
         groupspaceItem.set(groupspaceStorageManager.createItem(key.getPath(), 0L));
         // Nothing here waits for either request; their callbacks later replace the placeholder
         // and fill memberItems.
         groupspaceStorageManager.retrieve(key, storageCallback);
         groupspaceStorageManager.retrieveMemberList(groupspaceItem.get(), membersCallback);

     } catch (CloudSDKException e) {
         // The groupspace and its members are not loaded
         Toast.makeText(this, getString(R.string.na), Toast.LENGTH_LONG).show();
         // finish() only schedules the close, so the rest of onCreate still runs and sets up the
         // input field.
         finish();
     }

        // Starts with a null cursor and the shared suggestions list.
        autoCompleteInput.setAdapter(new NativeContactListAdapter(this, null, suggestions));
        contactInputHelper = ContactInputHelper.create(autoCompleteInput, this, true);
        // Picking a suggestion clears the field and rebuilds the helper's labels for that contact.
        // It then either takes the exact address the row showed or asks the user to choose one.
        autoCompleteInput.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,  int position, long id) {
                try {
                    autoCompleteInput.setText("");

                    phoneEmailHelper.clearLists();

					try {
                        final Cursor cursor = (Cursor) parent.getItemAtPosition(position);

                        ContactsWrapper contactsWrapper = new ContactsWrapper(mLog);

                        // The row carries the contact id, the display name and the chosen address,
                        // the last in a column named data.
                        String contactId = cursor.getString(cursor.getColumnIndexOrThrow(contactsWrapper.getEmailContactIdColumn()));
						String displayName = cursor.getString(cursor.getColumnIndexOrThrow(contactsWrapper.getDisplayNameColumn()));
						String address = cursor.getString(cursor.getColumnIndex("data"));
						String photoUri = mNativeContactsHelper.readLabel(cursor);

						ArrayList<PhoneData> phones = mNativeContactsHelper.getPhoneNumbers(getBaseContext(), contactId);
                        ArrayList<EmailData> emails = mNativeContactsHelper.getEmails(getBaseContext(), contactId);
                        GroupspaceContactData contactData = new GroupspaceContactData();

                        phoneEmailHelper.fillNativeContact(contactData, displayName, contactId, photoUri, phones, emails);

						// Find the first entry matching the selected address
						int selection = -1;
						// Labels match by suffix. For example, with one phone and two emails the
						// labels are 0 to 2; picking the second email gives selection 2, which
						// useContactAddress maps to email index 2 - 1 = 1.
						for (int i = 0; i < phoneEmailHelper.getDisplayLabels().size(); i++) {
							if (phoneEmailHelper.getDisplayLabels().get(i).endsWith(address)) {
								selection = i;
								break;
							}
						}

						if (selection != -1) {
							useContactAddress(selection, contactData);
						} else {
							// No label matched, so the user picks from all labels in a dialog,
							// with no follow-up list.
							resolveContactChoices(contactData, null);
						}
					} catch (Exception e) {
						// The selected entry could not be read
					}
				} catch (Exception e) {
					// The input could not be reset
				}
			}
		});

		// R.id.E opens the contact picker, which is handled in onClick.
		findViewById(R.id.E).setOnClickListener(this);
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getRawMenuInflater().inflate(R.menu.P, menu);

        final MenuItem item = menu.findItem(R.id.hf);
        actionView = item.getActionView();
        // Tapping the action view first adds every current member as a recipient, then runs the
        // same invite as selecting the menu item.
        item.getActionView().setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                if (memberItems != null && !memberItems.isEmpty()) {
                    for (IPDMemberItem item : memberItems) {
                        GroupspaceContactData data = new GroupspaceContactData();
                        data.setMember(item);
                        data.setMemberUid(item.getUid());
                        data.setLastName(item.getLastName());
                        data.setFirstName(item.getFirstName());

                        if (!TextUtils.isEmpty(item.getEmail())) {
                            data.setEmail(item.getEmail());
                            data.setSendDataType(SendDataType.EMAIL);
                        }

                        // When a member has both an email and an MSISDN, this later NUMBER
                        // assignment wins, so that member is sent by number.
                        if (!TextUtils.isEmpty(item.getMSISDN())) {
                            data.setMsisdn(item.getMSISDN());
                            data.setSendDataType(SendDataType.NUMBER);
                        }

                        // The photo lookup queries the contacts provider, so it runs only with
                        // contact permission; otherwise no photo is set.
                        if (mPermissionManager.hasContactsPermission()) {
                            data.setPhotoUri(lookupPhotoUri(item));
                        }

                        data.setPermission(item.getPermission());
                        addRecipient(data);
                    }
                }
                // The loop variable is out of scope here, so item is the menu item again and this
                // call reaches the invite branch of onOptionsItemSelected.
                onOptionsItemSelected(item);
            }
        });

        // Update the action bar button state
        if(actionView != null) {
            // Enabled only while detailsAdapter holds at least one recipient.
            actionView.setEnabled(detailsAdapter.getCount() > 0);
        }
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Update the action bar button state
        if(actionView != null) {
            // Each invalidateOptionsMenu call after a recipient change leads here, which keeps the
            // button in step with the count.
            actionView.setEnabled(detailsAdapter.getCount() > 0);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Invites only when the offline manager exists and reports online; a null manager is
        // treated like offline and shows the toast.
        if (null != mOfflineModeManager && !mOfflineModeManager.isOfflineMode()) {
			if (item.getItemId() == R.id.hf) {
				final IPDGroupspaceItem groupspaceItem = this.groupspaceItem.get();
				final List<Object> recipients = this.detailsAdapter.getSelectedItems();
				inviteMembers(groupspaceItem, recipients);
			}
		} else {
			Toast.makeText(this, getString(R.string.h), Toast.LENGTH_SHORT).show();
		}
        // Super still runs for every item, including after an invite has started.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the progress dialog on the UI thread and builds one member item per ContactData
     * recipient, ignoring other objects. It sends them all in one CloudSdkHelper call whose result
     * goes to onInviteResult.
     */
    protected final void inviteMembers(final IPDGroupspaceItem item, final List<Object> recipients) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final String message = getString(R.string.hp);
                if (null == progressDialog) {
                    progressDialog = new ProgressDialog(GroupSpaceInviteActivity.this);
                }
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(true);
                progressDialog.setTitle(getTitle());
                progressDialog.setMessage(message);
                // On API levels up to KITKAT_WATCH, the dialog window background is set to color G
                // explicitly.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH) {
                    progressDialog.getWindow().setBackgroundDrawable(
                            new ColorDrawable(ContextCompat.getColor(getBaseContext(), R.color.G)));
                }
                progressDialog.show();
            }
        });

        final List<IPDMemberItem> members = new ArrayList<IPDMemberItem>(recipients.size());

        for (final Object object : recipients) {
            if (object instanceof ContactData) {
				final ContactData data = (ContactData)object;
				String msisdn = data.getMsisdn();
                String valueForHash = null;
                // The hash is used only when no plain MSISDN exists. For example, an empty msisdn
                // with a hash present sends the hash, while a present msisdn is sent and the hash
                // is ignored.
                if(TextUtils.isEmpty(msisdn)) {
                    valueForHash = data.getHashedMsisdn();
                }
                String email = data.getEmail();
                String name = data.getName();

				// Fall back to the display name when there is neither email nor name
				if (TextUtils.isEmpty(email) && TextUtils.isEmpty(name)) {
					name = data.getDisplayName();
                }

                // Recipients that are not GroupspaceContactData get READONLY permission.
                EPDPermission permission = object instanceof GroupspaceContactData ? ((GroupspaceContactData)object).getPermission() : EPDPermission.READONLY;
                // the manager takes first name, last name, e-mail address and number (here the number's hash when none)
                IPDMemberItem member = groupspaceStorageManager.createMemberItem(name, null, email,
                        valueForHash == null ? msisdn : valueForHash, permission);

                members.add(member);
			}
		}
        CloudSdkHelper cloudSdkHelper = new CloudSdkHelper();
        cloudSdkHelper.inviteMembers(item, members,new SDKListenerGroupspace() {
            @Override
            public void onSuccess(IPDGroupspaceItem item) {
                onInviteResult(true, null);
            }

            @Override
            public void onError(PDStorageManagerException e) {
                onInviteResult(false, e);
            }
        });
	}

    /**
     * Can be called repeatedly: a null dialog is skipped and exceptions from dismiss are
     * swallowed.
     */
    protected final void dismissProgress() {
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                // ignored
            }
            progressDialog = null;
        }
    }

	@Override
	public final void bindContactImage(ImageView view, ContactData contactData) {
		// No custom images
	}

	@Override
	public final List<String> getSelectedKeys() {
		// The handler's selected keys are the group GUIDs collected by phoneEmailHelper.
		return phoneEmailHelper.getGroupGuids();
	}

	@Override
	public final void onSelectionChanged() {
        // Posted to the UI thread because it touches the adapters and the menu.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
				if (detailsAdapter != null && detailsAdapter.getCount() > 0) {
					// Runs on every change while the adapter is non-empty, not only the first
					// time.
					separatedAdapter.addSection(getString(R.string.if_), detailsAdapter);
                }
				separatedAdapter.notifyDataSetChanged();
                // Re-runs onPrepareOptionsMenu so the action view's enabled state follows the
                // recipient count.
                invalidateOptionsMenu();
            }
        });
	}

    /**
     * Returns a display-photo URI for the first matching contact email or phone row, or null when
     * the member has neither MSISDN nor email or nothing matches. The email is preferred when both
     * exist.
     */
    private String lookupPhotoUri(IPDMemberItem item) {
        String[] contact;
        String photoUri = null;
        Uri contentUri = Email.CONTENT_URI;
        String dataColumn = Email.DATA;
        if (!TextUtils.isEmpty(item.getEmail())) {
            contact = new String[] { item.getEmail() };
        } else if (!TextUtils.isEmpty(item.getMSISDN())) {
            contact = new String[] { item.getMSISDN() };
            contentUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
            dataColumn = ContactsContract.CommonDataKinds.Phone.NUMBER;
        } else {
            return photoUri;
        }

        // Matches with LIKE, using the raw email or number as the pattern, and reads column data14
        // of the first matching row as the photo file id.
        Cursor photoQuery = getContentResolver().query(
                contentUri,
                new String[]{"data14"},
                dataColumn + " LIKE ?", contact, null);
        if (photoQuery != null) {
            try {
                if (photoQuery.moveToFirst()) {
                    long photoFileId = photoQuery.getLong(photoQuery.getColumnIndex("data14"));
                    // For example, an id of 42 becomes the DisplayPhoto content URI with 42
                    // appended as its last segment.
                    photoUri = ContentUris.withAppendedId(ContactsContract.DisplayPhoto.CONTENT_URI, photoFileId).toString();
                }
            } finally {
                photoQuery.close();
            }
        }
        return photoUri;
    }

    /**
     * Reduces the SDK result to its success flag for onInviteFinished.
     */
    protected final void onInviteResult(boolean success, Exception e) {
        onInviteFinished(success);
    }

    /**
     * Failure is sticky. Once any call reports false, hasInviteFailure stays true until
     * GroupspaceRetrieveCallback resets it, so a later success still shows the error toast.
     */
    protected final void onInviteFinished(boolean results) {
        if (! results) {
            hasInviteFailure = true;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // While refresh flags are pending, nothing is shown and the activity stays open.
                if (refreshFlags.isEmpty()) {
                    if(hasInviteFailure) {
                        String message = getString(R.string.na);

                        Toast.makeText(GroupSpaceInviteActivity.this.getBaseContext(),
                                message, Toast.LENGTH_LONG).show();
                    }
                    else {
                        // Only a run without failures sets RESULT_OK and closes the screen; after
                        // a failure the user stays here.
                        setResult(RESULT_OK);
                        Toast.makeText(GroupSpaceInviteActivity.this.getBaseContext(), R.string.io, Toast.LENGTH_LONG).show();
                        finish();
                    }
                }
            }
        });
        dismissProgress();
    }

	/**
	 * Maps a label index to one of the contact's addresses: indexes below the phone count pick a
	 * phone, and later ones pick the email at selection minus phone count. The user's own number
	 * or email is rejected with one toast and an invalid one with another. A valid address is
	 * stored on the contact, which is then added as a recipient.
	 */
	private void useContactAddress(int selection, ContactData contactData) {
		String myEmail = CloudSDK.getInstance().getAuthenticationManager().getAuthenticationInfo().getUser().getContactEmail();
		String myMsisdn = CloudSDK.getInstance().getAuthenticationManager().getAuthenticationInfo().getUser().getMsisdn();
		if (contactData != null) {
			String cloudId = contactData.getGuid();

			int phoneNumberCount = 0;
			// For example, with two phones, selection 1 takes the second phone and selection 2
			// falls to the email branch at email index 0.
			if (contactData.getPhones() != null && contactData.getPhones().size() > selection) {
				PhoneData contactNumber = contactData.getPhones().get(selection);
				// The send type is set before validation, so it changes even when the number is
				// then rejected.
				contactData.setSendDataType(SendDataType.NUMBER);
				// Special characters are stripped before validating the number and before
				// comparing it with the user's own MSISDN.
				String phoneNumber = NabUiUtils.removeSpecialChars(contactNumber.getPhoneNumber());
				if (Validator.isValidPhoneNumber(phoneNumber)) {
					if ((myMsisdn != null) && (myMsisdn.equals(phoneNumber))) {
						Toast.makeText(this, R.string.ok, Toast.LENGTH_LONG).show();
					} else {
						contactData.setMsisdn(phoneNumber);

						String selectionType = SendDataType.NUMBER.toString();
						// Records the chosen number as the contact's share selection in the cloud
						// contacts provider, matched by guid, unless the resource flag skips it.
						if (!skipServerUpdate) {
							ContentValues values = new ContentValues();
							values.put("share_selection_type", selectionType);
							values.put("share_selection_value", phoneNumber);
							getContentResolver().update(ContactsCloud.Contacts.CONTENT_URI, values, "guid = ? ",
									new String[] { cloudId });
						}
						addRecipient(contactData);
					}
				} else {
					Toast.makeText(this, R.string.tb, Toast.LENGTH_LONG).show();
				}

			} else {
				// calculate based on selection, as email items are indexed after the phone items
				if (contactData.getPhones() != null)
					phoneNumberCount = contactData.getPhones().size();
				// With no emails, nothing is added and no toast is shown.
				if (contactData.getEmails() != null && !contactData.getEmails().isEmpty()) {
					EmailData contactEmail = contactData.getEmails().get(selection - phoneNumberCount);
					contactData.setSendDataType(SendDataType.EMAIL);

					if (Validator.isValidEmail(contactEmail.getEmailAddress())) {
						if ((myEmail != null) && (myEmail.equals(contactEmail.getEmailAddress()))) {
							Toast.makeText(this, R.string.ok, Toast.LENGTH_LONG).show();
						} else {
							contactData.setEmail(contactEmail.getEmailAddress());
							addRecipient(contactData);
						}
					} else {
						Toast.makeText(this, R.string.tb, Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}

	/**
	 * Grouped contacts go through assignToGroup with selectedContacts; when it returns no group,
	 * nothing is added. Plain contacts are added directly. Only the plain path calls
	 * onSelectionChanged, while both paths refresh the menu.
	 */
	final void addRecipient(ContactData data) {
		if (data.getGroup() != null) {
			GroupData group = phoneEmailHelper.assignToGroup(data, selectedContacts);
			if (group != null) {
				detailsAdapter.addItem(group);
			}
		} else {
			detailsAdapter.addItem(data);
			onSelectionChanged();
		}
		invalidateOptionsMenu();
	}

    /**
     * Shows a dialog of the contact's address labels, and picking one goes through
     * useContactAddress. When selection is a list, its head is the current contact: cancelling, or
     * having no labels, removes that head and continues with the next one, so the list is worked
     * through one dialog at a time.
     */
    private void resolveContactChoices(final ContactData contactData, final List<Object> selection) {
        OnItemSelectionListener onItemSelectionListener = new OnItemSelectionListener() {
            @Override
            public final void onItemSelected(int which) {
                useContactAddress(which, contactData);
            }

			@Override
			public final void onSelectionCancelled() {
				if (selection != null && !selection.isEmpty()) { // If we were using a list, remove the item from the list
					selection.remove(0);
					if (!selection.isEmpty()) { // Process more contacts if processing the list
						ContactData nextContact = (ContactData) selection.get(0);
						resolveContactChoices(nextContact, selection);
					}
				}
			}
        };

		if (contactData != null) {
			// Fills the contact's details before its address labels are read.
			phoneEmailHelper.loadContactDetails(contactData);
		}

		String[] items = contactData.getAddressLabels();

		if (items != null && items.length > 0) {
            final SelectionDialog selectionDialog = new SelectionDialog(this, mLog);
            selectionDialog.setTitleText(contactData.getDisplayName());
            selectionDialog.setItems(items);
            selectionDialog.setOwnerActivity(this);
            selectionDialog.setOnItemSelectionListener(onItemSelectionListener);
            selectionDialog.enablePersistentSelection(true);

			// For grouped contacts the dialog cannot be cancelled, so the user must pick an
			// address.
			if (contactData.getGroup() != null) {
                selectionDialog.setCancelable(false);
            }

            selectionDialog.show();
		} else {
			// The toast names the contact by display name, then hashed MSISDN, then MSISDN, and
			// falls back to an empty string.
			String toastMessage = contactData.getDisplayName();
			if (TextUtils.isEmpty(toastMessage)) {
				toastMessage = contactData.getHashedMsisdn();
			}
			if (TextUtils.isEmpty(toastMessage)) {
				toastMessage = contactData.getMsisdn();
			}
			if (TextUtils.isEmpty(toastMessage)) {
				toastMessage = "";
			}
			Toast.makeText(this, getString(R.string.sL, toastMessage), Toast.LENGTH_SHORT).show();

			// Continue processing list elements recursively, if a list is being used
			if (selection != null && !selection.isEmpty()) {
				selection.remove(0);

				if (!selection.isEmpty()) {
					ContactData nextContact = (ContactData) selection.get(0);
					resolveContactChoices(nextContact, selection);
				}
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				// Request code 4 is the contact picker started in onClick; its extras carry the
				// name, the id and the photo URI.
				case 4: { // contact picker
					Bundle extras = data.getExtras();
					String displayName = extras.getString("contact_name");
					String contactId = extras.getString("contact_id");
					String photoUri = extras.getString("contact_photo_uri");

					phoneEmailHelper.clearLists();

					GroupspaceContactData contactData = new GroupspaceContactData();
					phoneEmailHelper.fillNativeContact(contactData,  displayName, contactId, photoUri,
							mNativeContactsHelper.getPhoneNumbers(this, contactId), mNativeContactsHelper.getEmails(this, contactId));
					// A single label needs no dialog, so index 0 is used directly.
					if (phoneEmailHelper.getDisplayLabels().size() == 1) {   // there is only one contact possible
						useContactAddress(0, contactData);
					} else {
						resolveContactChoices(contactData, null);
					}
					break;
				}
			}
		}
	}

	@Override
	public final void onContactEntered(ContactData data) {
		// Typed contacts skip the validation and own-address checks of useContactAddress and are
		// added as they are.
		addRecipient(data);
	}

	@Override
	public final void onContactTyped() {
        // Typing refreshes the menu so the action view reflects the current count.
        invalidateOptionsMenu();
	}


	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.E) {
			// Without contact permission, this tap only requests it with code 2 and does not open
			// the picker.
			if (! mPermissionManager.hasContactsPermission()) {
				mPermissionManager.handlePermissionRequest(this,
						new PermissionRequest.Builder(2).permissions(PermissionConstant.CONTACT_PERMISSIONS).build());
			} else {
				Intent contactIntent = new Intent(this, ContactsListActivity.class);
				startActivityForResult(contactIntent, 4);
			}
		}
	}

	/**
	 * Only onEnd acts, storing the member list on the UI thread. If getMemberList throws,
	 * memberItems keeps its previous value and the action view adds no members.
	 */
	IPDGroupspaceStorageMembersCallback membersCallback =  new IPDGroupspaceStorageMembersCallback() {
        @Override
        public void onStart(String operation, IPDGroupspaceKey key) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                }
            });
        }

        @Override
        public void onError(String operation, IPDGroupspaceKey key,
                            PDStorageManagerException exception) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                }
            });
        }

        @Override
        public void onEnd(String operation, final IPDGroupspaceItem groupspaceItem) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
					try {
						memberItems = groupspaceItem.getMemberList();
					} catch (RuntimeException e) {
						// Members stay unknown
					}
					String email = getResources().getString(R.string.if_);
					}
            });
        }
    };

	/**
	 * Replaces the placeholder with the retrieved item and ignores all other events, so after a
	 * failed retrieve the placeholder stays in use.
	 */
	private IPDStorageCallback<IPDGroupspaceKey, IPDGroupspaceItem> storageCallback = new IPDGroupspaceStorageCallback() {

        // Keep the retrieved groupspace for the invite
        @Override
        public void onEnd(String transactionId, IPDGroupspaceItem item) {
            IPDGroupspaceItem groupspaceItem = item;
            GroupSpaceInviteActivity.this.groupspaceItem.set(groupspaceItem);
        }

        @Override
        public void onStart(String transactionId, IPDGroupspaceKey key) {

        }

        @Override
        public void onProgress(String transactionId, IPDGroupspaceKey key,
                               IPDStorageProgressInfo progressInfo) {

        }

        @Override
        public void onError(String transactionId, IPDGroupspaceKey key,
                            PDStorageManagerException exception) {

        }
    };

}
