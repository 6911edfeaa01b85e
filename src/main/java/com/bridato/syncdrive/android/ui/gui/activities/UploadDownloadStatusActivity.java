/*
 * Shows the status of an upload, a download or a restore cancellation, chosen by the suffix of the
 * intent action, and lets the user cancel the transfer or act on its error flags. onCreate picks
 * the upload or download TransferStatusActivityUtils, checks permissions and the caller's
 * certificate bytes, binds the layout views into that helper and restores saved progress; onResume
 * then sets mode, button text and progress from the queues. The helper holds the views, the host
 * activity and a progress-values map shared by onCreate, onResume, onSaveInstanceState and
 * onDestroy. A click on the error popup sends the queue's error flags to an auth refresh, a
 * RoamingActivity prompt or a retry, and a confirmed prompt re-enters the same handler with the
 * retry forced.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridato.syncdrive.android.model.Constants;
import com.bridato.syncdrive.android.model.configuration.ApplicationState;
import com.bridato.syncdrive.android.model.gui.description.dto.query.QueryDto;
import com.bridato.syncdrive.android.model.transport.DownloadDescriptionItemHolder;
import com.bridato.syncdrive.android.model.transport.DownloadQueue;
import com.bridato.syncdrive.android.model.transport.UploadQueue;
import com.bridato.syncdrive.android.model.util.CancelAllDownloadTask;
import com.bridato.syncdrive.android.model.util.CancelAllUploadTask;
import com.bridato.syncdrive.android.model.util.Converter;
import com.bridato.syncdrive.android.model.util.MessageLooperThread;
import com.bridato.syncdrive.android.model.util.PackageSignatureHelper;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.adapters.paging.PagingActivity;
import com.bridato.syncdrive.android.ui.datalayer.gui.endpoints.tasks.RestoreTask;
import com.bridato.syncdrive.android.ui.gui.dialogs.fileactions.UploadStatusUiUpdater;
import com.bridato.syncdrive.android.ui.gui.fragments.DownloadHelper;
import com.bridato.syncdrive.android.ui.permission.activities.PermissionDialogActivity;
import com.minonia.auth.AuthModelException;
import com.minonia.auth.AuthenticationManager;
import com.minonia.storage.preferences.PreferencesEndPoint;
import com.minonia.storage.util.TextUtils;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Provider;

/**
 * The PagingActivity methods are fixed stubs; the screen's real work runs through the lifecycle
 * methods, onClick and the two transfer-state handlers.
 */
public class UploadDownloadStatusActivity extends BaseActivity implements View.OnClickListener, Constants, PagingActivity {
    @Inject
    DownloadQueue mDownloadQueue;

    @Inject
    UploadQueue mUploadQueue;

    @Inject
    UploadStatusUiUpdater mUploadStatusUiUpdater;

    @Inject
    RestoreTask.RestoreTaskListener mRestoreTaskListener;

    @Inject
    Provider<CancelAllDownloadTask> mCancelAllDownloadTaskProvider;

    @Inject
    DownloadHelper mDownloadHelper;

    @Inject
    Provider<CancelAllUploadTask> mCancelAllUploadTaskProvider;

    @Inject
    AuthenticationManager mAuthenticationManager;
    
    @Inject
    @Named("upload")
    TransferStatusActivityUtils mUploadStatusActivityUtils;
    
    @Inject
    @Named("download")
    TransferStatusActivityUtils mDownloadStatusActivityUtils;
    
    /**
     * Points at the injected upload helper or the download helper, set at the start of onCreate;
     * stays null when the intent action matches none of the three suffixes, which is why onDestroy
     * checks it.
     */
    private TransferStatusActivityUtils statusUtils;

    /**
     * Set by onActivityResult and consumed once by the next onResume, so progress is not repainted
     * from queue state right after a RoamingActivity prompt returns.
     */
    private boolean activityResultReceived = false;

    @Inject
    PackageSignatureHelper mPackageSignatureHelper;
    
