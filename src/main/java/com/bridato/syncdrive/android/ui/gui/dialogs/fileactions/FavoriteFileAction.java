/*
 * Marks or unmarks a list of items as favourites in a background task and reports the outcome.
 * execute shows a progress dialog and starts a task from FavoriteAsyncTaskFactory, passing this
 * object as the task's callback. Depending on the "delayed_dismiss_dialog" argument, onSuccess
 * either leaves the progress dialog pending with a summary text or dismisses it and shows a toast,
 * and then tells the listener. onError dismisses the dialog and opens a WarningActivity; a missing
 * file gets its own screen and a follow-up confirmation. buildSummaryText picks either a
 * type-specific or a generic count message.
 */
package com.bridato.syncdrive.android.ui.gui.dialogs.fileactions;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.bridato.syncdrive.android.model.Constants;
import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.datalayer.gui.callback.GuiCallback;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.tasks.FavoriteAsyncTaskFactory;
import com.bridato.syncdrive.android.model.gui.description.dto.query.QueryDto;
import com.bridato.syncdrive.android.model.gui.dialogs.fileactions.EmptyAction;
import com.bridato.syncdrive.android.model.gui.dialogs.fileactions.FileAction;
import com.bridato.syncdrive.android.model.gui.dialogs.fileactions.FileActionListener;
import com.bridato.syncdrive.android.model.util.AsyncTask;
import com.bridato.syncdrive.android.model.util.ToastFactory;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogFactory;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.WarningActivity;
import com.minonia.containers.DescriptionItem;
import com.minonia.containers.DocumentDescriptionItem;
import com.minonia.containers.MovieDescriptionItem;
import com.minonia.containers.PictureDescriptionItem;
import com.minonia.containers.SongDescriptionItem;
import com.minonia.util.Log;

import java.util.List;

public class FavoriteFileAction implements Constants, GuiCallback<Object>, FileAction {

    private final boolean pendingFlag = false;

    private final Log log;

    private final Activity activity;

    private final DialogFactory dialogFactory;

    private final ToastFactory toastFactory;

    private final FavoriteAsyncTaskFactory favoriteAsyncTaskFactory;

    private final int actionId;

    private final QueryDto query = null;

    /**
     * Kept as the reference passed to the constructor. Both the task and buildSummaryText read
     * this same list.
     */
    private final List<DescriptionItem> items;

    /**
     * True adds the items to favourites and false removes them. The value is passed to the task
     * and selects every message string.
     */
    private final boolean favorite;

    private Bundle arguments;

    private FileActionListener listener;

    private Dialog progressDialog;

    /**
     * Read from the Bundle in execute. Bundle.getBoolean returns false when the key is absent, so
     * by default the dialog is dismissed and a toast is shown.
     */
    private boolean dismissDelayed;

    /** The favorite task runs to its end; it is never cancelled. */
    @Override
    public final boolean isCancelled() {
        return false;
    }

    @Override
    public final void cancel() {
        // nothing to stop: see isCancelled
    }

    @Override
    public final boolean execute(Bundle arguments, FileActionListener listener) {
        // A new progress dialog is created on each execute call, so onSuccess and onError close
        // the dialog belonging to the latest run.
        progressDialog = this.dialogFactory.createProgressDialog(activity, true, null, null);

        dismissDelayed = arguments.getBoolean("delayed_dismiss_dialog");

        this.arguments = arguments;

        progressDialog.show();

        this.listener = listener;

        // This object is passed as the task's GuiCallback, so onSuccess and onError below
        // receive its results.
        AsyncTask task = favoriteAsyncTaskFactory.createTask(items, favorite, this);
        task.execute();
        return true;
    }

    public FavoriteFileAction(final Log log, final ToastFactory toastFactory,
                              final FavoriteAsyncTaskFactory favoriteAsyncTaskFactory, final DialogFactory dialogFactory,
                              final Activity activity, final List<DescriptionItem> items, final boolean favorite) {
        this.log = log;
        this.toastFactory = toastFactory;
        this.favoriteAsyncTaskFactory = favoriteAsyncTaskFactory;
        this.dialogFactory = dialogFactory;
        this.activity = activity;
        this.actionId = 14;
        this.items = items;
        this.favorite = favorite;
    }

    @Override
    public final int getActionId() {
        return actionId;
    }

    @Override
    public final Bundle getArguments() {
        return arguments;
    }

    public final void onStart() {

    }

    @Override
    public final void setTask(AsyncTask task) {

    }

    @Override
    public final void onSuccess(Object result) {

        // With delayed dismissal the summary text goes into the still-open dialog through
        // setPendingDialog, with -1 where DeletePlaylistAction passes a string id. Otherwise the
        // dialog is closed and the same summary is shown as a long toast. In both cases the
        // listener is told afterwards.
        if (dismissDelayed) {
            dialogFactory.setPendingDialog(activity, progressDialog, buildSummaryText(favorite), -1);
        } else {
            dialogFactory.dismissDialogOnUiThread(activity, progressDialog);
            toastFactory.makeToast(buildSummaryText(favorite), Toast.LENGTH_LONG).show();
        }
        if (listener != null) {
            listener.onResult(FavoriteFileAction.this, null);
        }
    }

