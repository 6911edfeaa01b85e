/*
 * Shares gallery items into a groupspace. It lists the user's groupspaces through CloudSdkHelper,
 * then finds the destination by repository name or lets the user pick one in a chooser. It then
 * copies server items or uploads local files, and reports the outcome by toast or warning screen.
 * The entry points only store state in shared fields (activity, itemsToShare, destinationRepoKey,
 * selectedItem, showingChooser, pendingCopyToGroupspace) and start an SDK request; the nested
 * listeners read those fields when the SDK calls back and drive the next step. Because this is a
 * singleton, a new start overwrites fields that an earlier share's callbacks still read.
 */
package com.bridato.syncdrive.android.ui.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.bridato.syncdrive.android.model.Constants;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.repo.FileNode;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.repo.Path;
import com.bridato.syncdrive.android.model.util.ToastFactory;
import com.bridato.syncdrive.android.model.util.sync.dv.VaultCache;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.adapters.groupspace.CloudSdkHelper;
import com.bridato.syncdrive.android.ui.gui.activities.GroupspaceCreateActivity;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogFactory;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.WarningActivity;
import com.minonia.android.instrumentation.InstrumentationManager;
import com.minonia.cloudsdk.api.CloudSDK;
import com.minonia.cloudsdk.api.CloudSDKException;
import com.minonia.cloudsdk.api.EDataClassKey;
import com.minonia.cloudsdk.api.EPDStatus;
import com.minonia.cloudsdk.api.IPDItem;
import com.minonia.cloudsdk.api.IPDItemList;
import com.minonia.cloudsdk.api.IPage;
import com.minonia.cloudsdk.api.IPaginatedList;
import com.minonia.cloudsdk.api.pdbrowsable.PDBrowsableManagerException;
import com.minonia.cloudsdk.api.pdstorage.IPDStorageInfo;
import com.minonia.cloudsdk.api.pdstorage.PDStorageManagerException;
import com.minonia.cloudsdk.api.pdstorage.media.IPDAlbumItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDAlbumKey;
import com.minonia.cloudsdk.api.pdstorage.media.IPDAlbumStorageManager;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFolderKey;
import com.minonia.cloudsdk.api.pdstorage.media.IPDGroupspaceItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDMediaKey;
import com.minonia.cloudsdk.api.pdstorage.media.IPDRepositoryKey;
import com.minonia.containers.DescriptionItem;
import com.minonia.containers.GalleryAlbumsDescriptionItem;
import com.minonia.storage.preferences.PreferencesEndPoint;
import com.minonia.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ShareUploadHelper implements Constants {
    @Inject
    public ShareUploadHelper(Log log, DialogFactory dialogFactory, ToastFactory toastFactory) {
        this.log = log;
        this.dialogFactory = dialogFactory;
        this.toastFactory = toastFactory;
    }

    /**
     * Read by StorageWarningGroupspaceListener for the stored online storage figures.
     */
    @Inject
    PreferencesEndPoint mPep;

    /**
     * Used by copyItems to look up the sizes of album folders.
     */
    @Inject
    VaultCache vaultCache;

    private final Log log;
    private final DialogFactory dialogFactory;

    /**
     * Every listing, copy, upload and groupspace retrieval in this class and its listeners goes
     * through this one helper.
     */
    final CloudSdkHelper cloudSdkHelper = new CloudSdkHelper();

    /**
     * Set by startShare so the next onGroupspacesLoaded builds the chooser dialog; cleared once
     * the dialog is shown.
     */
    boolean showingChooser;
    /**
     * Set by startAddToGroupspace and startCopyToGroupspace so onGroupspacesLoaded copies to
     * destinationRepoKey without asking; cleared after one attempt.
     */
    boolean pendingCopyToGroupspace;
    /**
     * Indexed by chooser row position; the extra create row sits past its last element.
     */
    List<IPDItem> groupspaceItems;
    /**
     * The destination groupspace, set by findGroupspaceItem or the chooser. copyItems, showWarning
     * and the copy listeners read it.
     */
    IPDItem selectedItem;
    Dialog progressDialog;
    AlertDialog itemChooserDialog;
    IPDRepositoryKey destinationRepoKey;
    String destinationName;
    List<DescriptionItem> itemsToShare;
    /**
     * Set by copyFilesBySource and cleared by handleError when storage is full.
     */
    boolean copyInProgress;
    Activity activity;

    /*
     * Identifies whether the copy is of albums or of items
     */
    String copyItemType = null;
    /**
     * When both albums and files are copied, copyItemType ends as Items, because that branch of
     * copyItems runs second.
     */
    private final String albumType = "Album";
    private final String itemsType = "Items";

    private final String insufficientStorageCode = "INSUFFICIENT_STORAGE";

    private final String permissionDeniedCode = "PERMISSION_DENIED";

    @Inject
    InstrumentationManager mInstrumentationManager;

    private final ToastFactory toastFactory;

    /**
     * Starts interactive share to groupspace. User would be shown a list of groupspaces and an option to create
     * a new one.
     *
     */
    public final void startShare(Activity activity, List<DescriptionItem> items) {
        // Set before the list request so the coming onGroupspacesLoaded shows the chooser for this
        // call.
        showingChooser = true;
        this.activity = activity;
        this.itemsToShare = items;
        Activity currentActivity = this.activity;
        // Stays up until onGroupspacesLoaded dismisses it once the chooser is shown; touching
        // outside does not close it.
        progressDialog = dialogFactory.createProgressDialog(currentActivity, false, null,
                new ProgressCancelListener(this));
        progressDialog.setCanceledOnTouchOutside(false);
        dialogFactory.showDialogOnUiThread(currentActivity, progressDialog);
        cloudSdkHelper.listGroupspaces(null, new ShareUploadHelper$SDKListenerListImpl(this));
    }

    /**
     * Starts adding item to groupspace. The repoKey is destination and
     * itemToShare is one or many items to be shared.
     *
     */
    public final void startAddToGroupspace(IPDRepositoryKey repoKey, List<DescriptionItem> itemToShare) {
        destinationRepoKey = repoKey;
        itemsToShare = itemToShare;

        // No chooser here. With pendingCopyToGroupspace set, onGroupspacesLoaded finds
        // destinationRepoKey among the groupspaces and copies right away. This path reloads once
        // if the first page is empty; startCopyToGroupspace goes straight to the reload listener.
        showingChooser = false;
        pendingCopyToGroupspace = true;
        cloudSdkHelper.listGroupspaces(null, new ShareUploadHelper$SDKListenerListImpl(this));
    }

    /**
     * Starts copying item to groupspace. The repoKey is destination and
     * itemToShare is one or many items to be shared.
     *
     */
    public final void startCopyToGroupspace(IPDRepositoryKey repoKey, List<DescriptionItem> itemToShare) {
        destinationRepoKey = repoKey;
        itemsToShare = itemToShare;

        showingChooser = false;
        pendingCopyToGroupspace = true;
        // activity is not set here, so messages use whatever activity an earlier startShare or
        // startAlbumShare stored.
        loadGroupspaces();
    }

    /**
     * Uploads the local files of the items to the destination repository. The destinationName is shown in the
     * result message.
     *
     */
    public final void startAlbumShare(Activity activity, IPDRepositoryKey destinationKey, String destinationName,
            List<DescriptionItem> itemToShare) {
        destinationRepoKey = destinationKey;
        this.activity = activity;
        this.destinationName = destinationName;
        this.itemsToShare = itemToShare;

        // The groupspace list is loaded only so UploadToDestinationListener can set selectedItem
        // for warnings; the upload itself targets destinationKey.
        cloudSdkHelper.listGroupspaces(null, new UploadToDestinationListener(this));
    }

    /**
     * Splits itemsToShare into two sets. Albums become album keys, sized by adding the vault cache
     * node of each "repo:path" entry. Other items are grouped by repository name as "parent/name"
     * paths, with their file sizes added. Example: a.jpg and b.jpg in repo R under /p plus one
     * album give {R: [/p/a.jpg, /p/b.jpg]} and one album key.
     */
    final void copyItems() {
        Map<String, List<String>> repositories = new HashMap<String, List<String>>();

        ArrayList<IPDAlbumKey> listForAlbum = new ArrayList<IPDAlbumKey>();
        long totalSize = 0;
        long albumSize = 0;
        long fileSize = 0;
        for (DescriptionItem item : itemsToShare) {
            if (item instanceof GalleryAlbumsDescriptionItem) {
                GalleryAlbumsDescriptionItem albumItem = (GalleryAlbumsDescriptionItem) item;
                IPDAlbumKey key = CloudSdkHelper.newAlbumKey(albumItem.getGroupUID(), albumItem.getCollectionName());
                listForAlbum.add(key);
                for (String path : albumItem.getReposPath()) {
                    // Each entry must hold a colon; an entry without one makes repos[1] throw
                    // ArrayIndexOutOfBoundsException.
                    String[] repos = path.split(":");
                    String repoName = repos[0];
                    String folderPath = repos[1];
                    // Folders the cache doesn't know add nothing to the size.
                    FileNode fileNode = vaultCache.findNode(repoName, new Path(folderPath), null);
                    if (null != fileNode) {
                        albumSize = fileNode.getSize() + albumSize;
                    }
                }
            } else {
                String repoName = item.getRepoName();
                List<String> list = null;
                if (repositories.containsKey(repoName)) {
                    list = repositories.get(repoName);
                } else {
                    list = new ArrayList<String>();
                }
                list.add(item.getParentFolderPath() + "/" + item.getFileName());
                repositories.put(repoName, list);

                fileSize = item.getFileSize() + fileSize;
            }
            // Each listener gets the combined size of the whole share. For example, 4,000 bytes of
            // albums plus 1,000 bytes of files give 5,000 for every request.
            totalSize = albumSize + fileSize;
        }

        // The selected groupspace's repository replaces any destination key passed to an entry
        // point.
        if (selectedItem instanceof IPDGroupspaceItem) {
            IPDGroupspaceItem gspDescription = (IPDGroupspaceItem) selectedItem;
            destinationRepoKey = gspDescription.getRepositoryKey();
        }

        // selectedItem must be a groupspace here, since it is cast without a check.
        if (!listForAlbum.isEmpty()) {
            copyItemType = albumType;
            IPDGroupspaceItem srcGspItem = (IPDGroupspaceItem) selectedItem;
            // AlbumCopyGroupspaceListener uses the retrieved groupspace to decide whether albums are
            // copied whole or by their contents.
            cloudSdkHelper.retrieveGroupspace(srcGspItem.getKey(),
                    new AlbumCopyGroupspaceListener(this, listForAlbum, totalSize));
        }

        // A mixed selection runs both branches, so the user can get one result message per
        // request.
        if (!repositories.isEmpty()) {
            copyItemType = itemsType;
            copyFilesBySource(repositories, null, totalSize);
        }
    }

    /*
     * Iterate over Map objects Copy items by source and iterate over all of the keys
     */
    private void copyFilesBySource(Map<String, List<String>> repositories, IPDFolderKey folder, long totalSize) {
        // Sends one copyByName request per source repository, each with its own listener. The
        // check below lets a storage-full error already reported by handleError skip the
        // repositories not yet sent.
        copyInProgress = true;
        Iterator<String> iterateRepositories = repositories.keySet().iterator();
        while (iterateRepositories.hasNext()) {
            String key = iterateRepositories.next();
            List<String> fileList = repositories.get(key);
            if (copyInProgress) {
                // The lists built by copyItems are ArrayLists, which this cast needs.
                cloudSdkHelper.copyByName(key, (ArrayList<String>) fileList, destinationRepoKey, null,
                        new ShareUploadHelper$CopySDKListnerImpl(this, totalSize));
            }
        }
    }

    /**
     * Scans the current page for a groupspace whose repository name equals destinationRepoKey's
     * name, and on a match stores it in selectedItem and returns true. Otherwise it requests the
     * next page while the page index is below the page count. IPDPaginatedListCallbackImpl feeds
     * that page back here, but this call has already returned false, so a later match only sets
     * selectedItem.
     */
    boolean findGroupspaceItem(IPaginatedList aItems) {
        if (null != aItems) {
            IPage page = aItems.getCurrentPage();
            if (null != page) {
                IPDItemList list = page.getItems();
                if (null != list) {
                    try {
                        for (int j = 0; j < list.getCount(); j++) {
                            IPDItem item = list.getItem(j);
                            if (item instanceof IPDGroupspaceItem) {
                                IPDGroupspaceItem gspDescription = (IPDGroupspaceItem) item;
                                // A null destination key or name never matches.
                                if (destinationRepoKey != null && destinationRepoKey.getName() != null
                                        && destinationRepoKey.getName().equals(gspDescription.getRepositoryKey().getName())) {
                                    selectedItem = item;
                                    return true;
                                }
                            }
                        }
                    } finally {
                        // The page items are closed even when a match returns early.
                        list.close();
                    }

                    try {
                        int countPages = aItems.getNumberOfPages();
                        int lastLoadedPageNumber = page.getIndex();
                        if (lastLoadedPageNumber < countPages) {
                            aItems.nextPage(new ShareUploadHelper$IPDPaginatedListCallbackImpl(this));
                        }
                    } catch (RuntimeException e) {
                        return false;
                    }
                }
            }
        }
        return false;
    }

    /*
     * Shows the groupspace chooser and/or copies to the pending groupspace once the groupspaces are loaded
     */
    void onGroupspacesLoaded(IPaginatedList list) {
        if (showingChooser) {
            final Activity activity = this.activity;
            // Cleared so a choice from an earlier share isn't reused.
            selectedItem = null;

            final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(activity.getString(R.string.ry));
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity,
                    android.R.layout.simple_list_item_single_choice);

            // With a null list, groupspaceItems keeps its earlier value and the dialog shows only
            // the create row.
            if (null != list) {
                IPage page = list.getCurrentPage();
                // Rebuilt only when a list is given. Positions match the adapter rows, and
                // GroupspaceChoiceTask relies on this.
                groupspaceItems = new ArrayList<IPDItem>();
                if (null != page && null != page.getItems()) {
                    int count = page.getItems().getCount();
                    for (int i = 0; i < count; i++) {
                        groupspaceItems.add(page.getItems().getItem(i));
                    }
                    page.getItems().close();
                }

                for (IPDItem i : groupspaceItems) {
                    adapter.add(i.getName());
                }
            }

            // To support on fly creation of groupspace.
            adapter.add(activity.getString(R.string.hY));

            // -1 starts the dialog with no row checked.
            builder.setSingleChoiceItems(adapter, -1, new GroupspaceChoiceClickListener(this, activity));

            // Replaces any chooser left open by an earlier load.
            if (itemChooserDialog != null) {
                itemChooserDialog.dismiss();
            }

            itemChooserDialog = builder.create();
            itemChooserDialog.show();
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            showingChooser = false;
        }
        if (pendingCopyToGroupspace) {
            // Only the given page is searched here; a miss shows the failure toast.
            if (findGroupspaceItem(list)) {
                copyItems();
            } else {
                showToast("Something went wrong, couldn't add");
            }
            // Cleared in either case, so a later list load does not copy again.
            pendingCopyToGroupspace = false;
        }
    }

    /*
     * Opens the groupspace creation UI with the items to share.
     */
    void openGroupspaceCreation(Activity activity, List<DescriptionItem> items) {
        // Each item is stored under the rB string plus "_" and its index: the first under "_0",
        // the next under "_1", and so on in list order.
        Bundle b = new Bundle();
        int i = 0;
        for (DescriptionItem item : items) {
            b.putSerializable(activity.getString(R.string.rB) + "_" + i, item);
            i++;
        }

        Intent intent = new Intent(activity, GroupspaceCreateActivity.class);
        intent.putExtras(b);
        // Request code 12 marks the result that comes back to the calling activity's
        // onActivityResult.
        activity.startActivityForResult(intent, 12);
    }

    /*
     * Copies the content of a single album to the destination repository.
     */
    void copyAlbumContents(long totalSize, IPDAlbumKey albumKey) {
        // One listener handles both a failure to reach the album manager and the outcome of the
        // later copy.
        ShareUploadHelper$CopySDKListnerImpl copyListener = new ShareUploadHelper$CopySDKListnerImpl(this, totalSize);
        try {
            IPDAlbumStorageManager albumStorageManager = (IPDAlbumStorageManager) CloudSDK
                    .getInstance().getPDStorageManager(null, EDataClassKey.ALBUM);

            // Requests up to Integer.MAX_VALUE items. AlbumContentsCopyCallback copies only the
            // current page of the result.
            albumStorageManager.retrieveContentList(albumKey, null, Integer.MAX_VALUE, null,
                    new AlbumContentsCopyCallback(this, copyListener));
        } catch (CloudSDKException cloudSdkEx) {
            // A failure to get the storage manager is reported with the same mapping as a failed
            // copy.
            copyListener.handleError(cloudSdkEx);
        }
    }

    /*
     * Shows the warning screen for the given error code.
     */
    void showWarning(String code, long totalSize) {
        // Requires activity to be set. For an owner of the selected groupspace with insufficient
        // storage, the screen is started later by StorageWarningGroupspaceListener. In every other
        // case it starts immediately.
        Bundle fb = new Bundle();
        Intent upsecintent = new Intent(activity, WarningActivity.class);
        boolean showNow;
        switch (code) {
            // These case labels compile because the fields are final and set from constant
            // strings.
            case insufficientStorageCode:
                fb.putInt("TITLE", R.string.jH);
                // Only an owned groupspace gets the storage-dependent message; otherwise control
                // falls through to the generic storage-full text below.
                if (selectedItem instanceof IPDGroupspaceItem) {
                    IPDGroupspaceItem gspDescription = (IPDGroupspaceItem) selectedItem;
                    if (gspDescription.isOwner()) {
                        // The message depends on the remaining online storage, shown once the groupspace is retrieved
                        cloudSdkHelper.retrieveGroupspace(gspDescription.getKey(),
                                new StorageWarningGroupspaceListener(this, totalSize, fb, upsecintent));
                        showNow = false;
                        break;
                    }
                }
                fb.putString("HEAD_FULL", activity.getString(R.string.jJ));
                showNow = true;
                break;
            case permissionDeniedCode:
                fb.putInt("TITLE", R.string.il);
                fb.putString("HEAD_FULL", activity.getString(R.string.im));
                showNow = true;
                break;
            default:
                fb.putInt("TITLE", R.string.fm);
                fb.putString("HEAD_FULL", activity.getString(R.string.fu));
                showNow = true;
                break;
        }
        // For the owner case, StorageWarningGroupspaceListener adds the extras and starts the
        // screen instead.
        if (showNow) {
            upsecintent.putExtras(fb);
            activity.startActivity(upsecintent);
        }
    }

    public final void loadGroupspaces() {
        // ReloadedListListener passes count 0 on without checking for an empty page, so this
        // reload does not repeat itself.
        cloudSdkHelper.listGroupspaces(null, new ReloadedListListener(this));
    }

    void showToast(String text) {
        // Uses the toast factory rather than activity, so it works without a stored activity.
        toastFactory.makeText(text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Uploads the local files of the items to share to the destination repository
     * once the groupspace list is loaded.
     */
    static class UploadToDestinationListener implements CloudSdkHelper.SDKListenerList {
      /**
       * Used by startAlbumShare: once the groupspace list arrives, it uploads each item's local
       * file to destinationRepoKey.
       */
      final ShareUploadHelper helper;
      /**
       * onListLoaded may be called more than once; this flag limits the upload to the first call.
       */
      boolean done = false;

      UploadToDestinationListener(ShareUploadHelper helper) {
        this.helper = helper;
      }

      @Override
      public final void onPageLoaded(int pageNumber, int percentage, int count, IPage page) {
      }

      @Override
      public final void onRangeChanged(int min, int max) {
      }

      @Override
      public final void onListLoaded(int count, IPaginatedList list) {
        try {
          if (!done) {
            ShareUploadHelper localShareUploadHelper = helper;
            // The result is ignored: the upload goes ahead even without a match, and selectedItem
            // only affects later warnings.
            localShareUploadHelper.findGroupspaceItem(list);
            Iterator<DescriptionItem> iterator = localShareUploadHelper.itemsToShare.listIterator();
            List<File> listOfItems = new ArrayList<File>();
            long totalSize = 0;
            while (iterator != null && iterator.hasNext()) {
              DescriptionItem item = iterator.next();
              // A file that does not exist has length 0, so it adds nothing to the total; two
              // files of 2,000 and 3,000 bytes give 5,000.
              File file = new File(item.getLocalFilePath());
              listOfItems.add(file);
              totalSize = totalSize + file.length();
            }
            localShareUploadHelper.cloudSdkHelper.uploadFiles(localShareUploadHelper.destinationRepoKey, listOfItems, null,
                new ShareUploadHelper$UploadSDKListnerImpl(localShareUploadHelper, listOfItems.size(),
                    localShareUploadHelper.itemsToShare, totalSize));
            // The calling activity is finished right after the upload starts, without waiting for
            // the result.
            localShareUploadHelper.activity.finish();
            done = true;
          }
        } finally {
          // The page items are closed on every call, including repeats after done is set.
          CloudSdkHelper.closePageItems(list);
        }
      }
    }

    /**
     * Runs half a second after a chooser row is tapped. The create row (the hY string) opens
     * groupspace creation. Any other row's position indexes groupspaceItems to set selectedItem,
     * and copyItems follows.
     */
    static class GroupspaceChoiceTask implements Runnable{
        final GroupspaceChoiceClickListener listener;
        final String itemName;
        final int position;
        final DialogInterface dialog;

        GroupspaceChoiceTask(GroupspaceChoiceClickListener listener,
            String itemName, int position,
            DialogInterface dialog) {
          this.listener = listener;
          this.itemName = itemName;
          this.position = position;
          this.dialog = dialog;
        }

        @Override
        public void run() {
          if (!listener.activity.getString(R.string.hY).equals(this.itemName)) {
            listener.helper.selectedItem = listener.helper.groupspaceItems.get(this.position);
          }
          if (listener.activity.getString(R.string.hY).equals(this.itemName)) {
            // The groupspace is being created on the fly, open the groupspace creation UI.
            listener.helper.openGroupspaceCreation(listener.activity, listener.helper.itemsToShare);
          } else {
            listener.helper.copyItems();
          }
          // The chooser is closed only after the chosen action has started.
          this.dialog.dismiss();
        }
    }

    static class GroupspaceChoiceClickListener implements DialogInterface.OnClickListener {
        GroupspaceChoiceClickListener(ShareUploadHelper helper, Activity activity) {
          this.helper = helper;
          this.activity = activity;
        }

        @Override
        public void onClick(final DialogInterface dialog, final int position) {
          // The row text comes from the checked position; the tap's own position is passed on for
          // indexing.
          ListView list = ((AlertDialog) dialog).getListView();
          /* get selected item */
          final String itemName = (String) list.getAdapter().getItem(list.getCheckedItemPosition());
          // View.postDelayed runs the task on the UI thread after 500 ms.
          list.postDelayed(new GroupspaceChoiceTask(this, itemName, position, dialog), 500L);
        }

        final ShareUploadHelper helper;

        final Activity activity;
    }

    /**
     * Cancel listener of the progress dialog; cancelling does nothing.
     */
    static class ProgressCancelListener implements DialogInterface.OnCancelListener {

    final ShareUploadHelper helper;

    ProgressCancelListener(ShareUploadHelper helper)
    {
		this.helper = helper;
    }

    @Override
    public void onCancel(DialogInterface dialog) {

    }
    }

    /**
     * Picks how to copy albums from the groupspace's file and folder counts: whole albums, or the
     * contents of a single album.
     */
    static class AlbumCopyGroupspaceListener implements CloudSdkHelper.SDKListenerGroupspace
    {
      AlbumCopyGroupspaceListener(ShareUploadHelper helper, ArrayList<IPDAlbumKey> list, long totalSize)
      {
        this.helper = helper;
        this.list = list;
        this.totalSize = totalSize;
        this.filesCount = 0L;
        this.foldersCount = 0L;
      }

      @Override
      public final void onSuccess(IPDGroupspaceItem object)
      {
        IPDGroupspaceItem groupspaceItem = object;
        ShareUploadHelper localShareUploadHelper = helper;
        IPDStorageInfo gspStorageInfo = localShareUploadHelper.cloudSdkHelper.getGroupspaceStorageInfo(groupspaceItem);
        // Without storage info, both counts stay 0.
        if (gspStorageInfo != null) {
          this.filesCount = gspStorageInfo.getFilesCount();
          this.foldersCount = gspStorageInfo.getFoldersCount();
        }
        // True only when both counts are 0 or below and either count is nonzero, the list is null
        // or it holds at most one album. Example: 0 files, 0 folders and one album copy its
        // contents. 0 and 0 with two albums, or 5 files, copy whole albums.
        if ((this.filesCount <= 0L) && (this.foldersCount <= 0L) && ((this.filesCount != 0L) || (this.foldersCount != 0L) || (list == null) || (list.size() <= 1)))
        {
          // Zero albums, or several albums with a negative count, copy nothing.
          if (list.size() == 1 && list.get(0) instanceof IPDAlbumKey)
          {
            localShareUploadHelper.copyAlbumContents(totalSize, list.get(0));
          }
        }
        else
        {
          // All album keys go in one request, with the albums as the media to copy.
          localShareUploadHelper.cloudSdkHelper.copyMediaToFolder((IPDRepositoryKey) null, (List) list,
              localShareUploadHelper.destinationRepoKey, (IPDFolderKey) null,
              new ShareUploadHelper$CopySDKListnerImpl(localShareUploadHelper, totalSize));
        }
      }

      /**
       * A failed groupspace retrieval is ignored, so no copy and no message follow.
       */
      @Override
      public final void onError(PDStorageManagerException error)
      {
      }

      final ArrayList<IPDAlbumKey> list;

      private long filesCount;

      private long foldersCount;

      final long totalSize;

      final ShareUploadHelper helper;
    }

    static class StorageWarningGroupspaceListener implements CloudSdkHelper.SDKListenerGroupspace {
        StorageWarningGroupspaceListener(ShareUploadHelper helper, long totalSize, Bundle bundle, Intent intent) {
          this.helper = helper;
          this.totalSize = totalSize;
          this.bundle = bundle;
          this.intent = intent;
        }

        @Override
        public final void onSuccess(IPDGroupspaceItem object) {
          // A missing preference reads as -1. Example: 10,000 total and 9,000 used leave 1,000
          // available, so a 1,500-byte share gets the t message, and 800 bytes get jI.
          long usedStorage = helper.mPep.getLongOrDefault("onlineStorageUsed", -1L);
          long availableStorage = helper.mPep.getLongOrDefault("onlineStorageAll", -1L) - usedStorage;
          if (totalSize > availableStorage) {
            this.bundle.putString("HEAD_FULL", helper.activity.getString(R.string.t));
          } else {
            this.bundle.putString("HEAD_FULL", helper.activity.getString(R.string.jI));
          }
          this.intent.putExtras(this.bundle);
          helper.activity.startActivity(this.intent);
        }

        @Override
        public final void onError(PDStorageManagerException e) {
          // If the groupspace can't be retrieved, the warning still opens, with the jI message.
          this.bundle.putString("HEAD_FULL", helper.activity.getString(R.string.jI));
          this.intent.putExtras(this.bundle);
          helper.activity.startActivity(this.intent);
        }

        final long totalSize;

        final Bundle bundle;

        final Intent intent;

        final ShareUploadHelper helper;
    }

    /**
     * Unlike its parent, passes a count 0 result to onGroupspacesLoaded even when the page is
     * empty, and does not reload again.
     */
    static class ReloadedListListener extends ShareUploadHelper$SDKListenerListImpl
    {
		ReloadedListListener(ShareUploadHelper helper)
		{
			super(helper);
		}

		@Override
		public final void onListLoaded(int count, IPaginatedList list)
		{
			try
			{
				if (count == 0)
				{
					helper.onGroupspacesLoaded(list);
				}
			}
			finally
			{
				CloudSdkHelper.closePageItems(list);
			}
		}
    }

    /**
     * Copies the media on the album's current page to destinationRepoKey, reporting through the
     * shared copy listener.
     */
    static class AlbumContentsCopyCallback implements IPDAlbumStorageManager.IPDAlbumBrowsableCallback{
        AlbumContentsCopyCallback(ShareUploadHelper helper, ShareUploadHelper$CopySDKListnerImpl copyListener) {
          this.helper = helper;
          this.copyListener = copyListener;
        }

        @Override
        public void onStart(String operationId, IPDAlbumKey key) {
        }

        @Override
        public void onError(String operationId, IPDAlbumKey key, PDBrowsableManagerException paramPDBrowsableManagerException) {
          this.copyListener.handleError(paramPDBrowsableManagerException);
        }

        @Override
        public void onEnd(String string, IPDAlbumKey paramIPDKey, IPaginatedList items) {
          IPage page = items.getCurrentPage();
          // An empty album is reported as a success at once, with a null file, so the user still
          // gets the copied toast.
          if ((page != null) && (page.getItems() != null) && (page.getItems().getCount() > 0)) {
            IPDItemList iPDItems = page.getItems();
            int n = iPDItems.getCount();
            ArrayList<IPDMediaKey> list = new ArrayList<IPDMediaKey>(n);
            for (int i = 0; i < n; i++) {
              IPDItem pdItem = iPDItems.getItem(i);
              // Each item's key must be a media key for this cast to work.
              list.add((IPDMediaKey)pdItem.getKey());
            }
            ShareUploadHelper localShareUploadHelper = this.helper;
            localShareUploadHelper.cloudSdkHelper.copyMediaToFolder((IPDRepositoryKey) null, (List) list,
                localShareUploadHelper.destinationRepoKey, (IPDFolderKey) null, this.copyListener);
          } else {
            this.copyListener.onSuccess((File) null);
          }
          // The items are closed after the copy request or the success report, in both branches.
          CloudSdkHelper.closePageItems(items);
        }

        @Override
        public void onProgress(String operationID, IPDAlbumKey albumKey, int page, int index, IPage items) {
        }

        @Override
        public void onProgressItem(String operationID, IPDAlbumItem item, int index, EPDStatus status) {
        }

        final ShareUploadHelper helper;

        final ShareUploadHelper$CopySDKListnerImpl copyListener;
    }
}
