/*
 * Helpers for the groupspace browsing screens: a sort-order picker, copying media into a new
 * repository location, confirming and carrying out deleting or leaving a groupspace, opening a
 * details screen for one item, and downloading a list of items. Each operation creates its own
 * CloudSdkHelper and reacts in that helper's listener callbacks, which show toasts, request a
 * vault sync, send instrumentation actions or start activities. Downloads run as a chain: each
 * file's success or error callback starts the next item, so files are fetched one at a time, while
 * folders are listed and their contents fed back into the same chain under the folder's name.
 */
package com.bridato.syncdrive.android.ui.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.bridato.syncdrive.android.model.gui.description.dto.IconItem;
import com.bridato.syncdrive.android.model.util.Converter;
import com.bridato.syncdrive.android.model.util.ToastFactory;
import com.bridato.syncdrive.android.model.util.sync.dv.VaultSyncManager;
import com.bridato.syncdrive.android.model.util.sync.dv.VaultSyncManager.RequestSyncType;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.adapters.groupspace.CloudSdkHelper;
import com.bridato.syncdrive.android.ui.adapters.groupspace.CloudSdkHelper.SDKListenerGroupspace;
import com.bridato.syncdrive.android.ui.adapters.groupspace.CloudSdkHelper.SDKListenerList;
import com.bridato.syncdrive.android.ui.adapters.groupspace.CloudSdkHelper.SDKListenerUploadDownload;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.SelectionDialog;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.SelectionDialog.OnItemSelectionListener;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.WarningActivity;
import com.bridato.syncdrive.android.ui.gui.dialogs.filedetails.DetailsActivity;
import com.bridato.syncdrive.android.ui.gui.fragments.GroupspaceBrowsingFragment;
import com.minonia.android.instrumentation.InstrumentationManager;
import com.minonia.cloudsdk.api.IPDItem;
import com.minonia.cloudsdk.api.IPDItemList;
import com.minonia.cloudsdk.api.IPage;
import com.minonia.cloudsdk.api.IPaginatedList;
import com.minonia.cloudsdk.api.pdstorage.PDStorageManagerException;
import com.minonia.cloudsdk.api.pdstorage.media.IPDAuthor;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFileItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFileKey;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFolderItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFolderKey;
import com.minonia.cloudsdk.api.pdstorage.media.IPDGroupspaceItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDGroupspaceKey;
import com.minonia.cloudsdk.api.pdstorage.media.IPDMediaItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDMediaKey;
import com.minonia.cloudsdk.api.pdstorage.media.IPDRepositoryKey;
import com.minonia.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * A single injected instance serves every caller, so the Activity or fragment is passed into each
 * call and only captured by that call's listeners, never stored in a field.
 */
@Singleton
public class GroupspaceOptionsHelper {
	
	final Log log;
    private final ToastFactory toastFactory;

	/**
	 * Log tag used by most messages here; a few calls pass a literal screen name instead.
	 */
	static final String TAG = GroupspaceOptionsHelper.class.getSimpleName();

    /**
     * Field-injected; used only after a successful copy to request a data-changed sync.
     */
    @Inject
	VaultSyncManager mVaultSyncManager;

    /**
     * Field-injected; receives the "GroupSpaceDeleted" or "GroupSpaceLeave" action after a
     * confirmed groupspace operation succeeds.
     */
    @Inject
	InstrumentationManager mInstrumentationManager;

    /**
     * Log and ToastFactory come through the constructor, while the two fields above are filled by
     * field injection once the object exists.
     */
    @Inject
    public GroupspaceOptionsHelper(Log log, ToastFactory toastFactory) {
		this.log = log;
		this.toastFactory = toastFactory;
	}

