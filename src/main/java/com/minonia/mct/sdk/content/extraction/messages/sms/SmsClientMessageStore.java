/*
 * Reads text messages from the SMS provider into Message objects and writes them back as SMS rows.
 * The base store gets the SMS URI and PROJECTION and hands each row to toMessage. write builds one
 * row and inserts it through insert. Each SMS row has a single ADDRESS, which holds the sender of
 * an incoming message and the recipient of an outgoing one.
 */
package com.minonia.mct.sdk.content.extraction.messages.sms;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony;

import com.bridato.lcc.mm.model.Message;
import com.minonia.mct.sdk.content.extraction.exceptions.MessageException;
import com.minonia.mct.sdk.content.extraction.exceptions.NotDefaultSmsAppException;
import com.minonia.mct.sdk.content.extraction.messages.ClientMessageStore;
import com.minonia.mct.sdk.content.extraction.messages.MessageType;
import com.minonia.util.Log;

import java.util.Date;

/**
 * Text messages of the device's SMS provider. Received messages (inbox) go IN, all others OUT;
 * the other party is the sender of an IN message and the recipient of an OUT one.
 */
public class SmsClientMessageStore extends ClientMessageStore {

    private static final String[] PROJECTION = {Telephony.Sms._ID, Telephony.Sms.ADDRESS,
            Telephony.Sms.DATE, Telephony.Sms.DATE_SENT, Telephony.Sms.TYPE, Telephony.Sms.READ,
            Telephony.Sms.BODY};

    public SmsClientMessageStore(Log log, ContentResolver contentResolver, int pageSize, int batchSize,
            int storeLimit) {
        super(log, contentResolver, pageSize, batchSize, storeLimit);
    }

    @Override
    protected Uri getUri() {
        return Telephony.Sms.CONTENT_URI;
    }

    @Override
    protected String[] getProjection() {
        return PROJECTION;
    }

    @Override
    protected Message toMessage(Cursor cursor) {
        Message message = new Message();
        message.setId(getString(cursor, Telephony.Sms._ID));
        message.setType(MessageType.SMS.name());
        String address = getString(cursor, Telephony.Sms.ADDRESS);
        // SMS dates are stored in milliseconds, so they are used as read, without the scaling that
        // the MMS store needs.
        long date = getLong(cursor, Telephony.Sms.DATE);
        long sent = getLong(cursor, Telephony.Sms.DATE_SENT);
        // Only inbox rows are IN. Sent, draft, outbox and every other type become OUT, with DATE
        // as the sent time.
        if (getLong(cursor, Telephony.Sms.TYPE) == Telephony.Sms.MESSAGE_TYPE_INBOX) {
            message.setDirection("IN");
            message.setSender(address);
            message.setReceived(new Date(date));
            // A DATE_SENT of 0 falls back to DATE, so every IN message gets a sent time.
            message.setSent(new Date(sent != 0 ? sent : date));
        } else {
            message.setDirection("OUT");
            message.getRecipients().add(address);
            message.setSent(new Date(date));
        }
        message.setStatus(getLong(cursor, Telephony.Sms.READ) != 0 ? "READ" : "UNREAD");
        message.setBody(getString(cursor, Telephony.Sms.BODY));
        return message;
    }

    @Override
    public String write(Message message) throws MessageException {
        ContentValues values = new ContentValues();
        boolean in = "IN".equalsIgnoreCase(message.getDirection());
        if (in) {
            values.put(Telephony.Sms.ADDRESS, message.getSender());
            values.put(Telephony.Sms.TYPE, Telephony.Sms.MESSAGE_TYPE_INBOX);
            // An IN row fills both DATE and DATE_SENT. Each is given its own date first and the
            // other date as the second argument to time.
            values.put(Telephony.Sms.DATE, time(message.getReceived(), message.getSent()));
            values.put(Telephony.Sms.DATE_SENT, time(message.getSent(), message.getReceived()));
        } else {
            // Only the first recipient fits the single ADDRESS column. Further recipients are not
            // stored, and a message with no recipients gets a null address.
            values.put(Telephony.Sms.ADDRESS, message.getRecipients().isEmpty() ? null
                    : String.valueOf(message.getRecipients().get(0)));
            values.put(Telephony.Sms.TYPE, Telephony.Sms.MESSAGE_TYPE_SENT);
            values.put(Telephony.Sms.DATE, time(message.getSent(), message.getReceived()));
        }
        // Only the status "UNREAD" stores READ 0; null or any other status stores 1.
        values.put(Telephony.Sms.READ, "UNREAD".equalsIgnoreCase(message.getStatus()) ? 0 : 1);
        values.put(Telephony.Sms.BODY, message.getBody());
        return insert(getUri(), values);
    }

    @Override
    protected MessageException denied(SecurityException e) {
        // Turns a provider SecurityException into NotDefaultSmsAppException carrying the same
        // message.
        return new NotDefaultSmsAppException(e.getMessage());
    }
}
