/*
 * Maps one Android raw contact onto the PIM field model used for sync. loadFields first reads the
 * raw contact's version and starred flag. Unless only the header is wanted, it then walks the
 * contact's Data rows and turns each handled mimetype into field values with attribute bits.
 * commit goes the other way and builds ContentProviderOperations from the stored values. A new
 * contact (id -1) is inserted in one batch that is applied at once, and its id is read back from
 * the result. A stored contact gets a delete of its rows of the handled mimetypes, followed by
 * fresh inserts, and both are handed to the list's batch collector. hashCode hashes version and
 * starred with the same call ContactIdEnumeration uses, so the two can be compared.
 */
package com.vallevel.transfer.client.contact;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import com.vallevel.sync.client.pim.BPimItem;
import com.vallevel.sync.client.pim.api.Contact;
import com.vallevel.sync.client.pim.api.IFields;
import com.vallevel.sync.client.pim.api.PIMException;
import com.vallevel.tools.BUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A contact of the device: a raw contact and its data rows, read into fields and written back.
 */
public class BContact extends BPimItem implements Contact {

    /**
     * These are the fields that loadData reads and addDataOperations writes; a field outside this
     * set reaches the default case on commit and produces no row.
     */
    public static final int[] SUPPORTED_FIELDS = { ADDR, BIRTHDAY, EMAIL, FORMATTED_NAME, NAME, NICKNAME, NOTE, ORG,
            PHOTO, TEL, URL };

    /** Android phone types (index) to attribute bits. */
    private static final int[] PHONE_ATTRS = { 0, ATTR_HOME, ATTR_MOBILE, ATTR_WORK, ATTR_FAX | ATTR_WORK,
            ATTR_FAX | ATTR_HOME, ATTR_PAGER, ATTR_OTHER, 0, ATTR_AUTO };

    /**
     * Rows of these mimetypes are deleted before a stored contact's values are reinserted, so rows
     * of any other mimetype survive a commit; its length also sets the number of placeholders in
     * that delete.
     */
    private static final String[] MIMETYPES = { StructuredName.CONTENT_ITEM_TYPE, Phone.CONTENT_ITEM_TYPE,
            Email.CONTENT_ITEM_TYPE, StructuredPostal.CONTENT_ITEM_TYPE, Organization.CONTENT_ITEM_TYPE,
            Note.CONTENT_ITEM_TYPE, Nickname.CONTENT_ITEM_TYPE, Website.CONTENT_ITEM_TYPE, Photo.CONTENT_ITEM_TYPE,
            Event.CONTENT_ITEM_TYPE };

    private final Context context;
    /**
     * -1 marks a contact not yet inserted; commit replaces it with the id the provider assigns.
     */
    private long id;
    /**
     * Read by loadFields from RawContacts.VERSION; it is hashed with starred in hashCode.
     */
    private int version;
    private int starred;

    /**
     * Pass id -1 for a contact still to be created; commit later casts the inherited list back to
     * BContactList, so list must be one.
     */
    public BContact(Context context, long id, BContactList list) {
        super(list);
        this.context = context;
        this.id = id;
    }

    /**
     * The id in decimal, "-1" for an unsaved contact; it is the selection argument for the Data
     * query and for the delete in commit.
     */
    public String getId() {
        return String.valueOf(id);
    }

    /** Hash of the raw contact's version and starred flag, as the list's batches compute it. */
    @Override
    public int hashCode() {
        // Only the header is hashed, not the field values, so the hash changes when the provider's
        // version or the starred flag changes.
        return BUtils.computeHash(version, starred);
    }

    @Override
    public boolean equals(Object o) {
        // Equality is by raw contact id alone, and an unsaved contact (id -1) equals nothing, not
        // even itself.
        return o instanceof BContact && ((BContact) o).id == id && id != -1;
    }

    /** Reads the version and starred flag; with headerOnly false also every supported field. */
    public void loadSupportedFields(boolean headerOnly) {
        // With headerOnly true, the Data query is skipped and the item is left with no field
        // values.
        loadFields(null, headerOnly);
    }

    /** Reads the fields that the server supports (all when fields is null). */
    public void loadFields(IFields fields) {
        loadFields(fields, false);
    }

