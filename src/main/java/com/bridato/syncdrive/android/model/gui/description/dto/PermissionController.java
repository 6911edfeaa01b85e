package com.bridato.syncdrive.android.model.gui.description.dto;

import android.app.Activity;
import android.content.Context;

import com.bridato.syncdrive.android.model.Constants;
import com.bridato.syncdrive.android.model.application.ErrorListener;
import com.minonia.containers.DescriptionItem;
import com.minonia.containers.MovieDescriptionItem;
import com.minonia.containers.PictureDescriptionItem;
import com.minonia.containers.SongDescriptionItem;
import com.minonia.util.Log;

/**
 * This class has common rules to check, whether a file operation can be performed.
 *
 */
public class PermissionController implements Constants {
    /**
     * Receives error keys only when the controller was built with an Activity context.
     */
    protected final ErrorListener errorListener;

    private final Log log;
    private static String TAG = "PermissionController";
    protected Context context;
    protected boolean isNotActivity = true;

    /**
     * Creates a new instance of the PermissionController.
     *
     * @param context       the context to get resources
     * @param log           the log the content permission is described to
     * @param errorListener the error listener to be informed of errors
     */
    public PermissionController(Context context, Log log, ErrorListener errorListener) {
        this.context = context;
        this.log = log;
        // Fixed at construction. clearContext() does not change it, so error reporting stays as
        // first decided.
        this.isNotActivity = !(context instanceof Activity);
        this.errorListener = errorListener;
    }

    /**
     * Clear the used context
     */
    public final void clearContext() {
        // checkPermission never reads the context, so permission checks still work after this
        // call.
        this.context = null;
    }

    /**
     * Define, what kind of operation is allowed to be performed with specified file.
     *
     * @param action the action, that is allowed to be performed
     * @param item   DescriptionItem instance, that describes the file
     * @param state  DescriptionItem state
     * @return generalized allowance indicator of operation
     */
    public final PermissionController.PermissionType checkPermission(PermissionController.PermissionAction action,
            DescriptionItem item, int state) {
        // Every path that matches no rule below falls through to PERMITTED.
        PermissionController.PermissionType res = PermissionController.PermissionType.PERMITTED;
        final boolean showErrors = isNotActivity ? false : true;
        // A null item or state 2 skips every check and returns PERMITTED.
        if (item != null && state != 2) {
            // DELETE and INFO are always permitted; only other actions are checked.
            if (PermissionController.PermissionAction.DELETE != action
                    && PermissionController.PermissionAction.INFO != action) {
                Object[] args = new Object[] {action, item};
                if (PermissionController.PermissionAction.OPEN == action
                        || PermissionController.PermissionAction.PLAY == action) {
                    // Only OPEN and PLAY check transcoding. This returns before the virus and
                    // block checks, so such an item gets NOT_TRANSCODED even if it is also
                    // infected or blocked.
                    if (isTranscodingPending(item, state, MovieDescriptionItem.class, showErrors)
                            || isTranscodingPending(item, state, PictureDescriptionItem.class, showErrors)
                            || isTranscodingPending(item, state, SongDescriptionItem.class, showErrors)) {
                        return PermissionController.PermissionType.NOT_TRANSCODED;
                    }
                }
                item.getContentPermission().describe(log);
                // The order is virus, then block pending, then share forbidden. Only the first
                // matching rule reports an error.
                if (item.getVirus()) {
                    if (showErrors) {
                        errorListener.onError("err_permissions_virus");
                    }
                    res = PermissionController.PermissionType.NOT_PERMITTED;
                } else if (item.getBlockPending()) {
                    if (showErrors) {
                        errorListener.onError("err_permissions_pending");
                    }
                    res = PermissionController.PermissionType.NOT_PERMITTED;
                } else if (PermissionController.PermissionAction.SHARE == action && item.getShareForbidden()) {
                    if (showErrors) {
                        if (item.getPending()) {
                            errorListener.onError("err_permissions_pending");
                        } else {
                            errorListener.onError("err_permissions_copyright_send");
                        }
                    }
                    res = PermissionController.PermissionType.NOT_PERMITTED;
                }
            }
        }
        return res;
    }

    /**
     * Define, if opening a specified file is permitted.
     * <br>If method returns the true, then you may safely perform an open operation.
     *
     * @param item  DescriptionItem instance, that describes the file
     * @param state DescriptionItem state
     * @return generalized permission indicator
     */
    public final PermissionController.PermissionType checkOpenPermission(DescriptionItem item, int state) {
        return checkPermission(PermissionController.PermissionAction.OPEN, item, state);
    }

    // True when an item of the given type in state 1 has no transcoded link yet
    private boolean isTranscodingPending(DescriptionItem item, int state, Class<?> type, 
            boolean showErrors) {
        boolean transcodingPending = false;
        // Matches the exact runtime class, so subclasses of the given type do not count. It is
        // checked only in state 1.
        if (item.getClass().equals(type) && 1 == state) {
            boolean linkFound = true;
            if (item.getClass().equals(type)) {
                Object[] args = new Object[] {item.getFileName(), item.getLinkFound()};
                linkFound = item.getLinkFound();
            }
            if (!linkFound) {
                if (showErrors) {
                    errorListener.onError("err_file_not_found_transcoded_processing");
                }
                transcodingPending = true;
            }
        }
        return transcodingPending;
    }

    public enum PermissionAction {
        OPEN,
        PLAY,
        SHARE,
        DOWNLOAD,
        DELETE,
        INFO,
        UNKNOWN
    }

    public enum PermissionType {
        PERMITTED,
        NOT_PERMITTED,
        NOT_TRANSCODED
    }
}
