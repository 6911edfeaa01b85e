/*
 * Deletes a single item, a multi-item selection, or a group of items matched by a query, each
 * after a confirmation dialog. Either execute or startForQuery reads the argument bundle, builds
 * the confirmation and progress dialogs and the matching callback, and shows the confirmation. The
 * shared positive click listener picks the remote call: the selection when fromMyFiles is true,
 * otherwise queryDto, otherwise path. Each callback sends instrumentation events and then goes to
 * onDeleteSucceeded, onBatchComplete or onDeleteFailed. Those settle the progress dialog, notify
 * the listener, warn the user where needed and run the storage meter task. A start method must run
 * before any confirm, because it sets the dialogs, callbacks and listener that the click handler
 * uses.
 */
package com.bridato.syncdrive.android.ui.gui.dialogs.fileactions;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.widget.Toast;

import com.bridato.syncdrive.android.model.Constants;
import com.bridato.syncdrive.android.model.ModelException;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.repo.Path;
import com.bridato.syncdrive.android.model.datalayer.gui.callback.AbstractGuiCallback;
import com.bridato.syncdrive.android.model.datalayer.gui.callback.DeleteGuiCallback;
import com.bridato.syncdrive.android.model.datalayer.gui.callback.GuiCallback;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.RemoteDataEndPoint;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.tasks.StorageMeterTask;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.tasks.StorageMeterTaskFactory;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ItemQueryDto;
import com.bridato.syncdrive.android.model.gui.description.dto.query.QueryDto;
import com.bridato.syncdrive.android.model.gui.description.dto.query.SongGroupsQueryDto;
import com.bridato.syncdrive.android.model.gui.dialogs.fileactions.EmptyAction;
import com.bridato.syncdrive.android.model.gui.dialogs.fileactions.FileAction;
import com.bridato.syncdrive.android.model.gui.dialogs.fileactions.FileActionListener;
import com.bridato.syncdrive.android.model.util.ToastFactory;
import com.bridato.syncdrive.android.model.util.sync.dv.provider.VaultDatabase;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.application.SyncDriveApplication;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DeleteSingleFileDialog;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogDetails;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogDetails.MessageType;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogFactory;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.WarningActivity;
import com.minonia.android.instrumentation.InstrumentationManager;
import com.minonia.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

/**
 * One instance carries the state of one delete flow; each start call overwrites the mode fields,
 * dialogs and listener.
 */
public class DeleteFileAction implements Constants, FileAction
{
    private final StorageMeterTaskFactory storageMeterTaskFactory;

    final RemoteDataEndPoint remoteDataEndPoint;

    /**
     * Set by the application injector in the constructor; used only to remove the local cache row
     * after a single delete that returns a result.
     */
    @Inject
    VaultDatabase mVaultDatabase;

    /** The Android activity which launched the action */
    final Activity activity;

    /** Confirmation dialog */
    private Dialog dialog;

    /** Progress Dialog */
    Dialog progressDialog;

    /** FileAction listener */
    FileActionListener listener;

    /** Action argument bundle */
    Bundle arguments;

    /** File path model */
    Path path;

    StorageMeterTask storageMeterTask;

    final ToastFactory toastFactory;

    final DialogFactory dialogFactory;

    final InstrumentationManager instrumentationManager;

    private DialogInterface.OnClickListener clickListener;

    /**
     * Reported item type from "item_type_reporting"; when null, result events leave out the action
     * key and the count and size events carry no action.
     */
    String itemTypeReporting = null;
    /**
     * Size of the single item from "item_size", defaulting to 0; batch callbacks sum their own
     * sizes into a local instead.
     */
    long itemSize = 0L;

    /**
     * True when the arguments contain "myfiles_serializable"; it selects the multi-item branch in
     * execute and in the click listener, and the body text of the not-found warning.
     */
    boolean fromMyFiles = false;
    /*package*/ ArrayList<ItemQueryDto> selectedItems = null;

    /** Callback for a single item delete */
    DeleteGuiCallback deleteCallback;

    /** Callback for multiple items delete */
    GuiCallback<Bundle> bundleCallback;

    /**
     * Taken from the start arguments, then filled from a delete result by mergeSongItems only
     * while still null or empty.
     */
    private ArrayList<Integer> songItemsHashcodes = null;

