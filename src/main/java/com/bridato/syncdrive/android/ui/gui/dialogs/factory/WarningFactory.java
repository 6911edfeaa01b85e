package com.bridato.syncdrive.android.ui.gui.dialogs.factory;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.bridato.syncdrive.android.model.Constants.CopyRightActionType;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.permission.PermissionConstant;
import com.bridato.syncdrive.android.model.util.GenericExceptionHelper;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.activities.BaseActivityUtils;
import com.bridato.syncdrive.android.ui.permission.activities.PermissionDialogActivity;
import com.minonia.cloudsdk.api.CloudSDK;
import com.minonia.util.Log;

import java.text.DecimalFormat;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

@Singleton
public class WarningFactory {

    private final Log log;

    private final ApiConfigManager apiConfigManager;

    private final BaseActivityUtils baseActivityUtils;

    /**
     * Injected under the name "suppress_connection_alerts"; when true, the "err_generic" key
     * yields no intent, which also disables the fallback in both show methods.
     */
    protected final boolean suppressConnectionAlerts;

    @Inject
    public WarningFactory(Log log, ApiConfigManager apiConfigManager,
            BaseActivityUtils baseActivityUtils, @Named("suppress_connection_alerts")
            boolean suppressConnectionAlerts) {
        this.log = log;
        this.apiConfigManager = apiConfigManager;
        this.baseActivityUtils = baseActivityUtils;
        this.suppressConnectionAlerts = suppressConnectionAlerts;
    }

