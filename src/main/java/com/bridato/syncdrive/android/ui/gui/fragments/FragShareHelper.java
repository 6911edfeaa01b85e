/*
 * Turns a tap on a received share into the right screen. A single file is opened through Files
 * with a visitor, while folders, playlists and multi-resource shares start ShareActivity with a
 * Bundle that describes how to list them. It implements PagingActivity so that Files and the
 * visitor can be built around it; most of those callbacks return null or true or do nothing, and
 * createQuery hands back the one query built in the constructor. fillBundleForGroup maps a
 * resource group's data class to the adapter, view mode, menu and name extras. Each path that
 * opens something also runs a ShareRequestTask to mark the share viewed, but only when it is not
 * yet flagged and hasValidOwner is false.
 */
package com.bridato.syncdrive.android.ui.gui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.bridato.syncdrive.android.model.Constants;
import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.cloudshare.ShareRequestTask;
import com.bridato.syncdrive.android.model.gui.description.RemoteDescriptionFactory;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ListQueryDto;
import com.bridato.syncdrive.android.model.gui.description.dto.query.QueryDto;
import com.bridato.syncdrive.android.model.util.ToastFactory;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.adapters.paging.PagingActivity;
import com.bridato.syncdrive.android.ui.application.SyncDriveApplication;
import com.bridato.syncdrive.android.ui.description.visitor.DescriptionFilesVisitor;
import com.bridato.syncdrive.android.ui.description.visitor.DescriptionFilesVisitorFactory;
import com.bridato.syncdrive.android.ui.gui.activities.ShareActivity;
import com.bridato.syncdrive.android.ui.gui.views.Files;
import com.bridato.syncdrive.android.ui.gui.views.FilesFactory;
import com.bridato.syncdrive.android.ui.util.ShareStringsHelper;
import com.minonia.android.instrumentation.InstrumentationManager;
import com.minonia.cloudshare.ShareManager;
import com.minonia.cloudshare.ShareRequest;
import com.minonia.cloudshare.ShareRequestParams;
import com.minonia.cloudshare.ShareStateManager;
import com.minonia.cloudshare.api.dto.CsDtoBuilder;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.dto.ResourceGroup;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.dto.ResourceSummaryGroup;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.dto.User;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.containers.AbstractCursorDescriptionItem;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.containers.ShareDescriptionItem;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.containers.ShareResourceDescriptionItem;
import com.minonia.containers.DescriptionItem;
import com.minonia.containers.FolderDescriptionItem;
import com.minonia.containers.GroupDescriptionItem;
import com.minonia.util.Log;

import javax.inject.Inject;

public class FragShareHelper implements Constants, PagingActivity {

	private Activity activity;
	private Files files;
	protected QueryDto queryDto;
	protected DescriptionFilesVisitor filesVisitor;

	@Inject
	protected InstrumentationManager mInstrumentationManager;
	@Inject
	protected DescriptionFilesVisitorFactory mDescriptionFilesVisitorFactory;
	@Inject
	protected RemoteDescriptionFactory mRemoteDescriptionFactory;
	@Inject
	protected FilesFactory mFilesFactory;
	@Inject
	protected CsDtoBuilder mCsDtoBuilder;
	@Inject
	protected ShareStateManager mShareStateManager;
	@Inject
	protected ShareManager mShareManager;
	@Inject
	protected ToastFactory mToastFactory;
	@Inject
	protected ShareStringsHelper mShareStringsHelper;
	@Inject
	protected Log mLog;

	public FragShareHelper(Activity activity) {
		super();
		// Injection must run before the next lines, because the factories and the instrumentation
		// manager used to build files and filesVisitor are only set by it.
		SyncDriveApplication.getInstance().inject(this);
		this.activity = activity;
		files = mFilesFactory.createFiles(this);
		filesVisitor = mDescriptionFilesVisitorFactory.create(this, 1, -1, null, mInstrumentationManager);

		filesVisitor.setPlaySongOnly(true);
		// Built once and shared: createQuery ignores its parentId and returns this same object, so
		// any change to it is seen by every later caller.
		queryDto = new ListQueryDto();
		queryDto.setTypeOfItem("SHRE_WITH_ME");
		queryDto.setMode(1);
	}

	@Override
	public Activity getActivity() {
		return activity;
	}

