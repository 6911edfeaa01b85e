/*
 * Builds, for each time interval, a list of positive item counts for the home screen from three
 * sources: vault file rows for images, music and documents, address-book activity through
 * ContactsCog, and message and call totals through MessageCog. loadCounts clears the shared
 * countsByInterval map and then asks each enabled source in turn, and every source adds through
 * addCount. Contact counts are not merged by loadCounts itself: the caller must take
 * getContactsCog() and pass it to addContactCounts after the refresh. A zero or negative value
 * never creates a Count, so an interval key appears only once some positive count is added for it.
 */
package com.bridato.syncdrive.android.model.homescreen.engine.cog;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;

import com.bridato.syncdrive.android.model.homescreen.containers.ContainerType;
import com.bridato.syncdrive.android.model.homescreen.containers.counts.Calls;
import com.bridato.syncdrive.android.model.homescreen.containers.counts.Contacts;
import com.bridato.syncdrive.android.model.homescreen.containers.counts.Count;
import com.bridato.syncdrive.android.model.homescreen.containers.counts.Documents;
import com.bridato.syncdrive.android.model.homescreen.containers.counts.Images;
import com.bridato.syncdrive.android.model.homescreen.containers.counts.Messages;
import com.bridato.syncdrive.android.model.homescreen.containers.counts.Music;
import com.bridato.syncdrive.android.model.homescreen.containers.counts.Videos;
import com.bridato.syncdrive.android.model.homescreen.engine.DataSet;
import com.bridato.syncdrive.android.model.homescreen.engine.TimeInterval;
import com.bridato.syncdrive.android.model.homescreen.engine.Utils;
import com.bridato.syncdrive.android.model.permission.PermissionManager;
import com.bridato.syncdrive.android.model.util.sync.SyncConfigurationPrefHelper;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.sync.provider.VaultContract;
import com.bridato.syncdrive.android.model.util.sync.mm.ServerMessageStore;
import com.minonia.mct.sdk.content.extraction.messages.MessageType;
import com.minonia.syncdrive.android.nab.NabManager;
import com.minonia.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CountCog extends Cog {

    public interface Callback {
    }

    static final String tag = CountCog.class.getSimpleName();

    /**
     * Supplied by the caller; file containers are queried once per entry, and contacts are added
     * only for these intervals.
     */
    final List<TimeInterval> intervals;

    final VaultContract vaultContract;
    final NabManager nabManager;
    final SyncConfigurationPrefHelper prefHelper;
    final ServerMessageStore messageStore;
    final DataSet dataSet;

    Map<TimeInterval, List<Count>> countsByInterval = new HashMap<>();
    /**
     * Set only by loadContacts when contacts are enabled and permission is granted; otherwise it
     * stays null or keeps the previous instance.
     */
    private ContactsCog contactsCog;
    private final PermissionManager permissionManager;

    public CountCog(Context ctx, DataSet dataSet, List<TimeInterval> intervals, VaultContract vaultContract,
                    NabManager nabManager, SyncConfigurationPrefHelper prefHelper, ServerMessageStore messageStore, Log log, PermissionManager permMng) {
        super(ctx, null, null, log);
        this.dataSet = dataSet;
        this.intervals = intervals;
        this.vaultContract = vaultContract;
        this.nabManager = nabManager;
        this.prefHelper = prefHelper;
        this.messageStore = messageStore;
        permissionManager = permMng;
    }

    /**
     * For each interval, Utils.intervalRange gives a start and end date, and the vault rows whose
     * versionCreated lies after the start and up to and including the end are counted.
     */
    private void countContainer(ContainerType type, Callback callback) {

        Cursor cursor;
        for (TimeInterval interval : intervals) {
            Calendar[] dates = Utils.intervalRange(interval);
            VaultContract.File file = new VaultContract.File(vaultContract);

            // With videos enabled, the images count covers both image and video media types, is
            // limited to rows whose file column is "1", and is still stored as an Images count.
            if (type == ContainerType.images && dataSet.isVideosEnabled()) {
                cursor = context.getContentResolver().query(file.getFileUri(), null,
                        "versionCreated>? AND versionCreated<=? AND mediaType in (?,?) AND file = ?",
                        new String[]{String.valueOf(dates[0].getTimeInMillis()),
                                String.valueOf(dates[1].getTimeInMillis()),
                                String.valueOf(getContainerTypeCode(ContainerType.images)),
                                String.valueOf(getContainerTypeCode(ContainerType.videos)),
                                "1"}, null);
            } else if (type == ContainerType.documents) {
                cursor = context.getContentResolver().query(file.getFileUri(), null,
                        "versionCreated>? AND versionCreated<=? AND mediaType = ?",
                        new String[]{String.valueOf(dates[0].getTimeInMillis()),
                                String.valueOf(dates[1].getTimeInMillis()),
                                String.valueOf(getContainerTypeCode(ContainerType.documents))}, null);
            } else {
                cursor = context.getContentResolver().query(file.getFileUri(), null,
                        "versionCreated>? AND versionCreated<=? AND mediaType = ?",
                        new String[]{String.valueOf(dates[0].getTimeInMillis()),
                                String.valueOf(dates[1].getTimeInMillis()),
                                String.valueOf(getContainerTypeCode(type))}, null);
            }
            // A null cursor skips this interval and adds no count.
            if (cursor != null) {
                try {
                    // createCount returns null for a zero row count, so an empty range leaves no
                    // entry.
                    Count count = createCount(type, cursor.getCount(), interval);

                    if (count != null) {
                        count.toString();
                        addCount(count, interval);
                    }
                } finally {
                    // Closing in finally releases the cursor even if building or adding the count
                    // throws.
                    cursor.close();
                }
            }
        }
        ContainerType images = ContainerType.images;
    }

    public final void clearCounts() {
        countsByInterval.clear();
    }

    public final void loadCounts(Callback callback, Handler handler) {

        // Clearing first means each call rebuilds the map from scratch rather than adding to the
        // last results.
        countsByInterval.clear();

        if (dataSet.isImagesEnabled()) {
            countContainer(ContainerType.images, callback);
        }
        if (dataSet.isMusicEnabled()) {
            countContainer(ContainerType.music, callback);
        }
        if (dataSet.isDocumentsEnabled()) {
            countContainer(ContainerType.documents, callback);
        }
        if (dataSet.isContactsEnabled()) {
            // Blocks for up to five seconds inside refreshActivity, and its results stay in the
            // ContactsCog until addContactCounts is called.
            loadContacts(callback, handler);
        }
        if (dataSet.isMessagesEnabled() || dataSet.isCallLogsEnabled()) {
            // A single MessageCog counts both messages and calls for the fixed day, week and month
            // intervals, whatever the intervals field holds. Its callCounts holds one entry per
            // interval, and each positive call or message total becomes its own Calls or Messages
            // count.
            MessageCog cog = new MessageCog(context, dataSet, messageStore, log);
            List<MessageType> types = cog.getEnabledTypes();
            cog.countMessages(TimeInterval.day, types);
            cog.countMessages(TimeInterval.week, types);
            cog.countMessages(TimeInterval.month, types);
            for (Map.Entry<TimeInterval, MessageCallsCount> entry : cog.callCounts.entrySet()) {
                if (entry.getValue().getCallCount() > 0) {
                    addCount(new Calls(entry.getValue().getCallCount()), entry.getKey());
                }
                if (entry.getValue().getMessageCount() > 0) {
                    addCount(new Messages(entry.getValue().getMessageCount()), entry.getKey());
                }
            }
        }
    }

    public final void loadContacts(Callback callback, Handler handler) {
        if (dataSet.isContactsEnabled()) {
            // Without contacts permission no ContactsCog is created and no refresh is started.
            if (dataSet.isContactsEnabled() && permissionManager.hasContactsPermission()) {
                contactsCog = new ContactsCog(context, nabManager, log, handler);
                contactsCog.refreshActivity();
            }
            ContainerType type = ContainerType.contacts;
        }
    }

    public final ContactsCog getContactsCog() {
        return contactsCog;
    }

    /**
     * Only intervals found both in the intervals list and in the ContactsCog counts map are added.
     * ContactsCog stores only positive values, so createCount returns a Contacts object here.
     */
    public final void addContactCounts(ContactsCog contactsCog) {
        for (TimeInterval i : intervals) {
            if (contactsCog.counts.containsKey(i)) {
                addCount(createCount(ContainerType.contacts, contactsCog.counts.get(i), i), i);
            }
        }
    }

    /**
     * Creates the interval's list when it is first needed. A count that the list already contains,
     * going by Count.equals, is skipped; any other count is appended.
     */
    private void addCount(Count count, TimeInterval timeInterval) {
        if (!countsByInterval.containsKey(timeInterval)) {
            countsByInterval.put(timeInterval, new ArrayList<Count>());
        }
        List<Count> countList = countsByInterval.get(timeInterval);
        if (countList == null || countList.contains(count)) {
            StringBuilder stringBuilder = new StringBuilder("Already exists - ");
            stringBuilder.append(count);
        } else {
            countList.add(count);
            // When no earlier entry of the same container type exists, the first match is the
            // count just appended, so this step leaves the list as it is.
            replaceCount(count, timeInterval);
        }
    }

    // Puts the count in place of the first entry of the same container type
    private void replaceCount(Count count, TimeInterval timeInterval) {
        // Null input returns with the map unchanged.
        if (count == null || timeInterval == null)
            return;
        List<Count> counts = countsByInterval.get(timeInterval);
        if (counts == null)
            return;
        for (int i = 0; i < counts.size(); i++) {
            if (counts.get(i).getContainerType() == count.getContainerType()) {
                counts.set(i, count);
                break;
            }
        }
    }

    /**
     * Returns the field itself, so holders see later changes from loadCounts and clearCounts.
     */
    public final Map<TimeInterval, List<Count>> getCountsByInterval() {
        return countsByInterval;
    }

    /**
     * A value of zero or less gives null. Contacts counts ignore the interval, and any container
     * type without a case in the switch also gives null.
     */
    private static Count createCount(ContainerType type, int value, TimeInterval interval) {
        if (value <= 0) {
            return null;
        }
        Count count = null;
        switch (type) {
            case images:
                count = new Images(value, interval);
                break;
            case music:
                count = new Music(value, interval);
                break;
            case videos:
                count = new Videos(value, interval);
                break;
            case documents:
                count = new Documents(value, interval);
                break;
            case contacts:
                count = new Contacts(value);
                break;
        }
        return count;
    }
}