    /**
     * Returns null when the app is in the background, for keys listed as needing no warning, for
     * unknown keys, for "err_httpcode" outside maintenance mode, and for "err_generic" while
     * alerts are suppressed. Every other matched key returns a ready-to-start intent.
     */
    public final Intent getWarningIntent(Context context, String msg) {
        Intent result = null;
        if (!isAppInBackground(context)) {
            // Every key is logged as an exception before matching, including keys that end with no
            // warning.
            GenericExceptionHelper
                    .logException(log, new Exception(msg));
            Bundle extras;
            // The four media keys share the body text and title, and each one swaps in its own
            // headline in place of the default.
            if ("MOVIE".equals(msg) || "PICTURE".equals(msg) || "SONG".equals(msg)
                    || "DOCUMENT".equals(msg)) {
                extras = new Bundle();
                int eTitle;
                int eBody = R.string.vK;
                int eHead = R.string.gx;
                if ("MOVIE".equals(msg)) {
                    eTitle = R.string.vr;
                    eHead = R.string.xE;
                } else if ("PICTURE".equals(msg)) {
                    eTitle = R.string.vr;
                    eHead = R.string.xl;
                } else if ("SONG".equals(msg)) {
                    eTitle = R.string.vr;
                    eHead = R.string.xp;
                } else if ("DOCUMENT".equals(msg)) {
                    eTitle = R.string.vr;
                    eHead = R.string.vJ;
                } else {
                    eTitle = R.string.vr;
                }
                extras.putInt("TITLE", eTitle);
                extras.putInt("HEAD", eHead);
                extras.putInt("BODY", eBody);
                // These extras are resource ids, unlike the _FULL keys used elsewhere, which carry
                // already-resolved strings.
                result = new Intent(context, WarningActivity.class);
                result.putExtras(extras);
            } else if ("lost_connection".equals(msg) || "pars_xml".equals(msg)
                    || "pars_date".equals(msg) || "pars_long".equals(msg)
                    || "pars_integer".equals(msg) || "err_io".equals(msg) || "err_xml".equals(msg)
                    || "err_clientprotocol".equals(msg)) {
                // no warning for these errors
            } else if ("err_filenotfound".equals(msg)) {
                extras = new Bundle();
                extras.putInt("TITLE", R.string.vr);
                extras.putInt("HEAD", R.string.fn);
                extras.putInt("BODY", R.string.fo);
                result = new Intent(context, WarningActivity.class);
                result.putExtras(extras);
            } else if ("err_file_not_found_transcoded".equals(msg)) {
                extras = new Bundle();
                extras.putInt("TITLE", R.string.vr);
                extras.putInt("HEAD", R.string.fq);
                extras.putInt("BODY", R.string.fr);
                result = new Intent(context, WarningActivity.class);
                result.putExtras(extras);
            } else if ("err_file_not_found_transcoded_processing".equals(msg)) {
                // This branch and the next send no HEAD extra, so the warning screen gets only a
                // title and body.
                extras = new Bundle();
                extras.putInt("TITLE", R.string.vr);
                extras.putInt("BODY", R.string.oN);
                result = new Intent(context, WarningActivity.class);
                result.putExtras(extras);
            } else if ("err_file_not_found_transcoded_failed".equals(msg)) {
                extras = new Bundle();
                extras.putInt("TITLE", R.string.vr);
                extras.putInt("BODY", R.string.uK);
                result = new Intent(context, WarningActivity.class);
                result.putExtras(extras);
            } else if ("err_file_not_found_transcoded_play".equals(msg)) {
                extras = new Bundle();
                extras.putInt("TITLE", R.string.vr);
                extras.putInt("HEAD", R.string.fs);
                extras.putInt("BODY", R.string.ft);
                result = new Intent(context, WarningActivity.class);
                result.putExtras(extras);
            } else if ("err_url".equals(msg)) {
                // no warning for this error
            } else if ("err_httpcode".equals(msg)) {
                // An HTTP error becomes a warning only while the SDK reports maintenance mode;
                // otherwise the result stays null and the show methods fall back to "err_generic".
                if (CloudSDK.getInstance().isInMaintenanceMode()) {
                    result = getMaintenanceIntent(context);
                }
            } else if ("err_no_algorithm".equals(msg) || "err_keymanagament".equals(msg)
                    || "err_security".equals(msg) || "err_classcast".equals(msg)
                    || "err_outofbounds".equals(msg) || "err_illegalargument".equals(msg)
                    || "Unable to run nab".equals(msg) || "email_is_empty".equals(msg)) {
                // no warning for these errors
            } else if ("err_generic".equals(msg)) {
                // With suppression on, the result stays null, so the "err_generic" retry in the
                // show methods also gets null and nothing is shown.
                if (!suppressConnectionAlerts) {
                    extras = new Bundle();
                    extras.putInt("TITLE", R.string.fC);
                    extras.putInt("HEAD", R.string.fA);
                    extras.putInt("BODY", R.string.fB);
                    result = new Intent(context, WarningActivity.class);
                    result.putExtras(extras);
                }
            } else if ("err_uploading_in_progress".equals(msg)) {
                // Text is resolved here through `context.getString` and passed under the _FULL
                // keys rather than as resource ids.
                result = new Intent(context, WarningActivity.class);
                result.putExtra("TITLE_FULL", context.getString(R.string.vr));
                result.putExtra("BODY_FULL", context.getString(R.string.gs));
                result.putExtra("HEAD_FULL", context.getString(R.string.gr));
            } else if ("err_no_space_on_device".equals(msg)) {
                extras = new Bundle();
                extras.putInt("TITLE", R.string.xh);
                extras.putInt("HEAD", R.string.xd);
                extras.putInt("BODY", R.string.xc);
                result = new Intent(context, WarningActivity.class);
                result.putExtras(extras);
            } else if ("err_no_tmp_space_on_device".equals(msg)) {
                // Shares every extra with "err_no_space_on_device", so both keys produce the same
                // screen.
                extras = new Bundle();
                extras.putInt("TITLE", R.string.xh);
                extras.putInt("HEAD", R.string.xd);
                extras.putInt("BODY", R.string.xc);
                result = new Intent(context, WarningActivity.class);
                result.putExtras(extras);
            } else if ("err_file_too_large".equals(msg)) {
                extras = new Bundle();
                extras.putInt("TITLE", R.string.vr);
                extras.putInt("HEAD", R.string.xv);
                // The body is built as text: for a max download size of 51200 KB, `formatSizeMb`
                // gives "50.0", so the body reads the first string, " 50.0 MB ", then the second
                // string.
                String sMsg = context.getString(R.string.xt) + " "
                        + formatSizeMb(apiConfigManager.getMaxDownloadSizeKb()) + " "
                        + "MB" + " ";
                sMsg += context.getString(R.string.xu);
                extras.putString("BODY_FULL", sMsg);
                result = new Intent(context, WarningActivity.class);
                result.putExtras(extras);
            } else if ("err_card_not_inserted".equals(msg)) {
                extras = new Bundle();
                extras.putInt("TITLE", R.string.vr);
                extras.putInt("HEAD", R.string.wj);
                extras.putInt("BODY", R.string.wi);
                result = new Intent(context, WarningActivity.class);
                result.putExtras(extras);
            } else if ("err_file_could_not_be_downloaded".equals(msg)) {
                extras = new Bundle();
                extras.putInt("TITLE", R.string.vr);
                extras.putInt("HEAD", R.string.gx);
                extras.putInt("BODY", R.string.vK);
                result = new Intent(context, WarningActivity.class);
                result.putExtras(extras);
            } else if ("err_file_could_not_be_uploaded".equals(msg)) {
                extras = new Bundle();
                extras.putInt("TITLE", R.string.vr);
                extras.putInt("HEAD", R.string.xD);
                extras.putInt("BODY", R.string.xC);
                result = new Intent(context, WarningActivity.class);
                result.putExtras(extras);
            } else if ("err_file_could_not_be_uploaded_need_to_log_in".equals(msg)) {
                extras = new Bundle();
                extras.putInt("TITLE", R.string.vr);
                extras.putInt("HEAD", R.string.fz);
                extras.putInt("BODY", R.string.fy);
                result = new Intent(context, WarningActivity.class);
                result.putExtras(extras);
            } else if ("err_file_not_supported_by_android".equals(msg)) {
                extras = new Bundle();
                extras.putInt("TITLE", R.string.vr);
                extras.putInt("HEAD", R.string.vt);
                extras.putInt("BODY", R.string.vs);
                result = new Intent(context, WarningActivity.class);
                result.putExtras(extras);
            } else if ("err_one_touch_token_auth".equals(msg)) {
                extras = new Bundle();
                extras.putInt("TITLE", R.string.vr);
                extras.putInt("HEAD", R.string.od);
                extras.putInt("BODY", R.string.oe);
                result = new Intent(context, WarningActivity.class);
                result.putExtras(extras);
            } else if ("err_one_touch_token_auth_user_cancel".equals(msg)) {
                extras = new Bundle();
                extras.putInt("TITLE", R.string.vr);
                extras.putInt("HEAD", R.string.of);
                extras.putInt("BODY", R.string.og);
                result = new Intent(context, WarningActivity.class);
                result.putExtras(extras);
            }

            else if ("err_permissions_virus".equals(msg)) {
                extras = new Bundle();
                extras.putInt("TITLE", R.string.vr);
                extras.putInt("BODY", R.string.oO);
                result = new Intent(context, WarningActivity.class);
                result.putExtras(extras);
            }else if ("err_permissions_pending".equals(msg)) {
                extras = new Bundle();
                extras.putInt("TITLE", R.string.vr);
                extras.putInt("BODY", R.string.oN);
                result = new Intent(context, WarningActivity.class);
                result.putExtras(extras);
            }
            else if ("err_permissions_copyright_send".equals(msg)) {
                result = baseActivityUtils
                        .createCopyRightIntent(CopyRightActionType.SEND);
            } else if ("err_backup_aborted".equals(msg)) {
                extras = new Bundle();
                extras.putInt("TITLE", R.string.vr);
                extras.putInt("HEAD", R.string.vy);
                extras.putInt("BODY", R.string.vw);
                result = new Intent(context, WarningActivity.class);
                result.putExtras(extras);
            } else if ("err_backup_aborted_no_wifi".equals(msg)) {
                extras = new Bundle();
                extras.putInt("TITLE", R.string.vr);
                extras.putInt("HEAD", R.string.vy);
                extras.putInt("BODY", R.string.vz);
                result = new Intent(context, WarningActivity.class);
                result.putExtras(extras);
            } else if ("err_backup_aborted_downl_progr".equals(msg)) {
                extras = new Bundle();
                extras.putInt("TITLE", R.string.vr);
                extras.putInt("HEAD", R.string.vy);
                extras.putInt("BODY", R.string.vx);
                result = new Intent(context, WarningActivity.class);
                result.putExtras(extras);
            } else if ("err_backup_on_mobile".equals(msg)) {
                // An implicit action intent pinned to this app's own package, so only a component
                // of this app can resolve it.
                result = new Intent("com.bridato.syncdrive.intent.action"
                        + ".BACKUP_ON_MOBILE_QUESTION");
                result.setPackage(context.getPackageName());

                // `NO_HISTORY` keeps the question off the back stack, `NEW_TASK` allows starting
                // from a non-Activity context, and `CLEAR_TOP` drops activities above an existing
                // instance.
                int flags = Intent.FLAG_ACTIVITY_NO_HISTORY
                            | Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP;
                result.setFlags(flags);
            }
            else if ("cant_restore_download_in_progress".equals(msg)) {
                // The "cant_*" keys send only a title and body as resolved text, with no headline.
                result = new Intent(context, WarningActivity.class);
                result.putExtra("TITLE_FULL", context.getString(R.string.eU));
                result.putExtra("BODY_FULL", context.getString(R.string.eS));
            } else if ("cant_download_restore_in_progress".equals(msg)) {
                result = new Intent(context, WarningActivity.class);
                result.putExtra("TITLE_FULL", context.getString(R.string.qg));
                result.putExtra("BODY_FULL", context.getString(R.string.qd));
            } else if ("cant_restore_restore_in_progress".equals(msg)) {
                result = new Intent(context, WarningActivity.class);
                result.putExtra("TITLE_FULL", context.getString(R.string.qg));
                result.putExtra("BODY_FULL", context.getString(R.string.qe));
            } else if ("cant_transfer_restore_in_progress".equals(msg)) {
                result = new Intent(context, WarningActivity.class);
                result.putExtra("TITLE_FULL", context.getString(R.string.qg));
                result.putExtra("BODY_FULL", context.getString(R.string.qf));
            } else if ("cant_transfer_download_in_progress".equals(msg)) {
                result = new Intent(context, WarningActivity.class);
                result.putExtra("TITLE_FULL", context.getString(R.string.eU));
                result.putExtra("BODY_FULL", context.getString(R.string.eT));
            } else if ("cant_transfer_backup_in_progress".equals(msg)) {
                result = new Intent(context, WarningActivity.class);
                result.putExtra("TITLE_FULL", context.getString(R.string.bS));
                result.putExtra("BODY_FULL", context.getString(R.string.bR));
            } else if ("err_maintenance_mode".equals(msg)){
                result = getMaintenanceIntent(context);
            } else if ("err_permissions_storage".equals(msg)) {
                // Opens the permission dialog with the storage permission set named in its extras,
                // instead of a text warning.
                result = new Intent(context, PermissionDialogActivity.class);
                result.putExtra("requested_permissions", PermissionConstant.STORAGE_PERMISSIONS);
            }
        }
        return result;
    }

