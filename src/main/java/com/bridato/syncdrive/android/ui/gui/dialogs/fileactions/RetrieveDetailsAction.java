/*
 * Runs one details request per execute call. It keeps the arguments and listener, builds a
 * callback, shows a cancelable progress dialog when the context is an Activity, and sends a query
 * built from the bundle to the local or remote endpoint. The callback closes the dialog and,
 * unless the request was cancelled, opens the details screen and tells the listener on success, or
 * opens a warning on error. The dialog, callback and listener are fields that the callback,
 * dismissDialog and cancel share, so a second execute replaces what the first one set.
 */
package com.bridato.syncdrive.android.ui.gui.dialogs.fileactions;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.bridato.syncdrive.android.model.datalayer.gui.callback.AbstractGuiCallback;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.DataEndPoint;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.LocalDataEndPoint;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.RemoteDataEndPoint;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ItemQueryDto;
import com.bridato.syncdrive.android.model.gui.dialogs.fileactions.FileAction;
import com.bridato.syncdrive.android.model.gui.dialogs.fileactions.FileActionListener;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.description.visitor.DetailDescriptionVisitorImpl;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogFactory;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.WarningActivity;
import com.bridato.syncdrive.android.ui.gui.dialogs.filedetails.DetailsActivity;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.repo.Path;
import com.minonia.containers.DetailFormatter;
import com.minonia.containers.detail.DetailDescriptionItem;
import com.minonia.util.Log;

import javax.inject.Provider;

/**
 * File action 4: fetches the details of the item named by the preview bundle ("MODE" 2 reads
 * locally, otherwise remotely; "path", "item_type", "share_uid", "server") and opens the details
 * screen with one row per detail. The listener gets the detail item as result.
 */
public class RetrieveDetailsAction implements FileAction {

    private final Log log;
    private final DetailFormatter detailFormatter;
    private final Provider<LocalDataEndPoint> localEndPointProvider;
    private final Provider<RemoteDataEndPoint> remoteEndPointProvider;
    private final DialogFactory dialogFactory;
    /**
     * May be any Context; whether it is an Activity decides if the progress dialog and the details
     * screen appear at all.
     */
    final Context context;
    /**
     * Null until execute runs; it is kept only so getArguments can return it.
     */
    private Bundle args;
    /**
     * May be null, which the success path checks before reporting.
     */
    FileActionListener listener;
    /**
     * Stays null when the context is not an Activity, and dismissDialog checks for that.
     */
    Dialog dialog;
    /**
     * Replaced on each execute, so cancel reaches only the latest request.
     */
    private AbstractGuiCallback<DetailDescriptionItem> callback;

    public RetrieveDetailsAction(Log log, DetailFormatter detailFormatter, Provider<LocalDataEndPoint> localEndPointProvider,
            Provider<RemoteDataEndPoint> remoteEndPointProvider, DialogFactory dialogFactory, Context context) {
        this.log = log;
        this.detailFormatter = detailFormatter;
        this.localEndPointProvider = localEndPointProvider;
        this.remoteEndPointProvider = remoteEndPointProvider;
        this.dialogFactory = dialogFactory;
        this.context = context;
    }

    @Override
    public final boolean execute(Bundle args, FileActionListener listener) {
        this.args = args;
        this.listener = listener;
        // getInt gives 0 when MODE is absent, and 0 takes the remote branch further down.
        final int mode = args.getInt("MODE");
        callback = new AbstractGuiCallback<DetailDescriptionItem>() {
            @Override
            public void onSuccess(DetailDescriptionItem detail) {
                // Dismissed first, so the dialog closes even when the result is then dropped.
                dismissDialog();
                // A cancelled request or a null item ends here, with no details screen and no
                // listener call.
                if (isCancelled() || detail == null) {
                    return;
                }
                showDetails(mode, detail);
                if (RetrieveDetailsAction.this.listener != null) {
                    RetrieveDetailsAction.this.listener.onResult(RetrieveDetailsAction.this, detail);
                }
            }

            @Override
            public boolean onError(Exception e) {
                dismissDialog();
                if (!isCancelled()) {
                    // The texts go as resource ids under TITLE, HEAD and BODY, which
                    // WarningActivity reads as ids rather than as full text.
                    Intent warningIntent = new Intent(context, WarningActivity.class);
                    warningIntent.putExtra("TITLE", R.string.vr);
                    warningIntent.putExtra("HEAD", R.string.xn);
                    warningIntent.putExtra("BODY", R.string.xm);
                    // Starting an activity from a Context that is not an Activity needs
                    // FLAG_ACTIVITY_NEW_TASK.
                    if (!(context instanceof Activity)) {
                        warningIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    context.startActivity(warningIntent);
                }
                return true;
            }
        };
        // Only an Activity can host the dialog; with any other Context the fetch runs with no
        // dialog.
        if (context instanceof Activity) {
            dialog = dialogFactory.createProgressDialog((Activity) context, false, args.getString("action_file_info"),
                    new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface d) {
                            // Cancelling the dialog goes through cancel(), so a result that comes
                            // later is dropped as well.
                            cancel();
                        }
                    });
            dialogFactory.showDialogOnUiThread((Activity) context, dialog);
        }
        ItemQueryDto query = new ItemQueryDto();
        query.setMode(mode);
        query.setPath(new Path(args.getString("path")));
        query.setTypeOfItem(args.getString("item_type"));
        query.setShareUid(args.getString("share_uid"));
        query.setServer(args.getString("server"));
        query.setMimeType(args.getString("mime_type"));
        query.setContentToken(args.getString("content_token"));
        // MODE 2 reads from the local endpoint; any other value, including 0 when the key is
        // missing, reads from the remote one. Only the chosen provider is asked.
        DataEndPoint endPoint = mode == 2 ? localEndPointProvider.get() : remoteEndPointProvider.get();
        // The result comes only through callback; execute returns true whatever the fetch ends
        // with.
        endPoint.fetchItem(query, callback);
        return true;
    }

    /** The rows need an Activity for their labels, so without one nothing is shown. */
    void showDetails(int mode, DetailDescriptionItem detail) {
        if (!(context instanceof Activity)) {
            return;
        }
        // The visitor needs an Activity to build its rows, which is why the check above returns
        // early.
        DetailDescriptionVisitorImpl visitor = new DetailDescriptionVisitorImpl((Activity) context);
        visitor.setMode(mode);
        // Mode and date go into the visitor before accept walks the item and it fills in the title
        // and icon rows.
        visitor.setDate(detail.getDate());
        detail.accept(detailFormatter, visitor);
        Intent intent = new Intent(context, DetailsActivity.class);
        intent.putExtra("MODE", mode);
        intent.putExtra("name", visitor.getTitle());
        intent.putExtra("serializable_list_of_icon_items", visitor.getIcons());
        context.startActivity(intent);
    }

    /**
     * Called from success, error and cancel alike, so one request may try to close the dialog more
     * than once.
     */
    void dismissDialog() {
        if (dialog != null && context instanceof Activity) {
            dialogFactory.dismissDialogOnUiThread((Activity) context, dialog);
        }
    }

    /** Drops the pending request: a late result shows nothing. */
    public final void cancel() {
        // callback is null until execute has run, so calling cancel before that only tries to
        // close the dialog.
        if (callback != null) {
            callback.cancel();
        }
        dismissDialog();
    }

    @Override
    public final int getActionId() {
        return 4;
    }

    @Override
    public final Bundle getArguments() {
        // Null before execute; after it, the bundle passed to the most recent execute.
        return args;
    }
}
