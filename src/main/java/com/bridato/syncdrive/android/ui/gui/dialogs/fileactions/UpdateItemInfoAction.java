/*
 * Fetches fresh details for one listed item from either the local or the remote data end point and
 * copies the returned transcoded path and link flag back into that item. execute reads the request
 * from a Bundle, builds an ItemQueryDto, shows a progress dialog and hands the query to the end
 * point together with a callback. The callback later dismisses the dialog and reports an
 * UpdateAction carrying the list index to the FileActionListener. When the context is not an
 * Activity, every dialog and warning screen is skipped.
 */
package com.bridato.syncdrive.android.ui.gui.dialogs.fileactions;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.bridato.syncdrive.android.model.Constants;
import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.repo.Path;
import com.bridato.syncdrive.android.model.datalayer.gui.callback.AbstractGuiCallback;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.DataEndPoint;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.LocalDataEndPoint;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.RemoteDataEndPoint;
import com.bridato.syncdrive.android.model.gui.description.TypeRecognized;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ItemQueryDto;
import com.bridato.syncdrive.android.model.gui.dialogs.fileactions.EmptyAction;
import com.bridato.syncdrive.android.model.gui.dialogs.fileactions.FileAction;
import com.bridato.syncdrive.android.model.gui.dialogs.fileactions.FileActionListener;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogFactory;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.WarningActivity;
import com.minonia.containers.DescriptionItem;
import com.minonia.containers.detail.DetailDescriptionItem;
import com.minonia.util.Log;

import javax.inject.Provider;

public class UpdateItemInfoAction implements Constants, FileAction {

    private final Log log;
    /**
     * Progress dialog created in execute only when the context is an Activity; it stays null
     * otherwise, so each use of it is guarded by noActivity.
     */
    Dialog dialog;
    private final TypeRecognized typeRecognized;
    final Context context;
    private final ApiConfigManager apiConfigManager;
    private final Provider<LocalDataEndPoint> localEndPointProvider;
    private final Provider<RemoteDataEndPoint> remoteEndPointProvider;
    private final DialogFactory dialogFactory;
    /**
     * Created anew by each execute call; cancel() forwards to it, so cancel must only be called
     * after execute.
     */
    private AbstractGuiCallback<DetailDescriptionItem> callback;
    /**
     * True when the context is not an Activity, which turns off the progress dialog, the warning
     * screens and every cast of the context to Activity.
     */
    boolean noActivity = false;
    private Bundle args;
    /**
     * Receives the UpdateAction on success and the EmptyAction confirmation request after a 404
     * error; may be null, in which case nothing is reported.
     */
    FileActionListener listener;
    private final int actionId;
    final DescriptionItem descriptionItem;
    /**
     * Passed back unchanged inside the UpdateAction built on success.
     */
    final int index;
    /**
     * Forwarded unchanged in the UpdateAction built on success, with whatever value it holds at
     * that moment.
     */
    Object extra;

    public UpdateItemInfoAction(Log log, TypeRecognized typeRecognized,
            ApiConfigManager apiConfigManager, Provider<LocalDataEndPoint> localEndPointProvider,
            Provider<RemoteDataEndPoint> remoteEndPointProvider,
            DialogFactory dialogFactory, Context context, DescriptionItem descriptionItem,
            int index) {
        this.log = log;
        this.typeRecognized = typeRecognized;
        this.apiConfigManager = apiConfigManager;
        this.localEndPointProvider = localEndPointProvider;
        this.remoteEndPointProvider = remoteEndPointProvider;
        this.dialogFactory = dialogFactory;
        this.context = context;
        // Fixed for the instance's lifetime; a context that is not an Activity makes the whole
        // action run without any UI.
        this.noActivity = !(context instanceof Activity);
        // Identifier returned by getActionId; the UpdateAction result uses 7 instead.
        actionId = 8;
        this.descriptionItem = descriptionItem;
        this.index = index;
    }