    /**
     * Values are cleared before anything else, so a reload never merges with earlier values, and
     * an unsaved contact ends up empty. A null cursor or a missing row throws PIMException after
     * the clear. modified is reset last, so freshly read values don't count as local changes.
     */
    private void loadFields(IFields fields, boolean headerOnly) {
        clearValues();
        if (id == -1)
            return;
        Cursor raw = context.getContentResolver().query(ContentUris.withAppendedId(RawContacts.CONTENT_URI, id),
                new String[] { RawContacts.VERSION, RawContacts.STARRED }, null, null, null);
        if (raw == null)
            throw new PIMException("contact " + id + " can't be read", 1);
        try {
            if (!raw.moveToFirst())
                throw new PIMException("no contact " + id, 1);
            version = raw.getInt(0);
            starred = raw.getInt(1);
        } finally {
            raw.close();
        }
        if (!headerOnly)
            loadData(fields);
        modified = false;
    }

    /**
     * A null fields, a null supported list or an empty supported list all mean every field is
     * taken; otherwise the choice is isSupported(field, 0).
     */
    private boolean wanted(IFields fields, int field) {
        int[] supported = fields == null ? null : fields.getSupportedFields();
        return supported == null || supported.length == 0 || fields.isSupported(field, 0);
    }

    /**
     * One query returns every Data row of the raw contact. Cursor index k for k from 2 to 11 is
     * DATAk-1, and index 12 is DATA15. A null cursor leaves the contact without data instead of
     * throwing as the header read does.
     */
    private void loadData(IFields fields) {
        Cursor c = context.getContentResolver().query(Data.CONTENT_URI,
                new String[] { Data.MIMETYPE, Data.IS_PRIMARY, Data.DATA1, Data.DATA2, Data.DATA3, Data.DATA4,
                        Data.DATA5, Data.DATA6, Data.DATA7, Data.DATA8, Data.DATA9, Data.DATA10, Data.DATA15 },
                Data.RAW_CONTACT_ID + "=?", new String[] { getId() }, null);
        if (c == null)
            return;
        try {
            while (c.moveToNext()) {
                String mime = c.getString(0);
                // A nonzero IS_PRIMARY adds ATTR_PREFERRED; only phone, email and address values
                // take it.
                int pref = c.getInt(1) != 0 ? ATTR_PREFERRED : 0;
                // DATA2 holds the type for phones, emails, addresses, websites and events; a null
                // type becomes 0.
                int type = c.isNull(3) ? 0 : c.getInt(3);
                if (mime.equals(StructuredName.CONTENT_ITEM_TYPE)) {
                    if (c.getString(2) != null && wanted(fields, FORMATTED_NAME))
                        addString(FORMATTED_NAME, 0, c.getString(2));
                    // Indices 4, 3, 6, 5 and 7 are DATA3, DATA2, DATA5, DATA4 and DATA6, which are
                    // StructuredName's family, given, middle, prefix and suffix columns.
                    if (wanted(fields, NAME)) // family, given, middle, prefix, suffix
                        addStringArray(NAME, 0, new String[] { c.getString(4), c.getString(3), c.getString(6),
                                c.getString(5), c.getString(7) });
                } else if (mime.equals(Phone.CONTENT_ITEM_TYPE) && wanted(fields, TEL)) {
                    // The Android type indexes PHONE_ATTRS: type 4 (work fax) gives ATTR_FAX |
                    // ATTR_WORK. Assistant is the one type past the table that is mapped; every
                    // other such type, like the table's zero entries, gives no bits.
                    int attrs = type < PHONE_ATTRS.length ? PHONE_ATTRS[type] : type == Phone.TYPE_ASSISTANT ? ATTR_ASST : 0;
                    addStringArray(TEL, attrs | pref, new String[] { c.getString(2) });
                } else if (mime.equals(Email.CONTENT_ITEM_TYPE) && wanted(fields, EMAIL)) {
                    // Email types go through typeAttr, so type 1 gives ATTR_HOME and type 3 gives
                    // ATTR_OTHER.
                    addStringArray(EMAIL, typeAttr(type) | pref, new String[] { c.getString(2) });
                } else if (mime.equals(StructuredPostal.CONTENT_ITEM_TYPE) && wanted(fields, ADDR)) {
                    // pobox, neighborhood, street, city, region, postcode, country
                    addStringArray(ADDR, typeAttr(type) | pref, new String[] { c.getString(6), c.getString(7),
                            c.getString(5), c.getString(8), c.getString(9), c.getString(10), c.getString(11) });
                } else if (mime.equals(Organization.CONTENT_ITEM_TYPE) && wanted(fields, ORG)) {
                    // Only the company (DATA1) is read; other organization columns are not kept.
                    addStringArray(ORG, 0, new String[] { c.getString(2) });
                } else if (mime.equals(Note.CONTENT_ITEM_TYPE) && c.getString(2) != null && wanted(fields, NOTE)) {
                    addString(NOTE, 0, c.getString(2));
                } else if (mime.equals(Nickname.CONTENT_ITEM_TYPE) && c.getString(2) != null && wanted(fields, NICKNAME)) {
                    addString(NICKNAME, 0, c.getString(2));
                } else if (mime.equals(Website.CONTENT_ITEM_TYPE) && c.getString(2) != null && wanted(fields, URL)) {
                    // A homepage is stored as ATTR_ASST, and home and work map to their own bits;
                    // any other type, 0 included, becomes ATTR_OTHER. URL values never carry the
                    // preferred bit.
                    int attrs = type == Website.TYPE_HOMEPAGE ? ATTR_ASST : type == Website.TYPE_HOME ? ATTR_HOME
                            : type == Website.TYPE_WORK ? ATTR_WORK : ATTR_OTHER;
                    addString(URL, attrs, c.getString(2));
                } else if (mime.equals(Photo.CONTENT_ITEM_TYPE) && !c.isNull(12) && wanted(fields, PHOTO)) {
                    // The photo is DATA15 at index 12; rows whose blob is null were already
                    // skipped by the isNull test.
                    byte[] photo = c.getBlob(12);
                    addBinary(PHOTO, 0, photo, 0, photo.length);
                } else if (mime.equals(Event.CONTENT_ITEM_TYPE) && type == Event.TYPE_BIRTHDAY && wanted(fields, BIRTHDAY)) {
                    try {
                        // DATA1 is parsed as yyyy-MM-dd in UTC, so "1980-05-17" becomes midnight
                        // UTC of that day in milliseconds.
                        addDate(BIRTHDAY, 0, dateFormat().parse(c.getString(2)).getTime());
                    } catch (ParseException e) {
                        // a birthday without a year (--MM-dd) isn't sent
                    }
                }
            }
        } finally {
            c.close();
        }
    }

