/*
 * Decides whether any enabled sync category has local content waiting, and reports the Boolean to
 * a list callback. hasPendingItems checks categories in order: pictures, videos and audio through
 * a scanner taken from the provider, then documents, contacts, call logs and messages through the
 * description checker. Each category is checked only when its sync setting is on. The method
 * returns true at the first category with a positive count. A null result signals failure, and
 * onPostExecute then calls onError with the kept exception.
 */
package com.bridato.syncdrive.android.model.datalayer.gui.endpoints.tasks;

import com.bridato.syncdrive.android.model.datalayer.gui.callback.ListGuiCallback;
import com.bridato.syncdrive.android.model.gui.description.local.LatestMediaLoader.MediaType;
import com.bridato.syncdrive.android.model.gui.description.local.LocalDescriptionChecker;
import com.bridato.syncdrive.android.model.gui.description.local.LocalDescriptionChecker.LocalContentsInfo;
import com.bridato.syncdrive.android.model.gui.description.local.LocalMediaScanner;
import com.bridato.syncdrive.android.model.util.AsyncTask;
import com.bridato.syncdrive.android.model.util.sync.SyncConfigurationPrefHelper;
import com.minonia.util.Log;

import javax.inject.Provider;

public class PendingCheckingTask extends AsyncTask<Void, Void, Boolean> {

    public PendingCheckingTask(Log log,
                               SyncConfigurationPrefHelper prefHelper,
                               Provider<LocalMediaScanner> mediaScannerProvider,
                               LocalDescriptionChecker descriptionChecker,
                               ListGuiCallback<Boolean> callback) {
        super(log);
        this.prefHelper = prefHelper;
        this.mediaScannerProvider = mediaScannerProvider;
        this.descriptionChecker = descriptionChecker;
        this.callback = callback;
    }

    @Override
    protected void onPostExecute(Boolean hasPending) {
        // A null callback drops the result silently.
        if (callback != null) {
            if (hasPending != null) {
                callback.onSuccess(hasPending);
            } else {
                callback.onError(lastException);
            }
        }
    }

    @Override
    protected Boolean doInBackground(Void[] params) {
        // The Boolean can be true, false, or null on a caught failure.
        return hasPendingItems();
    }

    private Boolean hasPendingItems() {
        // Index 0 of getMediaCounts is the figure tested; any value above zero ends the search.
        // Each media branch calls mediaScannerProvider.get() again. These three checks sit outside
        // the try block below, so an exception from them is not stored in lastException.
        if (prefHelper.getSettingAsBoolean2("photos.sync") &&
                        mediaScannerProvider.get().getMediaCounts(MediaType.PICTURE)[0] > 0) {
            // Example: with photos.sync off and videos.sync on, a video count of 3 returns true at
            // the next branch, and audio and the later categories are never checked.
            return true;
        } else if (prefHelper.getSettingAsBoolean2("videos.sync") &&
                               mediaScannerProvider.get().getMediaCounts(MediaType.VIDEO)[0] > 0) {
            return true;
        } else if (prefHelper.getSettingAsBoolean2("music.sync") &&
                               mediaScannerProvider.get().getMediaCounts(MediaType.AUDIO)[0] > 0) {
            return true;
        } else {
            // An exception in any of these checks is kept in lastException and the method returns
            // null, so the callback gets onError, and the later
            // categories are skipped.
            try {
                if (prefHelper.getSettingAsBoolean2("document.sync")) {
                    LocalContentsInfo info = descriptionChecker.getContentsInfo("DOCUMENT");
                    // A null info counts as no pending items, and the search moves on to the next
                    // category.
                    if (info != null && info.getCount() > 0) {
                        return true;
                    }
                }

                if (prefHelper.getSettingAsBoolean2("contacts.sync")) {
                    LocalContentsInfo info = descriptionChecker.getContentsInfo("CONTACTS");
                    if (info != null && info.getCount() > 0) {
                        return true;
                    }
                }

                // Call logs need both their setting and isCallLogsSyncEnabled to be true.
                if (prefHelper.getSettingAsBoolean2("calllogs.sync")
                        && prefHelper.isCallLogsSyncEnabled()) {
                    LocalContentsInfo info = descriptionChecker.getContentsInfo("CALL_LOGS");
                    if (info != null && info.getCount() > 0) {
                        return true;
                    }
                }

                // Messages likewise need both their setting and isMessagesSyncEnabled.
                if (prefHelper.getSettingAsBoolean2("messages.sync")
                        && prefHelper.isMessagesSyncEnabled()) {
                    LocalContentsInfo info = descriptionChecker.getContentsInfo("MESSAGES");
                    if (info != null && info.getCount() > 0) {
                        return true;
                    }
                }
            } catch (Exception e) {
                lastException = e;
                return null;
            }
            // Reached only when every enabled category reported zero or no info.
            return false;
        }
    }

    private final SyncConfigurationPrefHelper prefHelper;
    private final Provider<LocalMediaScanner> mediaScannerProvider;
    private final LocalDescriptionChecker descriptionChecker;

    private final ListGuiCallback<Boolean> callback;

    /**
     * Set only by the try block in hasPendingItems.
     */
    private Exception lastException;
}
