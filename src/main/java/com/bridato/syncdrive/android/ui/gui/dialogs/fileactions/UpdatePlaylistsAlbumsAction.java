/*
 * Updates the contents of a group, an album when isAlbum is true, through a task from
 * UpdatePlaylistsAlbumsTaskFactory and keeps the group's in-memory repository path list in step
 * with it. execute reads the request from a Bundle; for albums it first shows a confirmation
 * dialog whose positive button starts the task, otherwise it starts at once. startTask saves the
 * group's current paths in the static reposPathCache, replaces them with the new ones and runs the
 * task with reposCallback. On success the callback shows a completion message and drops saved
 * snapshots; on failure it may restore one into the group first.
 */
package com.bridato.syncdrive.android.ui.gui.dialogs.fileactions;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.bridato.syncdrive.android.model.Constants;
import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.datalayer.gui.callback.AbstractGuiCallback;
import com.bridato.syncdrive.android.model.datalayer.gui.callback.GuiCallback;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.tasks.UpdatePlaylistsAlbumsTaskFactory;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ListQueryDto;
import com.bridato.syncdrive.android.model.gui.dialogs.fileactions.EmptyAction;
import com.bridato.syncdrive.android.model.gui.dialogs.fileactions.FileAction;
import com.bridato.syncdrive.android.model.gui.dialogs.fileactions.FileActionListener;
import com.bridato.syncdrive.android.model.util.ToastFactory;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DeleteSingleFileDialog;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogDetails;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogFactory;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.WarningActivity;
import com.minonia.containers.GroupDescriptionItem;
import com.minonia.containers.GroupDescriptionItem.GroupDescriptionItemType;
import com.minonia.util.Log;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

public class UpdatePlaylistsAlbumsAction implements Constants, FileAction {

    /**
     * Repository paths saved before each update, keyed by item type, collection name,
     * group number and creation time, so that a failed update can restore them.
     */
    static Hashtable<String, List<String>> reposPathCache = 
                                                    new Hashtable<String, List<String>>();
    /**
     * Cache key of the snapshot saved by this instance, in the form
     * itemType_collectionName_groupNumber_creationTime; null until startTask saves one, which
     * makes cleanup and restoring do nothing.
     */
    String lastKey;
    /**
     * Suffix of every key this instance writes; comparing it with other keys of the same group
     * orders overlapping updates, with older or equal times treated as superseded by this one.
     */
    final long creationTime = System.currentTimeMillis();

    /**
     * When empty, selects the R.string.ap progress text and the R.string.dc completion message.
     */
    public String groupNumber;
    String collectionName;
    Dialog progressDialog;
    private String contentToken;
    final Log log;


    private final UpdatePlaylistsAlbumsTaskFactory taskFactory;
    final Activity activity;

    private Dialog dialog;
    /**
     * When true, the success message goes to setPendingDialog instead of a toast.
     */
    boolean delayedDismiss;
    private final int actionId;

    String updatedItemName;
    /**
     * New repository paths from the repos_path argument; startTask does nothing at all when this
     * is null.
     */
    private String[] reposPath;
    private Bundle args;
    private int deletedItemsIndex;
    /**
     * Used only in the completion message, except that 0 also makes an album confirmation use the
     * DeleteSingleFileDialog.
     */
    int updatedItemCount = 0;
    int existingItemCount = 0;
    /**
     * Optional query supplied by startWithQuery; passed to the task and used as a fallback source
     * of the existing count.
     */
    ListQueryDto listQuery = null;
    private boolean refreshAlways = false;
    final DialogFactory dialogFactory;
    private GuiCallback<String[]> reposCallback;
    private String itemType;
    private DialogInterface.OnClickListener clickListener;
    /**
     * Told of success with this action itself, and asked to confirm an EmptyAction with id 5 on an
     * album err_filenotfound error.
     */
    FileActionListener listener;

