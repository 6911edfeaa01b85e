/*
 * Turns call log rows into Message objects and writes Message objects back as call log rows. The
 * base ClientMessageStore gets the call log URI and PROJECTION through getUri and getProjection,
 * and hands each cursor row to toMessage. write does the reverse mapping and inserts the row
 * through insert. The call type drives both ways: it picks the direction, the party field that
 * holds the number and the date field that holds the call time.
 */
package com.minonia.mct.sdk.content.extraction.messages.call;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;

import com.bridato.lcc.mm.model.Message;
import com.minonia.mct.sdk.content.extraction.exceptions.MessageException;
import com.minonia.mct.sdk.content.extraction.messages.ClientMessageStore;
import com.minonia.mct.sdk.content.extraction.messages.MessageType;
import com.minonia.util.Log;

import java.util.Date;

/**
 * Calls of the device's call log. Outgoing calls go OUT, every other kind IN; the kind is kept as
 * the message's sub type and the duration in seconds.
 */
public class CallClientMessageStore extends ClientMessageStore {

    private static final String[] PROJECTION = {CallLog.Calls._ID, CallLog.Calls.NUMBER,
            CallLog.Calls.DATE, CallLog.Calls.DURATION, CallLog.Calls.TYPE, CallLog.Calls.NEW};

    /** Sub types by call log type: index = CallLog.Calls.TYPE. */
    private static final String[] SUB_TYPES = {null, "incoming", "outgoing", "missed", "voicemail",
            "rejected", "blocked"};

    public CallClientMessageStore(Log log, ContentResolver contentResolver, int pageSize, int batchSize) {
        // Passes 0 as the last constructor argument, where the SMS and MMS stores pass their
        // storeLimit.
        super(log, contentResolver, pageSize, batchSize, 0);
    }

    @Override
    protected Uri getUri() {
        return CallLog.Calls.CONTENT_URI;
    }

    @Override
    protected String[] getProjection() {
        return PROJECTION;
    }

    @Override
    protected Message toMessage(Cursor cursor) {
        Message message = new Message();
        message.setId(getString(cursor, CallLog.Calls._ID));
        message.setType(MessageType.CALL.name());
        int type = (int) getLong(cursor, CallLog.Calls.TYPE);
        // Types outside 1 to 6 keep their number as text. Type 7 gives sub type "7", which write
        // finds nowhere in SUB_TYPES (-1), so it is written back as incoming.
        message.setSubType(type > 0 && type < SUB_TYPES.length ? SUB_TYPES[type] : String.valueOf(type));
        String number = getString(cursor, CallLog.Calls.NUMBER);
        Date date = new Date(getLong(cursor, CallLog.Calls.DATE));
        if (type == CallLog.Calls.OUTGOING_TYPE) {
            message.setDirection("OUT");
            message.getRecipients().add(number);
            message.setSent(date);
        } else {
            message.setDirection("IN");
            message.setSender(number);
            message.setReceived(date);
        }
        message.setDuration(getLong(cursor, CallLog.Calls.DURATION));
        message.setStatus(getLong(cursor, CallLog.Calls.NEW) != 0 ? "UNREAD" : "READ");
        return message;
    }

    @Override
    public String write(Message message) throws MessageException {
        ContentValues values = new ContentValues();
        int type = java.util.Arrays.asList(SUB_TYPES).indexOf(message.getSubType());
        if ("OUT".equalsIgnoreCase(message.getDirection())) {
            values.put(CallLog.Calls.NUMBER, message.getRecipients().isEmpty() ? null
                    : String.valueOf(message.getRecipients().get(0)));
            values.put(CallLog.Calls.DATE, time(message.getSent(), message.getReceived()));
            values.put(CallLog.Calls.TYPE, CallLog.Calls.OUTGOING_TYPE);
        } else {
            values.put(CallLog.Calls.NUMBER, message.getSender());
            values.put(CallLog.Calls.DATE, time(message.getReceived(), message.getSent()));
            // The sub type sets the type only for calls that are not outgoing. "missed" is index 3
            // and is written as type 3, while an unknown or null sub type falls back to incoming.
            values.put(CallLog.Calls.TYPE, type > 0 ? type : CallLog.Calls.INCOMING_TYPE);
        }
        values.put(CallLog.Calls.DURATION, message.getDuration() != null ? message.getDuration() : 0L);
        values.put(CallLog.Calls.NEW, "UNREAD".equalsIgnoreCase(message.getStatus()) ? 1 : 0);
        return insert(getUri(), values);
    }
}