	@Override
	public final void refresh2() {
	}

	@Override
	public final String getPagingKey() {
		return null;
	}

	@Override
	public final String getQueryKey() {
		return null;
	}

	@Override
	public final QueryDto createQuery(String parentId) {
		return queryDto;
	}

	/**
	 * Always reports more to load; with setLoading and reset left empty, no paging state is kept
	 * here.
	 */
	@Override
	public final boolean hasMore() {
		return true;
	}

	@Override
	public final void setLoading(boolean loading) {
	}

	@Override
	public final void reset() {
	}

	@Override
	public Bundle getExtras() {
		return null;
	}

	/**
	 * Returns silently when item is null, is not a ShareDescriptionItem, or has a total resource
	 * count of zero or less. Only the first resource summary group is read. With exactly one
	 * resource, its sample decides the result: an exception for a contact or group, ShareActivity
	 * for a folder or playlist, or a direct open for anything else. With several resources,
	 * ShareActivity is started for the whole share. A ModelException raised in the single-resource
	 * branch is shown as a long toast instead of being passed on.
	 */
	public final void openShareItem(AbstractCursorDescriptionItem item, int groupIdInAdapater)
			throws FragShareHelper$UnableToOpenException {
		// Validate item and group selected
		ResourceSummaryGroup resourceSummaryGroup;
		ShareDescriptionItem shareDescriptionItem;
		if (item == null || !(item instanceof ShareDescriptionItem)) {
			return;
		} else {
			shareDescriptionItem = (ShareDescriptionItem) item;
			// Only a positive count gets as far as reading get(0), so the first summary group is
			// read just for shares that hold something.
			if (shareDescriptionItem.getTotalResourceCount() <= 0) {
				return;
			} else {
				resourceSummaryGroup = shareDescriptionItem.getResourceSummaryGroups().get(0);
			}
		}


		// If there is only one resource, open this resource individually
		int resourceCount = shareDescriptionItem.getTotalResourceCount();
		if (resourceCount == 1) {
			// The first group's sample stands for the single resource in every branch below.
			final ShareResourceDescriptionItem resource = resourceSummaryGroup.getSample();

			try {
				DescriptionItem itemResourceItem = null;
				// Contacts and groups are not opened here: the exception leaves the try, because
				// only ModelException is caught, so the share is not marked viewed on this path.
				if (CsDtoBuilder.isContact(resource)) {
					throw new FragShareHelper$UnableToOpenException(this, FragShareHelper$UnableToOpenException.SHOW_CONTACT, "Unable to open contact.");
				} else if (CsDtoBuilder.isGroup(resource)) {
					throw new FragShareHelper$UnableToOpenException(this, FragShareHelper$UnableToOpenException.SHOW_GROUP, "Unable to open group.");
				} else if ("playlist".equalsIgnoreCase(resource.getType())
						|| CsDtoBuilder.isFolder(resource)) {
					final Bundle albumExtras = new Bundle();
					if (CsDtoBuilder.isFolder(resource)) {
						itemResourceItem = mRemoteDescriptionFactory.createShareFolderItem(
                                shareDescriptionItem.getContentToken(),
                                resource);
					} else {
						itemResourceItem = mRemoteDescriptionFactory.createShareGroupItem(
								shareDescriptionItem.getContentToken(), resource, mCsDtoBuilder);
					}
					// For a single resource the BY_ME or WITH_ME adapter type follows
					// hasValidOwner; the multi-resource path below always passes false.
					final boolean shareBidirectional = hasValidOwner(shareDescriptionItem);
					// ShareActivity is started only when fillBundleForGroup recognises the
					// resource's data class, and the server, uid and location extras are then
					// copied from the item built above. When it returns false nothing opens, yet
					// the share is still marked viewed after the branch.
					if (fillBundleForGroup(albumExtras, shareBidirectional, resource)) {
						albumExtras.putString("server", itemResourceItem.getServer());
						albumExtras.putString("share_uid",
								itemResourceItem.getShareUid());
						albumExtras.putString("share_dv_server",
								itemResourceItem.getDvServer());
						// share_location is set only for a group or folder item; any other item
						// type leaves the key absent.
						if (itemResourceItem instanceof GroupDescriptionItem) {
							albumExtras.putString(
									"share_location",
									((GroupDescriptionItem) itemResourceItem).getShareLocation()
									);
						} else if (itemResourceItem instanceof FolderDescriptionItem) {
							albumExtras.putString("share_location",
									((FolderDescriptionItem) itemResourceItem).getShareLocation());
						}
						albumExtras.putBoolean(
								"show_header_view", false);
						albumExtras.putSerializable("share_item_dto",
								shareDescriptionItem);
						startShareActivity(activity, shareDescriptionItem, albumExtras);
					}
				} else {
					// Any other single resource is opened in place: its content number is set to 0
					// and the visitor is given the share before Files opens the item with it.
					itemResourceItem = mRemoteDescriptionFactory.createShareItem(
                            shareDescriptionItem, resource, mCsDtoBuilder);
					itemResourceItem.setContentNumber(0);
					filesVisitor.setShareItem(shareDescriptionItem);
					files.openWithVisitor(itemResourceItem, filesVisitor);
				}
				// Runs after the folder, playlist and file branches alike, including when
				// startShareActivity has already called it for the same item.
				markShareViewed(shareDescriptionItem, true);
			} catch (ModelException me) {
				// Resource could not be loaded for some reason
				mToastFactory.makeText(R.string.ss, Toast.LENGTH_LONG).show();
			}
		} else {
			// More than one summary group means several data classes; ShareActivity then gets only
			// the share DTO here, plus the mixed-data-classes flag that startShareActivity adds.
			final boolean multipleDataClasses = shareDescriptionItem.getResourceSummaryGroupCount() > 1;
			final Bundle extras = new Bundle();
			extras.putSerializable("share_item_dto", item);
			// multible data classes
			if (multipleDataClasses) {
				// The activity's base context is not an Activity, and starting from such a context
				// requires FLAG_ACTIVITY_NEW_TASK, which startShareActivity always sets.
				startShareActivity(activity.getBaseContext(),
						(ShareDescriptionItem) item, extras);
			} else {
				final boolean shareBiDirectional = false;
				// Example: three pictures in one group give a count of 3 and one summary group, so
				// this sets PICTURE_SHARE_WITH_ME, view mode 1 and the helper's group text as the
				// name. The sample is neither a playlist nor a folder, so no server extras are
				// added before ShareActivity starts. If the class is not recognised, nothing
				// starts and nothing is marked viewed.
				if (fillBundleForGroup(extras, shareBiDirectional, resourceSummaryGroup)) {
					extras.putBoolean(
							"same_data_class_more_files", true);
					final ShareResourceDescriptionItem resourceDescriptionItem = resourceSummaryGroup
							.getSample();
					// Only playlist and folder samples get the server, uid, dv server and location
					// extras; file groups go to ShareActivity without them.
					if ("playlist"
							.equalsIgnoreCase(resourceDescriptionItem.getType())
							|| CsDtoBuilder.isFolder(resourceDescriptionItem)) {
						DescriptionItem itemResourceItem;
						if (CsDtoBuilder.isFolder(resourceDescriptionItem)) {
							itemResourceItem = mRemoteDescriptionFactory.createShareFolderItem(
                                    item.getContentToken(),
									resourceDescriptionItem);
						} else {
							itemResourceItem = mRemoteDescriptionFactory.createShareGroupItem(
									item.getContentToken(), resourceDescriptionItem, mCsDtoBuilder);
						}
						extras.putString("server",
								itemResourceItem.getServer());
						extras.putString("share_uid",
								itemResourceItem.getShareUid());
						extras.putString("share_dv_server",
								itemResourceItem.getDvServer());
						if (itemResourceItem instanceof GroupDescriptionItem) {
							extras.putString("share_location",
											((GroupDescriptionItem) itemResourceItem)
													.getShareLocation()
									);
						} else if (itemResourceItem instanceof FolderDescriptionItem) {
							extras.putString("share_location",
									((FolderDescriptionItem) itemResourceItem)
											.getShareLocation()
											);
						}
						extras.putBoolean("show_header_view",
										false);

					}
					startShareActivity(activity.getBaseContext(),
							(ShareDescriptionItem) item, extras);
				}
			}
		}
	}

