package com.minonia.mct.sdk.content.extraction.messages.mms;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony;
import android.util.Base64;

import com.bridato.lcc.mm.model.Attachment;
import com.bridato.lcc.mm.model.Message;
import com.minonia.mct.sdk.content.extraction.exceptions.MessageException;
import com.minonia.mct.sdk.content.extraction.exceptions.NotDefaultSmsAppException;
import com.minonia.mct.sdk.content.extraction.messages.ClientMessageStore;
import com.minonia.mct.sdk.content.extraction.messages.MessageType;
import com.minonia.util.Log;

import org.apache.commons.io.IOUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

/**
 * Multimedia messages of the device's MMS provider. The text parts make the body, the other
 * parts (but the SMIL layout) become attachments with their data in Base64. The FROM address is
 * the sender, the TO addresses the recipients. Dates in the provider are in seconds.
 */
public class MmsClientMessageStore extends ClientMessageStore {

    private static final String[] PROJECTION = {Telephony.Mms._ID, Telephony.Mms.DATE,
            Telephony.Mms.DATE_SENT, Telephony.Mms.MESSAGE_BOX, Telephony.Mms.READ, Telephony.Mms.SUBJECT};
    /**
     * Parts of all messages live here. readParts filters them by MSG_ID, and readPart and
     * writePart append a part id to reach one part's data.
     */
    private static final Uri PARTS = Uri.parse("content://mms/part");
    /** Address types and message types of the MMS encapsulation (PduHeaders). */
    private static final int ADDRESS_FROM = 137;
    private static final int ADDRESS_TO = 151;
    private static final int TYPE_SEND_REQ = 128;
    private static final int TYPE_RETRIEVE_CONF = 132;
    private static final int CHARSET_UTF8 = 106;
    private static final String TEXT = "text/plain";
    private static final String SMIL = "application/smil";

    public MmsClientMessageStore(Log log, ContentResolver contentResolver, int pageSize, int batchSize,
            int storeLimit) {
        super(log, contentResolver, pageSize, batchSize, storeLimit);
    }

    @Override
    protected Uri getUri() {
        return Telephony.Mms.CONTENT_URI;
    }

    @Override
    protected String[] getProjection() {
        return PROJECTION;
    }

    @Override
    protected Message toMessage(Cursor cursor) throws MessageException {
        Message message = new Message();
        String id = getString(cursor, Telephony.Mms._ID);
        message.setId(id);
        message.setType(MessageType.MMS.name());
        message.setTitle(getString(cursor, Telephony.Mms.SUBJECT));
        // The provider stores seconds and Message wants milliseconds, so a DATE of 1500 becomes
        // 1,500,000 ms.
        Date date = new Date(getLong(cursor, Telephony.Mms.DATE) * 1000L);
        long sent = getLong(cursor, Telephony.Mms.DATE_SENT);
        // Only inbox messages are IN. Every other box counts as OUT, with DATE as the sent time. A
        // DATE_SENT of 0 makes the sent time equal the received one.
        if (getLong(cursor, Telephony.Mms.MESSAGE_BOX) == Telephony.Mms.MESSAGE_BOX_INBOX) {
            message.setDirection("IN");
            message.setReceived(date);
            message.setSent(sent != 0 ? new Date(sent * 1000L) : date);
        } else {
            message.setDirection("OUT");
            message.setSent(date);
        }
        message.setStatus(getLong(cursor, Telephony.Mms.READ) != 0 ? "READ" : "UNREAD");
        readAddresses(id, message);
        readParts(id, message);
        return message;
    }