    /**
     * Holds the live repository path list that startTask rewrites and onError may restore; when
     * null, no list is touched.
     */
    public final GroupDescriptionItem groupDescriptionItem;
    final boolean isAlbum;
    final ToastFactory toastFactory;
    
    
    public UpdatePlaylistsAlbumsAction(Log log,
            ToastFactory toastFactory,
            DialogFactory dialogFactory,
            UpdatePlaylistsAlbumsTaskFactory taskFactory,
            Activity activity,
            GroupDescriptionItem groupDescriptionItem,
            boolean isAlbum) {
        super();

        this.log = log;

        this.toastFactory = toastFactory;
        this.dialogFactory = dialogFactory;
        this.taskFactory = taskFactory;
        this.activity = activity;
        actionId = 10;
        this.groupDescriptionItem = groupDescriptionItem;
        this.isAlbum = isAlbum;
        // Shared by every task run from this instance, including runs started again from the album
        // confirmation button.
        reposCallback = new AbstractGuiCallback<String[]>() {

            @Override
            public final void onSuccess(String[] reposPathResult) {

                // Built from the counts read in execute, before the cache cleanup and any dialog
                // change.
                String messageToDisplay = getCompletionMessage();
                // Snapshots of this group up to this instance's time are no longer needed; later
                // ones stay so a newer update can still roll back.
                removeOldEntries();
                // With delayedDismiss the progress dialog and message are handed to the factory;
                // otherwise the dialog closes now and a long toast shows the message.
                if(delayedDismiss)
                {
                    dialogFactory.setPendingDialog(activity, progressDialog, messageToDisplay, -1);
                }else {
                    dialogFactory.dismissDialogOnUiThread(activity, progressDialog);
                    toastFactory.makeText(messageToDisplay, Toast.LENGTH_LONG).show();
                }

                if (null != listener) {
                    listener.onResult(UpdatePlaylistsAlbumsAction.this, null);
                }
            }

            @Override
            public final boolean onError(Exception e) {
                boolean returnVal = false;

                // The progress dialog is closed first on every error, handled or not.
                dialogFactory.dismissDialogOnUiThread(activity, progressDialog);

                if (null != groupDescriptionItem) {
                    List<String> reposPath = groupDescriptionItem.getReposPath();

                    if(null != reposPath) {
                        // A null lastKey means startTask never saved a snapshot, so there is
                        // nothing to restore.
                        if(null != lastKey) {

                             // restore the saved paths only if no later update of the same group was saved,
                             // taking the oldest saved entry of the group that is not later than this one
                             String substr = lastKey.substring(0, lastKey.lastIndexOf("_") + 1);
                             boolean noneFound = true;
                             String restoreKey;
                             // Scans all keys of this group under the cache lock. Example with
                             // prefix T_C_G_ and this instance at time 2000: keys ending 1000 and
                             // 2000 give oldestTime 1000, so the snapshot taken before the first
                             // of those updates is restored; a key ending 3000 sets noneFound to
                             // false and nothing is restored, leaving the newer update's paths in
                             // place.
                             synchronized(reposPathCache) {
                                 // Starts at this instance's own time, so its own key is chosen
                                 // when no older entry of the group exists.
                                 long oldestTime = creationTime;
                                 Iterator it = reposPathCache.keySet().iterator();
                                 while(it.hasNext()) {
                                     String key = (String)it.next();
                                     if(key.startsWith(substr)) {
                                         long keyTime = Long.parseLong(key.substring(key.lastIndexOf("_") + 1));
                                         if(creationTime < keyTime) {
                                            noneFound = false;
                                            break;
                                         }
                                         else if(oldestTime > keyTime) {
                                             oldestTime = keyTime;
                                         }
                                     }
                                 }
                                 restoreKey = substr + oldestTime;
                             }
                             
                             // Read after the lock is released; the entry can be missing, for
                             // example after another instance's cleanup, and then nothing is
                             // restored.
                             List<String> savedPaths = reposPathCache.get(restoreKey);
                             if(noneFound && null != savedPaths) {
                               // The group's list is changed under its own lock, the same one
                               // startTask holds while filling it.
                               synchronized(reposPath) {
                                 reposPath.clear();
                                 reposPath.addAll(savedPaths);
                               }
                             // After a restore, this group's snapshots up to this time are removed
                             // just as on success.
                             removeOldEntries();
                             }
                        }
                    }
                }

                // Warnings appear only for albums and only when the base class did not handle the
                // error; the method returns true exactly when the base class handled it.
                if(!super.onError(e)) {
                    
                    if(e instanceof ModelException && ((ModelException) e).getCode().equals("505")) {
                        String code = ((ModelException) e).getCode();
                    }
                    
                    if(isAlbum) {
                        
                        // err_filenotfound opens one warning and asks the listener to confirm an
                        // EmptyAction with id 5; any other album error opens a different warning
                        // without telling the listener.
                        if (e instanceof ModelException
                                && "err_filenotfound".equals(
                                        ((ModelException) e).getCode()))
                        {

                            Bundle bundle = new Bundle();
                            bundle.putInt("TITLE", R.string.fm);
                            bundle.putInt("HEAD", R.string.fn);
                            bundle.putInt("BODY", R.string.fo);
                            Intent warningIntent = new Intent(activity, WarningActivity.class);
                            warningIntent.putExtras(bundle);
                            activity.startActivity(warningIntent);

                            if (null != listener) {
                                listener.shouldConfirm(new EmptyAction(null, 5));
                            }
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putInt("TITLE", R.string.vI);
                            bundle.putInt("HEAD", R.string.vG);
                            bundle.putInt("BODY", R.string.vF);
                            Intent warningIntent = new Intent(activity, WarningActivity.class);
                            warningIntent.putExtras(bundle);
                            activity.startActivity(warningIntent);
                        }
                    }
                } else {
                    returnVal = true;
                }
                return returnVal;
            }
        };

    }