    /** Home 1, work 2, other 3 (email, postal) to attribute bits. */
    private static int typeAttr(int type) {
        // Type 4 is Email's mobile type; any type other than 1, 2 or 4 gives ATTR_OTHER.
        return type == 1 ? ATTR_HOME : type == 2 ? ATTR_WORK : type == 4 ? ATTR_MOBILE : ATTR_OTHER;
    }

    private static int androidType(int attrs) {
        // Reverses typeAttr with home first, then work, then mobile: attributes with both the home
        // and work bits give 1, and none of the three bits give 3.
        return (attrs & ATTR_HOME) != 0 ? 1 : (attrs & ATTR_WORK) != 0 ? 2 : (attrs & ATTR_MOBILE) != 0 ? 4 : 3;
    }

    private static int phoneType(int attrs) {
        // The table holds no preferred bit, so it is stripped before matching and the preferred
        // flag goes to IS_PRIMARY instead.
        attrs &= ~ATTR_PREFERRED;
        // The search starts at 1 and requires nonzero attrs, so the zero entries never match:
        // ATTR_FAX | ATTR_HOME returns 5 and ATTR_HOME returns 1.
        for (int t = 1; t < PHONE_ATTRS.length; t++) {
            if (PHONE_ATTRS[t] == attrs && attrs != 0)
                return t;
        }
        // Combinations missing from the table fall back by bit, so ATTR_MOBILE | ATTR_WORK gives
        // TYPE_MOBILE, and a value with none of the tested bits gives TYPE_OTHER.
        return attrs == ATTR_ASST ? Phone.TYPE_ASSISTANT : (attrs & ATTR_MOBILE) != 0 ? Phone.TYPE_MOBILE
                : (attrs & ATTR_WORK) != 0 ? Phone.TYPE_WORK : (attrs & ATTR_HOME) != 0 ? Phone.TYPE_HOME
                        : Phone.TYPE_OTHER;
    }