    /**
     * Returns true on every path that does not throw, even when no query is sent because the item
     * type could not be resolved. The callback and dialog are built first because fetchItem
     * receives the callback and the dialog is shown just before that call.
     */
    @Override
    public final boolean execute(Bundle args, FileActionListener listener) {
        this.args = args;
        this.listener = listener;

        callback = new AbstractGuiCallback<DetailDescriptionItem>() {
            @Override
            public final void onSuccess(DetailDescriptionItem result) {
                DetailDescriptionItem detailItem = result;
                if (!noActivity) {
                    dialogFactory.dismissDialogOnUiThread((Activity) context, dialog);
                }
                if (null != UpdateItemInfoAction.this.listener) {
                    DescriptionItem responseItem = detailItem.getDescriptionItem();
                    // Both the held item and the returned one must be present; otherwise nothing
                    // is reported, although the dialog has already been dismissed.
                    if (null != descriptionItem && null != responseItem) {
                        // Updates the caller's own DescriptionItem in place rather than replacing
                        // it, so anything holding that object sees the new transcoded path and
                        // link flag.
                        descriptionItem.setTranscodedPath(responseItem.getTranscodedPath());
                        descriptionItem.setLinkFound(responseItem.getLinkFound());
                        UpdateItemInfoAction.this.listener.onResult(new UpdateAction(index, descriptionItem, extra), null);
                    }
                }
            }

            @Override
            public final boolean onError(Exception e) {
                // The base class decides first whether it handles the error; if it does, only the
                // dialog is dismissed and true is returned, with no warning shown here.
                boolean handled = super.onError(e);
                boolean returnVal = false;
                if (handled) {
                    if (!noActivity) {
                        dialogFactory.dismissDialogOnUiThread((Activity) context, dialog);
                    }
                    returnVal = true;

                } else {
                    if (!noActivity) {
                        dialogFactory.dismissDialogOnUiThread((Activity) context, dialog);
                    }

                    // Without an Activity neither warning is shown and the listener is not told
                    // about a 404, so the method just returns false.
                    if (!noActivity) {
                        // Only a ModelException whose code is the string "404" takes this branch,
                        // which also asks the listener to confirm an EmptyAction with id 5; every
                        // other error, including other ModelException codes, gets the second
                        // warning only.
                        if ((e instanceof ModelException)
                                && "404".equals(((ModelException) e).getCode())) {
                            if (!noActivity) {
                                Bundle bundle = new Bundle();
                                bundle.putInt("TITLE", R.string.fm);
                                bundle.putInt("HEAD", R.string.fn);
                                bundle.putInt("BODY", R.string.fo);
                                // The warning is a separate Activity started from this context,
                                // configured only by the resource ids placed in the extras.
                                Intent warningIntent = new Intent(context, WarningActivity.class);
                                warningIntent.putExtras(bundle);
                                context.startActivity(warningIntent);
                            }
                            if (null != UpdateItemInfoAction.this.listener) {
                                UpdateItemInfoAction.this.listener.shouldConfirm(new EmptyAction(null, 5));
                            }
                        } else {
                            if(!noActivity) {
                                Bundle bundle = new Bundle();
                                bundle.putInt("TITLE", R.string.vr);
                                bundle.putInt("HEAD", R.string.xn);
                                bundle.putInt("BODY", R.string.xm);
                                Intent warningIntent = new Intent(context, WarningActivity.class);
                                warningIntent.putExtras(bundle);
                                context.startActivity(warningIntent);
                            }
                        }
                    }
                }
                // False whenever the base class did not handle the error, whether or not a warning
                // was shown.
                return returnVal;
            }
            @Override
            public final void cancel() {
                // The base cancel runs first, then the dialog is closed; this is reached both from
                // the dialog's own cancel listener and from cancel() on the action.
                super.cancel();
                if (!noActivity) {
                    dialogFactory.dismissDialogOnUiThread((Activity) context, dialog);
                }
            }
        };
        if (!noActivity) {
            // The cancel listener calls the outer cancel(), which forwards to callback.cancel, so
            // a user cancelling the dialog also cancels the callback.
            this.dialog = dialogFactory
                    .createProgressDialog((Activity) context, false, null,
                            new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    cancel();
                                }
                            });
        }

        // mode 2 reads locally, mode 1 remotely
        DataEndPoint endPoint;
        // Bundle.getInt returns 0 when MODE is absent, so a missing key ends in the
        // RuntimeException below before any query is built; an end point is obtained from its
        // Provider on every call.
        int mode = this.args.getInt("MODE");
        if (2 == mode) {
            endPoint = localEndPointProvider.get();
        } else if (1 == mode) {
            endPoint = remoteEndPointProvider.get();
        } else {
            throw new RuntimeException("MODE not passed to" + this.getClass().getCanonicalName());
        }

        // For ALL and RECENT the stored type is replaced by the category TypeRecognized derives
        // from the mime type and extension; any other value is used as it is.
        String typeOfItem = this.args.getString("item_type");

        if ("ALL".equals(typeOfItem)
                || "RECENT".equals(typeOfItem)) {
            String mime = this.args.getString("mime_type");
            String ext = this.args.getString("extension");
            typeOfItem = typeRecognized.getTypeCategory(mime, ext);
            // An unrecognised mime and extension pair leaves typeOfItem null, so no query is built
            // and fetchItem is never called; with an Activity the user sees a warning whose body
            // names both values, with the word null shown for a missing one.
            if (null == typeOfItem) {
                mime = (null == mime ? "null" : mime);
                ext = (null == ext ? "null" : ext);
                if (!noActivity) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("TITLE", R.string.vr);
                    bundle.putInt("HEAD", R.string.xn);
                    bundle.putString("BODY_FULL", "An item of"
                            + " \n" + "mime:" + "\t" + mime + "\n" + "extension:"
                            + "\t" + ext + "\n" + "has not been recognized.");
                    Intent warningIntent = new Intent(context, WarningActivity.class);
                    warningIntent.putExtras(bundle);
                    context.startActivity(warningIntent);
                }
                typeOfItem = null;
            }
        }

        // Stays null when the type is unknown, which skips the fetch below.
        ItemQueryDto itemQueryDto = null;
        if (null != typeOfItem) {
            itemQueryDto = new ItemQueryDto();
            itemQueryDto.setShareUid(this.args.getString("share_uid"));
            itemQueryDto.setServer(this.args.getString("server"));
            // Folder paths are encoded as one string. Example: repository "docs", path "/a", name
            // "f" gives " " + repository path + "docs/path=/a/f"; with an empty repository the
            // result is "/path=/a/f", and a null path counts as empty, giving "/path=/f".
            if (typeOfItem.equals("BROWSE FOLDER")) {
                String repository = this.args.getString("repository");
                if (null == repository || repository.length() <= 0) {
                    repository = "";
                } else {
                    repository =
                            " " + apiConfigManager.getRepositoryPath()
                                    + repository;
                }
                String path = this.args.getString("path");
                path = null == path ? "" : path;
                String name = this.args.getString("name");
                // Ensures one separator before the name when path has no trailing slash; an
                // existing trailing slash is kept as is.
                if (!path.endsWith("/")) {
                    path = path + "/";
                }
                path =
                        repository + "/" + "path" + "=" + path
                                + name;
                itemQueryDto.setPath(new Path(path));
            } else {
                itemQueryDto.setPath(new Path(this.args.getString("path")));
            }
            itemQueryDto.setTypeOfItem(typeOfItem);
        }

        if (null != itemQueryDto) {
            // The dialog is shown only when it has an owner Activity that is not finishing, and
            // any exception from show is swallowed so the fetch below still runs.
            if (!noActivity && (null != this.dialog.getOwnerActivity())
                    && (!this.dialog.getOwnerActivity().isFinishing())) {
                try {
                    this.dialog.show();
                } catch (Exception e) {}
            }
            // The result arrives only through the callback; execute's own return value does not
            // reflect it.
            endPoint.fetchItem(itemQueryDto, this.callback);
        }

        return true;
    }

    /**
     * Only valid after execute, since execute creates the callback this forwards to.
     */
    public final void cancel() {
        callback.cancel();
    }

    @Override
    public final int getActionId() {
        return actionId;
    }

    @Override
    public final Bundle getArguments() {
        // Returns the Bundle from the latest execute call, or null before the first one.
        return this.args;
    }

    /**
     * Result object handed to the listener on success; it carries the updated item, its list index
     * and the extra value, and does nothing when executed.
     */
    public class UpdateAction implements FileAction {

        private final DescriptionItem descriptionItem;
        private final int index;
        private final Object extra;

        public UpdateAction(int index, DescriptionItem descriptionItem, Object extra) {
            super();
            this.descriptionItem = descriptionItem;
            this.index = index;
            this.extra = extra;
        }

        public final Object getExtra() {
            return extra;
        }

        public final DescriptionItem getDescriptionItem() {
            return this.descriptionItem;
        }

        public final int getIndex() {
            return this.index;
        }
        @Override
        public final boolean execute(Bundle args, FileActionListener listener) {
            return true;
        }

        @Override
        public final int getActionId() {
            // Fixed id 7 tells this result apart from the requesting action, whose id is 8.
            return 7;
        }

        @Override
        public final Bundle getArguments() {
            return null;
        }

    }
}