    private void readAddresses(String id, Message message) {
        Cursor cursor = contentResolver.query(addresses(id), new String[] {Telephony.Mms.Addr.ADDRESS,
                Telephony.Mms.Addr.TYPE}, null, null, null);
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                // Column 0 is the address and column 1 its type. A FROM row sets the sender, and a
                // later FROM row replaces an earlier one. TO rows add recipients, and rows of any
                // other type are skipped.
                if (cursor.getInt(1) == ADDRESS_FROM) {
                    message.setSender(cursor.getString(0));
                } else if (cursor.getInt(1) == ADDRESS_TO) {
                    message.getRecipients().add(cursor.getString(0));
                }
            }
        } finally {
            cursor.close();
        }
    }

    private void readParts(String id, Message message) throws MessageException {
        // Ordering by part _ID keeps the text parts in their stored order when they are joined
        // into the body.
        Cursor cursor = contentResolver.query(PARTS, new String[] {Telephony.Mms.Part._ID,
                Telephony.Mms.Part.CONTENT_TYPE, Telephony.Mms.Part.TEXT, Telephony.Mms.Part.NAME},
                Telephony.Mms.Part.MSG_ID + " = ?", new String[] {id}, Telephony.Mms.Part._ID);
        if (cursor == null) {
            // Returning here leaves the body unset, while a message that has parts but no text
            // gets an empty body.
            return;
        }
        StringBuilder body = new StringBuilder();
        try {
            while (cursor.moveToNext()) {
                String type = cursor.getString(1);
                if (TEXT.equals(type)) {
                    body.append(cursor.isNull(2) ? "" : cursor.getString(2));
                } else if (!SMIL.equals(type)) {
                    Attachment attachment = new Attachment();
                    attachment.setContentType(type);
                    attachment.setFilename(cursor.getString(3));
                    // The whole part is read into memory before Base64 encoding, so the size is
                    // the raw byte count. NO_WRAP keeps the encoded content on one line.
                    byte[] data = readPart(cursor.getString(0));
                    attachment.setSize((long) data.length);
                    attachment.setContent(Base64.encodeToString(data, Base64.NO_WRAP));
                    message.getAttachments().add(attachment);
                }
            }
        } finally {
            cursor.close();
        }
        message.setBody(body.toString());
    }

    private byte[] readPart(String partId) throws MessageException {
        InputStream in = null;
        try {
            in = contentResolver.openInputStream(Uri.withAppendedPath(PARTS, partId));
            // When the provider gives no stream, the result is an empty part of size 0. An
            // IOException becomes a MessageException.
            return in != null ? IOUtils.toByteArray(in) : new byte[0];
        } catch (IOException e) {
            throw new MessageException(e);
        } finally {
            IOUtils.closeQuietly(in);
        }
    }

    @Override
    public String write(Message message) throws MessageException {
        boolean in = "IN".equalsIgnoreCase(message.getDirection());
        // The message's own date comes first. An IN message uses received and falls back to sent,
        // and an OUT message does the reverse; with neither, the current time is used.
        Date date = in ? (message.getReceived() != null ? message.getReceived() : message.getSent())
                : (message.getSent() != null ? message.getSent() : message.getReceived());
        ContentValues values = new ContentValues();
        // Integer division cuts milliseconds to whole seconds, so 12,999 ms is stored as 12.
        values.put(Telephony.Mms.DATE, (date != null ? date.getTime() : System.currentTimeMillis()) / 1000L);
        if (in && message.getSent() != null) {
            values.put(Telephony.Mms.DATE_SENT, message.getSent().getTime() / 1000L);
        }
        values.put(Telephony.Mms.MESSAGE_BOX, in ? Telephony.Mms.MESSAGE_BOX_INBOX : Telephony.Mms.MESSAGE_BOX_SENT);
        values.put(Telephony.Mms.MESSAGE_TYPE, in ? TYPE_RETRIEVE_CONF : TYPE_SEND_REQ);
        // Only the status "UNREAD" gives READ 0. Any other status, null included, marks the
        // message read.
        values.put(Telephony.Mms.READ, "UNREAD".equalsIgnoreCase(message.getStatus()) ? 0 : 1);
        values.put(Telephony.Mms.SUBJECT, message.getTitle());
        values.put(Telephony.Mms.CONTENT_TYPE, "application/vnd.wap.multipart.related");
        String id = insert(getUri(), values);

        if (message.getSender() != null) {
            writeAddress(id, message.getSender(), ADDRESS_FROM);
        }
        for (Object recipient : message.getRecipients()) {
            writeAddress(id, String.valueOf(recipient), ADDRESS_TO);
        }
        Uri parts = Uri.parse("content://mms/" + id + "/part");
        // An empty or null body adds no text part, so reading the message back gives an empty
        // body.
        if (message.getBody() != null && message.getBody().length() > 0) {
            ContentValues text = new ContentValues();
            text.put(Telephony.Mms.Part.MSG_ID, id);
            text.put(Telephony.Mms.Part.CONTENT_TYPE, TEXT);
            text.put(Telephony.Mms.Part.CHARSET, CHARSET_UTF8);
            text.put(Telephony.Mms.Part.TEXT, message.getBody());
            insert(parts, text);
        }
        for (Object item : message.getAttachments()) {
            Attachment attachment = (Attachment) item;
            ContentValues part = new ContentValues();
            part.put(Telephony.Mms.Part.MSG_ID, id);
            part.put(Telephony.Mms.Part.CONTENT_TYPE, attachment.getContentType());
            part.put(Telephony.Mms.Part.NAME, attachment.getFilename());
            // The filename serves as both the name and the content location of the part; readParts
            // reads it back from NAME.
            part.put(Telephony.Mms.Part.CONTENT_LOCATION, attachment.getFilename());
            String partId = insert(parts, part);
            if (attachment.getContent() != null) {
                // The part row must exist before its bytes are written, because writePart reaches
                // the data by the id that insert returned. An attachment without content leaves a
                // part row with no data. Base64.DEFAULT decoding also accepts the unwrapped text
                // that readParts produces.
                writePart(partId, Base64.decode(attachment.getContent(), Base64.DEFAULT));
            }
        }
        return id;
    }

    private void writeAddress(String id, String address, int type) throws MessageException {
        ContentValues values = new ContentValues();
        values.put(Telephony.Mms.Addr.ADDRESS, address);
        values.put(Telephony.Mms.Addr.TYPE, type);
        values.put(Telephony.Mms.Addr.CHARSET, CHARSET_UTF8);
        insert(addresses(id), values);
    }

    private void writePart(String partId, byte[] data) throws MessageException {
        OutputStream out = null;
        try {
            out = contentResolver.openOutputStream(Uri.withAppendedPath(PARTS, partId));
            if (out == null) {
                // A null stream is an error here, whereas in readPart it means an empty part.
                throw new MessageException("no stream for part " + partId);
            }
            out.write(data);
        } catch (IOException e) {
            throw new MessageException(e);
        } finally {
            IOUtils.closeQuietly(out);
        }
    }

    @Override
    protected MessageException denied(SecurityException e) {
        // Turns a provider SecurityException into NotDefaultSmsAppException with the same message,
        // marking the failure as one that needs this app to be the default messaging app.
        return new NotDefaultSmsAppException(e.getMessage());
    }

    private static Uri addresses(String id) {
        return Uri.parse("content://mms/" + id + "/addr");
    }
}
