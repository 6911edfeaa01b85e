/*
 * Lets the user edit an existing groupspace on top of the create screen: its name, its maximum
 * size, the permissions of current members, plus adding and removing members. onCreate reads the
 * groupspace key from the intent and loadGroupspace starts two asynchronous requests, whose
 * callbacks post to the UI thread to store the item, fill the size selection and rebuild the
 * members section. Any edit (keyboard Done, a member added, a permission or size change) runs
 * createGroupspace, which validates the input and replaces the item on the server. Its outcome
 * reaches onGroupspaceCreateFailed, which starts the member follow-ups (add, update permissions,
 * remove), each marked with setRefreshing. setCreating finishes the activity with a result once
 * pendingRefreshes is empty and no follow-up failed.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bridato.syncdrive.android.model.permission.PermissionConstant;
import com.bridato.syncdrive.android.model.permission.PermissionRequest;
import com.minonia.cloudsdk.utils.units.ByteUnit;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.adapters.groupspace.CloudSdkHelper;
import com.bridato.syncdrive.android.ui.gui.fragments.SeparatedListAdapter;
import com.bridato.syncdrive.android.ui.util.contactpicker.PhoneEmailListHelper;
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
import com.minonia.cloudsdk.api.pdstorage.media.IPDGroupspaceKey;
import com.minonia.cloudsdk.api.pdstorage.media.IPDGroupspaceStorageManager;
import com.minonia.cloudsdk.api.pdstorage.media.IPDMemberItem;
import com.minonia.containers.contacts.NativeContactData;
import com.minonia.containers.contacts.SendDataType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.inject.Inject;

/**
 * Works on the groupspace named by the EXTRA_GROUPSPACE_KEY extra, and serves as both the editor
 * listener for the tag box and the members callback for the members DetailsAdapter.
 */