    /**
     * Runs only when repos_path was given. The old paths are saved before the group's list is
     * cleared, because onError restores from that saved copy; the task receives the String[]
     * field, not the group's list.
     */
    final void startTask() {
        if(null != reposPath) {
        
        if(null != groupDescriptionItem) {
            
            List<String> reposPath = groupDescriptionItem.getReposPath();
            if(null != reposPath) {
            // Also sets lastKey, which later enables cleanup and restore.
            saveRepos(reposPath);
          
            synchronized(reposPath) {
                reposPath.clear();
                if(null != this.reposPath) {
                    for (int ii = 0; ii < this.reposPath.length; ii++) {
                        reposPath.add(this.reposPath[ii]);
                    }
                }
            }
            }
        }
        // A failing show is ignored so the task still starts.
        try {
            if(null != progressDialog) {
                progressDialog.show();
            }
        }catch(Exception e){}
        taskFactory.create(collectionName, groupNumber, itemType, reposPath, contentToken, listQuery,
                reposCallback).
        execute();
        }
    }

    private void saveRepos(List<String> reposPath) {
        
       // Example: itemType t, collection C, group 3 and creationTime 1000 give t_C_3_1000; a null
       // part appears as the text null.
       lastKey = itemType + "_" + collectionName + "_" + groupNumber+"_"+creationTime;
       
        synchronized(reposPathCache) {
          // A copy is stored so later changes to the group's list do not alter the snapshot.
          reposPathCache.put(lastKey, new ArrayList<String>(reposPath));
        }
    }

    /**
     * Removes every cached key that shares this instance's prefix and has a time suffix not later
     * than creationTime, its own key included; keys written by later instances survive. Does
     * nothing when no snapshot was saved.
     */
    final void removeOldEntries() {
        if (null != lastKey) {
            String substr = lastKey.substring(0, lastKey.lastIndexOf("_") + 1);
            // Iteration and removal happen under the cache lock, since Hashtable's own
            // synchronisation does not cover a whole iteration.
            synchronized (reposPathCache) {
                Iterator it = reposPathCache.keySet().iterator();
                while (it.hasNext()) {
                  String key = (String) it.next();
                  if (key.startsWith(substr)) {
                    // The time is parsed from the text after the last underscore, which saveRepos
                    // fills with creationTime.
                    long keyTime = Long.parseLong(key.substring(key.lastIndexOf("_") + 1));
                    if (creationTime >= keyTime) {
                        it.remove();
                    }
                  }
                }
            }
        }
    }

    /**
     * Inserts the single name argument into the pattern with String.format.
     */
    private static String format(String pattern, String param){
        return String.format(pattern, param);
    }

    /**
     * Albums use one fixed text; an empty groupNumber uses a text with the collection name; a
     * named single item uses R.string.ak when no items existed, or R.string.ai with fixed counts
     * 0, 1, 1; otherwise R.string.ai gets new, total and existing counts. Example: 5 updated and 2
     * existing give "3", "5", "2".
     */
    private String getCompletionMessage() {
        final String completionMessage;
        if(isAlbum) {
            completionMessage = activity.getString(R.string.gi);
        }else if(TextUtils.isEmpty(groupNumber)) {
            completionMessage = activity.getString(R.string.dc, collectionName);
        } else if(! TextUtils.isEmpty(updatedItemName)) {
            completionMessage = existingItemCount == 0?activity.getString(R.string.ak,
                    updatedItemName, collectionName) :
                activity.getString(R.string.ai,"0", "1", "1", collectionName);
        } else {
            if (existingItemCount > 0) {
                completionMessage = activity.getString(R.string.ai,
                            String.valueOf(updatedItemCount - existingItemCount),
                            String.valueOf(updatedItemCount), String.valueOf(existingItemCount),
                            collectionName);
            } else {
                // Reached only when existing_item_count was 0 or absent: the count then comes from
                // the list query, or 0 without one, so 4 updated with no query gives 4, 4, 0.
                int existingCount = listQuery == null ? 0 : listQuery.getmExistingItemCountInAlbum();
                completionMessage = activity.getString(R.string.ai,
                        String.valueOf(updatedItemCount - existingCount), String.valueOf(updatedItemCount),
                        String.valueOf(existingCount), collectionName);
            }
        }
        return completionMessage;
    }