    /**
     * Writes the contact: a new one is inserted at once (it needs its id), the data of a stored
     * one is replaced through the list's batch collector.
     */
    public void commit() throws PIMException {
        BContactList contactList = (BContactList) list;
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        // An id of -1 is the only sign that the raw contact must still be created.
        boolean isNew = id == -1;
        if (isNew) {
            // The raw contact insert must be ops[0]; the data inserts back-reference index 0 for
            // the new id. A null account name and type make it a local contact.
            ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
                    .withValue(RawContacts.ACCOUNT_NAME, null).withValue(RawContacts.ACCOUNT_TYPE, null).build());
        } else {
            // This builds one "?" per mimetype, comma separated, so ten mimetypes give ten
            // placeholders; the loop variable is only a counter.
            StringBuilder in = new StringBuilder();
            for (String mime : MIMETYPES)
                in.append(in.length() == 0 ? "?" : ",?");
            // The first argument is the raw contact id, followed by the mimetypes in MIMETYPES
            // order to match the IN list.
            String[] args = new String[MIMETYPES.length + 1];
            args[0] = getId();
            System.arraycopy(MIMETYPES, 0, args, 1, MIMETYPES.length);
            ops.add(ContentProviderOperation.newDelete(Data.CONTENT_URI)
                    .withSelection(Data.RAW_CONTACT_ID + "=? AND " + Data.MIMETYPE + " IN (" + in + ")", args).build());
        }
        // Data inserts are appended after index 0, whether that entry is the raw contact insert or
        // the delete.
        addDataOperations(ops, isNew);
        try {
            if (isNew) {
                // A new contact's batch is applied here because its id is needed. results[0]
                // belongs to the raw contact insert, and the last segment of its URI is the new
                // id.
                ContentProviderResult[] results = context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
                id = ContentUris.parseId(results[0].uri);
                // This reloads only the header so that version and starred, and thus hashCode,
                // match the provider. The load also clears the item's field values.
                loadFields(null, true);
            } else {
                // For a stored contact nothing is written in this method: the delete goes first,
                // then the inserts in order.
                contactList.getBatchModeCollector().addDelete(ops.get(0));
                for (int k = 1; k < ops.size(); k++)
                    contactList.getBatchModeCollector().addInsert(ops.get(k));
            }
        } catch (Exception e) {
            // Any failure becomes a PIMException; for a new contact whose batch failed, the id in
            // the message is still -1.
            throw new PIMException("contact " + id + " not saved: " + e, 1);
        }
        // Reached only on success, so a failed commit leaves the item marked modified.
        modified = false;
    }

    private void addDataOperations(ArrayList<ContentProviderOperation> ops, boolean isNew) {
        // Each value of each field becomes one Data insert, except a formatted name that rides on
        // the name row and fields outside the switch.
        for (int field : getFields()) {
            for (int i = 0; i < countValues(field); i++) {
                ContentProviderOperation.Builder b = ContentProviderOperation.newInsert(Data.CONTENT_URI);
                // Back reference 0 takes the id from the result of the raw contact insert in
                // ops[0].
                if (isNew)
                    b.withValueBackReference(Data.RAW_CONTACT_ID, 0);
                else
                    b.withValue(Data.RAW_CONTACT_ID, id);
                int attrs = getAttributes(field, i);
                // A value without the preferred bit leaves IS_PRIMARY unset instead of writing 0.
                if ((attrs & ATTR_PREFERRED) != 0)
                    b.withValue(Data.IS_PRIMARY, 1);
                switch (field) {
                    case FORMATTED_NAME:
                        // When a structured name exists, the display name is written on that row
                        // (see NAME), so there is a single StructuredName row; continue skips
                        // ops.add.
                        if (countValues(NAME) > 0)
                            continue; // written with the name
                        b.withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
                                .withValue(StructuredName.DISPLAY_NAME, getString(field, i));
                        break;
                    case NAME:
                        // Positions come from the NAME_* constants; at() gives null for a short or
                        // null array, so missing parts are written as null.
                        String[] n = getStringArray(field, i);
                        b.withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
                                .withValue(StructuredName.FAMILY_NAME, at(n, NAME_FAMILY))
                                .withValue(StructuredName.GIVEN_NAME, at(n, NAME_GIVEN))
                                .withValue(StructuredName.MIDDLE_NAME, at(n, NAME_OTHER))
                                .withValue(StructuredName.PREFIX, at(n, NAME_PREFIX))
                                .withValue(StructuredName.SUFFIX, at(n, NAME_SUFFIX));
                        // Only the first formatted name is written, and only onto the row of each
                        // NAME value.
                        if (countValues(FORMATTED_NAME) > 0)
                            b.withValue(StructuredName.DISPLAY_NAME, getString(FORMATTED_NAME, 0));
                        break;
                    case TEL:
                        // Only the first element of the phone array is written.
                        b.withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE).withValue(Phone.NUMBER, at(getStringArray(field, i), 0))
                                .withValue(Phone.TYPE, phoneType(attrs));
                        break;
                    case EMAIL:
                        b.withValue(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE).withValue(Email.ADDRESS, at(getStringArray(field, i), 0))
                                .withValue(Email.TYPE, androidType(attrs));
                        break;
                    case ADDR:
                        String[] a = getStringArray(field, i);
                        b.withValue(Data.MIMETYPE, StructuredPostal.CONTENT_ITEM_TYPE)
                                .withValue(StructuredPostal.TYPE, androidType(attrs) == 4 ? 3 : androidType(attrs))
                                .withValue(StructuredPostal.POBOX, at(a, ADDR_POBOX))
                                .withValue(StructuredPostal.NEIGHBORHOOD, at(a, ADDR_EXTRA))
                                .withValue(StructuredPostal.STREET, at(a, ADDR_STREET))
                                .withValue(StructuredPostal.CITY, at(a, ADDR_LOCALITY))
                                .withValue(StructuredPostal.REGION, at(a, ADDR_REGION))
                                .withValue(StructuredPostal.POSTCODE, at(a, ADDR_POSTALCODE))
                                .withValue(StructuredPostal.COUNTRY, at(a, ADDR_COUNTRY));
                        break;
                    case ORG:
                        b.withValue(Data.MIMETYPE, Organization.CONTENT_ITEM_TYPE)
                                .withValue(Organization.COMPANY, at(getStringArray(field, i), 0));
                        break;
                    case NOTE:
                        b.withValue(Data.MIMETYPE, Note.CONTENT_ITEM_TYPE).withValue(Note.NOTE, getString(field, i));
                        break;
                    case NICKNAME:
                        b.withValue(Data.MIMETYPE, Nickname.CONTENT_ITEM_TYPE).withValue(Nickname.NAME, getString(field, i));
                        break;
                    case URL:
                        // Reverses the read mapping, testing home, then work, then ATTR_ASST
                        // (written as homepage), with other as the fallback.
                        b.withValue(Data.MIMETYPE, Website.CONTENT_ITEM_TYPE).withValue(Website.URL, getString(field, i))
                                .withValue(Website.TYPE, (attrs & ATTR_HOME) != 0 ? Website.TYPE_HOME
                                        : (attrs & ATTR_WORK) != 0 ? Website.TYPE_WORK
                                        : (attrs & ATTR_ASST) != 0 ? Website.TYPE_HOMEPAGE : Website.TYPE_OTHER);
                        break;
                    case PHOTO:
                        b.withValue(Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE).withValue(Photo.PHOTO, getBinary(field, i));
                        break;
                    case BIRTHDAY:
                        // Written as yyyy-MM-dd in UTC, the form loadData parses, so the time of
                        // day is dropped.
                        b.withValue(Data.MIMETYPE, Event.CONTENT_ITEM_TYPE).withValue(Event.TYPE, Event.TYPE_BIRTHDAY)
                                .withValue(Event.START_DATE, dateFormat().format(new Date(getDate(field, i))));
                        break;
                    default:
                        // Fields not handled here add no row; continue skips ops.add.
                        continue;
                }
                ops.add(b.build());
            }
        }
    }

    private static String at(String[] values, int index) {
        // Returns null for a null array or an index past its end, instead of throwing.
        return values != null && index < values.length ? values[index] : null;
    }

    private static SimpleDateFormat dateFormat() {
        // A new SimpleDateFormat is made on each call, since instances are not thread-safe. The US
        // locale keeps the digits ASCII, and UTC makes millisecond 0 format as "1970-01-01" on any
        // device.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }
}
