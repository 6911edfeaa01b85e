/*
 * Lists the user's groupspaces on each refresh call and files them into a map from time interval
 * to Groupspace entries. refresh clears the map, starts the SDK listing and waits on a latch. The
 * listing's onEnd callback adds the page's items through add and put under this object's lock,
 * then marks the refresh finished. Each refresh gets its own latch, held in current, so a callback
 * from an earlier, abandoned refresh is ignored. Callers read the outcome through isTimedOut and
 * getGroupspaces after refresh returns.
 */
package com.bridato.syncdrive.android.model.homescreen.engine.cog;

import android.content.Context;

import com.bridato.syncdrive.android.model.application.ThumbnailCacheManagerProvider;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.homescreen.containers.Groupspace;
import com.bridato.syncdrive.android.model.homescreen.containers.Groupspace$Type;
import com.bridato.syncdrive.android.model.homescreen.engine.TimeInterval;
import com.bridato.syncdrive.android.model.homescreen.engine.Utils;
import com.minonia.cloudsdk.api.CloudSDK;
import com.minonia.cloudsdk.api.CloudSDKException;
import com.minonia.cloudsdk.api.EDataClassKey;
import com.minonia.cloudsdk.api.EPDStatus;
import com.minonia.cloudsdk.api.IPaginatedList;
import com.minonia.cloudsdk.api.IPage;
import com.minonia.cloudsdk.api.pdbrowsable.PDBrowsableManagerException;
import com.minonia.cloudsdk.api.pdstorage.media.IPDGroupspaceItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDGroupspaceKey;
import com.minonia.cloudsdk.api.pdstorage.media.IPDGroupspaceStorageManager;
import com.minonia.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Lists the user's groupspaces through the cloud SDK and sorts them into time intervals: a
 * groupspace the user owns by its creation, one the user was invited to by the invitation, and
 * either again as an update when it changed later.
 */
public class GroupspaceCog {

    private static final String TAG = "GroupspaceCog";

    /**
     * Written under this object's lock; cleared at the start of every refresh, so it stays empty
     * until the listing's onEnd fills it.
     */
    final Map<TimeInterval, List<Groupspace>> groupspaces = new HashMap<TimeInterval, List<Groupspace>>();

    private final Context context;
    private final Log log;
    private final ApiConfigManager apiConfigManager;
    private final ThumbnailCacheManagerProvider thumbnailCacheManagerProvider;
    private final int timeoutSeconds;
    /**
     * Volatile because isTimedOut reads it without the lock, while onEnd sets it on the callback's
     * thread.
     */
    private volatile boolean finished;
    /**
     * The latch of the refresh now waiting, or null; callbacks compare their own latch against it
     * to tell whether their refresh still counts.
     */
    private CountDownLatch current;

    public GroupspaceCog(Context context, Log log, ApiConfigManager apiConfigManager,
            ThumbnailCacheManagerProvider thumbnailCacheManagerProvider, int timeoutSeconds) {
        this.context = context;
        this.log = log;
        this.apiConfigManager = apiConfigManager;
        this.thumbnailCacheManagerProvider = thumbnailCacheManagerProvider;
        this.timeoutSeconds = timeoutSeconds;
    }

