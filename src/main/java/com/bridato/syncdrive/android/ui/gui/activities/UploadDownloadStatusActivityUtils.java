/*
 * Keeps the progress state and views of an upload or download status screen and pushes transfer
 * progress into them from any thread. Update methods first merge text, percent and remaining time
 * into the synchronized progressValues map through updateProgressValues. They then post a runnable
 * with runOnUiThread that copies the map into the attached views. The activity and views arrive
 * through setters and may be null, so posted runnables re-check the activity or their own view
 * before touching it. The intent action decides whether the upload or the download queue's
 * transfer state is consulted.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.transport.DownloadDescriptionItemHolder;
import com.bridato.syncdrive.android.model.transport.DownloadQueue;
import com.bridato.syncdrive.android.model.transport.SessionTransferData;
import com.bridato.syncdrive.android.model.transport.UploadQueue;
import com.bridato.syncdrive.android.ui.R;
import com.minonia.containers.DescriptionItem;
import com.minonia.storage.util.TextUtils;
import com.minonia.util.Log;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;

public abstract class UploadDownloadStatusActivityUtils implements TransferStatusActivityUtils {
    /**
     * Source of the warning threshold ratio for the counter text and of the
     * confirm-after-mobile-upload size returned by getTransferSizeKb.
     */
    final ApiConfigManager apiConfig;
    protected final Resources resources;
    protected final DownloadDescriptionItemHolder descriptionHolder;
    private final BaseActivityUtils baseUtils;
    private final Context context;
    private final Log log;
    /**
     * Views injected through setters; each stays null until set, and the update methods skip the
     * UI post while any view they need is missing.
     */
    ProgressBar progressBar;
    TextView progressText;
    TextView fileContentText;
    TextView remainingTimeText;
    Button actionButton;
    /**
     * Attached screen; null means detached, in which case UI posts are skipped but progressValues
     * still records the latest values for a later post.
     */
    Activity activity;
    private int mode;
    /**
     * Placed before the megabyte text in updateByteProgress; because it starts empty, that text
     * then begins with a space.
     */
    private String sizePrefix;
    /**
     * Set to true after showStatusText posts its message, and reset to false by completeProgress
     * and updateRemainingTime when their views are attached.
     */
    private boolean pending;
    /**
     * When true, hasDescriptionItems reports items even if the holder is empty.
     */
    private boolean restoreMode;
    /**
     * Last session data fetched by getUploadRemainingTime or getDownloadRemainingTime. While it is
     * null or not started, non-forced updates drop the stored remaining time.
     */
    private SessionTransferData sessionData;
    /**
     * Keys are "progress text", "file content progress value", "remaining_time" and "progress
     * value"; it is also handed out through getProgressValues.
     */
    volatile HashMap<String, Object> progressValues;
    private final String tag;
    private Bundle savedState;
    private RelativeLayout progressLayout;
    TextView counterText;
    /**
     * Mode 0 makes setStatusMode clear the counter text.
     */
    protected int statusMode;
    protected boolean countdownEnabled;
    final UploadQueue uploadQueue;
    final DownloadQueue downloadQueue;

    public UploadDownloadStatusActivityUtils(Log log, Context context, BaseActivityUtils baseUtils, UploadQueue uploadQueue, DownloadQueue downloadQueue, ApiConfigManager apiConfig, Resources resources, DownloadDescriptionItemHolder descriptionHolder) {
        // get, put and remove are synchronized because the update methods write from the caller's
        // thread while the posted runnables read on the UI thread. No other HashMap method is
        // overridden here.
        this.progressValues = new HashMap<String, Object>() {
            @Override
            public synchronized Object get(Object key) {
                return super.get(key);
            }

            @Override
            public synchronized Object put(String key, Object value) {
                return super.put(key, value);
            }

            @Override
            public synchronized Object remove(Object key) {
                return super.remove(key);
            }
        };
        this.sizePrefix = "";
        this.pending = false;
        this.tag = toString();
        this.savedState = null;
        this.counterText = null;
        this.statusMode = 0;
        this.countdownEnabled = false;
        this.log = log;
        this.context = context;
        this.baseUtils = baseUtils;
        this.uploadQueue = uploadQueue;
        this.downloadQueue = downloadQueue;
        this.apiConfig = apiConfig;
        this.resources = resources;
        this.descriptionHolder = descriptionHolder;
    }

    /**
     * Merges one update into progressValues. Null or blank texts keep the previous entry, and a
     * progress value of -1 keeps the previous percent, so partial updates such as showText replace
     * only what they carry.
     */
    private void updateProgressValues(String fileContent, String progressText, int progressValue, String remainingTime, boolean force) {
        Object[] logArgs = {fileContent, progressText, progressValue};
        if (fileContent != null && fileContent.trim().length() > 0) {
            this.progressValues.put("file content progress value", fileContent);
        }
        if (progressText != null && progressText.trim().length() > 0) {
            this.progressValues.put("progress text", progressText);
        }
        // Forced mode (updateRemainingTime) stores the given time as is, and a blank time removes
        // the entry.
        if (force) {
            if (remainingTime == null || remainingTime.trim().length() <= 0) {
                this.progressValues.remove("remaining_time");
            } else {
                this.progressValues.put("remaining_time", remainingTime);
            }
        } else if (this.sessionData == null || !this.sessionData.isStarted()) {
            this.progressValues.remove("remaining_time");
        } else if (remainingTime != null && remainingTime.trim().length() > 0) {
            this.progressValues.put("remaining_time", remainingTime);
        }
        if (progressValue != -1) {
            this.progressValues.put("progress value", Integer.valueOf(progressValue));
        }
    }

    /**
     * Picks the queue for the screen: callers pass ".intent.action.UPLOAD_STATUS" to choose the
     * upload queue, and any other action means download. Returns false when the action or the
     * suffix is empty, and the intent itself must not be null.
     */
    public static boolean intentActionEndsWith(String suffix, Intent intent) {
        String action = intent.getAction();
        if (TextUtils.isEmpty(action) || TextUtils.isEmpty(suffix)) {
            return false;
        }
        return action.endsWith(suffix);
    }

    @Override
    public final void updateByteProgress(long transferredBytes, long totalBytes, String fileContent) {
        // A zero total is skipped so the percent division never divides by zero. The stored values
        // are then left as they were, although a UI post may still happen.
        if (!(this.context == null || totalBytes == 0)) {
            // Long arithmetic truncates. For example, 1572864 of 3145728 bytes gives 50, and the
            // text becomes the prefix, " 1.5 MB ", the nW string and " 3 MB", because "#.#" drops
            // a trailing zero.
            int percentProgress = (int) (100 * transferredBytes / totalBytes);
            DecimalFormat bytesFormat = new DecimalFormat("#.#");
            updateProgressValues(this.sizePrefix + " " + bytesFormat.format(((double) transferredBytes) / 1048576.0d) + " MB " + this.context.getString(R.string.nW) + " " + bytesFormat.format(((double) totalBytes) / 1048576.0d) + " MB", percentProgress + "%", percentProgress, fileContent, false);
        }
        // All four views must be attached before the post happens. Otherwise the values wait in
        // the map until a later post shows them.
        if (this.activity != null && this.progressText != null && this.progressBar != null && this.fileContentText != null && this.remainingTimeText != null) {
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The activity can be detached between posting and running, so it is checked
                    // again on the UI thread.
                    if (UploadDownloadStatusActivityUtils.this.activity != null) {
                        UploadDownloadStatusActivityUtils.this.progressText.setText((CharSequence) UploadDownloadStatusActivityUtils.this.progressValues.get("progress text"));
                        UploadDownloadStatusActivityUtils.this.fileContentText.setText((CharSequence) UploadDownloadStatusActivityUtils.this.progressValues.get("file content progress value"));
                        UploadDownloadStatusActivityUtils.this.remainingTimeText.setText((CharSequence) UploadDownloadStatusActivityUtils.this.progressValues.get("remaining_time"));
                        // The key is absent until the first update that carries a progress value,
                        // so the bar is left untouched until then.
                        Integer progressValue = (Integer) UploadDownloadStatusActivityUtils.this.progressValues.get("progress value");
                        if (progressValue != null) {
                            UploadDownloadStatusActivityUtils.this.progressBar.setProgress(progressValue.intValue());
                        }
                    }
                }
            });
        }
    }

    @Override
    public final void updateProgress(int percentProgress, String fileContent, String remainingTimeMessage) {
        if (this.context != null) {
            updateProgressValues(fileContent, percentProgress + "%", percentProgress, remainingTimeMessage, false);
        }
        if (this.activity != null && this.progressText != null && this.progressBar != null && this.fileContentText != null && this.remainingTimeText != null) {
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (UploadDownloadStatusActivityUtils.this.activity != null) {
                        UploadDownloadStatusActivityUtils.this.progressText.setText((CharSequence) UploadDownloadStatusActivityUtils.this.progressValues.get("progress text"));
                        UploadDownloadStatusActivityUtils.this.fileContentText.setText((CharSequence) UploadDownloadStatusActivityUtils.this.progressValues.get("file content progress value"));
                        UploadDownloadStatusActivityUtils.this.remainingTimeText.setText((CharSequence) UploadDownloadStatusActivityUtils.this.progressValues.get("remaining_time"));
                        Integer progressValue = (Integer) UploadDownloadStatusActivityUtils.this.progressValues.get("progress value");
                        if (progressValue != null) {
                            UploadDownloadStatusActivityUtils.this.progressBar.setProgress(progressValue.intValue());
                        }
                    }
                }
            });
        }
    }

    @Override
    public final synchronized void completeProgress(int percentProgress, String fileContent, String remainingTimeMessage) {
        if (this.context != null) {
            updateProgressValues(fileContent, percentProgress + "%", percentProgress, remainingTimeMessage, false);
        }
        if (!(this.activity == null || this.progressText == null || this.progressBar == null || this.fileContentText == null || this.remainingTimeText == null)) {
            // Cleared before the post, so isPending turns false as soon as the completion is
            // scheduled.
            this.pending = false;
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    boolean noPending = true;
                    if (UploadDownloadStatusActivityUtils.this.activity != null) {
                        UploadDownloadStatusActivityUtils.this.progressText.setText((CharSequence) UploadDownloadStatusActivityUtils.this.progressValues.get("progress text"));
                        UploadDownloadStatusActivityUtils.this.fileContentText.setText((CharSequence) UploadDownloadStatusActivityUtils.this.progressValues.get("file content progress value"));
                        UploadDownloadStatusActivityUtils.this.remainingTimeText.setText((CharSequence) UploadDownloadStatusActivityUtils.this.progressValues.get("remaining_time"));
                        Integer progressValue = (Integer) UploadDownloadStatusActivityUtils.this.progressValues.get("progress value");
                        if (progressValue != null) {
                            UploadDownloadStatusActivityUtils.this.progressBar.setProgress(progressValue.intValue());
                        }
                        // A non-zero transfer state on the queue matching the screen keeps the
                        // screen open even at 100 percent.
                        if (UploadDownloadStatusActivityUtils.intentActionEndsWith(".intent.action.UPLOAD_STATUS", UploadDownloadStatusActivityUtils.this.activity.getIntent())) {
                            if (UploadDownloadStatusActivityUtils.this.uploadQueue.getTransferState() != 0) {
                                noPending = false;
                            }
                        } else if (UploadDownloadStatusActivityUtils.this.downloadQueue.getTransferState() != 0) {
                            noPending = false;
                        }
                        if (progressValue != null) {
                            // At 100 percent with state 0, the button and progress layout are
                            // hidden and the activity may finish. At 60 percent, or at 100 with
                            // the state non-zero, a button that is not visible is shown again.
                            if (progressValue.intValue() >= 100 && noPending) {
                                // 8 is View.GONE and 0 is View.VISIBLE; these comparisons avoid
                                // redundant visibility changes.
                                if (UploadDownloadStatusActivityUtils.this.actionButton.getVisibility() != 8) {
                                    UploadDownloadStatusActivityUtils.this.actionButton.setVisibility(View.GONE);
                                }
                                UploadDownloadStatusActivityUtils.this.hideProgressLayout();
                                UploadDownloadStatusActivityUtils.this.finishActivityIfDone(UploadDownloadStatusActivityUtils.this.activity);
                            } else if (UploadDownloadStatusActivityUtils.this.actionButton.getVisibility() != 0) {
                                UploadDownloadStatusActivityUtils.this.actionButton.setVisibility(View.VISIBLE);
                            }
                        }
                        // Runs after the button visibility is settled, because
                        // updateProgressLayoutVisibility reads the button's visibility.
                        UploadDownloadStatusActivityUtils.this.updateProgressLayoutVisibility();
                    }
                }
            });
        }
    }

    @Override
    public final synchronized void updateRemainingTime(int percentProgress, String fileContent, String remainingTimeMessage) {
        // Forced update: it runs even without a context, and a blank time removes the stored
        // remaining time whether or not a session has started.
        updateProgressValues(fileContent, percentProgress + "%", percentProgress, remainingTimeMessage, true);
        // Unlike the other progress posts, this does not need the remaining-time view; the
        // runnable sets that view only when it exists.
        if (!(this.activity == null || this.progressText == null || this.progressBar == null || this.fileContentText == null)) {
            this.pending = false;
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (UploadDownloadStatusActivityUtils.this.activity != null) {
                        UploadDownloadStatusActivityUtils.this.progressText.setText((CharSequence) UploadDownloadStatusActivityUtils.this.progressValues.get("progress text"));
                        UploadDownloadStatusActivityUtils.this.fileContentText.setText((CharSequence) UploadDownloadStatusActivityUtils.this.progressValues.get("file content progress value"));
                        if (UploadDownloadStatusActivityUtils.this.remainingTimeText != null) {
                            UploadDownloadStatusActivityUtils.this.remainingTimeText.setText((CharSequence) UploadDownloadStatusActivityUtils.this.progressValues.get("remaining_time"));
                        }
                        Integer progressValue = (Integer) UploadDownloadStatusActivityUtils.this.progressValues.get("progress value");
                        if (progressValue != null) {
                            UploadDownloadStatusActivityUtils.this.progressBar.setProgress(progressValue.intValue());
                        }
                    }
                }
            });
        }
    }

    @Override
    public final void showStatusText(final String statusMessage, boolean isActivityFinished) {
        // The message is stored as the file content text, so later progress posts keep showing it
        // until another update replaces it. pending is set only when the UI post happened.
        updateProgressValues(statusMessage, null, -1, null, false);
        if (!(this.activity == null || this.fileContentText == null)) {
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (UploadDownloadStatusActivityUtils.this.fileContentText != null) {
                        UploadDownloadStatusActivityUtils.this.fileContentText.setText(statusMessage);
                    }
                }
            });
            this.pending = true;
        }
    }

    @Override
    public final void showText(final String text) {
        (new Object[1])[0] = text;
        // Same as showStatusText, but it leaves the pending flag alone.
        updateProgressValues(text, null, -1, null, false);
        if (!(this.activity == null || this.fileContentText == null)) {
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (UploadDownloadStatusActivityUtils.this.fileContentText != null) {
                        UploadDownloadStatusActivityUtils.this.fileContentText.setText(text);
                    }
                }
            });
        }
    }

    @Override
    public final void finishActivityIfDone(Activity activity) {
        // The decision to finish is delegated to baseUtils.
        if (this.baseUtils.shouldFinishActivity()) {
            activity.finish();
        }
    }

    @Override
    public final boolean hasActivity() {
        return this.activity != null;
    }

    @Override
    public final void finishActivity() {
        if (this.activity != null) {
            this.activity.finish();
        }
    }

    @Override
    public final Button getActionButton() {
        return this.actionButton;
    }

    @Override
    public final void showCustomMessage(final CharSequence customText, final String problemDescription) {
        // Shows the message view kV and fills its two texts where present, then hides kW. Views
        // missing from the layout are simply skipped.
        if (this.activity != null) {
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (UploadDownloadStatusActivityUtils.this.activity != null) {
                        View message = UploadDownloadStatusActivityUtils.this.activity.findViewById(R.id.kV);
                        if (message != null) {
                            message.setVisibility(View.VISIBLE);
                            TextView customTextView = (TextView) message.findViewById(R.id.po);
                            if (customTextView != null) {
                                customTextView.setText(customText);
                            }
                            TextView descriptionTextView = (TextView) message.findViewById(R.id.pn);
                            if (descriptionTextView != null) {
                                descriptionTextView.setText(problemDescription);
                            }
                        }
                        View progressLayout = UploadDownloadStatusActivityUtils.this.activity.findViewById(R.id.kW);
                        if (progressLayout != null) {
                            progressLayout.setVisibility(View.GONE);
                        }
                    }
                }
            });
        }
    }

    @Override
    public final void showActionButton(boolean showRemainingTime) {
        (new Object[1])[0] = false;
        // A button that is null or GONE is left alone, so this only reveals a button that is
        // merely invisible.
        if (!(this.actionButton == null || this.actionButton.getVisibility() == 8 || this.activity == null)) {
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (UploadDownloadStatusActivityUtils.this.activity != null) {
                        UploadDownloadStatusActivityUtils.this.actionButton.setVisibility(View.VISIBLE);
                        if (UploadDownloadStatusActivityUtils.this.activity.getResources().getBoolean(R.bool.A) && UploadDownloadStatusActivityUtils.this.remainingTimeText != null) {
                            UploadDownloadStatusActivityUtils.this.remainingTimeText.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
        }
    }

    @Override
    public final void updateCounterText() {
        if (this.activity != null) {
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (UploadDownloadStatusActivityUtils.this.activity != null) {
                        // The counter view is looked up by id on each run, replacing whatever
                        // setCounterText stored.
                        UploadDownloadStatusActivityUtils.this.counterText = (TextView) UploadDownloadStatusActivityUtils.this.activity.findViewById(R.id.B);
                        if (UploadDownloadStatusActivityUtils.this.counterText != null) {
                            // The ratio is turned into a rounded percent, e.g. 0.75 gives "75",
                            // which fills the format returned by getThresholdMessageResId.
                            String percentage = Integer.toString(Math.round(UploadDownloadStatusActivityUtils.this.apiConfig.getWarningThresholdRatio() * 100.0F));
                            String counterMessage = String.format(UploadDownloadStatusActivityUtils.this.resources.getString(UploadDownloadStatusActivityUtils.this.getThresholdMessageResId()), percentage);
                            UploadDownloadStatusActivityUtils.this.counterText.setText(counterMessage);
                        }
                    }
                }
            });
        }
    }

    @Override
    public final String setStatusMode(int statusMode, boolean countdownEnabled) {
        this.statusMode = statusMode;
        this.countdownEnabled = countdownEnabled;
        // The message is computed after both fields are assigned, so getStatusMessage reads the
        // new mode and countdown flag.
        String counterMessage = getStatusMessage();
        // Only mode 0 clears the counter; other modes leave its text unchanged.
        if (this.statusMode == 0 && this.activity != null) {
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (UploadDownloadStatusActivityUtils.this.activity != null) {
                        UploadDownloadStatusActivityUtils.this.counterText = (TextView) UploadDownloadStatusActivityUtils.this.activity.findViewById(R.id.B);
                        if (UploadDownloadStatusActivityUtils.this.counterText != null) {
                            UploadDownloadStatusActivityUtils.this.counterText.setText("");
                        }
                    }
                }
            });
        }
        Object[] logArgs = {this.statusMode, counterMessage};
        return counterMessage;
    }

    @Override
    public final int getTransferSizeKb() {
        // The configured value is divided by 1024 and rounded, e.g. 1536 gives 1.5, which
        // Math.round turns into 2.
        return Math.round(((float) this.apiConfig.getConfirmAfterMobileUploadSizeKb()) / 1024.0f);
    }

    @Override
    public final void updateProgressLayoutVisibility() {
        boolean show = true;
        if (this.activity != null) {
            // The layout can only show while the action button exists and is VISIBLE (0).
            if (this.actionButton == null || this.actionButton.getVisibility() != 0) {
                show = false;
            }
            if (show) {
                int pendingCount;
                if (intentActionEndsWith(".intent.action.UPLOAD_STATUS", this.activity.getIntent())) {
                    pendingCount = this.uploadQueue.getTransferState();
                } else {
                    pendingCount = this.downloadQueue.getTransferState();
                }
                // Shown only while the queue state is non-zero and has no flags outside 0xb84
                show = pendingCount != 0 && (pendingCount & ~0xb84) == 0;
            }
            // 0 and 8 are View.VISIBLE and View.GONE. Views are touched directly here, so this
            // runs on the UI thread, as it does from completeProgress's runnable.
            this.activity.findViewById(R.id.pc).setVisibility(show ? 0 : 8);
        }
    }

    @Override
    public final void hideProgressLayout() {
        if (this.activity != null) {
            // Uses the layout looked up by id pc, not the progressLayout field.
            this.activity.findViewById(R.id.pc).setVisibility(View.GONE);
        }
    }

    @Override
    public final void hideActionButton() {
        (new Object[1])[0] = this.actionButton;
        // The remaining-time view becomes INVISIBLE rather than GONE, so it keeps its space in the
        // layout; views are changed directly, without a UI post.
        if (this.activity != null) {
            if (this.actionButton != null) {
                this.actionButton.setVisibility(View.GONE);
            }
            if (this.remainingTimeText != null) {
                this.remainingTimeText.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public final void showActionAndTime(boolean isUpdateRemainingTime) {
        // Views are changed directly, without a UI post. With true, the remaining-time view is
        // first refreshed from progressValues, and it is made visible only when boolean resource A
        // is true.
        if (this.activity != null) {
            if (this.actionButton != null) {
                this.actionButton.setVisibility(View.VISIBLE);
            }
            if (this.remainingTimeText != null) {
                if (isUpdateRemainingTime) {
                    this.remainingTimeText.setText((CharSequence) this.progressValues.get("remaining_time"));
                }
                if (this.activity.getResources().getBoolean(R.bool.A)) {
                    this.remainingTimeText.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public final synchronized String getUploadTitle() {
        String title;
        title = "";
        List<DescriptionItem> itemsList = this.uploadQueue.getQueuedItems();
        if (!itemsList.isEmpty()) {
            if (this.uploadQueue.isTranscoding() && !itemsList.isEmpty()) {
                title = itemsList.get(0).getTranscodedPath();
                if (title != null) {
                    title = title.substring(title.lastIndexOf("/") + 1);
                } else {
                    title = "";
                }
            } else {
                // Not transcoding: the processed count followed by the vh string, e.g. "3 " plus
                // vh.
                title = String.valueOf(this.uploadQueue.getProcessedCount()) + " " + this.context.getString(R.string.vh);
            }
        }
        return title;
    }

    private String formatDuration(long durationSeconds) {
        // Truncating breakdown: 125 gives "2","5" for va, 3725 gives "1","2" for uZ, and 90061
        // gives "1","1","1" for uY. Negative input, or input at or above the last bound, returns
        // null.
        if (durationSeconds >= 0) {
            if (durationSeconds < 3600) {
                return String.format(this.context.getString(R.string.va), new Object[]{String.valueOf(durationSeconds / 60), String.valueOf(durationSeconds % 60)});
            } else if (durationSeconds < 86400) {
                return String.format(this.context.getString(R.string.uZ), new Object[]{String.valueOf(durationSeconds / 3600), String.valueOf((durationSeconds % 3600) / 60)});
            } else if (durationSeconds < 31536000000L) {
                return String.format(this.context.getString(R.string.uY), new Object[]{String.valueOf((int) (durationSeconds / 86400)), String.valueOf((int) ((durationSeconds % 86400) / 3600)), String.valueOf((int) ((durationSeconds % 3600) / 60))});
            }
        }
        return null;
    }

    @Override
    public final String formatEta(long durationSeconds) {
        if (durationSeconds >= 0) {
            if (durationSeconds < 60) {
                return String.format(this.context.getString(R.string.uu), new Object[]{String.valueOf(durationSeconds)});
            } else if (durationSeconds < 3600) {
                return String.format(this.context.getString(R.string.ut), new Object[]{(durationSeconds % 60 >= 30 ? Long.valueOf((durationSeconds / 60) + 1) : String.valueOf(durationSeconds / 60))});
            } else if (durationSeconds < 86400) {
                return String.format(this.context.getString(R.string.us), new Object[]{durationSeconds % 3600 >= 1800 ? Long.valueOf((durationSeconds / 3600) + 1) : String.valueOf(durationSeconds / 3600)});
            } else if (durationSeconds < 31536000000L) {
                return String.format(this.context.getString(R.string.ur), new Object[]{String.valueOf((int) ((durationSeconds % 86400) >= 43200 ? (durationSeconds / 86400) + 1 : durationSeconds / 86400))});
            }
        }
        return null;
    }

    @Override
    public final synchronized String getUploadRemainingTime() {
        // Also caches the session data that updateProgressValues checks. The result is null when
        // the estimate is not valid.
        this.sessionData = this.uploadQueue.getSessionTransferData();
        return this.sessionData.isEstimateValid() ? formatDuration(this.sessionData.getRemainingTime()) : null;
    }

    @Override
    public final synchronized String getDownloadRemainingTime() {
        // Same as getUploadRemainingTime but for the download queue, and it overwrites the same
        // cached session data.
        this.sessionData = this.downloadQueue.getSessionTransferData();
        return this.sessionData.isEstimateValid() ? formatDuration(this.sessionData.getRemainingTime()) : null;
    }

    @Override
    public final synchronized String getUploadStatusText() {
        String uploadStatus = "";
        List<DescriptionItem> itemsList = this.uploadQueue.getQueuedItems();
        if (!itemsList.isEmpty()) {
            if (this.uploadQueue.isTranscoding() && !itemsList.isEmpty()) {
                uploadStatus = itemsList.get(0).getTranscodedPath();
                if (uploadStatus != null) {
                    uploadStatus = uploadStatus.substring(uploadStatus.lastIndexOf("/") + 1);
                } else {
                    uploadStatus = "";
                }
            } else {
                uploadStatus = String.valueOf(this.uploadQueue.getTotalCount() - this.uploadQueue.getProcessedCount()) + " " + this.context.getString(R.string.vh);
            }
        }
        return uploadStatus;
    }

    @Override
    public final void setSavedState(Bundle savedState) {
        this.savedState = savedState;
    }

    @Override
    public final void setActivity(Activity activity) {
        Object[] objArr = new Object[2];
        objArr[0] = activity;
        objArr[1] = (activity == null || activity.getIntent() == null) ? null : activity.getIntent().getAction();
        this.activity = activity;
    }

    @Override
    public final void setProgressText(TextView progressText) {
        this.progressText = progressText;
    }

    @Override
    public final void setFileContentText(TextView fileContentText) {
        this.fileContentText = fileContentText;
    }

    @Override
    public final void setProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    @Override
    public final void setRemainingTimeText(TextView remainingTimeText) {
        this.remainingTimeText = remainingTimeText;
    }

    @Override
    public final void showStatusResource(final int resourceId) {
        if (this.activity != null) {
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (UploadDownloadStatusActivityUtils.this.activity != null && UploadDownloadStatusActivityUtils.this.fileContentText != null) {
                        UploadDownloadStatusActivityUtils.this.fileContentText.setText(resourceId);
                    }
                }
            });
        }
    }

    @Override
    public final void setProgressLayout(RelativeLayout progressLayout) {
        this.progressLayout = progressLayout;
    }

    @Override
    public final View getProgressLayout() {
        return this.progressLayout;
    }

    @Override
    public final void setActionButton(Button actionButton) {
        this.actionButton = actionButton;
    }

    @Override
    public final void setCounterText(TextView counterText) {
        this.counterText = counterText;
    }

    @Override
    public final int getStatusMode() {
        return this.statusMode;
    }

    @Override
    public final Bundle getSavedState() {
        return this.savedState;
    }

    @Override
    public final TextView getFileContentText() {
        return this.fileContentText;
    }

    @Override
    public final ProgressBar getProgressBar() {
        return this.progressBar;
    }

    @Override
    public final TextView getProgressText() {
        return this.progressText;
    }

    @Override
    public final HashMap<String, Object> getProgressValues() {
        return this.progressValues;
    }

    @Override
    public final void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public final void setSizePrefix(String sizePrefix) {
        this.sizePrefix = sizePrefix;
    }

    @Override
    public final int getMode() {
        return this.mode;
    }

    @Override
    public final boolean isPending() {
        return this.pending;
    }

    @Override
    public final Activity getHostActivity() {
        return this.activity;
    }

    @Override
    public final void setRemainingTimeVisibility(final int visibility) {
        if (this.activity != null) {
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (UploadDownloadStatusActivityUtils.this.remainingTimeText != null) {
                        UploadDownloadStatusActivityUtils.this.remainingTimeText.setVisibility(visibility);
                    }
                }
            });
        }
    }

    @Override
    public final void setRestoreMode(boolean restoreMode) {
        this.restoreMode = restoreMode;
    }

    /** The counter text: a format taking the warning threshold in percent. */
    int getThresholdMessageResId() {
        return R.string.transfer_threshold_message;
    }

    /**
     * Restore mode always counts as having items; otherwise the holder's list must be non-empty.
     */
    public final boolean hasDescriptionItems() {
        return this.restoreMode || !this.descriptionHolder.getDescriptionItems().isEmpty();
    }
}