    /**
     * Reads every argument first, because startTask, the callback and getCompletionMessage use
     * these fields later; missing integer keys read as 0 and missing strings as null. Always
     * returns true; for albums the task runs only once the confirmation's positive button is
     * pressed.
     */
    @Override
    public final boolean execute(Bundle args, final FileActionListener listener) {
        this.args = args;
        delayedDismiss = args.getBoolean("delayed_dismiss_dialog");

        reposPath = args.getStringArray("repos_path");
        collectionName = args.getString("collection_name");
        groupNumber = args.getString("group_number");
        itemType = args.getString("item_type");
        contentToken = args.getString("content_token");
        updatedItemName = args.getString("updated_item_name");
        deletedItemsIndex = args.getInt("deleted_items_index");
        updatedItemCount = args.getInt("updated_item_count", 0);
        existingItemCount = args.getInt("existing_item_count", 0);
        refreshAlways = args.getBoolean("refresh_always", false);
        this.listener = listener;
        
        if(isAlbum)
        {
            // Pressing the positive button is what runs startTask for albums.
            clickListener = new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    startTask();
                }
            };
            
            GroupDescriptionItemType t = groupDescriptionItem.getGroupDescriptionItemType();
            // Picture and gallery albums take the dU and fQ texts; any other group type takes dV
            // and fR.
            boolean isPDG = (t == GroupDescriptionItemType.PICTURE_ALBUM) || (t == GroupDescriptionItemType.GALLERY_ALBUM);
            
            String nameString = collectionName;
            // An album with no updated items gets the DeleteSingleFileDialog, which also shows the
            // item's mime info, thumbnail and ids; otherwise a warning alert with the same title
            // and message is built.
            final boolean isEmptyGroup = (0 == updatedItemCount);
            
            if (isEmptyGroup) {
                DeleteSingleFileDialog dlg = new DeleteSingleFileDialog(
                        activity);
                dlg.setTitle(isPDG ? activity.getString(R.string.dU)
                        : activity.getString(R.string.dV));
                String msg = format(isPDG ? activity.getString(R.string.fQ)
                        : activity.getString(R.string.fR), nameString);
                dlg.setMessage(msg);
                dlg.setButtonText(activity.getString(R.string.pH));
                dlg.setPositiveListener(clickListener);
                dlg.setMimeInfo(args.getString("details_type"),
                        args.getString("extension"));
                dlg.setThumbnailSize(args.getInt("thumbnail_height"),
                        args.getInt("thumbnail_width"));
                dlg.setContentId(args.getString("content_token"));
                dlg.setItemId(args.getString("thumbnail_url"));
                this.dialog = dlg;
            } else {
                this.dialog = DialogFactory.buildAlertDialog(
                                new DialogDetails(
                                        activity,
                                        DialogDetails.MessageType.WARNING,
                                        isPDG ? activity.getString(R.string.dU)
                                                : activity
                                                .getString(R.string.dV),
                                                format( isPDG ? activity.getString(R.string.fQ)
                                                : activity.getString(R.string.fR), nameString),
                                                activity.getString(R.string.ck),
                                                null,
                                                activity.getString(R.string.pH), clickListener));
            }
            dialog.setOwnerActivity(activity);
            // Created here but shown only when startTask runs after confirmation.
            this.progressDialog = dialogFactory.createProgressDialog(activity, true,
                    activity.getString(R.string.gj), null);
            dialog.show();
            
        }else {
           
            // Non-album updates pick the progress text by whether a group number was given, then
            // start immediately without confirmation.
            if(TextUtils.isEmpty(groupNumber)) {
                this.progressDialog = dialogFactory.createProgressDialog(activity, true,
                        activity.getString(R.string.ap),null);
            }else {
                this.progressDialog = dialogFactory.createProgressDialog(activity,
                        true,
                        activity.getString(R.string.ao),null);
            }
            startTask();

        }
        return true;
    }

    /**
     * Sets the query before execute, since execute may call startTask straight away and the task
     * receives listQuery.
     */
    public final void startWithQuery(Bundle args, ListQueryDto listQuery, FileActionListener listener) {
        this.listQuery = listQuery;
        execute(args, listener);
    }

    @Override
    public final int getActionId() {
        return actionId;
    }

    @Override
    public final Bundle getArguments() {
        return args;
    }

    public final boolean isAlbum() {
        return isAlbum;
    }

    /**
     * Albums always ask for a refresh; other updates only when refresh_always was true.
     */
    public final boolean needsRefresh() {
        return isAlbum || refreshAlways;
    }
}