    /**
     * Opens a single-choice dialog of sort orders and stores the chosen position as the fragment's
     * sort value, refreshing the fragment only when that value changes.
     */
    public final void showSortByDialog(final GroupspaceBrowsingFragment fragment) {
		OnItemSelectionListener itemSelectedListener = new OnItemSelectionListener() {
			
		@Override
		public final void onItemSelected(int index) {
			log.d(TAG, "itemSelected index:" + index);
			// Picking the entry that is already active does nothing, so no needless reload
			// happens.
			if (index != fragment.getSortBy()) {
				log.d(TAG, "resort");
				fragment.setSortBy(index);
				fragment.onRefresh();
		    } else {
				log.d(TAG, "the same selected");
			}						
		}

		@Override
		public final void onSelectionCancelled() {
		log.d(TAG, "onNothingSelected()");
				
				}
		};
		// prepare index statically
		final String[] sortings = fragment.getResources().getStringArray(
				R.array.K);
		// Each entry's value is just its position, so for a three-entry array the values are 0, 1
		// and 2 and the stored sort value equals the tapped row.
		int[] sortingsIndices = new int[sortings.length];
		for (int i = 0; i < sortings.length; i++) {
			sortingsIndices[i] = i;
		}
		SelectionDialog sortOrderDialog = new SelectionDialog(fragment.getActivity(), log);
		sortOrderDialog.setTitle(R.string.tF);
		log.d("GroupspaceBrowsingView",
				"SortBy int value is : " + fragment.getSortBy());
		sortOrderDialog.setOwnerActivity(fragment.getActivity());
		sortOrderDialog
				.setOnItemSelectionListener(itemSelectedListener);
		
		// A sort value of -1 means none has been chosen yet; it is replaced by 1 before the dialog
		// marks its selection, so entry 1 appears checked.
		if (fragment.getSortBy() == -1){
			// default selection
			fragment.setSortBy(1);
		}
		
		//set items and select selected
		sortOrderDialog.setItemsFromResourceWithSelection(
				R.array.K, sortingsIndices, fragment.getSortBy());
		

		sortOrderDialog.show();
	}