    @Inject
    Converter mConverter;
    
    @Inject
    PreferencesEndPoint mPreferencesEndPoint;
    
    @Inject
    DownloadDescriptionItemHolder mDownloadDescriptionItemHolder;
    
    @Inject
    MessageLooperThread mMessageLooperThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restore cancellation reuses the download helper. The helper is chosen before any other
        // step because getActivity and every later step read it.
        if (isUploadStatusAction()) {
        	statusUtils = mUploadStatusActivityUtils;
        } else if (isDownloadStatusAction() || isRestoreCancellationAction()) {
        	statusUtils = mDownloadStatusActivityUtils;
        }
        // Missing mandatory permissions forward to the permission dialog and finish this activity;
        // the getExited check below then stops setup.
        if (!mPermissionManager.hasAllPermissions(this, mPermissionConstants.getMandatoryPermissions())) {
            Intent callPermissionDialogIntent = new Intent(this, PermissionDialogActivity.class);
            startActivity(callPermissionDialogIntent);
            finish();
        }
        if (getExited()) return;
        // The caller must pass its certificate bytes as "cert_bytes"; if they do not match the
        // package signature, the activity finishes before any view is bound.
        byte[] certBytes = getIntent().getByteArrayExtra("cert_bytes");
        if (!mPackageSignatureHelper.matchesSignature(certBytes)) {
            finish();
            return;
        }
        // The saved bundle is kept in the helper now and written into the views once they are
        // bound below.
        statusUtils.setSavedState(savedInstanceState);
        // When the network-switching dialogs attach this screen, an alternate layout is shown and
        // the helper's host is cleared, so getActivity returns null and onResume and
        // onSaveInstanceState skip their work.
        if (mNetworkSwitchingDialogs.attachStatusActivity(this)) {
            setContentView(R.layout.dG);
            statusUtils.setActivity((Activity) null);
            return;
        } else {
            boolean isUploading = mUploadQueue.hasPendingItems();
            boolean isDownloading = mDownloadQueue.isDownloading();
            boolean downloadError = mUploadQueue.hasFailedItems();

            // The screen is kept only when its action has something to show: a running download,
            // pending or failed uploads, or any restore cancellation. Otherwise finish is
            // requested, but the setup below still runs.
            if (!((isDownloadStatusAction() && isDownloading)
                    || (isUploadStatusAction() && (isUploading || downloadError)) || isRestoreCancellationAction())) {
                this.finish();
            }
            // Makes this activity the helper's host, which is what getActivity returns.
            statusUtils.setActivity(this);

        }

