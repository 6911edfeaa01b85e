/*
 * Creates a new playlist or album from values in the argument Bundle by running a NewPlaylistTask
 * while a progress dialog is shown. The constructor builds the callback once. execute copies the
 * arguments into fields that the callback reads later, creates and starts the task, then shows the
 * dialog. On success a toast names the new collection and the listener gets a result. On error the
 * dialog closes and, unless the base callback handles the error, a warning screen opens.
 */
package com.bridato.syncdrive.android.ui.gui.dialogs.fileactions;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.bridato.syncdrive.android.model.Constants;
import com.bridato.syncdrive.android.model.datalayer.gui.callback.AbstractGuiCallback;
import com.bridato.syncdrive.android.model.datalayer.gui.callback.GuiCallback;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.tasks.NewPlayListTaskFactory;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.tasks.NewPlaylistTask;
import com.bridato.syncdrive.android.model.gui.dialogs.fileactions.FileAction;
import com.bridato.syncdrive.android.model.gui.dialogs.fileactions.FileActionListener;
import com.bridato.syncdrive.android.model.util.ToastFactory;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogFactory;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.WarningActivity;
import com.minonia.util.Log;

public class NewAlbumPlaylistAction implements Constants, FileAction {

    private final Log log;

    private final int actionId;

    private Bundle arguments;

    final Activity activity;

    FileActionListener listener;

    Dialog progressDialog;

    /**
     * name and groupType are set in execute and read by the callback on success and on error, so
     * execute must set them before the task starts, as it does.
     */
    String name;

    String groupType;

    private NewPlaylistTask playlistTask;

    private String coverToken;

    final DialogFactory dialogFactory;

    private final ToastFactory toastFactory;

    private final NewPlayListTaskFactory newPlaylistTaskFactory;

    /**
     * Built once in the constructor and reused by every task this instance starts.
     */
    private GuiCallback<String[]> callback;

    public NewAlbumPlaylistAction(final Log log, final ToastFactory toastFactory,
                                  final DialogFactory dialogFactory, final NewPlayListTaskFactory newPlaylistTaskFactory,
                                  final Activity activity) {
        this.log = log;
        this.toastFactory = toastFactory;
        this.dialogFactory = dialogFactory;
        this.newPlaylistTaskFactory = newPlaylistTaskFactory;
        this.activity = activity;
        actionId = 13;
        this.callback = new AbstractGuiCallback() {

            @Override
            public final void onSuccess(Object result) {
                NewAlbumPlaylistAction.this.showMessage(name);
                dialogFactory.dismissDialogOnUiThread(activity,
                        progressDialog);

                if (listener != null) {
                    listener.onResult(NewAlbumPlaylistAction.this, null);
                }
            }

            @Override
            public final boolean onError(Exception result) {
                boolean rslt = false;
                result.toString();
                dialogFactory.dismissDialogOnUiThread(activity, progressDialog);
                // The base callback decides first, and the warning is shown only when it returns
                // false. The body string depends on groupType: "image" and "image-video" share one
                // string, and every other value, null included, uses the other. Unlike the other
                // actions here, no HEAD extra is set.
                rslt = super.onError(result);
                if (!rslt) {
                    Bundle args = new Bundle();

                    args.putInt("TITLE", R.string.vr);

                    if ("image".equals(groupType) || "image-video".equals(groupType)) {
                        args.putInt("BODY", R.string.vW);
                    } else {
                        args.putInt("BODY", R.string.vX);
                    }
                    Intent intent = new Intent(activity, WarningActivity.class);
                    intent.putExtras(args);
                    activity.startActivity(intent);
                }
                return rslt;
            }
        };
    }

    /**
     * Formats the name into a string resource and shows it as a long toast; a null name is passed
     * to getString as it is.
     */
    protected final void showMessage(String name) {
        String message = activity.getString(R.string.dc, name);
        toastFactory.makeToast(message, Toast.LENGTH_LONG).show();
    }

    @Override
    public final boolean execute(Bundle arguments, final FileActionListener listener) {
        this.arguments = arguments;
        this.listener = listener;

        // Missing keys yield null strings or a null array, and allowEmptyParent defaults to false
        // through Bundle.getBoolean. All of these values go unchanged to the task factory.
        name = this.arguments.getString("name");
        groupType = this.arguments.getString("group_type");
        coverToken = this.arguments.getString("cover_token");
        String[] pathList = this.arguments.getStringArray("repos_path");
        boolean allowEmptyParent = this.arguments.getBoolean("allowed_empty_repos_path");

        progressDialog = dialogFactory.createProgressDialog(activity, true,
                activity.getString(R.string.ap), null);

        playlistTask = newPlaylistTaskFactory.createTask(name,
                groupType, pathList,
                coverToken, allowEmptyParent, callback);
        playlistTask.execute();
        progressDialog.show();
        return true;
    }

    @Override
    public final int getActionId() {
        return actionId;
    }

    @Override
    public final Bundle getArguments() {
        return arguments;
    }

}
