/*
 * Runs the transfer-in-progress screen: it wires the progress, summary and app-recommendation
 * views, turns each progress update into sorted per-category rows and status text, and closes the
 * screen once the transfer is done. updateProgress rebuilds itemCategories on the calling thread
 * and posts every view change through runOnUiThread; a complete category set leads to
 * finishTransfer. When finishPending is set, closing waits in finishIfReady until the transfer is
 * complete and the recommendation dialog was dismissed or the offer declined, and the finished
 * flag keeps finish() to a single call. Two Handler tasks run alongside: a Wi-Fi check posted when
 * the network is lost and a timeout check posted in onCreate, both cancelled in onStop. Subclasses
 * supply the stop, close and release hooks and the progress string ids.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.p2p.contenttransfer.util.MobileContentTransferUtils;
import com.bridato.syncdrive.android.model.util.listeners.ConnectivityState;
import com.bridato.syncdrive.android.model.util.listeners.ConnectivityState$Listener;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogFactory;
import com.bridato.syncdrive.android.ui.p2p.adapters.ApplicationRecomendationAdapter;
import com.bridato.syncdrive.android.ui.p2p.adapters.ApplicationRecomendationAdapter$AppListChanges;
import com.bridato.syncdrive.android.ui.p2p.utils.WifiDirectUtils;
import com.minonia.mct.ui.adapters.ContentProgressAdapter;
import com.minonia.mct.ui.adapters.ContentProgressAdapter$Callback;
import com.minonia.p2p.containers.AllTransferableCategories;
import com.minonia.p2p.containers.ItemCategory;
import com.minonia.p2p.containers.TransferableCategory;
import com.minonia.storage.factory.FileFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

public abstract class AbstractTargetTransferInProgressActivity extends AbstractTransferInProgressActivity
        implements ConnectivityState$Listener, ApplicationRecomendationAdapter$AppListChanges {
    protected ContentProgressAdapter categoryAdapter;
    protected Button toggleButton;
    protected TextView titleText;
    protected ImageView closeImage;
    protected TextView statusText;
    protected View summaryView;
    View progressContainer;
    protected View progressView;
    protected ProgressBar progressBar;
    protected TextView detailText;
    protected TextView sizeText;
    protected Button stopButton;
    protected Dialog welcomeDialog;
    protected Button yesButton;
    protected Button noButton;
    /**
     * Appended right after the formatted duration in the status text built in updateProgress.
     */
    protected String transferUnit;

    /**
     * Either of these flags, together with transferComplete, lets finishIfReady close the screen;
     * both are reset there.
     */
    protected boolean dialogDismissed = false;
    protected boolean recommendDeclined = false;
    /**
     * Set just before the finish() call in finishTransfer or finishIfReady, and both paths check
     * it first, so the screen closes only once.
     */
    private boolean finished = false;
    private boolean transferComplete = false;
    private boolean downloadStopped = false;
    /**
     * When true, finishTransfer does not close the screen itself but defers to finishIfReady,
     * which also waits for the recommendation step.
     */
    public boolean finishPending = false;
    @Inject protected DialogFactory mDialogFactory;
    @Inject ApiConfigManager mApiConfigManager;
    RelativeLayout recommendationLayout;
    private GridView appGrid;
    ApplicationRecomendationAdapter recommendationAdapter;
    /**
     * Package names and display names of the checked grid apps, kept side by side and persisted as
     * comma-joined preference strings on each click.
     */
    protected ArrayList<String> selectedBundles = new ArrayList<String>();
    protected ArrayList<String> selectedNames = new ArrayList<>();
    /**
     * Category names in display order, read from a string array in onCreate;
     * ItemCategorySortComparator orders rows by their index in this list.
     */
    protected List<String> categoryOrder ;
    /** The rows of the last progress update. */
    private List<ItemCategory> itemCategories = new ArrayList<ItemCategory>();
    /**
     * Static, so all instances share it: the completed file count of the merged messages row from
     * the latest progress update.
     */
    public static int messagesCompletedFiles = 0;
    @Inject
    protected MobileContentTransferUtils mMobileContentTransferUtils;
    @Inject
    FileFactory mFileFactory;
    @Inject
    ConnectivityState mConnectivityState;

    /**
     * Besides loading categoryOrder, registers for connectivity callbacks and schedules the first
     * timeout check 300000 ms (five minutes) later.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        categoryOrder = Arrays.asList(getResources().getStringArray(R.array.u));
        mConnectivityState.registerListener(this);
        timeoutHandler.postDelayed(timeoutTask, 300000L);
    }



    /**
     * Unregisters the adapter and the connectivity listener before the superclass teardown; the
     * adapter is null-checked because it is only created in initServiceConnection.
     */
    @Override
    protected void onDestroy() {
        if(recommendationAdapter != null) {
            recommendationAdapter.unregister();
        }
        mConnectivityState.unregisterListener(this);
        super.onDestroy();
    }

    protected abstract void onStopClicked();

    protected abstract void setTransferUiVisible(boolean on);

    protected abstract void releaseResources();

    protected abstract void onDownloadStopped();

    protected abstract void onCloseClicked();



    @Override
    protected void onStart() {
        super.onStart();
        mConnectivityState.startListening();
    }

    /**
     * Listening runs only between onStart and onStop; onStop also cancels any pending Wi-Fi check
     * and timeout task.
     */
    @Override
    protected void onStop() {
        super.onStop();
        mConnectivityState.stopListening();
        wifiCheckHandler.removeCallbacks(wifiCheckTask);
        timeoutHandler.removeCallbacks(timeoutTask);
    }

    /**
     * Looks up and wires the views: stop and close go to the subclass hooks, the toggle switches
     * between progress and summary, and the app grid builds the recommendation selection. Summary
     * and progress containers start invisible.
     */
    @Override
    protected final void initServiceConnection() {
        ContentProgressAdapter$Callback callback = new ContentProgressAdapter$Callback() {
        };
        categoryAdapter = new ContentProgressAdapter();
        titleText = (TextView) findViewById(R.id.jK);
        statusText = (TextView) findViewById(R.id.eV);
        summaryView = findViewById(R.id.cK);
        summaryView.setVisibility(View.INVISIBLE);
        progressContainer = findViewById(R.id.jM);
        progressContainer.setVisibility(View.INVISIBLE);
        progressView = findViewById(R.id.kS);
        progressBar = (ProgressBar) findViewById(R.id.jI);
        detailText = (TextView) findViewById(R.id.eS);
        sizeText = (TextView) findViewById(R.id.eR);
        //recommendationLayout, listView
        recommendationLayout = (RelativeLayout) findViewById(R.id.S);
        final ListView listView = (ListView) findViewById(R.id.hs);

        stopButton = (Button) findViewById(R.id.jJ);
        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onStopClicked();
            }
        });
        toggleButton = (Button) findViewById(R.id.jH);
        // The toggle is shown only when this boolean resource is true.
        boolean hideButton = getResources().getBoolean(R.bool.ao);
        toggleButton.setVisibility(hideButton ? View.VISIBLE : View.GONE);
        toggleButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                boolean showSummary = false;
                // The button's label holds the mode: if it equals string ol, ignoring case, the
                // click switches to the summary and relabels the button qB; the next click goes
                // back to progress and restores ol.
                if (toggleButton.getText().toString().compareToIgnoreCase(getString(R.string.ol)) == 0) {
                    showSummary = true;
                }

                mLog.d(TAG, "onClick() - showSummary[ " + showSummary + " ]");
                // Summary mode shows progressContainer and hides the progress views; sizeText
                // follows the same rule through the negated test.
                progressContainer.setVisibility(showSummary ? View.VISIBLE : View.INVISIBLE);
                progressView.setVisibility(showSummary ? View.INVISIBLE : View.VISIBLE);
                progressBar.setVisibility(showSummary ? View.INVISIBLE : View.VISIBLE);
                titleText.setVisibility(showSummary ? View.INVISIBLE : View.VISIBLE);
                statusText.setVisibility(showSummary ? View.INVISIBLE : View.VISIBLE);
                detailText.setVisibility(showSummary ? View.INVISIBLE : View.VISIBLE);
                sizeText.setVisibility(!showSummary ? View.VISIBLE : View.INVISIBLE);
                if (showSummary) {
                    setActionBarTitle(R.string.mu);
                    toggleButton.setText(getString(R.string.qB));
                    // Each switch calls the service on a new thread, so the remote call stays off
                    // the UI thread; a RemoteException is only logged.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (transferService != null) {
                                    transferService.showSummary();
                                }
                            } catch (RemoteException e) {
                                mLog.w(TAG, "Failed to show summary", e);
                            }
                        }
                    }).start();
                } else {
                    setActionBarTitle(R.string.mw);
                    toggleButton.setText(getString(R.string.ol));
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (transferService != null) {
                                    transferService.showProgress();
                                }
                            } catch (RemoteException e) {
                                mLog.w(TAG, "Failed to show progress", e);
                            }
                        }
                    }).start();
                }
            }
        });
        TextView yourPicksTitle = (TextView)findViewById(R.id.lp);
        if (yourPicksTitle != null) {
            yourPicksTitle.setText(getString(R.string.me,getString(R.string.ax)));
        }
        yesButton = (Button) findViewById(R.id.bU);

        // Yes stays disabled until at least one app is checked in the grid.
        if(yesButton != null){
            yesButton.setEnabled(false);
        }
        noButton = (Button) findViewById(R.id.bP);
        appGrid = (GridView) findViewById(R.id.fP);

        recommendationAdapter = new ApplicationRecomendationAdapter(this, mLog, mApiConfigManager, this);
        // Grid listeners and the yes and no handlers are attached only when the grid is in the
        // layout; the yes and no buttons are then used without null checks.
        if(appGrid !=null) {
            appGrid.setAdapter(recommendationAdapter);

            appGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position,
                        long id) {
                    CheckBox stateCheckBox;
                    stateCheckBox = (CheckBox) view.findViewById(R.id.cs);
                    // A click anywhere in the cell flips its checkbox, and the new state decides
                    // whether the app is added or removed.
                    stateCheckBox.setChecked(!stateCheckBox.isChecked());

                    boolean checked = stateCheckBox.isChecked();
                    // The position indexes the adapter's parallel packageNames and titles lists.
                    String applicationBundleToAdd = recommendationAdapter.packageNames.get(position);
                    String applicationNameToAdd = recommendationAdapter.titles.get(position);
                    if (checked) {
                        selectedBundles.add(applicationBundleToAdd);
                        selectedNames.add(applicationNameToAdd);
                    } else {
                        // remove(Object) drops the first equal entry, not the entry at a given
                        // position.
                        selectedBundles.remove(applicationBundleToAdd);
                        selectedNames.remove(applicationNameToAdd);
                    }

                    // List.toString gives "[a, b]"; the regex strips the brackets and all
                    // whitespace, storing "a,b". Spaces inside a name are removed as well, so "My
                    // App" is saved as "MyApp".
                    String app = selectedBundles.toString().replaceAll("[\\s\\[\\]]", "");
                    mPreferencesEndPoint.putString("download_app_bundle", app);

                    String names = selectedNames.toString().replaceAll("[\\s\\[\\]]", "");
                    mPreferencesEndPoint.putString("download_app_name", names);


                    if(selectedBundles == null || selectedBundles.isEmpty()){
                        yesButton.setEnabled(false);
                    }else{
                        yesButton.setEnabled(true);

                    }
                    mLog.i(getLogTag().toString(), "onItemClick@@= " + app + "Names= " + names);
                }
            });

            // Accepting hides the recommendation panel, records status 1, logs each chosen name
            // and shows the timed dialog; the screen then closes through the dialog's dismiss
            // listener.
            yesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mLog.i(getLogTag().toString(), "onClickYES@@" + "" + dialogDismissed);
                    recommendationLayout.setVisibility(RelativeLayout.GONE);
                    mPreferencesEndPoint.putInt("recommend_status", 1);
                    for (int i = 0; i < selectedNames.size(); i++) {
                        mLog.i(getLogTag().toString(),
                                "onClickYES@@" + " adding application into analytics " + selectedNames.get(i));
                    }
                    showRecommendationDialog();
                }
            });
            // Declining records status -1 and marks the recommendation completed, then tries to
            // close at once; finishIfReady still waits if the transfer is not complete.
            noButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    recommendDeclined = true;
                    mLog.i(getLogTag().toString(), "onClickNO@@" + recommendDeclined);
                    recommendationLayout.setVisibility(RelativeLayout.GONE);
                    mPreferencesEndPoint.putInt("recommend_status", -1);
                    mPreferencesEndPoint.putBoolean("recommendation_completed", true);
                    finishIfReady();
                }
            });
        }
        closeImage = (ImageView) findViewById(R.id.ha);
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCloseClicked();
            }
        });
        listView.setAdapter(categoryAdapter);
    }

    @Override
    public void onBackPressed() {
        // back is disabled while the transfer is in progress
    }

    /**
     * Shows a title-less dialog with a transparent background and the string mg message, and
     * dismisses it after 3000 ms if it is still open. The dismiss listener fires for both the
     * timed and a manual dismissal, setting dialogDismissed and calling finishIfReady.
     */
    protected final void showRecommendationDialog() {

        String message = getString(R.string.mg,getString(R.string.ax));
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.cC, null);

        welcomeDialog = new Dialog(this);
        welcomeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        welcomeDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        welcomeDialog.setContentView(view);

        TextView welcome = (TextView) welcomeDialog.findViewById(R.id.ef);
        welcome.setText(message);
        welcomeDialog.show();

        // new Handler() binds to the calling thread's looper, so this method must run on a thread
        // that has one, such as the UI thread.
        Handler handler = new Handler();
        Runnable r = new Runnable() {
            public void run() {
                if (welcomeDialog.isShowing()) {
                    welcomeDialog.dismiss(); // close the dialog if it is still showing
                }
            }
        };

        welcomeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mLog.i(getLogTag().toString(), "@@onDismiss");
                dialogDismissed = true;
                finishIfReady();
            }
        });
        handler.postDelayed(r, 3000);
    }
    /**
     * Disables the stop button, starts the background task, persists the stopped flag and, when a
     * feedback manager exists, reports scoring events 7 and 14; the subclass hook
     * onDownloadStopped then runs on the UI thread.
     */
    public final void stopAppDownload() {
        stopButton.setEnabled(false);
        startBackgroundTask();
        downloadStopped = true;
        mPreferencesEndPoint.putBoolean("download_app_stop", downloadStopped);
        if (mFeedbackManager != null) {
            mFeedbackManager.handleScoringEvent(7);
            mFeedbackManager.handleScoringEvent(14);
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onDownloadStopped();

            }
        });

    }

    /**
     * Rebuilds the category rows on the calling thread and stores them in itemCategories, then
     * posts all view updates to the UI thread.
     */
    @Override
    protected final void updateProgress(final AllTransferableCategories categories, final long duration,
            final TransferableCategory currentCategory,
            final long transferredBytes, final long totalBytes) {
        List<ItemCategory> categoryList = new ArrayList<ItemCategory>();
        // Running total of all SMS-sync categories; it starts at zero and is replaced with a new
        // object, not changed in place, on each match.
        ItemCategory combinedCategory = new ItemCategory(null, 0, 0, 0, 0, 0);
        int messageIndex = -1;
        final AllTransferableCategories itemcategories = categories;
        for(int j=0; j < itemcategories.size(); j++) {
            final TransferableCategory transferableCategory = itemcategories.get(j);
            // Example: SMS categories with counts 10 and 5 and transferred 4 and 5 merge into one
            // messages.sync row of 15 files with 9 completed; completed bytes add up as size minus
            // remaining for each category.
            if (MobileContentTransferUtils.isSmsSyncType(transferableCategory.getName())) {
                combinedCategory =
                        new ItemCategory("messages.sync",
                                combinedCategory.getTotalFiles() + transferableCategory.getCount(),
                                combinedCategory.getCompletedFiles() + transferableCategory.getTransferredFiles(), 0,
                                combinedCategory.getTotalBytes() + transferableCategory.getSizeInBytes(),
                                combinedCategory.getCompletedBytes() + transferableCategory.getSizeInBytes()
                                        - transferableCategory.getRemaining());
                // The merged row keeps the list slot of the first SMS category, and later matches
                // overwrite that slot, so the list holds a single messages row. The slot equals j
                // at that point because each earlier iteration added exactly one row.
                if (messageIndex == -1) {
                    messageIndex = j;
                    categoryList.add(combinedCategory);
                } else {
                    categoryList.set(messageIndex, combinedCategory);
                }
            } else {
                // Completed bytes are size minus remaining: 500 bytes with 120 remaining gives
                // 380.
                categoryList.add(new ItemCategory(transferableCategory.getName(), transferableCategory.getCount(),
                        transferableCategory.getTransferredFiles(), 0, transferableCategory.getSizeInBytes(),
                        transferableCategory.getSizeInBytes() - transferableCategory.getRemaining()));
            }
        }
        // Keying by name drops sim.contacts rows and keeps only the last row for a repeated name;
        // HashMap loses the order, so the list is sorted afterwards.
        final Map<String, ItemCategory> map = new HashMap<String, ItemCategory>();
        for (ItemCategory category : categoryList) {
            final String name = category.getName();
            if (!"sim.contacts".equals(name)) {
                map.put(category.getName(), category);
            }
        }
        categoryList.clear();
        categoryList.addAll(map.values());
        // Names missing from categoryOrder get index -1 and sort ahead of all listed ones.
        Collections.sort(categoryList, new ItemCategorySortComparator(AbstractTargetTransferInProgressActivity.this));
        itemCategories = new ArrayList<ItemCategory>(categoryList);
        ItemCategory[] cts = categoryList.toArray(new ItemCategory[categoryList.size()]);
        // Any row whose name contains messages.sync sets the static count; if there is no such
        // row, the previous value stays.
        for (int i = 0; i < cts.length; i++) {
            if ((cts[i].getName()).contains("messages.sync")) {
                messagesCompletedFiles = cts[i].getCompletedFiles();
            }
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The free space shown is what the transfer directory keeps after this transfer:
                // available bytes minus totalBytes, clamped to 0 so the text is never negative.
                String path = MobileContentTransferUtils.getTransferDirectory().getAbsolutePath();
                if (!TextUtils.isEmpty(path)) {
                    long available = mMobileContentTransferUtils.getAvailableBytes(mFileFactory.create(path)) - totalBytes;
                    if (available <= 0) {
                        available = 0;
                    }
                    String availableString = MobileContentTransferUtils.formatSize(available);
                    sizeText.setText(availableString);
                }

                // A complete set goes straight to finishTransfer and skips the progress text;
                // otherwise the bar and texts change only when both byte counts are positive.
                if (categories.isComplete()) {
                    finishTransfer();
                } else if (totalBytes > 0 && transferredBytes > 0) {
                    int total = 0;
                    int progress = 0;
                    // ProgressBar takes ints, so above Integer.MAX_VALUE both values are scaled to
                    // KiB: 3221225472 total bytes become 3145728, which keeps the ratio.
                    if (totalBytes > Integer.MAX_VALUE) {
                        total = (int) (totalBytes / 1024);
                        progress = (int) (transferredBytes / 1024);
                    } else {
                        total = (int) totalBytes;
                        progress = (int) transferredBytes;
                    }

                    // The status line needs a positive duration and at least one finished file in
                    // the current category.
                    if (duration > 0 && currentCategory != null && currentCategory.getTransferredFiles() > 0) {
                        String stats = "";

                        // Each part is included only when its boolean resource is true; stats
                        // reads, for example, "3/10", and transferStatus joins the two formatted
                        // sizes with " / ".
                        if (getResources().getBoolean(R.bool.aa)) {
                            stats = String.format("%d/%d", currentCategory.getTransferredFiles(), currentCategory
                                    .getCount());
                        }

                        String transferStatus = "";
                        if (getResources().getBoolean(R.bool.Y)) {
                            transferStatus = MobileContentTransferUtils.formatSize(transferredBytes) + " / "
                                    + MobileContentTransferUtils.formatSize(totalBytes);
                        }

                        String duartionString = mMobileContentTransferUtils.formatDuration(duration);

                        allCategoriesDone();
                        // The parts are joined by single spaces and trimmed, so disabled parts at
                        // either end leave no leading or trailing space.
                        statusText.setText(String.format("%s %s%s %s", transferStatus, duartionString, transferUnit,
                                stats).trim());
                        mLog.d(TAG, "Progress transfer: " + transferStatus);
                    }

                    String text = "";
                    // Once a file is done, the title uses string mn with the category name and
                    // done and total counts; before that, or with no current category, it uses the
                    // first id from getProgressStringIds with the category name, or with an empty
                    // name when there is none.
                    if (currentCategory != null) {
                        if (currentCategory.getTransferredFiles() > 0) {
                            text = getString(R.string.mn,
                                    getCategoryName(currentCategory.getName(), false),
                                    String.valueOf(currentCategory.getTransferredFiles()),
                                    String.valueOf(currentCategory.getCount()));
                        } else {
                            text = getString(getProgressStringIds()[0],
                                    getCategoryName(currentCategory.getName(), false));
                        }
                    } else {
                        text = getString(getProgressStringIds()[0], getCategoryName("", false));
                    }
                    titleText.setText(text);
                    // Zero values are skipped, so the bar keeps its previous max or progress;
                    // after scaling, 500 transferred bytes become 0 and leave the progress
                    // unchanged.
                    if (total > 0) {
                        progressBar.setMax(total);
                    }
                    if (progress > 0) {
                        progressBar.setProgress(progress);
                    }
                }
            }
        });
    }

    /**
     * Synchronized on the activity, so two callers cannot run it at once. It switches to the
     * summary view, fills the bar by setting max and progress to 1, and sets the second progress
     * string as the title.
     */
    final synchronized void finishTransfer() {

        summaryView.setVisibility(View.VISIBLE);
        progressView.setVisibility(View.INVISIBLE);
        stopButton.setEnabled(false);
        setTransferUiVisible(false);
        transferComplete = true;
        progressBar.setMax(1);
        progressBar.setProgress(progressBar.getMax());
        titleText.setText(getProgressStringIds()[1]);
        mLog.d(getLogTag().toString(), " finishTransfer");

        // With finishPending the close is left to finishIfReady; otherwise the screen closes once,
        // after releasing resources and disabling the account authenticator service component, and
        // any failure of that step is ignored.
        if (finishPending) {
            mLog.d(getLogTag().toString(), "finishPending so check finishIfReady()");
            finishIfReady();
        } else if (!finished) {
            finished = true;
            releaseResources();
            try {
                getPackageManager().setComponentEnabledSetting(
                        new ComponentName(getPackageName(),
                                "com.bridato.syncdrive.android.model.nab.AccountAuthenticatorService"),
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                        PackageManager.DONT_KILL_APP);
            } catch (Exception e) {
            }
            finish();
        }

    }

    /**
     * Closes only after the transfer completed and the recommendation dialog was dismissed or the
     * offer declined, and not after an earlier close. A feedback pass is reported if any row is
     * done, and the flags are reset before finishing.
     */
    final void finishIfReady() {
        if (!finished && transferComplete && (dialogDismissed || recommendDeclined)) {
            if (mFeedbackManager != null) {
                for (ItemCategory cat : itemCategories) {
                    if (cat.isDone()) {
                        mFeedbackManager.handleScoringEvent(6);
                        mFeedbackManager.setStatus("Pass");
                        break;
                    }
                }
            }
            finished = true;
            dialogDismissed = false;
            recommendDeclined = false;
            transferComplete = false;
            releaseResources();
            finish();
        }
    }

    /**
     * Returns true for an empty list, which is the state before the first progress update.
     */
    final boolean allCategoriesDone() {
        boolean allDone = true;
        for (ItemCategory cat : itemCategories) {
            if (!cat.isDone()) {
                allDone = false;
                break;
            }
        }
        return allDone;
    }
    /**
     * Only logs the recommended packages; a null list is logged as empty.
     */
    @Override
    public void onAppListChanged(final List<String> appList) {
        if (appList == null) {
            mLog.i(getLogTag().toString(), "recommended Empty");
        } else {
            for (int i = 0; i < appList.size(); i++) {
                mLog.i(getLogTag().toString(), "recommended apps " + appList.get(i));
            }
        }
    }

    protected abstract int[] getProgressStringIds();

    /**
     * Holds the activity so it reads the current categoryOrder at each comparison; subtracting two
     * indexes of -1 or more cannot overflow.
     */
    static class ItemCategorySortComparator implements Comparator<ItemCategory> {
        final AbstractTargetTransferInProgressActivity activity;

        private ItemCategorySortComparator(AbstractTargetTransferInProgressActivity activity) {
            super();
            this.activity = activity;
        }

        @Override
        public int compare(ItemCategory category0, ItemCategory category1) {
            final List<String> categoryOrder = activity.categoryOrder;
            return categoryOrder.indexOf(category0.getName()) - categoryOrder.indexOf(category1.getName());
        }
    }

    /**
     * Always reports this listener as active.
     */
    @Override
    public boolean isListening() {
        return true;
    }

    /**
     * Any network type change cancels a pending Wi-Fi check.
     */
    @Override
    public final void onNetworkTypeChanged(int networkType) {
        wifiCheckHandler.removeCallbacks(wifiCheckTask);
    }

    /**
     * A loss schedules one Wi-Fi check 60000 ms later; a repeated loss restarts the delay instead
     * of queueing more checks.
     */
    @Override
    public final void onNetworkLost() {
        wifiCheckHandler.removeCallbacks(wifiCheckTask);
        wifiCheckHandler.postDelayed(wifiCheckTask, 60000L);
    }
    Handler wifiCheckHandler = new Handler();
    /**
     * Shows a short toast with string lv only if Wi-Fi is still down when it runs.
     */
    Runnable wifiCheckTask = new Runnable() {
        @Override
        public void run() {
            if (!WifiDirectUtils.isWifiConnected(getApplicationContext())) {
                Toast.makeText(AbstractTargetTransferInProgressActivity.this,
                        getResources().getString(R.string.lv), Toast.LENGTH_SHORT).show();
            }
        }
    };
    Handler timeoutHandler = new Handler();
    /**
     * Compares System.currentTimeMillis() minus 300000 with -1: if greater, it shows the Wi-Fi
     * toast when disconnected; otherwise it re-posts itself in 300000 ms while any row is
     * unfinished and the activity is not finishing.
     */
    Runnable timeoutTask = new Runnable() {

        @Override
        public void run() {
            long cancelTransferTime = System.currentTimeMillis() - 300000L;
            if(cancelTransferTime > -1) {
                if (!WifiDirectUtils.isWifiConnected(getApplicationContext())) {
                    Toast.makeText(AbstractTargetTransferInProgressActivity.this,
                            getResources().getString(R.string.lv), Toast.LENGTH_SHORT).show();
                }
            } else {
                if(!allCategoriesDone() && !isFinishing()){
                    timeoutHandler.postDelayed(this, 300000L);
                }
            }
        }
    };
}