    public final void onProgress(Object progress) {

    }

    @Override
    public final boolean onError(Exception ex) {

        final Bundle args = new Bundle();

        dialogFactory.dismissDialogOnUiThread(activity, progressDialog);
        (new Object[1])[0] = ex;
        // Handle file not found error
        if (ex instanceof ModelException
                && "err_filenotfound".equals(((ModelException) ex).getCode())) {
            args.putInt("TITLE", R.string.fm);
            args.putInt("HEAD", R.string.fn);
            args.putInt("BODY", R.string.fo);
            Intent intent = new Intent(activity, WarningActivity.class);
            intent.putExtras(args);
            activity.startActivity(intent);

            if (listener != null) {
                FileAction action = new EmptyAction(null, 5);
                listener.shouldConfirm(action);
            }
            return true;
        }
        // For any other error, the head string depends on whether a query is set and on favorite;
        // the body depends on favorite alone.
        int head;
        args.putInt("TITLE", R.string.wb);
        if (query != null) {
            head = this.favorite == true ? R.string.wa : R.string.xB;
        } else {
            head = this.favorite == true ? R.string.vZ : R.string.xA;
        }
        args.putInt("HEAD", head);
        args.putInt("BODY", this.favorite == true ? R.string.vY : R.string.xz);
        Intent intent = new Intent(activity, WarningActivity.class);
        intent.putExtras(args);
        activity.startActivity(intent);
        return true;
    }

    /**
     * Counts by type only while every recognised item has the same type. The first item of a
     * different recognised type resets all four counts and stops the loop, so the generic message
     * with the full list size is used. For example, picture, picture, song gives picturesCount 2;
     * the song then makes songsCount 1 while picturesCount is non-zero, so all counts reset and
     * the generic message gets 3.
     */
    public final String buildSummaryText(boolean favorite) {
        int succeeded = 0;
        int msgId;

        if (favorite) {
            msgId = R.string.gg;
        } else {
            msgId = R.string.gq;
        }
        // Items of none of the four checked types are skipped, so one picture plus one other item
        // yields the picture message with 1, while succeeded is 2.
        if (items != null && items.size() > 0) {
            succeeded = items.size();
            DescriptionItem item;
            int picturesCount = 0;
            int moviesCount = 0;
            int songsCount = 0;
            int documentsCount = 0;
            // Mixed item types reset all counts, so the generic count message is used
            for (int i = 0; i < items.size(); i++) {

                item = items.get(i);
                if (item instanceof PictureDescriptionItem) {
                    picturesCount++;
                    if (moviesCount != 0 || songsCount != 0 || documentsCount != 0) {
                        picturesCount = moviesCount = songsCount = documentsCount = 0;
                        break;
                    }
                } else if (item instanceof MovieDescriptionItem) {
                    moviesCount++;
                    if (picturesCount != 0 || songsCount != 0 || documentsCount != 0) {
                        picturesCount = moviesCount = songsCount = documentsCount = 0;
                        break;
                    }
                } else if (item instanceof SongDescriptionItem) {
                    songsCount++;
                    if (picturesCount != 0 || moviesCount != 0 || documentsCount != 0) {
                        picturesCount = moviesCount = songsCount = documentsCount = 0;
                        break;
                    }
                } else if (item instanceof DocumentDescriptionItem) {
                    documentsCount++;
                    if (picturesCount != 0 || moviesCount != 0 || songsCount != 0) {
                        picturesCount = moviesCount = songsCount = documentsCount = 0;
                        break;
                    }
                }
            }
            if (picturesCount != 0) {
                msgId = favorite ? R.string.oQ : R.string.oR;
                return activity.getString(msgId, picturesCount);
            } else if (moviesCount != 0) {
                msgId = favorite ? R.string.vl : R.string.vm;
                return activity.getString(msgId, moviesCount);
            } else if (songsCount != 0) {
                msgId = favorite ? R.string.tC : R.string.tD;
                return activity.getString(msgId, songsCount);
            } else if (documentsCount != 0) {
                msgId = favorite ? R.string.eM : R.string.eN;
                return activity.getString(msgId, documentsCount);
            }
        }
        // An empty or null list leaves succeeded at 0 and msgId at the first favorite-dependent
        // choice, which is then formatted with 0.
        if (succeeded != 0) {
            msgId = favorite ? R.string.gC : R.string.gD;
            return activity.getString(msgId, succeeded);
        } else {
            return activity.getString(msgId, succeeded);
        }
    }

    public final boolean isFavorite() {
        return favorite;
    }

}
