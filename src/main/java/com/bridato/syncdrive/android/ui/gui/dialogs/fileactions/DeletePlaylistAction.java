/*
 * Asks the user to confirm deleting one or more playlists, then deletes them through the remote
 * end point. execute reads the playlist ids from the Bundle and turns each one into a
 * PlaylistDefinitionParameters. It then builds the warning dialog, the progress dialog and the
 * delete callback, and shows the warning. Confirming the warning calls startDeletion, which sends
 * every collected parameter in one deletePlaylists call, and the callback then updates the
 * progress dialog and reports to the listener. Refusing the warning reports a null result straight
 * away.
 */
package com.bridato.syncdrive.android.ui.gui.dialogs.fileactions;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.PlaylistDefinitionParameters;
import com.bridato.syncdrive.android.model.datalayer.gui.callback.AbstractGuiCallback;
import com.bridato.syncdrive.android.model.datalayer.gui.callback.GuiCallback;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.RemoteDataEndPoint;
import com.bridato.syncdrive.android.model.gui.dialogs.fileactions.FileAction;
import com.bridato.syncdrive.android.model.gui.dialogs.fileactions.FileActionListener;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.CustomAlertDialog;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogDetails;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogFactory;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.WarningActivity;
import com.minonia.util.Log;

import java.util.ArrayList;

public class DeletePlaylistAction implements FileAction {

    private final Log log;

    private final int actionId;

    /**
     * Handles the warning dialog's buttons. It is built in the constructor so that it exists
     * before execute hands it to the dialog.
     */
    private DialogInterface.OnClickListener clickListener;

    final Activity activity;

    final DialogFactory dialogFactory;

    final RemoteDataEndPoint remoteDataEndPoint;

    Bundle arguments;

    FileActionListener listener;

    /**
     * Holds one entry per playlist id; buildParameters fills it and startDeletion sends it whole.
     * The list is never cleared, so each execute call on the same instance appends to the entries
     * added by earlier calls.
     */
    final ArrayList<PlaylistDefinitionParameters> playlistParameters;

    Dialog progressDialog;

    private Dialog warningDialog;

    private boolean multipleItems = false;

    private ArrayList<String> collectionNames = null;

    GuiCallback<Boolean> deleteCallback;

    public DeletePlaylistAction(final Log log, final RemoteDataEndPoint remoteDataEndPoint, final DialogFactory dialogFactory, final Activity activity) {
        this.log = log;
        this.remoteDataEndPoint = remoteDataEndPoint;
        this.dialogFactory = dialogFactory;
        this.activity = activity;
        actionId = 1;
        this.playlistParameters = new ArrayList<PlaylistDefinitionParameters>();

        this.clickListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(android.content.DialogInterface dialog, int which) {

                // Any button value other than 1 counts as a refusal: the dialog is cancelled and
                // the listener gets a null result, with no deletion. Only the value 1 reaches
                // startDeletion.
                if (1 != which) {
                    dialog.cancel();

                    if (DeletePlaylistAction.this.listener != null) {
                        DeletePlaylistAction.this.listener.onResult(DeletePlaylistAction.this, null);
                    }

                    return;
                }
                dialog.cancel();
                dialog.dismiss();
                startDeletion();
            }
        };
    }

    @Override
    public final boolean execute(Bundle arguments, FileActionListener listener) {

        this.arguments = arguments;
        // The presence of the "collection_names" key selects the multi-item path. Otherwise the
        // single "collection_name" string is wrapped in a one-element list, so buildParameters
        // always loops over a list. If that key is missing as well, the list holds one null.
        multipleItems = arguments.containsKey("collection_names");
        if (multipleItems) {
            collectionNames = arguments.getStringArrayList("collection_names");
        } else {
            collectionNames = new ArrayList<String>();
            collectionNames.add(arguments.getString("collection_name"));
        }
        buildParameters();
        warningDialog = DialogFactory.buildAlertDialog(new DialogDetails(activity, DialogDetails.MessageType.WARNING, activity
                .getString(R.string.dO), activity.getString(R.string.fO), activity.getString(R.string.ck), null,
                activity.getString(R.string.dQ), clickListener));
        warningDialog.setOwnerActivity(activity);
        progressDialog = dialogFactory.createProgressDialog(activity, true, activity.getString(R.string.fZ), null);
        progressDialog.setCancelable(true);
        // The callback reads listener and arguments through the outer instance when it runs, so
        // assigning listener after the callback is built still reaches it.
        deleteCallback = new AbstractGuiCallback() {

            @Override
            public final boolean onError(Exception e) {
                e.toString();
                DeletePlaylistAction.this.dialogFactory.dismissDialogOnUiThread(activity, progressDialog);
                // The base class decides first. Only when it returns false is the generic warning
                // screen started, with the title, head and body string ids passed as extras.
                boolean proceed = super.onError(e);
                if (!proceed) {
                    Bundle args = new Bundle();
                    args.putInt("TITLE", R.string.vI);
                    args.putInt("HEAD", R.string.vG);
                    args.putInt("BODY", R.string.vF);
                    Intent intent = new Intent(activity, WarningActivity.class);
                    intent.putExtras(args);
                    activity.startActivity(intent);
                    proceed = false;
                }
                return proceed;
            }

            @Override
            public final void onSuccess(Object result) {
                // On success the progress dialog is switched to a pending state with a result
                // string instead of being dismissed. The "delayed_dismiss_dialog" flag is stored
                // in arguments before onResult, so the listener can see through getArguments that
                // dismissal is delayed. FavoriteFileAction.execute reads the same key.
                DeletePlaylistAction.this.dialogFactory.setPendingDialog(activity, progressDialog, null,
                        R.string.fX);

                if (DeletePlaylistAction.this.listener != null) {
                    if (DeletePlaylistAction.this.arguments == null) {
                        DeletePlaylistAction.this.arguments = new Bundle();
                    }
                    DeletePlaylistAction.this.arguments.putBoolean("delayed_dismiss_dialog", true);
                    DeletePlaylistAction.this.listener.onResult(DeletePlaylistAction.this, null);
                }
            }
        };
        this.listener = listener;

        // For several items the caller supplies the whole message text under "message". For one
        // item, "name" is formatted into a string resource, and an empty or missing name keeps the
        // message the dialog was built with.
        if (multipleItems) {
            String message = arguments.getString("message");
            ((CustomAlertDialog) warningDialog).setTitle(R.string.dO);
            ((CustomAlertDialog) warningDialog).setMessage(message);
        } else {
            String name = this.arguments.getString("name");
            if (name != null && !"".equals(name)) {
                ((CustomAlertDialog) warningDialog).setMessage(activity.getString(R.string.fU, name));
            }
        }
        warningDialog.show();
        return true;
    }

    private void buildParameters() {
        for (String collectionName : collectionNames) {
            PlaylistDefinitionParameters params = new PlaylistDefinitionParameters();
            params.setSpecificPlaylistUID(collectionName);
            playlistParameters.add(params);
        }
    }

    @Override
    public final int getActionId() {
        return actionId;
    }

    @Override
    public final Bundle getArguments() {
        return arguments;
    }

    /**
     * Runs when the user confirms. execute must have run first, because it creates progressDialog
     * and deleteCallback and fills the parameter list that this call uses.
     */
    public final void startDeletion() {
        progressDialog.show();
        remoteDataEndPoint.deletePlaylists(playlistParameters, deleteCallback);
    }
}
