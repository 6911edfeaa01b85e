/*
 * Shows the progress and results of a restore scan and tells the hosting activity once three
 * independent jobs have finished: a media scan, a message and call-log count, and a settings
 * restore. Each job's callback stores its result in a field, sets that job's done flag, refreshes
 * the on-screen counts through updateViews and calls notifyListenerIfReady. That method reports
 * all three results together, and only after every flag is set. The message job runs only when
 * message or call-log sync is enabled, and the settings job only when the space-type string
 * resource equals "pcloud"; a skipped job has its flag opened at once. The cancel button stops
 * active downloads and closes the activity, and onDestroy cancels the scan task.
 */
package com.bridato.syncdrive.android.ui.gui.fragments;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.bridato.lcc.mm.model.MessagesCounts;
import com.bridato.syncdrive.android.model.datalayer.gui.callback.AbstractGuiCallback;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.tasks.AllMediaScanTask;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.tasks.AllMediaScanTaskFactory;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.tasks.MediaRestoreScanState;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.tasks.MessageCountTaskFactory;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.tasks.RestoreUtils.MobileFolder;
import com.bridato.syncdrive.android.model.transport.DownloadQueue;
import com.bridato.syncdrive.android.model.util.sync.settings.SettingsManager;
import com.bridato.syncdrive.android.model.util.sync.settings.SettingsManager.SettingsOperationListener;
import com.bridato.syncdrive.android.model.util.sync.settings.request.SettingsRequestStatus;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.widget.RestoreScannerView;
import com.minonia.mct.sdk.interfaces.MobileContentTransfer;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import javax.inject.Inject;