    /**
     * Builds an intent only for "err_song_too_large" and returns null for any other key. Unlike
     * `getWarningIntent`, it does not check whether the app is in the background. For a max
     * transcode size of 10240 KB and file "a.mp3", the body is the first string, then " 'a.mp3' ",
     * then the second string formatted with "10.0".
     */
    public final Intent getSongTooLargeIntent(Context context, String msg, String file) {
        Intent result = null;
        if ("err_song_too_large".equals(msg)) {
            long maxTransferSize = apiConfigManager.getMaxTranscodeSizeKb();
            String maxSizeString = formatSizeMb(maxTransferSize);

            Bundle extras = new Bundle();
            extras.putInt("TITLE", R.string.vr);
            extras.putInt("HEAD", R.string.xq);
            String sMsg = context.getString(R.string.xr) + " \'" + file + "\' ";
            sMsg += context.getString(R.string.xs,
                    maxSizeString);
            extras.putString("BODY_FULL", sMsg);
            result = new Intent(context, WarningActivity.class);
            result.putExtras(extras);
        }
        return result;
    }

    /**
     * Starts the intent without adding flags, since an Activity context can launch into its own
     * task.
     */
    public final void showWarningFromActivity(Activity context, String msg) {
        if (!isAppInBackground(context)) {
            Intent intent = getWarningIntent(context, msg);
            // An unmatched or silent key falls back to the generic warning; if that is suppressed
            // too, the intent stays null and nothing starts.
            if (intent == null) {
                intent = getWarningIntent(context, "err_generic");
            }
            if (intent != null) {
                context.startActivity(intent);
            }
        }
    }