	/**
	 * The share_uid extra is first taken from the content token, then the caller's extras are
	 * merged in. Bundle merging replaces existing keys, so a share_uid copied from a built item
	 * wins over the token. The activity starts before the share is marked viewed.
	 */
	private void startShareActivity(final Context context,
			final ShareDescriptionItem item, final Bundle extras) {
		final Intent intent = new Intent(context, ShareActivity.class);
		intent.putExtra("share_uid", item.getContentToken());
		intent.putExtra("share_mixed_data_classes", item.getResourceSummaryGroupCount() > 1);
		intent.putExtras(extras);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		markShareViewed(item, true);
	}
	/**
	 * Sends the request only when the item is not yet flagged viewed and hasValidOwner is false.
	 * The local flag is not changed here; ViewShareResultHandler sets it when the request
	 * succeeds.
	 */
	private void markShareViewed(final ShareDescriptionItem item, boolean viewed) {
		// Mark it as read.
		if (!item.isViewedSinceShareLastModified() && !hasValidOwner(item)) {
			final ShareRequestTask viewShareRequestTask = new ShareRequestTask(mLog,
					new ShareRequest(mShareManager, new FragShareHelper$ViewShareResultHandler(mShareStateManager, item, true))
			);
				viewShareRequestTask.execute(ShareRequestParams.create(
					item.getContentToken(),
					true
			));
		}
	}
	/**
	 * Falls back to the sharer when no owner is set. Returns true when neither user exists, or
	 * when the chosen user has a non-empty uid; it is false only for a present user whose uid is
	 * null or empty. Example: no owner and a sharer whose uid is null gives false.
	 */
	private static boolean hasValidOwner(final ShareDescriptionItem item) {
		User owner = item.getOwner();
		if (owner == null) {
			owner = item.getSharer();
		}
		return owner == null || !TextUtils.isEmpty(owner.getUid());
	}
	/**
	 * Writes adapter_type (the BY_ME form when shareBidirectional, else WITH_ME),
	 * adapter_view_mode, options_menu_res_id and a name into extras. The checks run in a fixed
	 * order and the first match wins, so a group that matches several predicates takes the earlier
	 * branch. Returns false and writes nothing for a class it does not know.
	 */
	private boolean fillBundleForGroup(final Bundle extras,
			final boolean shareBidirectional,
			final ResourceGroup resourceGroup) {
		boolean handled = false;
		if (CsDtoBuilder.isPicture(resourceGroup)) {
			extras.putString("adapter_type",
					shareBidirectional ? "PICTURE_SHARE_BY_ME"
							: "PICTURE_SHARE_WITH_ME"
					);
			extras.putByte("adapter_view_mode",
					(byte) 1);
			extras.putInt("options_menu_res_id",
					R.menu.x);
			handled = true;
		} else if (CsDtoBuilder.isVideo(resourceGroup)) {
			extras.putString("adapter_type",
					shareBidirectional ? "VIDEO_SHARE_BY_ME"
							: "VIDEO_SHARE_WITH_ME");
			extras.putByte("adapter_view_mode",
					(byte) 1);
			extras.putInt("options_menu_res_id",
					R.menu.A);
			handled = true;
		} else if (CsDtoBuilder.isPictureAlbum(resourceGroup)) {
			// For albums, playlists and folders, a count above 1 picks the collection adapter
			// type; a count of 1 or less picks the SPECIFIC variant.
			if (resourceGroup.getCount() > 1) {
				extras.putString("adapter_type",
						shareBidirectional ? "PICTURE_ALBUMS_SHARE_BY_ME"
								: "PICTURE_ALBUMS_SHARE_WITH_ME"
						);
				extras.putInt("options_menu_res_id",
						R.menu.t);
			} else {
				extras.putString("adapter_type",
						shareBidirectional ? "PICTURE_WITH_SPECIFIC_ALBUM_SHARE_BY_ME"
								: "PICTURES_WITH_SPECIFIC_ALBUM_SHARE_WITH_ME"
						);
				extras.putInt("options_menu_res_id",
						R.menu.x);
			}
			extras.putByte("adapter_view_mode",
					(byte) 1);
			handled = true;
		} else if (CsDtoBuilder.isVideoPlaylist(resourceGroup)) {
			if (resourceGroup.getCount() > 1) {
				extras.putString("adapter_type",
						shareBidirectional ? "VIDEO_PLAYLIST_SHARE_BY_ME"
								: "VIDEO_PLAYLIST_SHARE_WITH_ME"
						);
				extras.putInt("options_menu_res_id",
						R.menu.y);
			} else {
				extras.putString("adapter_type",
						shareBidirectional ? "VIDEO_WITH_SPECIFIC_PLAYLIST_SHARE_BY_ME"
								: "VIDEO_WITH_SPECIFIC_PLAYLIST_SHARE_WITH_ME"
						);
				extras.putInt("options_menu_res_id",
						R.menu.A);
			}
			extras.putByte("adapter_view_mode",
					(byte) 1);
			handled = true;
		} else if (CsDtoBuilder.isDocument(resourceGroup)) {
			extras.putString("adapter_type",
					shareBidirectional ? "DOCUMENT_SHARE_BY_ME"
							: "DOCUMENT_SHARE_WITH_ME");
			// Documents, songs, folders, song playlists, contacts and groups use view mode 0,
			// while pictures, videos, albums and video playlists use 1.
			extras.putByte("adapter_view_mode", (byte) 0);
			extras.putInt("options_menu_res_id",
					R.menu.v);
			handled = true;
		} else if (CsDtoBuilder.isSong(resourceGroup)) {
			extras.putString("adapter_type",
					shareBidirectional ? "SONG_SHARE_BY_ME"
							: "SONG_SHARE_WITH_ME");
			extras.putByte("adapter_view_mode", (byte) 0);
			extras.putInt("options_menu_res_id",
					R.menu.z);
			handled = true;
		} else if (CsDtoBuilder.isFolder(resourceGroup)) {
			if (resourceGroup.getCount() > 1) {
				extras.putString("adapter_type",
						shareBidirectional ? "FOLDERS_SHARE_BY_ME"
								: "FOLDERS_SHARE_WITH_ME"
						);
			} else {
				extras.putString("adapter_type",
						shareBidirectional ? "FILES_WITH_SPECIFIC_FOLDER_SHARE_BY_ME"
								: "FILES_WITH_SPECIFIC_FOLDER_SHARE_WITH_ME"
						);
			}
			extras.putByte("adapter_view_mode", (byte) 0);
			extras.putInt("options_menu_res_id",
					R.menu.w);
			handled = true;
		} else if (CsDtoBuilder.isSongPlaylist(resourceGroup)) {

			if (resourceGroup.getCount() > 1) {
				extras.putString("adapter_type",
						shareBidirectional ? "SONG_PLAYLIST_SHARE_BY_ME"
								: "SONG_PLAYLIST_SHARE_WITH_ME"
						);
			} else {
				extras.putString("adapter_type",
						shareBidirectional ? "SONG_WITH_SPECIFIC_PLAYLIST_SHARE_BY_ME"
								: "SONG_WITH_SPECIFIC_PLAYLIST_SHARE_WITH_ME"
						);
			}
			extras.putByte("adapter_view_mode", (byte) 0);
			extras.putInt("options_menu_res_id",
					R.menu.y);
			handled = true;
		} else if (CsDtoBuilder.isContact(resourceGroup)) {
			// Contacts and groups always use the WITH_ME type whatever shareBidirectional is, and
			// they also set an edit flag.
			extras.putString("adapter_type",
					"CONTACTS_SHARE_WITH_ME");
			extras.putByte("adapter_view_mode", (byte) 0);
			extras.putBoolean("share_contact_edit", true);
			extras.putInt("options_menu_res_id",
					R.menu.at);
			handled = true;
		} else if (CsDtoBuilder.isGroup(resourceGroup)) {
			extras.putString("adapter_type",
					"GROUPS_SHARE_WITH_ME");
			extras.putByte("adapter_view_mode", (byte) 0);
			extras.putBoolean("share_groups_edit", true);
			extras.putInt("options_menu_res_id",
					R.menu.as);
			handled = true;
		}
		// The name comes from the sample when the count is 1 and a sample exists, or from the
		// strings helper when the count is above 1; a count of zero or less adds no name.
		if (handled) {
			final int count = resourceGroup.getCount();
			if (count == 1) {
				if (resourceGroup.getSample() != null) {
					extras.putString("name", resourceGroup
							.getSample().getName());
				}
			} else if (count > 1) {
				extras.putString("name", mShareStringsHelper.getGroupText(resourceGroup));
			}
		}
		return handled;
	}
}