    /**
     * Copies the given media from sourceLocation into a freshly created repository key; the
     * activity is used only inside the callbacks for strings and starting the warning screen.
     */
    public final void copyItems(final Activity activity, IPDRepositoryKey sourceLocation, List<IPDMediaKey> itemsToSave, final int txtSavedToRepositoryMsg) {
	IPDRepositoryKey saveLocation = CloudSdkHelper.newRepositoryKey();
    CloudSdkHelper cloudSdkHelper = new CloudSdkHelper();
    cloudSdkHelper.copyMediaToFolder(sourceLocation, itemsToSave, saveLocation, null, new SDKListenerUploadDownload() {

		@Override
		public final void onSuccess(File file) {
			log.d(TAG, "Display nice message");
			showToast(activity.getString(txtSavedToRepositoryMsg));
			// A sync is requested so other views pick up the copied items.
			mVaultSyncManager.requestSync(RequestSyncType.DATA_CHANGED);
		}

		@Override
		public final void onProgress(long progress, long total) {
			log.d(TAG, "Do nothing for now");
		}

		@Override
		public final void onError(PDStorageManagerException error) {
			log.d(TAG, "Display nice message");
			// Only these two error cases open the warning screen: server code 2300, or an error
			// whose code text is "ERR_FILE_CONTENT_TOO_LARGE". Any other error is only logged and
			// shows the user nothing.
			if ( error.getServerCode() == 2300 || "ERR_FILE_CONTENT_TOO_LARGE".equals(error.getCode().toString())  ) {
				log.d(TAG, "quota exceeded");
				//React on overquota
				Bundle args = new Bundle();
				args.putInt("TITLE", R.string.jH);
				args.putString("HEAD_FULL", activity.getString(R.string.t));
				Intent i = new Intent(activity, WarningActivity.class);
				i.putExtras(args);
				activity.startActivity(i);
			}

		}
		});
    }
    /**
     * Sets the delete title and message, then hands off with isDelete true; the leave variant
     * below differs only in its texts and passing false.
     */
    public final void confirmDeleteGroupspace(Activity activity, final IPDGroupspaceKey groupspaceKey) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(activity.getString(R.string.hL));
		builder.setMessage(activity.getString(R.string.hM));
		showConfirmDialog(activity, groupspaceKey, builder, true);
    }

    public final void confirmLeaveGroupspace(Activity activity, final IPDGroupspaceKey groupspaceKey) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(activity.getString(R.string.hy));
		builder.setMessage(activity.getString(R.string.hz));
		showConfirmDialog(activity, groupspaceKey, builder, false);
    }
    
	/**
	 * Adds cancel and confirm buttons and shows the dialog. Confirming calls deleteGroupspace for
	 * both delete and leave; isDelete only picks the instrumentation action and success toast.
	 */
	private void showConfirmDialog(final Activity activity, final IPDGroupspaceKey groupspaceKey, AlertDialog.Builder builder, 
			final boolean isDelete) {
		 builder.setNegativeButton(activity.getString(R.string.cj),
		      new DialogInterface.OnClickListener() {
		         public void onClick(DialogInterface dialog, int id) {
		        	dialog.dismiss();
		         }
		      });
		 builder.setPositiveButton(activity.getString(R.string.oc),
		      new DialogInterface.OnClickListener() {
		         public void onClick(DialogInterface dialog, int id) {
		        	// With a null key no request is sent and the dialog just closes, with only a
		        	// log line.
		        	if (groupspaceKey != null) {
		        		CloudSdkHelper cloudSdkHelper = new CloudSdkHelper();
		        		cloudSdkHelper.deleteGroupspace(groupspaceKey, new SDKListenerGroupspace() {
							
							@Override
							public final void onError(PDStorageManagerException error) {
								showToast("Could not complete the action");
								log.d(TAG, " onError: Could not complete the action");
							}
							
							@Override
							public final void onSuccess(IPDGroupspaceItem groupspaceItem) {
								log.d(TAG, " onSuccess: Action completed");
								// The success path reports the outcome and then finishes the
								// calling activity, so the user leaves the groupspace screen.
								if (isDelete) {
									mInstrumentationManager.sendAction("GroupSpaceDeleted");
									Toast.makeText(activity, R.string.in, Toast.LENGTH_SHORT).show();
								 } else {
									mInstrumentationManager.sendAction("GroupSpaceLeave");
									Toast.makeText(activity, R.string.ie, Toast.LENGTH_SHORT).show();
								 }
								activity.finish();
							}
						});
		        	} else {
		        		log.d(TAG, " there is no EventObject");
		        	}
		        	// Dismissed right after the request is sent, without waiting for the callback,
		        	// so an error arrives only as a toast.
		        	dialog.dismiss();
		         }
		      });
		   // Kept only for this call, so the shared instance holds no activity.
		   AlertDialog confirmDialog = builder.create();
		   confirmDialog.show();
	}

	/**
	 * Builds a list of label/value rows and starts DetailsActivity with it and the item name.
	 * Files get four rows (date, size, type, creator) and folders two (date, size); any other item
	 * type sends a null list.
	 */
	public final void showItemDetails(Activity activity, IPDMediaItem mediaItem) {
		
		final Converter myConv = new Converter(activity, log);
		String createdBy = "";
		// ---------------------------------------
		// Created by
		// ---------------------------------------
		IPDAuthor author = mediaItem.getAuthor();
		if (author != null) {
			if (author.getFirstName() != null) {
				createdBy = author.getFirstName();
			}
			// The last name is appended only if it differs, ignoring case, from what is built so
			// far. For example, first "Ann" and last "ann" gives "Ann", while a missing first name
			// gives " Lee", which trim() later turns into "Lee".
			if (author.getLastName() != null
					&& !createdBy.equalsIgnoreCase(author.getLastName())) {
				createdBy = createdBy + " " + author.getLastName();
			}
		}

		String fileName = mediaItem.getName();
		List<IconItem> properties = null;
		if (mediaItem instanceof IPDFileItem) {
			// The type is the text after the last dot, upper-cased: "report.pdf" gives "PDF". A
			// name with no dot gives lastIndexOf -1, so the whole name is used.
			final String fileExtension = fileName.substring(fileName
					.lastIndexOf(".") + 1);
			// grab all standard properties
			properties = new ArrayList<IconItem>();
			// date
			properties.add(new IconItem(activity
					.getString(R.string.es), new Date(
					mediaItem.getCreationDate()).toString(), -1));
			// size
			properties.add(new IconItem(activity.getString(R.string.iA),
					myConv.toUnitValue(mediaItem.getSize()).toString(), -1));
			// type
			properties.add(new IconItem(activity.getString(R.string.ek),
					fileExtension != null ? fileExtension.toUpperCase() : "-",
					-1));
			// createdBy
			properties.add(new IconItem(activity.getString(R.string.ep),
					createdBy.trim(), -1));
		} else if (mediaItem instanceof IPDFolderItem) {
			// grab all standard properties
			properties = new ArrayList<IconItem>();
			// date
			properties.add(new IconItem(activity
					.getString(R.string.es), new Date(
					mediaItem.getCreationDate()).toString(), -1));
			// size
			properties.add(new IconItem(activity.getString(R.string.iA),
					myConv.toUnitValue(mediaItem.getSize()).toString(), -1));
		}
		// The rows go across as one serializable ArrayList under the key the details screen reads.
		Bundle extras = new Bundle();
		extras.putSerializable("serializable_list_of_icon_items",
				(ArrayList<IconItem>) properties);
		log.d("GroupspaceBrowsingFragment", "aPdItem.getName(): " + mediaItem.getName());
		// A missing name is shown as "-".
		extras.putString("name", fileName != null ? fileName : "-");
		Intent dialogIntent = new Intent(activity, DetailsActivity.class);
        dialogIntent.putExtras(extras);
        activity.startActivity(dialogIntent);
	}
    /**
     * Every toast here is short and goes through the injected ToastFactory, so callers need no
     * Context.
     */
    private void showToast(String message) {
        toastFactory.makeText(message, Toast.LENGTH_SHORT).show();
    }
    /**
     * Tells whether candidate lies strictly under base after resolving both paths. The separator
     * is appended to the base so "/data/dl" does not match "/data/dl2/x"; a null base or an I/O
     * error while resolving gives false.
     */
    private boolean isInsideFolder(File base, File candidate) {
        if (base == null) {
            return false;
        }
        try {
            String basePath = base.getCanonicalPath();
            String candidatePath = candidate.getCanonicalPath();
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return candidatePath.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }
    /**
     * Starts the chain at the first item with no target subfolder, so top-level files stay in the
     * download folder.
     */
    public final void downloadItems(IPDRepositoryKey itemsLocation, List<IPDItem> itemsToDownload) {
    	showToast("Download started");
		downloadItemsFrom(0, itemsLocation, itemsToDownload, null);
    }
	/**
	 * Processes items from position ind. A file starts one download and exits the loop; its
	 * callback resumes at ind+1, so files download one after another. A folder is only listed and
	 * the loop goes on at once, so its contents run alongside the rest. Any other item type ends
	 * the loop, and later items are skipped.
	 */
	private void downloadItemsFrom(Integer ind, final IPDRepositoryKey itemsLocation, final List<IPDItem> itemsToDownload, final String folderName) {
		for (Integer i = ind; i < itemsToDownload.size(); i++) {
			final Integer index = i;
			if (itemsToDownload.get(i) instanceof IPDFileItem) {
				IPDFileKey pdFileKey = (IPDFileKey) itemsToDownload.get(i).getKey();
				CloudSdkHelper cloudSdkHelper = new CloudSdkHelper();
				cloudSdkHelper.downloadFile(itemsLocation,pdFileKey, new SDKListenerUploadDownload() {

					@Override
					public final void onSuccess(File resultDownload) {
						File fResultDownload = resultDownload;
						log.d(TAG, "download complete file:" + fResultDownload.getName());
						if (folderName != null) {
							String tmp0 = fResultDownload.getParent();
							File toFolder = new File(tmp0 + File.separator + folderName);
							// The subfolder path is resolved against the downloaded file's own
							// folder and used only if it stays inside it, so a remote folder name
							// such as "../x" cannot move files out; such files are left where they
							// were downloaded.
							if (!isInsideFolder(fResultDownload.getAbsoluteFile().getParentFile(), toFolder)) {
								log.d(TAG, "folder name outside download folder:" + folderName);
							} else if (toFolder.exists()) {
								log.d(TAG, "exists");
								fResultDownload.renameTo(new File(toFolder.getPath() + File.separator + fResultDownload.getName()));
							} else {
								log.d(TAG, "not exists");
								// mkdir creates one level only; if it fails the file stays in the
								// download folder. Nested remote folders each pass their own name,
								// so subfolders are made side by side, not nested.
								if (toFolder.mkdir()) {
									log.d(TAG, "toFolderName created:" + toFolder.getPath());
									fResultDownload.renameTo( new File(toFolder.getPath() + File.separator + fResultDownload.getName()) );
								} 							
							}
						}
						// A one-item list gets a toast naming the file and its folder, taken as
						// the path up to the last "/".
						if (itemsToDownload.size()==1) {
							final String toastText = "Downloaded " + fResultDownload.getName() + " to " + fResultDownload.getPath().substring(0,fResultDownload.getPath().lastIndexOf("/"));
							showToast(toastText);
						}
					
						// In a batch only the success at the last position shows a summary: for
						// three items, the toast comes when index 2 finishes. The item count
						// includes folders, and if the last item fails no summary appears.
						if (itemsToDownload.size()>1 && index == itemsToDownload.size()-1) {
							final String toastText = "Downloaded " + itemsToDownload.size() + " files to " + fResultDownload.getPath().substring(0,fResultDownload.getPath().lastIndexOf("/"));
							showToast(toastText);
						} else {
							log.d(TAG, "its batch. Don't make toast that all were uploaded during the end. There will be individual toasts");
						}
						// Resuming here is what advances the chain; without it only the first file
						// would download.
						downloadItemsFrom(index+1, itemsLocation, itemsToDownload, folderName);
					}

					@Override
					public final void onProgress(long progress, long total) {
						log.d(TAG, "cloudSdkHelper.download(): current:" + progress + " total:" + total);						
					}

					@Override
					public final void onError(PDStorageManagerException error) {
						// An error is only logged and the chain moves on, so one failed file does
						// not stop the rest.
						log.d(TAG, " onError");
						log.d(TAG, "continue with next item");
						// continue
						downloadItemsFrom(index+1, itemsLocation, itemsToDownload, folderName);
						
					}
				});
				// Leaving the loop keeps one file download at a time; the callbacks above continue
				// the chain.
				break;
			} else if (itemsToDownload.get(i) instanceof IPDFolderItem) {
                IPDFolderItem folder = (IPDFolderItem) itemsToDownload
                		.get(i);
				final String fName = folder.getName();
				IPDFolderKey itemsLocationRemoteFolder = folder.getKey();
				CloudSdkHelper cloudSdkHelper = new CloudSdkHelper();
				// Only mode 0 is acted on: the current page's items go into a new chain at
				// position 0, tagged with this folder's name. Other modes and the page and range
				// callbacks only log.
				cloudSdkHelper.listFolder( itemsLocation, itemsLocationRemoteFolder, null, new SDKListenerList() {
					@Override
					public final void onListLoaded(int mode, IPaginatedList pdItemList) {
						switch (mode) {
						case 0:
							IPage currentPage = pdItemList.getCurrentPage();
							if (currentPage != null && currentPage.getItems() != null) {
								IPDItemList itemList = currentPage.getItems();
								// The item list is closed right after the nested chain is started,
								// so that chain must not depend on the list staying open.
								downloadItemsFrom(0, itemsLocation, itemList.iterator(), fName);
								if (itemList!=null){
									itemList.close();
								 }
							}
							break;						
						default:
							break;
						}
					}
					
					@Override
					public final void onPageLoaded(int pageNumber, int percentage, int count, IPage page) {
						log.d(TAG, "onPageLoaded");
					}
					
					@Override
					public final void onRangeChanged(int min, int max) {
						log.d(TAG, "onRangeChanged");					
					}
				});
			} else {
				// An item that is neither file nor folder stops processing, so no later items in
				// the list are downloaded.
				break;
			}
		}
	}
}