        // Both the progress layout and the action button get this activity as click listener;
        // onClick tells them apart by view id.
        setContentView(R.layout.dV);
        ((TextView) findViewById(R.id.ph)).setText(R.string.nG);
        ((TextView) findViewById(R.id.pg)).setText(R.string.nU);
        statusUtils.setFileContentText((TextView) findViewById(R.id.pf));
        statusUtils.setProgressText((TextView) findViewById(R.id.pd));
        statusUtils.setProgressBar((ProgressBar) findViewById(R.id.pe));
        statusUtils.setProgressLayout((RelativeLayout) findViewById(R.id.kW));
        if (statusUtils.getProgressLayout() != null) {
            statusUtils.getProgressLayout().setOnClickListener(this);
        }
        TextView mPendingUploadActionTextView = (TextView) findViewById(R.id.oZ);
        statusUtils.setRemainingTimeText(mPendingUploadActionTextView);
        // INVISIBLE hides the remaining-time text but keeps its space in the layout.
        if (!getResources().getBoolean(R.bool.A)) {
            statusUtils.setRemainingTimeVisibility(View.INVISIBLE);
        }
        statusUtils.setActionButton((Button) findViewById(R.id.pb));
        try {
            if (statusUtils.getActionButton() != null) {
                statusUtils.getActionButton().setOnClickListener(this);
            }
            // The popup view is looked up through the helper's host activity set above and is
            // optional.
            View popupLayout = getActivity().findViewById(R.id.pc);
            if (popupLayout != null) {
                popupLayout.setOnClickListener(this);
            }
            statusUtils.setCounterText((TextView) findViewById(R.id.B));

            if (statusUtils.getStatusMode() == 256) {
            	statusUtils.updateCounterText();
            }
            // Saved values go straight into the views and are also copied into the helper's map,
            // but only as non-blank text or a progress other than the -1 default. A saved progress
            // text of "  " is not copied, so a value already in the map survives and wins in
            // refreshProgressViews.
            if (statusUtils.getSavedState() != null) {
            	statusUtils.getFileContentText().setText(statusUtils.getSavedState().getCharSequence("file content progress value"));
            	statusUtils.getProgressBar().setProgress(statusUtils.getSavedState().getInt("progress value"));
            	statusUtils.getProgressText().setText(statusUtils.getSavedState().getCharSequence("progress text"));
                
                CharSequence savedFileProgress = statusUtils.getSavedState().getCharSequence("file content progress value");
                if (savedFileProgress!=null && savedFileProgress.toString().trim().length()>0) {
                	statusUtils.getProgressValues().put("file content progress value", savedFileProgress);
                }

                CharSequence savedProgressText = statusUtils.getSavedState().getCharSequence("progress text");
                if (savedProgressText!=null && savedProgressText.toString().trim().length()>0) {
                	statusUtils.getProgressValues().put("progress text", savedProgressText);
                }

                int savedProgressValue = statusUtils.getSavedState().getInt("progress value", -1);
                if (savedProgressValue!=-1) {
                	statusUtils.getProgressValues().put("progress value", savedProgressValue);
                } 
            }
            refreshProgressViews();  
        } catch (Exception e) {
            // The status screen is left as it is if it cannot be displayed
        }
    }
    
    /**
     * Repaints the three progress views from the helper's map under the same keys as the saved
     * state; a missing key leaves its view unchanged. The casts rely on text keys holding
     * CharSequence and "progress value" holding Integer, as put in onCreate.
     */
    private void refreshProgressViews() {
    	CharSequence fileContentProgressValue = (CharSequence) statusUtils.getProgressValues().get("file content progress value");
        if (fileContentProgressValue != null) {
        	statusUtils.getFileContentText().setText(fileContentProgressValue);
        }

        CharSequence progressText = (CharSequence) statusUtils.getProgressValues().get("progress text");
        if (progressText!=null) {
        	statusUtils.getProgressText().setText(progressText);
        }
        
        Integer progressValue = (Integer) statusUtils.getProgressValues().get("progress value");
        if (progressValue!=null) {
        	statusUtils.getProgressBar().setProgress(progressValue);
        }
    }
    
    private boolean isDownloadStatusAction() {
        return matchesAction(".intent.action.DOWNLOAD_STATUS", getIntent());
    }
    
    private boolean isUploadStatusAction() {
        return matchesAction(".intent.action.UPLOAD_STATUS", getIntent());
    }
    
    private boolean isRestoreCancellationAction() {
        return matchesAction(".intent.action.RESTORE_CANCELLATION", getIntent());
    }
    
    /**
     * Matches by suffix, so any prefix works: "a.b.intent.action.UPLOAD_STATUS" matches
     * ".intent.action.UPLOAD_STATUS". A null or empty action gives false, and such an intent falls
     * into none of the branches.
     */
    private static boolean matchesAction(String expectedActionSuffix, Intent intent) {
        String actualAction = intent.getAction();
        if (TextUtils.isEmpty(actualAction) || TextUtils.isEmpty(expectedActionSuffix)) {
            return false;
        }
        return actualAction.endsWith(expectedActionSuffix);
    }

    @Override
    protected void onResume() {
        // The flag is read and cleared before super.onResume, so it affects only this one resume.
        boolean callingActivityResultReceived = activityResultReceived;
        activityResultReceived = false;
        super.onResume();
        // Null when onCreate took the network-switching path and detached the helper.
        if (getActivity() == null) {
            return;
        }

        boolean isDownloadNotification = isDownloadStatusAction();
        boolean isUploadNotification = isUploadStatusAction();
        boolean isRestoreNotification = isRestoreCancellationAction();
        // The layout is hidden first; each branch below then sets mode and button text for its own
        // action.
        statusUtils.hideProgressLayout();
        
        if (isUploadNotification) {
            UploadQueue queue = mUploadQueue;

            // Counts as pending when items are queued or any error flag is set.
            if (hasPendingUploads()) {
            	statusUtils.setRestoreMode(false);

                if (statusUtils.getActionButton() != null) {
                	statusUtils.getActionButton().setText(R.string.vb);
                }
                statusUtils.setMode(3);
            }

            // Queue progress is shown only with no error flags, no prompt just returned, the UI
            // updater disabled and a non-zero total size. A paused queue shows its item count with
            // text built by the updater; a running one shows the remaining count with the helper's
            // text.
            if (queue.getErrorFlags() == 0 && !callingActivityResultReceived
                    && hasPendingUploads()
                    && !mUploadStatusUiUpdater.isEnabled()
                    && queue.getTotalSize() != 0) {
                boolean isUploadActive = queue.isRunning();
                if (!isUploadActive) {
                    // It isn't running (or is paused)
                    // Update the text to let the user know how many items and the size
                    int numberOfPendingUploads = queue.getItemCount();
                    String message = mUploadStatusUiUpdater.buildUploadStatus(this);
					statusUtils.updateProgress(numberOfPendingUploads, message, statusUtils.getUploadRemainingTime());
				} else {
                    // It is running
                    // Update the text to let the user know how much data is left to upload
					int numberOfPendingFiles = queue.getRemainingCount();
					String message = statusUtils.getUploadStatusText();
                    statusUtils.updateProgress(numberOfPendingFiles, message, statusUtils.getUploadRemainingTime());
                }
            }
            statusUtils.showActionAndTime(true);
        } else if (isDownloadNotification) {
            DownloadQueue queue = mDownloadQueue;
            if (queue.isDownloading()) {
            	statusUtils.setRestoreMode(false);
                if (statusUtils.getActionButton() != null) {
                	statusUtils.getActionButton().setText(R.string.cj);
                }
            	// The status text and the later message both use the restore strings when a
            	// restore is in progress.
            	statusUtils.showText(getString(mDownloadDescriptionItemHolder.isRestoreInProgress() ? R.string.gm : R.string.gd));
            	statusUtils.setMode(2);
                if (mDownloadQueue.isDownloading()
                        && queue.getErrorFlags() == 0 && !callingActivityResultReceived
                        && queue.getTotalSize() != 0) {
                    // One item shows byte progress; several show a percentage, where 30 of 120
                    // bytes gives round(100f*30/120) = 25. The non-zero total-size check above
                    // keeps the divisor from being zero.
                    if (queue.getItemCount() == 1) {
                        // Single download, update the single download notification with new progress
                    		statusUtils.updateByteProgress(queue.getTransferredSize(), queue.getTotalSize(), statusUtils.getDownloadRemainingTime());
                    } else if (queue.getItemCount() > 1) {
                        // Multiple downloads, update the count notification with new progress
                        int progress = Math.round(100f * queue.getTransferredSize()/queue.getTotalSize());
                    // The current item number is itemCount - remainingCount + 1, so 5 items with 3
                    // remaining reads item 3 of 5.
                    String message = String.format(getString(mDownloadDescriptionItemHolder.isRestoreInProgress() ? R.string.gn : R.string.ge),
    					String.valueOf(queue.getItemCount() - queue.getRemainingCount() + 1),
    					String.valueOf(queue.getItemCount()),
    					Converter.toUnitValue(queue.getTransferredSize()).toString(),
    					Converter.toUnitValue(queue.getTotalSize()));
                        statusUtils.updateProgress(progress, message, statusUtils.getDownloadRemainingTime());
                    }
                }
            }
            statusUtils.showActionAndTime(true);
        } else if (isRestoreNotification) {
            // A running restore turns on restore mode and shares mode 2 with downloads.
            if (mRestoreTaskListener.isRestoreRunning()) {
            	statusUtils.setRestoreMode(true);
                if (statusUtils.getActionButton() != null) {
                	statusUtils.getActionButton().setText(R.string.cj);
                }
            statusUtils.setMode(2);
            }
            statusUtils.updateProgressLayoutVisibility();
        }
        // The file text view is null when binding was skipped on the network-switching path.
        if (statusUtils.getFileContentText() != null) {
        	refreshProgressViews();
        }
    }


    /**
     * Reads the error flags of the chosen queue only when it reports errors. Flag 4 starts a
     * background thread that fetches an auth token, keeping the call off the UI thread; a
     * RuntimeException from it is swallowed.
     */
    private void refreshAuthIfNeeded(boolean isUpload, boolean isDownload) {
        int errors = 0;
        if (isUpload) {
            UploadQueue queue = mUploadQueue;
            errors = queue.hasErrors() ? queue.getErrorFlags() : 0;
        } else if (isDownload) {
            DownloadQueue queue = mDownloadQueue;
            errors = queue.hasErrors() ? queue.getErrorFlags() : 0;
        }
        // Authentication error flag
        if ((errors & 4) != 0) {
            Thread refresherThread = new Thread(new Runnable() {
				public void run() {
					try {
						mAuthenticationManager.getAuthToken();
					} catch (RuntimeException e) {
						// A failed refresh is ignored
					}
				}
			});
            refresherThread.start();
        }
    }
    
    @Override
    protected void onDestroy() {
        // Clears the helper's references to this activity and its views so the helper holds none
        // once the activity is gone.
        if (statusUtils != null) {
	        statusUtils.setActivity((Activity) null);
	        statusUtils.setActionButton((Button) null);
	        statusUtils.setCounterText(null);
	        statusUtils.setProgressText((TextView) null);
	        statusUtils.setProgressBar((ProgressBar) null);
	        statusUtils.setProgressLayout((RelativeLayout) null);
	        statusUtils.setFileContentText((TextView) null);
        }
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle saveInstanceState) {
        // Saves only while attached, under the same keys that onCreate restores.
        if (getActivity() != null) {
            saveInstanceState.putCharSequence("file content progress value", statusUtils.getFileContentText().getText());
            saveInstanceState.putInt("progress value", statusUtils.getProgressBar().getProgress());
            saveInstanceState.putCharSequence("progress text", statusUtils.getProgressText().getText());
    }
    super.onSaveInstanceState(saveInstanceState);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.kW) {
            if (isUploadStatusAction()) {
            	// For the upload action, once the queue for the helper's mode has finished, the
            	// notification whose id equals that mode is cancelled and the screen closes.
            	if ((statusUtils.getMode() == 3
            	        && !mUploadStatusUiUpdater.isEnabled() && mUploadQueue.isFinished())
            	        || (statusUtils.getMode() == 2
            	        && !statusUtils.isPending() && mDownloadQueue.isFinished())) {

                    NotificationManager notificationManager =
                            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE));
                    notificationManager.cancel(statusUtils.getMode());
                    finish();
            	} else if (mApiConfigManager.isDownloadStatusEnabled() && !mDownloadQueue.isDownloading()
            	        && statusUtils.getMode() == 2 && statusUtils.isPending()) {
            	    // Nothing is done in this case
            	}
            }
        } else if (view.getId() == R.id.pb) {
            if (isUploadStatusAction()) {
                // A running upload is cancelled before the layout is hidden; a paused one hides
                // the layout first. Both set the cancelled flag and run a fresh cancel-all task
                // from the provider.
                if (hasPendingUploads()
                        && !mUploadStatusUiUpdater.isEnabled() && mUploadQueue.isRunning()) {
                	mUploadQueue.setCancelled(true);
                	mCancelAllUploadTaskProvider.get().execute();
                	statusUtils.hideProgressLayout();
                	statusUtils.updateProgressLayoutVisibility();
                } else if (hasPendingUploads()
                        && !mUploadQueue.isRunning()) {
                	statusUtils.hideProgressLayout();
                	statusUtils.updateProgressLayoutVisibility();
                	mUploadQueue.setCancelled(true);
                    mCancelAllUploadTaskProvider.get().execute();
                }
            } else if (isDownloadStatusAction()) {
                if (mDownloadQueue.isDownloading()) {
                    mCancelAllDownloadTaskProvider.get().execute();
                    statusUtils.showStatusText(getString(R.string.fL), true);
                    statusUtils.hideProgressLayout();
                	statusUtils.updateProgressLayoutVisibility();
                }
                
            } else if (isRestoreCancellationAction()) {                  
                // Restore cancellation stops all downloads and sends message 3 to the looper
                // thread's handler.
                mDownloadHelper.cancelAllDownloads();
                mMessageLooperThread.getHandler().sendEmptyMessage(3);
                statusUtils.hideProgressLayout();
            }
        	// Runs after every action-button click, whichever branch was taken.
        	statusUtils.finishActivityIfDone(this);
        } else if (view.getId() == R.id.pc) {
            // Display the options for the current transfer error state
            if (isUploadStatusAction()) {
                // Popup clicks handle the error state without forcing a retry.
                handleUploadTransferState(false);
            } else if (isDownloadStatusAction()) {
                handleDownloadTransferState(false);
            }
        }
    }

    @Override
    public final void reset() {
        // Paging reset closes this screen; the other paging members return null, do nothing, or
        // always report more.
        this.finish();
    }

    @Override
    public final String getQueryKey() {
        return null;
    }

    @Override
    public final void setLoading(boolean loading) {
    }

    @Override
    public Activity getActivity() {
        // Returns the helper's host, which is null while detached.
        return statusUtils.getHostActivity();
    }

    private boolean hasPendingUploads() {
        UploadQueue queue = mUploadQueue;
        int errors = queue.getErrorFlags();
        // A queue with error flags counts as pending even with no items, so failed uploads keep
        // the screen and its cancel paths active.
        return queue.hasPendingItems() || errors != 0;
    }

    /**
     * Acts only while the popup is visible. Flags with any bit outside 0xb84
     * (0x800|0x200|0x100|0x80|0x4) get no action beyond refreshing layout visibility. Without a
     * forced retry, any flag other than 0x100 leads to an auth refresh or a prompt. For example,
     * 0x104 refreshes auth, 0x100 alone retries at once, and 0x1000 does nothing.
     */
    private void handleUploadTransferState(boolean ignoreStateAndRetry) {
        if (getActivity() != null
        		&& getActivity().findViewById(R.id.pc).getVisibility() == View.VISIBLE) {
            UploadQueue uploadQueue = mUploadQueue;

            int errors = uploadQueue.getErrorFlags();
            if (errors != 0) {
                // Only known error flags are handled
                if ((errors & ~0xb84) == 0) {
                    if (!ignoreStateAndRetry && (errors & ~0x100) != 0) {
                        // Authentication error
                        if ((errors & 4) != 0) {
                            refreshAuthIfNeeded(true, false);
                            return;
                        }
                        // Generic error
                		Intent rc = new Intent(UploadDownloadStatusActivity.this, RoamingActivity.class);
                		rc.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        // Roaming error
                        if ((errors & 0x80) != 0) {
                            if (mPreferencesEndPoint.getSharedPreferences().contains(
                                    "settings_pause_sync_backup_upon_roaming")) {
                                boolean isUploadUponRoamingAllowed = mPreferencesEndPoint
                                        .getBoolean2("settings_pause_sync_backup_upon_roaming");

                                if (isUploadUponRoamingAllowed) {
                                    if ((errors & 0x80) != 0) {
                                        rc.putExtra("CUSTOM_TITLE", getString(R.string.qD));
                                        rc.putExtra("CUSTOM_TEXT", getString(R.string.qC));
                                        startActivityForResult(rc, 49182);
                                        return;
                                    }
                                } else {
                                    setResult(RESULT_OK);
                                }
                            }
                        } else if ((errors & 0x200) != 0) {
                            rc.putExtra("CUSTOM_TITLE", getString(R.string.nf));
                            // The error text is formatted with the helper's transfer size in
                            // kilobytes.
                            int numIgnored = statusUtils.getTransferSizeKb();
                            rc.putExtra("CUSTOM_TEXT", getString(R.string.ne, numIgnored));
                        } else if ((errors & 0x800) != 0) {
                            rc.putExtra("CUSTOM_TITLE", getString(R.string.vd));
                            rc.putExtra("CUSTOM_TEXT", getString(R.string.vc));
                        }

                        // A confirmed prompt comes back through onActivityResult, which calls this
                        // handler again with the retry forced.
                        startActivityForResult(rc, 49182);
                        return;
                    }
                    // Retry old file uploads
                    uploadQueue.retry(errors);
                }
                statusUtils.updateProgressLayoutVisibility();
            }
        }
    }

    /**
     * Download counterpart of the upload handler, with the same mask and flow. Its roaming prompt
     * has no preference check, and the 0x800 text depends on whether a restore is in progress.
     */
    private void handleDownloadTransferState(boolean ignoreStateAndRetry) {
        if (getActivity() != null
        		&& getActivity().findViewById(R.id.pc).getVisibility() == View.VISIBLE) {
            DownloadQueue downloadQueue = mDownloadQueue;

            int errors = downloadQueue.getErrorFlags();
            if (errors != 0) {
                // Only known error flags are handled
                if ((errors & ~0xb84) == 0) {
                    if (!ignoreStateAndRetry && (errors & ~0x100) != 0) {
                        // Authentication error
                        if ((errors & 4) != 0) {
                            refreshAuthIfNeeded(false, true);
                            return;
                        }

                        // Generic error
                		Intent rc = new Intent(UploadDownloadStatusActivity.this, RoamingActivity.class);
        				rc.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        // Roaming error
                        if ((errors & 0x80) != 0) {
                            rc.putExtra("CUSTOM_TITLE", getString(R.string.qD));
                            rc.putExtra("CUSTOM_TEXT", getString(R.string.qC));
                        } else if ((errors & 0x800) != 0) {
                            rc.putExtra("CUSTOM_TITLE", getString(R.string.eW));
                			rc.putExtra("CUSTOM_TEXT", getString(mDownloadDescriptionItemHolder.isRestoreInProgress() ? R.string.ql : R.string.eV));
                        } 

                        startActivityForResult(rc, 49182);
                        return;
                    }
                    // Retry old file downloads
                    downloadQueue.retry(errors);
                }
                statusUtils.updateProgressLayoutVisibility();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Set for every result, cancelled ones too, so the next onResume skips the queue-progress
        // repaint.
        activityResultReceived = true;
        // Only an OK result for the prompt's request code retries, and only while the popup is
        // still visible, since the handlers check for that.
        if (requestCode == 49182 && resultCode == RESULT_OK) {
            // User chose to continue
            if (isUploadStatusAction()) {
                handleUploadTransferState(true);
            } else if (isDownloadStatusAction()) {
                handleDownloadTransferState(true);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final void refresh2() {
    }

    @Override
    public final QueryDto createQuery(String nodeUid) {
        return null;
    }

    @Override
    public final boolean hasMore() {
        return true;
    }
    
	@Override
	protected boolean isApplicationStateValidForActivity(
			ApplicationState applicationState) {
		// The screen may open in any application state except CRASHED.
		return applicationState != ApplicationState.CRASHED;
	}
	
	@Override
	public final String getPagingKey() {
		return null;
	}
}