    /**
     * Same flow as `showWarningFromActivity`, but callable from any Context, because `NEW_TASK` is
     * set before starting.
     */
    public final void showWarning(Context context, String msg) {
        if (!isAppInBackground(context)) {
            Intent intent = getWarningIntent(context, msg);
            if (intent == null) {
                intent = getWarningIntent(context, "err_generic");
            }
            if (intent != null) {
                // `setFlags` replaces any flags the intent already had, such as the `CLEAR_TOP`
                // from `getMaintenanceIntent`, leaving only `NEW_TASK` plus the `SINGLE_TOP` added
                // next.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                context.startActivity(intent);
            }
        }
    }

    /**
     * Divides kilobytes by 1024 and keeps one decimal place: 1536 gives "1.5", 0 gives "0.0", and
     * 100 gives "0.1" after rounding 0.0977.
     */
    private static String formatSizeMb(long maxTransferSize) {
        DecimalFormat df = new DecimalFormat("0.0");
        double sizeMb = maxTransferSize / 1024.0;
        return df.format(sizeMb);
    }

    /**
     * Shared by "err_maintenance_mode" and by "err_httpcode" during maintenance. `CLEAR_TOP` lets
     * an existing `WarningActivity` instance be reused with the activities above it closed.
     */
    private Intent getMaintenanceIntent(Context context) {
        Intent intent = new Intent(context, WarningActivity.class);
        intent.putExtra("TITLE_FULL", context.getString(R.string.eK));
        intent.putExtra("BODY_FULL", context.getString(R.string.eF));
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    /**
     * Treats the app as foreground only when positive evidence is found, so it returns true by
     * default and for a null context.
     */
    private boolean isAppInBackground(Context ctx) {
        boolean result = true;
        if (ctx != null) {
            String packageName = ctx.getPackageName();
            ActivityManager m = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
            // On API levels above KITKAT_WATCH, the app counts as foreground if any running
            // process with foreground importance lists this package in its package list.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
                List<ActivityManager.RunningAppProcessInfo> runningProcesses =
                        m.getRunningAppProcesses();
                if (runningProcesses != null) {
                    for (ActivityManager.RunningAppProcessInfo runningProcess : runningProcesses) {
                        if (runningProcess.importance == ActivityManager
                                .RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                            for (String activeProcess : runningProcess.pkgList) {
                                if (packageName.equals(activeProcess)) {
                                    result = false;
                                    break;
                                }
                            }
                        }
                    }
                }
            } else {
                // On older API levels, only the most recent task is fetched, and the app counts as
                // foreground when that task's top activity belongs to this package.
                List<ActivityManager.RunningTaskInfo> taskList = m.getRunningTasks(1);
                if (taskList != null) {
                    ComponentName componentInfo = taskList.get(0).topActivity;
                    if (componentInfo != null && packageName.equals(componentInfo
                            .getPackageName())) {
                        result = false;
                    }
                }
            }
        } else {
            new IllegalArgumentException("Error in isAppIsInBackground(), context is null");
        }
        new StringBuilder("isAppIsInBackground() status").append(result);
        return result;
    }
}