public class GroupspaceManageActivity extends GroupspaceCreateActivity
		implements TextView.OnEditorActionListener, GroupspaceCreateActivity.DetailsAdapter.MembersCallback {

	@Inject
	InstrumentationManager mInstrumentationManager;

	/**
	 * True between onStart and onStop; being static, it is shared by every instance of this
	 * activity.
	 */
	public static boolean visible = false;

	/**
	 * Adapter of contactListView, holding the existing-members section (membersAdapter) and the
	 * new-members section (detailsAdapter) under their titles.
	 */
	protected SeparatedListAdapter listAdapter;

	/**
	 * Rows for members already in the groupspace; its selected items are later compared with
	 * members to find permission changes and removals.
	 */
	DetailsAdapter membersAdapter;

	/**
	 * Member list as last returned by the server, null until the first load; excludeRemovedMembers
	 * diffs the UI rows against it.
	 */
	List<IPDMemberItem> members;

	private IPDGroupspaceKey groupspaceKey;

	final CloudSdkHelper cloudSdkHelper = new CloudSdkHelper();

	List<Object> pendingContacts = new ArrayList<Object>();

	/**
	 * Failure flag for one save round: reset in onGroupspaceCreateFailed before the follow-ups
	 * start and set by setCreating(false), so one failing call keeps the screen open with an error
	 * toast even if the others succeed.
	 */
	boolean membersSyncFailed = false;

	/**
	 * Written from SDK callbacks and read on the UI thread, hence the atomic reference;
	 * loadGroupspace first stores a local item built from the key path with max size 0, which the
	 * retrieve callback then replaces.
	 */
	final AtomicReference<IPDGroupspaceItem> groupspaceItem = new AtomicReference<IPDGroupspaceItem>();

	/**
	 * Every step is posted to the UI thread because it touches adapters and refresh state; onError
	 * only clears the spinner and leaves the current rows in place.
	 */
	IPDGroupspaceStorageManager.IPDGroupspaceStorageMembersCallback membersCallback = new IPDGroupspaceStorageManager.IPDGroupspaceStorageMembersCallback() {

		@Override
		public void onStart(String pOperationID, IPDGroupspaceKey pItemKey) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					setRefreshing(Refresh.MEMBERS, true);
				}

			});
		}

		@Override
		public void onError(String pOperationID, final IPDGroupspaceKey pItemKey,
				PDStorageManagerException pError) {

			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					setRefreshing(Refresh.MEMBERS, false);
				}

			});
		}

		@Override
		public void onEnd(String pOperationID, final IPDGroupspaceItem pItem) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					onMembersLoaded(pItem);
					setRefreshing(Refresh.MEMBERS, false);
				}

			});
		}
	};

	/**
	 * Stores the fetched item, then maps its maximum size in bytes to megabytes and to an index
	 * into the size array.
	 */
	private IPDStorageManager.IPDStorageCallback<IPDGroupspaceKey, IPDGroupspaceItem> groupspaceCallback = new IPDGroupspaceStorageManager.IPDGroupspaceStorageCallback() {

		@Override
		public void onEnd(String pOperationID, IPDGroupspaceItem pItem) {
			final IPDGroupspaceItem item = pItem;
			groupspaceItem.set(item);
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// Bytes to megabytes, e.g. 524288000 / 1048576 = 500; integer division drops
					// any remainder.
					final long maxSizeMb = item.getMaxSize() / 1048576L;
					setSizeBytes(maxSizeMb);
					final int[] sizes = getResources().getIntArray(R.array.m);
					// Defaults to the last entry, so a size that is not in the array selects that
					// entry.
					selectedSizeIndex = sizes.length - 1;
					for (int i = 0; i < sizes.length; i++) {
						if (sizes[i] == maxSizeMb) {
							selectedSizeIndex = i;
							break;
						}
					}
					setRefreshing(Refresh.SIZE, false);
				}

			});
		}

		@Override
		public void onError(String pOperationID, IPDGroupspaceKey pItemKey,
				PDStorageManagerException pError) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					setRefreshing(Refresh.SIZE, false);
				}

			});
		}

		@Override
		public void onProgress(String pOperationID, IPDGroupspaceKey pItemKey,
				IPDStorageProgressInfo pProgressInfo) {
		}

		@Override
		public void onStart(String pOperationID, IPDGroupspaceKey pItemKey) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					setRefreshing(Refresh.SIZE, true);
				}

			});
		}
	};

	/**
	 * Returns the current members that no longer appear in the given items.
	 */
	private List<IPDMemberItem> excludeRemovedMembers(List<Object> pItems) {
		// Starts from a copy of all known members and strikes each one whose uid matches a row;
		// whatever is left was dropped in the UI. Example: members A, B, C with rows A, C gives
		// [B]. Rows of other types are ignored.
		final List<IPDMemberItem> removed = new ArrayList<IPDMemberItem>();
		if (members != null) {
			removed.addAll(members);
		}
		for (Object item : pItems) {
			if (item instanceof PhoneEmailListHelper.GroupspaceContactData) {
				final IPDMemberItem member = ((PhoneEmailListHelper.GroupspaceContactData) item).getMember();
				for (IPDMemberItem existing : removed) {
					if (existing.getUid().equals(member.getUid())) {
						removed.remove(existing);
						// Breaking right after the removal ends the loop before its iterator runs
						// again on the changed list, which would throw
						// ConcurrentModificationException; it also removes only one match per row.
						break;
					}
				}
			}
		}
		return removed;
	}

    /**
     * Rebuilds the existing-members rows from pItem, then shows or hides their section.
     */
    private void onMembersLoaded(IPDGroupspaceItem pItem) {
        try {
            members = pItem.getMemberList();
            // A null or empty list leaves the previous rows in place; the adapter is cleared only
            // when there are members to show.
            if (members != null && !members.isEmpty()) {
                membersAdapter.clear();
                for (IPDMemberItem member : members) {
                    PhoneEmailListHelper.GroupspaceContactData contact = new PhoneEmailListHelper.GroupspaceContactData();
                    contact.setMember(member);
                    contact.setMemberUid(member.getUid());
                    contact.setLastName(member.getLastName());
                    contact.setFirstName(member.getFirstName());
                    if (!TextUtils.isEmpty(member.getEmail())) {
                        contact.setEmail(member.getEmail());
                        contact.setSendDataType(SendDataType.EMAIL);
                    }
                    // A member with both an email and a number ends up with NUMBER as send type,
                    // since it is set last.
                    if (!TextUtils.isEmpty(member.getMSISDN())) {
                        contact.setPhoneNumber(member.getMSISDN());
                        contact.setSendDataType(SendDataType.NUMBER);
                    }
                    // The contacts lookup runs only with permission; without it rows have no photo
                    // until onRequestPermissionsResult reloads.
                    if (mPermissionManager.hasContactsPermission()) {
                        contact.setPhotoUri(findPhotoUri(member));
                    }
                    contact.setPermission(member.getPermission());
                    membersAdapter.addItem(contact);
                }
            }
        } catch (final RuntimeException e) {
            new StringBuilder("Exception communicating with the storage manager : ").append(e.getMessage());
        }

        final String sectionTitle = getResources().getString(
                R.string.if_);

        // The section is shown only while it has rows; the containsKey check keeps a reload from
        // adding it twice.
        if (membersAdapter.getCount() == 0) {
            listAdapter.removeSection(sectionTitle);
        } else if (!listAdapter.sections.containsKey(sectionTitle)) {
            listAdapter.addSection(sectionTitle, membersAdapter);
        }

        listAdapter.notifyDataSetChanged();
    }

	/**
	 * Returns the members whose permission in the UI row differs from the server's, writing the
	 * new permission into each member before adding it so the list is ready to send.
	 */
	protected static List<IPDMemberItem> collectMemberItems(List<Object> pItems) {
		final List<IPDMemberItem> list = new ArrayList<IPDMemberItem>();
		for (Object item : pItems) {
			if (item instanceof PhoneEmailListHelper.GroupspaceContactData) {
				PhoneEmailListHelper.GroupspaceContactData contact = (PhoneEmailListHelper.GroupspaceContactData) item;
				IPDMemberItem member = contact.getMember();

				if (!member.getPermission().equals(contact.getPermission())) {
					member.setPermission(contact.getPermission());
					list.add(member);
				}
			}
		}

		return list;
	}

	/**
	 * Marks UPDATE_MEMBERS pending and sends the changed permissions; both outcomes clear that
	 * flag before calling setCreating, so setCreating sees only the operations still running.
	 */
	private void updateMembers(IPDGroupspaceItem item,
			final List<IPDMemberItem> members) {
		setRefreshing(Refresh.UPDATE_MEMBERS, true);

		final CloudSdkHelper cloudSdkHelper = new CloudSdkHelper();
		cloudSdkHelper.updateMembers2(item, members,
				new CloudSdkHelper.SDKListenerGroupspace() {

					@Override
					public final void onSuccess(IPDGroupspaceItem pResult) {
						mInstrumentationManager.sendAction("ModifyGroupSpaceMembers");
						setRefreshing(Refresh.UPDATE_MEMBERS, false);
                        setCreating(true);
					}

					@Override
					public final void onError(PDStorageManagerException pError) {
						setRefreshing(Refresh.UPDATE_MEMBERS, false);
                        setCreating(false);
					}
				});
	}

	/**
	 * Same pattern as updateMembers, under the DELETE_MEMBERS flag.
	 */
	private void removeMembers(IPDGroupspaceItem item, List<IPDMemberItem> members) {
        setRefreshing(Refresh.DELETE_MEMBERS, true);

        final CloudSdkHelper cloudSdkHelper = new CloudSdkHelper();
        cloudSdkHelper.removeMembers(item, members,
                new CloudSdkHelper.SDKListenerGroupspace() {

                    @Override
                    public final void onSuccess(IPDGroupspaceItem pResult) {
                        mInstrumentationManager.sendAction("RemoveMembersFromGroupSpace");
                        setRefreshing(Refresh.DELETE_MEMBERS, false);
                        setCreating(true);
                    }

                    @Override
                    public final void onError(PDStorageManagerException pError) {
                        setRefreshing(Refresh.DELETE_MEMBERS, false);
                        setCreating(false);
                    }
                });
	}

	/**
	 * The key is cast to Serializable to travel as an extra; the name fills the name box in
	 * onCreate.
	 */
	public static Intent createIntent(Context context, IPDGroupspaceItem item) {
		Intent intent = new Intent(context, GroupspaceManageActivity.class);

		intent.putExtra("EXTRA_GROUPSPACE_KEY",
				(Serializable) item.getKey());
		intent.putExtra("EXTRA_REPOSITORY_NAME",
				item.getName());
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.hB);
		// Hides views of the inherited layout that editing does not use.
		findViewById(R.id.fZ)
				.setVisibility(View.GONE);
		findViewById(R.id.fY).setVisibility(
				View.GONE);
		findViewById(R.id.hA)
				.setVisibility(View.GONE);
		findViewById(R.id.w)
				.setVisibility(View.GONE);
		final EditText itemTagTxtBox = (EditText) findViewById(R.id.gf);
		itemTagTxtBox.setHint(R.string.hr);
		itemTagTxtBox.setOnEditorActionListener(this);

		groupNameInput.setText(getIntent().getStringExtra(
				"EXTRA_REPOSITORY_NAME"));
		descriptionInput.setVisibility(View.GONE);
		visitScreen("GroupSpaceManageScreen");

		membersAdapter = new DetailsAdapter(this,
				R.layout.bu, this,
				pendingContacts, this, this);

		listAdapter = new SeparatedListAdapter(this);
		contactListView.setAdapter(listAdapter);

		// Both spinners are set before loading, so the callbacks or the catch block in
		// loadGroupspace can clear them.
		setRefreshing(Refresh.MEMBERS, true);
		setRefreshing(Refresh.SIZE, true);

		groupspaceKey = (IPDGroupspaceKey) getIntent().getSerializableExtra(
				"EXTRA_GROUPSPACE_KEY");

		// Request code 2 links the answer to onRequestPermissionsResult. Loading goes on either
		// way; without permission the rows just lack photos.
		if (!mPermissionManager.hasContactsPermission()) {
			mPermissionManager.handlePermissionRequest(this, new PermissionRequest.Builder(2)
					.permissions(PermissionConstant.CONTACT_PERMISSIONS).build());
		}

		loadGroupspace();
	}

	/**
	 * The member list request takes an item rather than a key, so a local item is built from the
	 * key path before both requests start. On a CloudSDKException both spinners are cleared so the
	 * screen does not stay busy.
	 */
	private void loadGroupspace() {
		try {
			groupspaceStorageManager = (IPDGroupspaceStorageManager) CloudSDK
					.getInstance().getPDStorageManager(null, EDataClassKey.GROUPSPACE);

			groupspaceItem.set(groupspaceStorageManager.createItem(
					groupspaceKey.getPath(), 0L));
			groupspaceStorageManager.retrieve(groupspaceKey, groupspaceCallback);
			groupspaceStorageManager.retrieveMemberList(groupspaceItem.get(),
					membersCallback);
		} catch (CloudSDKException e) {
			new StringBuilder("Exception communicating with the cloud sdk : ").append(e.getMessage());
			setRefreshing(Refresh.MEMBERS, false);
			setRefreshing(Refresh.SIZE, false);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getRawMenuInflater().inflate(R.menu.Q, menu);
		return true;
	}

	@Override
	protected final boolean hasRecipients() {
		// Existing members count too, so the screen has recipients even when no new contact was
		// picked.
		return super.hasRecipients() || membersAdapter.getCount() > 0;
	}

	@Override
	protected final NativeContactData newNativeContactData() {
		// New picks are created as GroupspaceContactData so their permission can be read by
		// getMemberPermission and the member helpers.
		return new PhoneEmailListHelper.GroupspaceContactData();
	}

	@Override
	public final void onSelectionChanged() {
		// Posted to the UI thread because it touches the list adapter and the options menu.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (detailsAdapter != null && detailsAdapter.getCount() > 0) {
					listAdapter.addSection(getString(R.string.groupspace_new_members),
							detailsAdapter);
				}
				listAdapter.notifyDataSetChanged();

				invalidateOptionsMenu();
			}
		});
	}

	/**
	 * Looks up a contact by the member's phone number, or by email when there is no number.
	 * Returns a display-photo URI built from the first matching row's PHOTO_FILE_ID, or null when
	 * there is no key, no cursor or no match.
	 */
	private String findPhotoUri(IPDMemberItem member) {
        final String[] args;
        final Uri contentUri;
        final String dataColumn;
        if (!TextUtils.isEmpty(member.getMSISDN())) {
            args = new String[] { member.getMSISDN() };
            contentUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
            dataColumn = ContactsContract.CommonDataKinds.Phone.NUMBER;
        } else if (!TextUtils.isEmpty(member.getEmail())) {
            args = new String[] { member.getEmail() };
            contentUri = ContactsContract.CommonDataKinds.Email.CONTENT_URI;
            dataColumn = ContactsContract.CommonDataKinds.Email.DATA;
        } else {
            return null;
        }

        final Cursor cursor = getContentResolver()
                .query(contentUri,
                        new String[] { ContactsContract.CommonDataKinds.Photo.PHOTO_FILE_ID },
                        dataColumn + " LIKE ?",
                        args, null);

        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    final long photoFileId = cursor
                            .getLong(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Photo.PHOTO_FILE_ID));
                    return ContentUris.withAppendedId(
                            ContactsContract.DisplayPhoto.CONTENT_URI, photoFileId).toString();
                }
            } finally {
                // The finally block closes the cursor on both the early return and the no-match
                // path.
                cursor.close();
            }
        }

        return null;
	}

	@Override
	protected final EPDPermission getMemberPermission(Object item) {
		if (item instanceof PhoneEmailListHelper.GroupspaceContactData) {
			final PhoneEmailListHelper.GroupspaceContactData contactData = (PhoneEmailListHelper.GroupspaceContactData) item;
			return contactData.getPermission();
		} else {
			// Rows that are not GroupspaceContactData count as READONLY.
			return EPDPermission.READONLY;
		}
	}

    /**
     * Puts selectedSizeBytes and the size index back to the server's current maximum size, in
     * megabytes, using the same mapping as groupspaceCallback.
     */
    private void updateSizeSelection() {
        final int[] sizes = getResources().getIntArray(R.array.m);
        final long mb = groupspaceItem.get().getMaxSize() / (1024 * 1024);
        selectedSizeBytes = mb;
        selectedSizeIndex = sizes.length - 1;
        for (int i = 0; i < sizes.length; i++) {
            if (sizes[i] == mb) {
                selectedSizeIndex = i;
                break;
            }
        }
    }

	@Override
    protected final void createGroupspace() {
        if (groupNameInput.getText() != null
                && groupNameInput.getText().toString() != null
                && groupNameInput.getText().toString().trim().length() <= 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.ih);
            builder.setPositiveButton(android.R.string.ok, null);
            AlertDialog dialog = builder.create();
            // The dialog background is set explicitly only on API 20 and below.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH) {
                dialog.getWindow().setBackgroundDrawable(
                        new ColorDrawable(ContextCompat.getColor(getBaseContext(),
                                R.color.G)));
            }
            dialog.show();
        } else if (mOfflineModeManager != null && mOfflineModeManager.isOfflineMode()) {
            Toast.makeText(this,
                    getString(R.string.h), Toast.LENGTH_SHORT).show();
        } else if (groupspaceItem != null && groupspaceItem.get() != null) {
            final String groupspaceName = groupNameInput.getText().toString();
            // Megabytes to bytes, e.g. 500 * 1024 * 1024 = 524288000; selectedSizeBytes is a long,
            // so the product does not overflow int.
            final long groupspaceSize = selectedSizeBytes * 1024 * 1024;

            // getMaxMembers gives the used space in megabytes, at least 10. Choosing less (e.g. 5
            // when 37 are used) shows the dialog, writes the used amount into the size label and
            // restores the server's size selection.
            if (selectedSizeBytes < getMaxMembers()) {
                AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                alertDialog.setTitle(getString(R.string.as));
                alertDialog.setMessage(getString(R.string.hC));
                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                        getString(R.string.oc),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        });

                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH) {
                    alertDialog.getWindow().setBackgroundDrawable(
                            new ColorDrawable(ContextCompat.getColor(getBaseContext(),
                                    R.color.G)));
                }
                alertDialog.show();
                sizeLabel.setText(String.format("%d %s", getMaxMembers(),
                        ByteUnit.MEGA_BYTES.getAbbrv()));
                updateSizeSelection();
            } else {
                if (groupspaceName.equals(groupspaceItem.get().getName())
                        && groupspaceItem.get().getMaxSize() == groupspaceSize) {
                    onGroupspaceCreateFailed(groupspaceItem.get(), null);
                } else {

                    showProgress(getString(R.string.hF));
                    try {
                        // The local item is changed before the replace call, so after a failure it
                        // still holds the new name and size.
                        groupspaceItem.get().setName(groupspaceName);
                        groupspaceItem.get().setMaxSize(groupspaceSize);
                        groupspaceStorageManager.replace(groupspaceItem.get(),
                                new IPDGroupspaceStorageManager.IPDGroupspaceStorageCallback() {

                                    @Override
                                    public void onStart(String pOperationID,
                                                        IPDGroupspaceKey pItemKey) {

                                    }

                                    @Override
                                    public void onProgress(
                                            String pOperationID,
                                            IPDGroupspaceKey pItemKey,
                                            IPDStorageProgressInfo pProgressInfo) {

                                    }

                                    @Override
                                    public void onError(String pOperationID,
                                                        IPDGroupspaceKey pItemKey,
                                                        final PDStorageManagerException pError) {
                                        // Failures, whether reported here or thrown at 557, pass a
                                        // null item, which leads to the error toast.
                                        onGroupspaceCreateFailed(null,
                                                pError);
                                    }

                                    @Override
                                    public void onEnd(String pOperationID,
                                                      final IPDGroupspaceItem pItem) {
                                        final IPDGroupspaceItem groupspaceItem = pItem;
                                        mInstrumentationManager.sendAction("ModifyGroupSpace");
                                        // On success the returned item goes on to the member
                                        // follow-ups.
                                        onGroupspaceCreateFailed(groupspaceItem,null);
                                    }
                                });
                    } catch (PDStorageManagerException e) {
                        onGroupspaceCreateFailed(null,e);
                    }
                }
            }
        }
    }

	@Override
	protected final int getMaxMembers() {
		// Used storage is total minus available, rounded up to megabytes: e.g. 15000000 bytes is
		// about 14.3 MB, which rounds up to 15. Returns 10 when the item or info is missing or
		// usage is below 10 MB.
		int mb = 0;
		final IPDGroupspaceItem item = groupspaceItem.get();
		if (item != null) {
			final IPDStorageInfo info = cloudSdkHelper
					.getGroupspaceStorageInfo(item);
			if (info != null) {
				final long used = info.getTotal() - info.getAvailable();
				mb = (int) Math.ceil(used / (1024.0 * 1024.0));
			}
		}
		return (mb < 10) ? 10 : mb;
	}

	/**
	 * With an item, starts the member follow-ups for this save; with a null item, shows a toast
	 * with the error message appended when there is one.
	 */
	private void onGroupspaceCreateFailed(final IPDGroupspaceItem item,
			final Exception e) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dismissProgress();
				if (item != null) {
					// groupspace updated successfully
					final List<Object> contacts = detailsAdapter
							.getSelectedItems();
					final List<Object> members = membersAdapter
							.getSelectedItems();

					// Clears pendingRefreshes so that only this round's follow-ups are counted.
					pendingRefreshes.clear();
					membersSyncFailed = false;

					// Add new members
					if (contacts != null && !contacts.isEmpty()) {
						// The flag is set before the call, so setCreating cannot finish the screen
						// while the add is still outstanding.
						setRefreshing(Refresh.ADD_MEMBERS, true);
						addMembersToGroupspace(item, contacts);
					}

					// Update permissions of existing members and remove dropped ones
					if (members != null) {
						final List<IPDMemberItem> memberItems = collectMemberItems(members);
						if (!memberItems.isEmpty()) {
							updateMembers(item, memberItems);
						}

						final List<IPDMemberItem> removeItems = excludeRemovedMembers(members);
						if (removeItems != null && !removeItems.isEmpty()) {
							removeMembers(item, removeItems);
						}
					}

					// When no follow-up started, nothing will call setCreating, so the screen
					// finishes here.
					if (pendingRefreshes.isEmpty()) {
						// Nothing to do
						finishWithResult(R.string.io);
					}
				} else {
					String errorMsg = getString(R.string.ii);
					if (e != null) {
						errorMsg += e.getMessage();
					}
					Toast.makeText(getBaseContext(), errorMsg,
							Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	@Override
	protected final void onMembersAdded(boolean success, Exception e) {
		setRefreshing(Refresh.ADD_MEMBERS, false);
		setCreating(success);
	}

    /**
     * Runs once per finished follow-up and acts only after the last one. Example: the update
     * succeeds while removal is still pending, so it waits; if removal then fails, a toast shows
     * and the screen stays open.
     */
    protected final void setCreating(boolean done) {
        if (!done) {
            membersSyncFailed = true;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (pendingRefreshes.isEmpty()) {
                    if (membersSyncFailed) {
                        String errorMsg = getString(R.string.na);
                        Toast.makeText(getBaseContext(), errorMsg,
                                Toast.LENGTH_LONG).show();
                    } else {
                        finishWithResult(R.string.io);
                    }
                }
            }
        });
    }

	@Override
	protected final void setRefreshing(Refresh pRefresh, boolean pState) {
		setRefreshingWithMessage(pRefresh, pState, R.string.hR);
	}

	@Override
	protected final void onAddMenuSelected() {
		super.onAddMenuSelected();
		Intent retourActivity = new Intent(this,
				GroupSpaceInviteActivity.class);
		retourActivity.putExtras(getIntent());
		startActivityForResult(retourActivity, 5);
	}

	@Override
	public boolean onEditorAction(TextView pV, int pActionId, KeyEvent pEvent) {
		// Done on the keyboard saves; returning false lets the default IME handling still run.
		if (pActionId == EditorInfo.IME_ACTION_DONE) {
			createGroupspace();
		}
		return false;
	}

	@Override
	public final void onMemberAdded() {
		createGroupspace();
	}

	@Override
	public final void onMemberPermissionChanged() {
		createGroupspace();
	}

	@Override
	protected final void onSizeChanged() {
		super.onSizeChanged();
		// A size change is saved only once the item is loaded.
		if (groupspaceItem != null && groupspaceItem.get() != null) {
			createGroupspace();
		}
	}

	@Override
	public void onActivityResult(int pRequestCode, int pResultCode,
			Intent pData) {
		super.onActivityResult(pRequestCode, pResultCode, pData);

		if (pResultCode == Activity.RESULT_OK) {
			// After invites, item and members are fetched again; the members request uses the item
			// already stored.
			if (pRequestCode == 5) {
				try {
					groupspaceStorageManager.retrieve(groupspaceKey,
							groupspaceCallback);
					groupspaceStorageManager.retrieveMemberList(
                            groupspaceItem.get(), membersCallback);
				} catch (PDStorageManagerException e) {
					new StringBuilder("Exception communicating with the cloud sdk : ").append(e.getMessage());
				}
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		// The result goes to the permission manager first; when contacts access is granted for
		// request 2, the groupspace is loaded again so rows can get photos.
		mPermissionManager.onPermissionsResult(requestCode, grantResults);

		if (requestCode == 2
				&& mPermissionManager.hasAllPermissions(this,
						PermissionConstant.CONTACT_PERMISSIONS)) {
			loadGroupspace();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Marks the screen as visible for other code that reads this flag.
		visible = true;
	}

	@Override
	public void onStop() {
		super.onStop();
		visible = false;
	}
}