    /**
     * When true, a successful single delete hands the progress dialog to the dialog factory as
     * pending, passing the success string id, instead of dismissing it and showing a toast.
     */
    boolean delayedDismiss;

    /**
     * Set only by startForQuery; when non-null, the click listener deletes by query, and the
     * title, message and progress text can pick album, artist or genre variants.
     */
    QueryDto queryDto = null;

    private final Log log;
    /**
     * Always 1 for this action type; returned by getActionId.
     */
    private final int actionId;

    public DeleteFileAction(Log log, StorageMeterTaskFactory storageMeterTaskFactory,
            ToastFactory toastFactory, RemoteDataEndPoint remoteDataEndPoint,
            DialogFactory dialogFactory, Activity activity,
            InstrumentationManager instrumentationManager)
    {
        this.log = log;
        this.storageMeterTaskFactory = storageMeterTaskFactory;
        this.toastFactory = toastFactory;
        this.remoteDataEndPoint = remoteDataEndPoint;
        this.dialogFactory = dialogFactory;
        this.activity = activity;
        this.instrumentationManager = instrumentationManager;
        this.actionId = 1;
        // Injection must run here so that mVaultDatabase is set before any delete callback reads
        // it.
        SyncDriveApplication.getInstance().inject(this);
        // One confirm handler shared by every dialog this action builds, and also invoked directly
        // by runCallback; it ignores its dialog argument, so null is accepted.
        clickListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                // The dialog was confirmed, execute this model
                if (DeleteFileAction.this.fromMyFiles) {
                    // An empty selection shows no progress dialog and sends no request.
                    if (!selectedItems.isEmpty()) {
                        progressDialog.show();
                        DeleteFileAction.this.remoteDataEndPoint.deleteItems(selectedItems, bundleCallback);
                    }
                    // If requested from My Files screen, delete selected items
                } else {
                    // A query takes precedence over the single path whenever queryDto is set.
                    if (queryDto != null) {
                        progressDialog.show();
                        DeleteFileAction.this.remoteDataEndPoint.deleteByQuery(queryDto, deleteCallback);
                    } else {
                        if (path != null) {
                            // Only the folder type is copied onto the request; for any other item
                            // type the request's type stays unset.
                            ItemQueryDto requestedItem = new ItemQueryDto();
                            String type = arguments.getString("item_type");
                            if ((type != null) && (type.equals("BROWSE FOLDER"))) {
                                requestedItem.setTypeOfItem(type);
                            }
                            requestedItem.setPath(path);
                            progressDialog.show();
                            DeleteFileAction.this.remoteDataEndPoint.deleteItem(requestedItem, deleteCallback);
                        }
                    }
                }
            }

        };
        // No callback: the task only refreshes the stored usage. It is executed after each
        // completed delete.
        storageMeterTask = this.storageMeterTaskFactory.create(null);

    }

    /** Creates the callback used for a single item or query delete */
    private void initDeleteCallback()
    {
        // onSuccess and onDeleted go straight to onDeleteSucceeded; only onDeletedWithResult also
        // clears the cache row, merges song hashcodes and sends success events.
        deleteCallback = new DeleteCallback() {

            @Override
            public void onSuccess(Path response) {
                onDeleted(response);
            }

            @Override
            public boolean onError(Exception e) {
                // A failed single delete sends one "failed" result event, then a count event of 1
                // and a size event of itemSize, before showing the warning.
                Map <String, String> params = new HashMap <String, String>();
                if (itemTypeReporting != null)
                {
                    params.put("action", getReportingAction(itemTypeReporting));
                }
                params.put("value", "failed");
                params.put("type", "r");
                instrumentationManager.sendEventWithParams("event", params);
                // The count event is sent first and the size event second; for example, a
                // 2048-byte picture reports count 1 and size 2048.
                reportOperation(itemTypeReporting, 1, itemSize, true);
                reportOperation(itemTypeReporting, 1, itemSize, false);
                onDeleteFailed(e);
                return false;
            }

            @Override
            public void onDeleted(Path path) {
                onDeleteSucceeded(path);
            }

            @Override
            public void onDeletedWithResult(Path path, Bundle resultArguments) {
                try
                {
                    // The cache row is matched on repository, parent path and name taken from the
                    // start arguments, not from the returned path.
                    String repoName = arguments.getString("repository");
                    String parentPathName = arguments.getString("parent_path");
                    String fileName = arguments.getString("name");
                    SQLiteDatabase db = mVaultDatabase.getWritableDatabase();
                    String where = "repository= ? and parentPath= ? and name=?";
                    db.delete("file", where, new String [] { repoName, parentPathName, fileName });
                }
                catch (Exception e)
                {
                    // the local cache entry is optional
                }
                // Song hashcodes from the result are kept only if the start arguments supplied
                // none.
                mergeSongItems(resultArguments);
                Map <String, String> params = new HashMap <String, String>();
                if (itemTypeReporting != null)
                {
                    params.put("action", getReportingAction(itemTypeReporting));
                }
                params.put("value", "succeeded");
                params.put("type", "r");
                instrumentationManager.sendEventWithParams("event", params);
                reportOperation(itemTypeReporting, 1, itemSize, true);
                reportOperation(itemTypeReporting, 1, itemSize, false);
                onDeleteSucceeded(path);
            }

        };
    }

    @Override
    public final boolean execute(final Bundle arguments,
            final FileActionListener listener)
    {
        this.arguments = arguments;
        itemTypeReporting = this.arguments.getString("item_type_reporting", null);
        // The mere presence of the key selects multi-item mode, whatever value it holds.
        fromMyFiles = arguments.containsKey("myfiles_serializable");
        // Bundle.getBoolean returns false when the key is missing, so the progress dialog is
        // dismissed immediately by default.
        delayedDismiss = arguments.getBoolean("delayed_dismiss_dialog");
        if (!fromMyFiles)
        {
            // If not from My Files this is a single Item delete
            path = new Path(arguments.getString("path"));
            // Must run before the confirm, because the click listener passes deleteCallback to the
            // endpoint.
            initDeleteCallback();
            boolean isFolder =
                    "BROWSE FOLDER"
                    .equals(arguments.getString("item_type"));
            String itemName = arguments.getString("name");
            itemSize = this.arguments.getLong("item_size", 0);

            DeleteSingleFileDialog dfd = new DeleteSingleFileDialog(activity);

            String title;
            if (isFolder)
            {
                title = activity.getString(R.string.dO);
            }
            else
            {
                title = activity.getString(R.string.dS);
            }
            dfd.setTitle(title);

            String body;
            // A null or empty name picks the nameless body; otherwise the name fills the fU
            // format.
            if (itemName == null || "".equals(itemName))
            {
                body = activity.getString(R.string.fO);
            }
            else
            {
                body = activity.getString(R.string.fU, itemName);
            }
            dfd.setMessage(body);

            dfd.setPositiveListener(clickListener);

            // Set the thumbnail location or the default icon
            if (isFolder)
            {
                // Folders get a fixed icon; other items get mime, thumbnail size, content token
                // and thumbnail url so that the dialog can show a preview.
                dfd.setIconResId(R.drawable.E);
            }
            else
            {
                dfd.setMimeInfo(this.arguments.getString("item_type"),
                        this.arguments.getString("extension"));
                dfd.setThumbnailSize(this.arguments.getInt("thumbnail_height"),
                        this.arguments.getInt("thumbnail_width"));
                dfd.setContentId(this.arguments.getString("content_token"));
                dfd.setItemId(this.arguments.getString("thumbnail_url"));
            }

            // Set the owner activity
            dfd.setOwnerActivity(activity);

            // Keep the delete confirmation dialog
            dialog = dfd;

            // Progress dialog shown while deleting
            progressDialog = dialogFactory.createProgressDialog(activity, true,
                    activity.getString(R.string.fZ), null);

        }
        else
        {
            Serializable serializable =
                    arguments.getSerializable("myfiles_serializable");
            // If the value is not an ArrayList, selectedItems keeps its previous value, which is
            // null on a fresh instance.
            if (serializable instanceof ArrayList<?>)
            {
                ArrayList<?> serializableFile = (ArrayList<?>)serializable;
                ArrayList<ItemQueryDto> selectedItemdecription =
                        new ArrayList<ItemQueryDto>();

                for (Object object : serializableFile)
                {
                    // Only FileMetadata entries are converted and any other element is skipped;
                    // for example, a list holding a folder entry and a file entry gives two
                    // requests, and only the first is typed as a folder.
                    if (object instanceof DeleteFileAction$FileMetadata)
                    {
                        DeleteFileAction$FileMetadata fileMetadata = (DeleteFileAction$FileMetadata)object;
                        ItemQueryDto itemQueryDto = new ItemQueryDto();
                        if ("BROWSE FOLDER".equals(
                                fileMetadata.mTypeOfItem))
                        {
                            itemQueryDto
                            .setTypeOfItem("BROWSE FOLDER");
                        }
                        itemQueryDto.setPath(new Path(fileMetadata.mPath));
                        selectedItemdecription.add(itemQueryDto);
                    }
                }
                this.selectedItems = selectedItemdecription;
            }

            // Callback for the batch delete: onSuccess sends one success event per selected item
            // under the name "state", then count and size events. For example, items of 10, 20 and
            // 30 bytes report count 3 and size 60.
            bundleCallback = new AbstractGuiCallback() {
                @Override
                public void onSuccess(Object response) {
                    Bundle data = (Bundle) response;
                    for (ItemQueryDto item : selectedItems)
                    {
                        Map <String, String> params = new HashMap <String, String>();
                        if (itemTypeReporting != null)
                        {
                            params.put("action", getReportingAction(itemTypeReporting));
                        }
                        params.put("value", "succeeded");
                        params.put("type", "r");
                        instrumentationManager.sendEventWithParams("state", params);
                    }
                    int count = selectedItems.size();
                    // A local sum, separate from the itemSize field used by single deletes.
                    long itemSize = 0;
                    for (ItemQueryDto item : selectedItems)
                    {
                        itemSize += item.getSize();
                    }
                    reportOperation(itemTypeReporting, count, itemSize, true);
                    reportOperation(itemTypeReporting, count, itemSize, false);
                    onBatchComplete(data);
                }

                @Override
                public boolean onError(Exception e) {
                    for (ItemQueryDto item : selectedItems)
                    {
                        Map <String, String> params = new HashMap <String, String>();
                        if (itemTypeReporting != null)
                        {
                            params.put("action", getReportingAction(itemTypeReporting));
                        }
                        params.put("value", "failed");
                        params.put("type", "r");
                        instrumentationManager.sendEventWithParams("event", params);
                    }
                    int count = selectedItems.size();
                    long itemSize = 0;
                    for (ItemQueryDto item : selectedItems)
                    {
                        itemSize += item.getSize();
                    }
                    reportOperation(itemTypeReporting, count, itemSize, true);
                    reportOperation(itemTypeReporting, count, itemSize, false);
                    onDeleteFailed(e);
                    return false;
                }
            };

            // Multi-select delete confirmation.
            dialog =
                    DialogFactory.buildAlertDialog(new DialogDetails(activity,
                            MessageType.WARNING,
                            getConfirmTitle(selectedItems.size()),
                            getConfirmMessage(),
                            activity.getString(R.string.ck), null,
                            activity.getString(R.string.dQ),
                            clickListener));
            dialog.setOwnerActivity(activity);
            // The progress text is formatted with the number of selected items.
            progressDialog = dialogFactory.createProgressDialog(activity, true, getFileCountMessage(selectedItems.size()), null);
        }

        // Read after both branches, so it replaces any list merged during an earlier run of this
        // instance.
        this.songItemsHashcodes = arguments.getIntegerArrayList("song_items_hashcodes");

        // Set the listener
        this.listener = listener;

        // Show the confirmation dialog
        dialog.show();

        // Always returns true once the dialog has been shown.
        return true;
    }

    /**
     * Starts a delete of the items matched by queryDto and reuses DeleteSingleFileDialog for one
     * or many items. It leaves fromMyFiles unchanged, so the click listener uses the query only
     * while fromMyFiles is false.
     */
    public final void startForQuery(final Bundle arguments,
            final QueryDto queryDto,
            final FileActionListener listener)
    {
        int iconResId = -1;
        this.arguments = arguments;
        this.queryDto = queryDto;
        initDeleteCallback();
        // "list item count" defaults to 1, which selects the single-item title.
        int listItemCount = this.arguments.getInt("list item count", 1);
        // Set-up a dialog for a single confirmation and also for a collection
        // of items to be deleted.
        DeleteSingleFileDialog dfd = new DeleteSingleFileDialog(activity);
        // Format the title including the count of items to be deleted

        dfd.setTitle(getConfirmTitle(listItemCount));
        dfd.setMessage(getConfirmMessage());

        dfd.setPositiveListener(clickListener);

        if (this.arguments != null)
        {
            // Set the thumbnail location or the default icon
            if (this.arguments.containsKey("thumbnail_url"))
            {
                dfd.setMimeInfo(this.arguments.getString("item_type"),
                        this.arguments.getString("extension"));
                dfd.setThumbnailSize(this.arguments.getInt("thumbnail_height"),
                        this.arguments.getInt("thumbnail_width"));
                dfd.setContentId(this.arguments.getString("content_token"));
                dfd.setItemId(this.arguments.getString("thumbnail_url"));
            }
            else
            {
                if (this.queryDto != null)
                {
                    // Albums get icon bI, artists and genres keep -1, and any other type, or no
                    // query at all, gets icon E.
                    if ("ALBUMS".equals(this.queryDto.getTypeOfItem()))
                    {
                        iconResId = R.drawable.bI;
                    }
                    else if (!"ARTISTS".equals(this.queryDto.getTypeOfItem())
                            && !"GENRES".equals(this.queryDto.getTypeOfItem()))
                    {
                        iconResId = R.drawable.E;
                    }
                }
                else
                {
                    iconResId = R.drawable.E;
                }
                dfd.setIconResId(iconResId);
            }
        }

        // Set the owner activity
        dfd.setOwnerActivity(activity);

        // Keep the delete confirmation dialog
        dialog = dfd;

        // Progress dialog shown while deleting
        progressDialog = dialogFactory.createProgressDialog(activity, true, getFileCountMessage(listItemCount), null);

        // Set the listener
        this.listener = listener;

        // Show the confirmation dialog
        dialog.show();
    }

    /**
     * Returns false before either start method has built a dialog.
     */
    public final boolean isDialogShowing()
    {
        if (dialog == null)
        {
            return false;
        }
        else
        {
            return dialog.isShowing();
        }
    }

    /**
     * Uses the default text unless the query type is albums, artists or genres; the count fills
     * the format, so 3 genres gives the genre text formatted with 3.
     */
    private String getFileCountMessage(int listItemCount)
    {
        int messageId = R.string.ga;
        if (queryDto != null)
        {
            if ("ALBUMS".equals(queryDto.getTypeOfItem()))
            {
                messageId = R.string.aq;
            }
            else if ("ARTISTS".equals(queryDto.getTypeOfItem()))
            {
                messageId = R.string.aA;
            }
            else if ("GENRES".equals(queryDto.getTypeOfItem()))
            {
                messageId = R.string.hc;
            }
        }
        return activity.getString(messageId, listItemCount);
    }

    /**
     * A count of 1 always picks dO, even for a query; larger counts pick the album, artist or
     * genre title when a query of that type is set, else dT. For example, 4 albums select dP
     * formatted with 4.
     */
    private String getConfirmTitle(int listItemCount)
    {
        int titleId = R.string.dT;

        if (listItemCount == 1)
        {
            titleId = R.string.dO;
        }
        else if (queryDto != null)
        {
            if ("ALBUMS".equals(queryDto.getTypeOfItem()))
            {
                titleId = R.string.dP;
            }
            else if ("ARTISTS".equals(queryDto.getTypeOfItem()))
            {
                titleId = R.string.dR;
            }
            else if ("GENRES".equals(queryDto.getTypeOfItem()))
            {
                titleId = R.string.dW;
            }
        }

        return activity.getString(titleId, listItemCount);
    }

    /**
     * For album, artist or genre queries the query must be a SongGroupsQueryDto. A single group
     * name fills fU, several names pick that type's plural text, and every other case uses fP with
     * an empty argument.
     */
    private String getConfirmMessage()
    {
        String body = "";
        int bodyId = R.string.fP;
        if (queryDto != null
                && ("ALBUMS".equals(queryDto.getTypeOfItem())
                || "ARTISTS".equals(queryDto.getTypeOfItem()) || "GENRES"
                .equals(queryDto.getTypeOfItem())))
        {
            SongGroupsQueryDto songGroupsQueryDto =
                    (SongGroupsQueryDto)queryDto;
            ArrayList<String> songGroupNames =
                    songGroupsQueryDto.getSongGroupNames();
            if (songGroupNames != null)
            {
                if (songGroupNames.size() == 1)
                {
                    body =
                            songGroupNames.get(0);
                    bodyId = R.string.fU;
                }
                else
                {
                    if ("ALBUMS".equals(queryDto.getTypeOfItem()))
                    {
                        bodyId = R.string.fM;
                    }
                    else if ("ARTISTS".equals(queryDto.getTypeOfItem()))
                    {
                        bodyId = R.string.fN;
                    }
                    else if ("GENRES".equals(queryDto.getTypeOfItem()))
                    {
                        bodyId = R.string.fS;
                    }
                }
            }
        }
        return activity.getString(bodyId, body);
    }

    @Override
    public final int getActionId()
    {
        return actionId;
    }

    @Override
    public final Bundle getArguments()
    {
        return arguments;
    }

    /**
     * Carries out the delete as a confirm of the dialog would: the My Files selection, else the
     * query, else the single path. Does nothing before start.
     */
    public final void runCallback()
    {
        // The dialog argument is null here, which the listener never reads.
        clickListener.onClick(null, DialogInterface.BUTTON_POSITIVE);
    }

    /** The single or query delete's callback: keeps its task so that it can be cancelled. */
    abstract static class DeleteCallback extends AbstractGuiCallback<Path> implements DeleteGuiCallback {
    }

    /**
     * Dismisses the progress dialog
     */
    final void dismissProgress()
    {
        dialogFactory.dismissDialogOnUiThread(activity, progressDialog);
    }

    /** Maps the reported item type to the delete result action name */
    private String getReportingAction(String itemType)
    {
        // Unknown types map to "nothing"; callers check for null before calling, since a null type
        // would throw here.
        if (itemType.equals("DOCUMENT")) return "OnDeletingDocuments";
        else
        if (itemType.equals("PICTURE")) return "OnDeletingPhotos";
        else
        if (itemType.equals("SONG")) return "OnDeletingMusic";
        else
        if (itemType.equals("MOVIE")) return "OnDeletingVideos";
        else return "nothing";
    }

    /** Sends the operation count or size event; any failure is ignored */
    private void reportOperation(String itemType, int count, long size, boolean reportCount)
    {
        // Builds one event: with reportCount true it sends the count under a "...Number" action,
        // otherwise the size under a "...Size" action. For example, ("PICTURE", 2, 500, false)
        // sends the action OnDeletingPhotosSize, value 500, type "o" and the client id as "lcid".
        try
        {
            Map <String, String> params = new HashMap <String, String>();
            if (reportCount)
            {
                if (itemType != null)
                {
                    String value;
                    if (itemType.equals("DOCUMENT")) value = "OnDeletingDocumentsNumber";
                    else
                    if (itemType.equals("PICTURE")) value = "OnDeletingPhotosNumber";
                    else
                    if (itemType.equals("SONG")) value = "OnDeletingMusicNumber";
                    else
                    if (itemType.equals("MOVIE")) value = "OnDeletingVideosNumber";
                    else value = "nothing";
                    params.put("action", value);
                }
            }
            else if (itemType != null)
            {
                String value;
                if (itemType.equals("DOCUMENT")) value = "OnDeletingDocumentsSize";
                else
                if (itemType.equals("PICTURE")) value = "OnDeletingPhotosSize";
                else
                if (itemType.equals("SONG")) value = "OnDeletingMusicSize";
                else
                if (itemType.equals("MOVIE")) value = "OnDeletingVideosSize";
                else value = "nothing";
                params.put("action", value);
            }
            if (reportCount)
            {
                params.put("value", String.valueOf(count));
            }
            else
            {
                params.put("value", String.valueOf(size));
            }
            params.put("type", "o");
            params.put("lcid", instrumentationManager.getClientId());
            instrumentationManager.sendEventWithParams("event", params);
        }
        catch (Exception e) {}
    }

    /** Tells the result of a successful single delete */
    private void onDeleteSucceeded(Path path)
    {
        // With a delayed dismiss the success string id travels with the pending dialog; otherwise
        // the progress dialog is dismissed and a long toast is shown.
        if (delayedDismiss)
        {
            dialogFactory.setPendingDialog(activity, progressDialog, null, R.string.fX);
        }
        else
        {
            dismissProgress();
            toastFactory.makeToast(R.string.fX, Toast.LENGTH_LONG).show();
        }
        if (listener != null)
        {
            // The listener is told of the result with a null second argument.
            listener.onResult(this, null);
        }
        // Refreshes the stored usage after every successful single delete.
        storageMeterTask.execute();
        dismissProgress();
    }

    /** Shows a warning for a failed delete */
    private void onDeleteFailed(Exception e)
    {
        dismissProgress();
        // A not-found error gets its own warning, whose body depends on multi-item mode. Only this
        // branch also passes an EmptyAction to the listener.
        if (e instanceof ModelException
                && "err_filenotfound".equals(((ModelException) e).getCode()))
        {
            // looks like we are attempting to delete a non-existent file, refresh
            // and warn the user
            Bundle warningExtras = new Bundle();
            warningExtras.putInt("TITLE", R.string.fm);
            warningExtras.putInt("HEAD", R.string.fn);
            if (fromMyFiles)
            {
                warningExtras.putInt("BODY", R.string.fp);
            }
            else
            {
                warningExtras.putInt("BODY", R.string.fo);
            }
            // Using WarningActivity
            Intent openWarning = new Intent(activity, WarningActivity.class);
            openWarning.putExtras(warningExtras);
            activity.startActivity(openWarning);
            if (listener != null)
            {
                // send an empty action to the listener
                listener.shouldConfirm(new EmptyAction(null, 5));
            }
        }
        else
        {
            // Generic error warning, using WarningActivity
            Bundle warningExtras = new Bundle();
            warningExtras.putInt("TITLE", R.string.vI);
            // The header text differs between multi-item or query deletes and single-item deletes.
            if (fromMyFiles || queryDto != null)
            {
                warningExtras.putInt("HEAD", R.string.vH);
            }
            else
            {
                warningExtras.putInt("HEAD", R.string.vG);
            }
            warningExtras.putInt("BODY", R.string.vF);
            Intent openWarning = new Intent(activity, WarningActivity.class);
            openWarning.putExtras(warningExtras);
            activity.startActivity(openWarning);
        }
        dismissProgress();
    }

    /**
     * Tells the result of a batch delete from its success and error bundles
     */
    protected final void onBatchComplete(Bundle data)
    {
        // Counts the entries of the "success" and "error" sub-bundles. For example, 4 successes
        // and 1 error set a pending message fY formatted with 4 and 1 and no success id (-1). With
        // 0 errors, no message is passed and fX is used as the success id.
        int successItems = 0;
        Bundle successBundle = data.getBundle("success");
        if (successBundle != null)
        {
            successItems = successBundle.size();
        }
        int errorItems = 0;
        Bundle errorBundle = data.getBundle("error");
        if (errorBundle != null)
        {
            errorItems = errorBundle.size();
        }
        // Song hashcodes can also come from the success bundle, but only when none were supplied
        // at start.
        mergeSongItems(successBundle);
        dialogFactory.setPendingDialog(activity, progressDialog,
                errorItems == 0 ? null :
                    activity.getString(
                            R.string.fY,
                            successItems,
                            errorItems),
                            errorItems == 0 ? R.string.fX : -1);
        if (listener != null)
        {
            // Creates a bundle if none was given, so the delayed-dismiss flag can be set before
            // the listener is notified.
            if (arguments == null)
            {
                arguments = new Bundle();
            }
            arguments.putBoolean("delayed_dismiss_dialog", true);
            listener.onResult(this, null);
        }
        // Refreshes the stored usage after the batch completes, whether or not some items failed.
        storageMeterTask.execute();
        dismissProgress();
    }

    public final ArrayList<Integer> getSongItemsHashcodes()
    {
        return songItemsHashcodes;
    }

    /**
     * The first non-empty list wins; a null bundle or a list already present leaves the field
     * unchanged.
     */
    protected final void mergeSongItems(Bundle data)
    {
        if (data != null)
        {
            if (songItemsHashcodes == null || songItemsHashcodes.isEmpty())
            {
                songItemsHashcodes = data
                        .getIntegerArrayList("song_items_hashcodes");
            }
        }
    }
}