public class RestoreScannerFragment extends AbstractBaseFragment implements View.OnClickListener {
    @Inject
    AllMediaScanTaskFactory mAllMediaScanTaskFactory;
    @Inject
    DownloadQueue mDownloadQueue;
    @Inject
    MessageCountTaskFactory mMessagesCountTaskFactory;
    @Inject
    MobileContentTransfer mMobileContentTransfer;
    @Inject
    SettingsManager mSettingsManager;
    /**
     * Kept so onDestroy can cancel the scan; it is null before onCreateView starts the scan and
     * after cancellation.
     */
    private AllMediaScanTask scanTask;
    RestoreScannerView scannerView;
    /**
     * The three done flags gate notifyListenerIfReady. The callbacks set them from whichever
     * thread delivers the result, and the UI-thread runnables read them.
     */
    boolean scanDone;
    boolean settingsDone;
    boolean messagesDone;
    MediaRestoreScanState scanState;
    MessagesCounts messagesCounts;
    SettingsDetails settingsDetails;
    /**
     * Taken from the "folder" argument. It stays null when that key is absent, and it is passed
     * unchanged to both the scan factory and the settings restore.
     */
    private MobileFolder mobileFolder;
    /**
     * Read from the "fragment_visibility" argument, which defaults to visible. It is applied once,
     * to the root view in onCreateView; hideScanView sets it to GONE so that a view created
     * afterwards also starts hidden.
     */
    private int visibility = View.VISIBLE;
    private Button cancelButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            visibility = bundle.getInt("fragment_visibility", View.VISIBLE);
            if (bundle.containsKey("folder")) {
                mobileFolder = bundle.getParcelable("folder");
            }
        }
    }

    @Override
    @SuppressLint("WrongConstant")
    @SuppressWarnings("checkstyle:innerassignment")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no container nothing is inflated, no job is started and null is returned, so none
        // of the done flags are ever set.
        View view = null;
        if (container != null) {
            view = inflater.inflate(R.layout.cY, null);
            scannerView = (RestoreScannerView) view.findViewById(R.id.lI);
            view.setVisibility(visibility);
            cancelButton = (Button) view.findViewById(R.id.cc);
            cancelButton.setOnClickListener(this);
            // Called before any job starts, so all counts first show as 0.
            updateViews();
            // Captured as a final local so the anonymous callbacks below and
            // startSettingsOperation all use the same folder.
            final MobileFolder folder = mobileFolder;
            final AbstractGuiCallback callback = new AbstractGuiCallback() {
                @Override
                @SuppressWarnings("checkstyle:hiddenfield")
                public void onSuccess(Object result) {
                    MediaRestoreScanState state = (MediaRestoreScanState) result;
                    scanState = state;
                    scanDone = true;
                    updateViews();
                    notifyListenerIfReady();
                }

                @Override
                @SuppressWarnings("checkstyle:hiddenfield")
                public void onProgress(Object result) {
                    if (result instanceof MediaRestoreScanState) {
                        MediaRestoreScanState status = (MediaRestoreScanState) result;
                        scanState = status;
                        // A progress report means the scan is still running. Clearing the flag
                        // keeps notifyListenerIfReady from reporting a partial scan, even if an
                        // earlier report had set it.
                        scanDone = false;
                        updateViews();
                        notifyListenerIfReady();
                    }
                }

                @Override
                public boolean onError(Exception exception) {
                    // On failure an empty state stands in for the result, so the views and the
                    // listener receive a non-null scan state and the gate still opens.
                    scanState = new MediaRestoreScanState();
                    scanDone = true;
                    updateViews();
                    notifyListenerIfReady();
                    return false;
                }
            };
            scanTask = mAllMediaScanTaskFactory.create(callback, folder);
            scanTask.execute();
            if (mApiConfigManager.isMessageSyncEnabled() || mApiConfigManager.isCallLogSyncEnabled()) {
                MessageCountTaskFactory messageCountTaskFactory = mMessagesCountTaskFactory;
                AbstractGuiCallback callback1 = new AbstractGuiCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        MessagesCounts counts = (MessagesCounts) result;
                        messagesCounts = counts;
                        messagesDone = true;
                        updateViews();
                        notifyListenerIfReady();
                    }

                    @Override
                    public boolean onError(Exception exception) {
                        // Zero counts stand in for the result, so the view shows 0 messages and 0
                        // calls and the listener still receives non-null counts.
                        MessagesCounts emptyCounts = new MessagesCounts();
                        emptyCounts.setCallCount(0);
                        emptyCounts.setMmsCount(0);
                        emptyCounts.setSmsCount(0);
                        emptyCounts.setTotalCount(0);
                        messagesCounts = emptyCounts;
                        messagesDone = true;
                        updateViews();
                        notifyListenerIfReady();
                        return false;
                    }
                };
                messageCountTaskFactory.create(callback1).execute();
            } else {
                // When the count task is skipped, the gate opens at once and messagesCounts stays
                // null; updateViews then treats every count as 0.
                messagesDone = true;
            }
            // Only the "pcloud" space type runs the settings restore. Any other value opens the
            // settings gate at once with an all-zero SettingsDetails.
            final String spaceType = getString(R.string.eC);
            if ("pcloud".equals(spaceType)) {
                startSettingsOperation(folder);
            } else {
                settingsDetails = new SettingsDetails();
                settingsDone = true;
            }
        }
        return view;
    }

    /**
     * Fires only when the scan, message and settings flags are all set, and it posts the report to
     * the UI thread. The hosting activity must implement RestoreScanListener; otherwise nothing is
     * reported. Every call made after all three flags are set posts another report.
     */
    final void notifyListenerIfReady() {
        if (scanDone && messagesDone && settingsDone) {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The activity is checked again inside the runnable, because the fragment
                        // can detach between posting and running.
                        if (getActivity() != null && getActivity() instanceof RestoreScanListener) {
                            RestoreScanListener listener = (RestoreScanListener) getActivity();
                            listener.onScanFinished(scanState, messagesCounts, settingsDetails);
                        }
                    }
                });
            }
        }
    }

    /**
     * Re-renders every counter from the current scanState, messagesCounts and settingsDetails on
     * the UI thread, so it can be called from any callback thread. A null source shows as 0.
     */
    final void updateViews() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                @SuppressWarnings("checkstyle:innerassignment")
                public void run() {
                    if (getActivity() != null) {
                        int smsCount = 0;
                        int mmsCount = 0;
                        int callCount = 0;
                        String text;
                        // The title is only set once a total is known. For example, 3 of 10
                        // processed formats the title with "3" and "10"; a total of 0 leaves the
                        // existing title text.
                        if (scanState != null && scanState.getTotalCount() > 0) {
                            text = getString(R.string.qn,
                                    String.valueOf(scanState.getProcessedCount()),
                                    String.valueOf(scanState.getTotalCount()));
                            scannerView.setTitleText(text);
                        }
                        text = getString(R.string.qs,
                                String.valueOf(scanState != null ? scanState.getAddedItems().size() : 0));
                        scannerView.setSubtitleText(text);
                        text = getString(R.string.qu,
                                String.valueOf(scanState != null ? scanState.getUpdatedItems().size() : 0));
                        scannerView.setFirstDetailText(text);
                        text = getString(R.string.qr,
                                String.valueOf(scanState != null ? scanState.getDeletedItems().size() : 0));
                        scannerView.setSecondDetailText(text);
                        text = getString(R.string.qp,
                                String.valueOf(scanState != null ? scanState.getUnchangedItems().size() : 0));
                        scannerView.setThirdDetailText(text);
                        if (settingsDetails != null) {
                            String size = String.valueOf(settingsDetails.getTotalSize());
                            scannerView.setTrailingSecondText(getString(R.string.qt, size));
                        } else {
                            String zeroSize = String.valueOf("0");
                            scannerView.setTrailingSecondText(getString(R.string.qt, zeroSize));
                        }
                        MessagesCounts messagesCounts = RestoreScannerFragment.this.messagesCounts;
                        if (messagesCounts != null) {
                            // The count getters can return null, which is shown as 0.
                            mmsCount = messagesCounts.getMmsCount() != null ? messagesCounts.getMmsCount() : 0;
                            smsCount = messagesCounts.getSmsCount() != null ? messagesCounts.getSmsCount() : 0;
                            callCount = messagesCounts.getCallCount() != null ? messagesCounts.getCallCount() : 0;
                        }
                        if (mApiConfigManager.isMessageSyncEnabled()) {
                            // SMS and MMS are combined into one number; for example, 4 SMS and 2
                            // MMS display as 6.
                            int msgCount = smsCount + mmsCount;
                            text = getString(R.string.qq, String.valueOf(msgCount));
                            scannerView.setFourthDetailText(text);
                            scannerView.setFirstIconVisible(true);
                        } else {
                            scannerView.setFirstIconVisible(false);
                        }
                        if (mApiConfigManager.isCallLogSyncEnabled()) {
                            text = getString(R.string.qo, String.valueOf(callCount));
                            scannerView.setTrailingFirstText(text);
                            scannerView.setSecondIconVisible(true);
                        } else {
                            scannerView.setSecondIconVisible(false);
                        }
                        if (settingsDetails != null) {
                            String hiddenCount = String.valueOf(settingsDetails.getTotalCount());
                            String countString = getString(R.string.qt, hiddenCount);
                            scannerView.setTrailingSecondText(countString);
                        } else {
                            String hiddenCount = String.valueOf("0");
                            String countString = getString(R.string.qt, hiddenCount);
                            scannerView.setTrailingSecondText(countString);
                        }
                    }
                }
            });
        }
    }

    /**
     * Starts the settings restore for the folder. Its listener stores a SettingsDetails, sets
     * settingsDone and calls notifyListenerIfReady on every terminal path: finish, error and
     * status list.
     */
    private void startSettingsOperation(MobileFolder folder) {
        SettingsManager settingsManager = mSettingsManager;
        FutureTask<Boolean> task = settingsManager.startRestore(folder, new SettingsOperationListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {
                settingsDetails = new SettingsDetails();
                // The settings gate opens in both branches and the listener is checked in both
                // (settings may finish last); the view is refreshed only when restore settings exist.
                if (mSettingsManager.getRestoreSettings() != null) {
                    settingsDone = true;
                    updateViews();
                    notifyListenerIfReady();
                } else {
                    settingsDone = true;
                    notifyListenerIfReady();
                }
            }

            @Override
            @SuppressWarnings("AndroidToastUsage")
            public void onError(final int errorCode) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Resources resources = getActivity().getResources();
                            String message = resources.getString(R.string.qx) + errorCode;
                            Toast toast = Toast.makeText(getActivity(), message, Toast.LENGTH_LONG);
                            toast.show();
                        }
                    });
                }
                // An error still opens the settings gate with an empty SettingsDetails, after
                // showing a toast that appends the numeric code to the message; for example, code
                // 5 adds "5".
                settingsDetails = new SettingsDetails();
                if (mSettingsManager.getRestoreSettings() != null) {
                    settingsDone = true;
                    updateViews();
                    notifyListenerIfReady();
                } else {
                    settingsDone = true;
                    notifyListenerIfReady();
                }
            }

            @Override
            @SuppressWarnings("AndroidToastUsage")
            public void onStatusList(ArrayList<SettingsRequestStatus> statuslist) {
                // Joins every non-empty status detail with ". " and skips null entries; for
                // example, details "A" and "B" give "A. B. ". An empty list produces only the
                // message prefix.
                StringBuilder statusMessage = new StringBuilder();
                if (statuslist.size() > 0) {
                    for (int i = 0; i < statuslist.size(); i++) {
                        SettingsRequestStatus status = statuslist.get(i);
                        boolean hasErrorDetails = status != null && !TextUtils.isEmpty(status.getDetails());
                        if (hasErrorDetails) {
                            statusMessage.append(status.getDetails());
                            statusMessage.append(". ");
                        }
                    }
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Resources resources = getActivity().getResources();
                        String message = resources.getString(R.string.qx) + statusMessage.toString();
                        Toast toast = Toast.makeText(getActivity(), message, Toast.LENGTH_LONG);
                        toast.show();
                    }
                });
                // As in onError, the status list ends the settings job with an empty
                // SettingsDetails.
                settingsDetails = new SettingsDetails();
                if (mSettingsManager.getRestoreSettings() != null) {
                    settingsDone = true;
                    updateViews();
                    notifyListenerIfReady();
                } else {
                    settingsDone = true;
                    notifyListenerIfReady();
                }
            }

            @Override
            public void onResult(Bundle result) {
            }
        });
        FutureTask<Boolean> futureTask = task;
        // run() executes the task on the calling thread, so onCreateView does not continue until
        // the restore request has run. get() then returns that finished result, and any exception
        // it throws is discarded.
        futureTask.run();
        try {
            futureTask.get();
        } catch (InterruptedException e) {
            e.getMessage();
        } catch (ExecutionException e) {
            e.getMessage();
        }
    }

    /**
     * Hides only the scanner layout inside the root view, and the stored visibility keeps later
     * views hidden. The flags argument does not affect the result.
     */
    public final void hideScanView(int flags) {
        visibility = View.GONE;
        View rootView = getView();
        if (rootView != null) {
            View scannerLayout = rootView.findViewById(R.id.lH);
            if (scannerLayout != null) {
                scannerLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.cc) {
            // Downloads are cancelled only while one is in progress, and the activity is then
            // closed in both cases.
            if (mDownloadQueue.isDownloading()) {
                mDownloadQueue.cancelAll();
            }
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Cancelling with interruption stops a scan that is still running from delivering further
        // callbacks through this task. The field is cleared so the cancel happens only once.
        if (scanTask != null) {
            scanTask.cancel(true);
            scanTask = null;
        }
        super.onDestroy();
    }

    /**
     * Implemented by the hosting activity to receive the three results once all of them are ready.
     * messagesCounts is null when the message and call-log counts were skipped.
     */
    public interface RestoreScanListener {
        void onScanFinished(MediaRestoreScanState mediaRestoreScanState, MessagesCounts messagesCounts, SettingsDetails settingsDetails);
    }
}
