/*
 * Counts the server-side messages and call records of the chosen types, one time interval per
 * call, and keeps a MessageCallsCount for each interval in callCounts. getEnabledTypes turns the
 * data set's switches into the type list that countMessages takes. countMessages asks the
 * ServerMessageStore for an iterator over the interval's date range and tallies each message it
 * returns as either a call or a message.
 */
package com.bridato.syncdrive.android.model.homescreen.engine.cog;

import android.content.Context;

import com.bridato.lcc.mm.model.Message;
import com.bridato.syncdrive.android.model.homescreen.engine.DataSet;
import com.bridato.syncdrive.android.model.homescreen.engine.TimeInterval;
import com.bridato.syncdrive.android.model.homescreen.engine.Utils;
import com.bridato.syncdrive.android.model.util.sync.mm.ServerMessageStore;
import com.minonia.mct.sdk.content.extraction.exceptions.MessageException;
import com.minonia.mct.sdk.content.extraction.messages.MessageType;
import com.minonia.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Counts the messages and calls backed up on the server, per time interval, for the kinds the
 * data set shows.
 */
public class MessageCog {

    private static final String TAG = "MessageCog";

    /**
     * Package-private and written without a lock; each countMessages call replaces the entry for
     * its interval.
     */
    final Map<TimeInterval, MessageCallsCount> callCounts = new HashMap<TimeInterval, MessageCallsCount>();

    private final Context context;
    private final DataSet dataSet;
    private final ServerMessageStore messageStore;
    private final Log log;

    public MessageCog(Context context, DataSet dataSet, ServerMessageStore messageStore, Log log) {
        this.context = context;
        this.dataSet = dataSet;
        this.messageStore = messageStore;
        this.log = log;
    }

    /** SMS and MMS when messages are shown, CALL when call logs are. */
    public final List<MessageType> getEnabledTypes() {
        List<MessageType> types = new ArrayList<MessageType>();
        if (dataSet.isMessagesEnabled()) {
            types.add(MessageType.SMS);
            types.add(MessageType.MMS);
        }
        if (dataSet.isCallLogsEnabled()) {
            types.add(MessageType.CALL);
        }
        return types;
    }

    /**
     * Walks the server's messages of the given types dated inside the interval. A failure keeps
     * what was counted before it.
     */
    public final void countMessages(TimeInterval interval, List<MessageType> types) {
        MessageCallsCount count = new MessageCallsCount();
        // Stored before any counting, so the interval has an entry even when types is empty or the
        // store fails. For example, an empty type list leaves 0 calls and 0 messages.
        callCounts.put(interval, count);
        if (types.isEmpty()) {
            return;
        }
        // range[0] and range[1] are passed to the store as the start and end of the interval.
        Calendar[] range = Utils.intervalRange(interval);
        try {
            ServerMessageStore.MessageIterator iterator = messageStore.openIterator(null, true,
                    range[0].getTime(), range[1].getTime(), types, UUID.randomUUID().toString());
            while (iterator.hasNext()) {
                Message message = iterator.next(null);
                // Compared case-insensitively with CALL's name; any other type, such as SMS or
                // MMS, counts as a message.
                if (MessageType.CALL.toString().equalsIgnoreCase(message.getType())) {
                    count.addCall();
                } else {
                    count.addMessage();
                }
            }
        } catch (MessageException e) {
            log.w(TAG, "counting messages of ", interval, " failed: ", e);
        }
    }
}