    /**
     * Blocks until the listing ends, fails or the timeout passes.
     */
    public final void refresh() {
        // A new latch per call; the callbacks close over this local rather than the field, so each
        // answer is tied to the refresh that asked for it.
        final CountDownLatch done = new CountDownLatch(1);
        // Resets the state and makes the new latch current in one locked step, so a callback
        // cannot add items between the clear and the switch.
        synchronized (this) {
            finished = false;
            groupspaces.clear();
            current = done;
        }
        try {
            IPDGroupspaceStorageManager manager = (IPDGroupspaceStorageManager) CloudSDK.getInstance()
                    .getPDStorageManager(null, EDataClassKey.GROUPSPACE);
            manager.retrieveContentList(null, null, Integer.MAX_VALUE, null,
                    new IPDGroupspaceStorageManager.IPDGroupspaceBrowsableCallback() {
                @Override
                public void onStart(String requestId, IPDGroupspaceKey key) {
                }

                @Override
                public void onEnd(String requestId, IPDGroupspaceKey key, IPaginatedList list) {
                    IPage page = list == null ? null : list.getCurrentPage();
                    synchronized (GroupspaceCog.this) {
                        // A late answer to a refresh that timed out, or was replaced by a newer
                        // one, finds current changed and adds nothing.
                        if (current == done) {
                            if (page != null && page.getItems() != null) {
                                for (Object item : page.getItems().iterator()) {
                                    add((IPDGroupspaceItem) item);
                                }
                            }
                            finished = true;
                        }
                    }
                    // Counted down even when the answer was ignored, so the waiting thread is
                    // released either way.
                    done.countDown();
                }

                @Override
                public void onError(String requestId, IPDGroupspaceKey key, PDBrowsableManagerException e) {
                    log.w(TAG, "listing groupspaces failed: ", e);
                    // finished stays false, so isTimedOut reports this failure after refresh
                    // returns.
                    done.countDown();
                }

                @Override
                public void onProgress(String requestId, IPDGroupspaceKey key, int current, int total, IPage page) {
                }

                @Override
                public void onProgressItem(String requestId, IPDGroupspaceItem item, int current, EPDStatus status) {
                }
            });
            // The result of await is not checked. On timeout, finished is still false, and the
            // finally block detaches this latch, so a later onEnd is dropped.
            done.await(timeoutSeconds, TimeUnit.SECONDS);
        } catch (CloudSDKException e) {
            log.w(TAG, "listing groupspaces failed: ", e);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the caller can still see it; finished stays false.
            Thread.currentThread().interrupt();
        } finally {
            synchronized (this) {
                // Only the refresh that set current clears it, so a newer refresh's latch is left
                // in place.
                if (current == done) {
                    current = null;
                }
            }
        }
    }

    private synchronized void add(IPDGroupspaceItem item) {
        // For example, an owned groupspace created at 1000 and modified at 5000 gets a CREATION
        // entry at 1000 and an UPDATE entry at 5000. A groupspace the user was invited to is filed
        // under INVITE by its invitation date instead.
        long date = item.isOwner() ? item.getCreationDate() : item.getInvitationDate();
        Groupspace groupspace = put(item.isOwner() ? Groupspace$Type.CREATION : Groupspace$Type.INVITE, date, item);
        // Skipped when put dropped the item because its date fell in no interval.
        if (groupspace != null && item.isOwner()) {
            groupspace.setOwnerAsAuthor(item.getGroupspaceOwner());
        }
        // Only a strictly later change adds an entry, so a groupspace not modified after its
        // creation or invitation gets no UPDATE entry.
        if (item.getLastModifiedDate() > date) {
            put(Groupspace$Type.UPDATE, item.getLastModifiedDate(), item);
        }
    }

    /** Items dated before the month interval are left out. */
    private Groupspace put(Groupspace$Type type, long date, IPDGroupspaceItem item) {
        // Called only from add, which already holds the lock that guards the map.
        TimeInterval interval = Utils.intervalOf(new Date(date));
        if (interval == null) {
            return null;
        }
        // Creates the interval's list the first time an item falls into it.
        if (!groupspaces.containsKey(interval)) {
            groupspaces.put(interval, new ArrayList<Groupspace>());
        }
        Groupspace groupspace = new Groupspace(type, date, item);
        groupspaces.get(interval).add(groupspace);
        return groupspace;
    }

    /** True when the last refresh got no complete listing (no answer in time, or a failure). */
    public final boolean isTimedOut() {
        return !finished;
    }

    /**
     * Returns the field itself, so the lock covers only this read and not a caller's later use of
     * the map.
     */
    public final synchronized Map<TimeInterval, List<Groupspace>> getGroupspaces() {
        return groupspaces;
    }
}
