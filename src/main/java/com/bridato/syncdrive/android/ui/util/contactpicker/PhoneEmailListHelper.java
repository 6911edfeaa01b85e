/*
 * Collects a contact's phone numbers and emails into helper-owned lists, with one display label
 * per entry, and sorts contacts into groups by group guid. fillNativeContact appends the given
 * entries to these lists and passes the lists to the contact's setters. loadContactDetails clears
 * the lists and rebuilds them from the provider's data rows for one guid, also reading the names,
 * wsgid and photo URI. Entries pile up across fill calls unless clearLists runs in between.
 * assignToGroup and createGroupFor use groupGuids to record which groups have already been
 * created.
 */
package com.bridato.syncdrive.android.ui.util.contactpicker;
import com.minonia.cloudsdk.api.pdstorage.media.IPDMemberItem;
import com.minonia.cloudsdk.api.pdstorage.media.EPDPermission;

import android.app.Activity;
import android.database.Cursor;
import android.text.TextUtils;

import com.torsavio.android.sync.provider.ContactsCloud.Contacts;
import com.torsavio.android.sync.provider.ContactsCloud.Data;
import com.torsavio.android.wsgmodel.contactscommonobjects.EmailTypeEnum;
import com.bridato.syncdrive.android.ui.gui.fragments.ShareMetaDataFragment;
import com.bridato.syncdrive.android.ui.nab.util.ContactUtil;
import com.minonia.containers.contacts.ContactData;
import com.minonia.containers.contacts.EmailData;
import com.minonia.containers.contacts.GroupData;
import com.minonia.containers.contacts.NativeContactData;
import com.minonia.containers.contacts.PhoneData;

import java.util.ArrayList;
import java.util.List;

public class PhoneEmailListHelper {

    List<PhoneData> phones = new ArrayList<PhoneData>();

    List<EmailData> emails = new ArrayList<EmailData>();

    /**
     * Holds one label per phone or email entry, in the order the entries were added.
     */
    private final List<String> displayLabels = new ArrayList<String>();

    /**
     * Guids recorded by createGroupFor; clearLists does not empty this list, so it lasts for the
     * helper's lifetime.
     */
    private final List<String> groupGuids = new ArrayList<String>();

    private final Activity activity;

    public PhoneEmailListHelper(Activity activity) {
        this.activity = activity;
    }

    public final void clearLists() {
        phones.clear();
        emails.clear();
        displayLabels.clear();
    }

    /**
     * The contact id is left unset when contactId is null.
     */
    public final NativeContactData createNativeContact(String name, String contactId, String photoUri,
            ArrayList<PhoneData> phones,
            ArrayList<EmailData> emails) {
        NativeContactData contactData = new NativeContactData();

        fillNativeContact(contactData, contactId, name, photoUri, phones, emails);

        return contactData;
    }

    /**
     * Appends rather than replaces: entries already in the helper's lists stay, so call clearLists
     * first if the contact should hold only its own data. Phone labels come from
     * formatNameWithLabel and email labels from formatLabelWithName. A null list is skipped, but
     * the setters still run with the current lists.
     */
    public final void fillNativeContact(NativeContactData contactData, String contactId, String name,
            String photoUri,
            ArrayList<PhoneData> phones,
            ArrayList<EmailData> emails) {
        if (contactId != null) {
            contactData.setContactId(contactId);
        }
        contactData.setName(name);
        contactData.setPhotoUri(photoUri);
        if (phones != null) {
            for (PhoneData number : phones) {
                this.phones.add(number);
                displayLabels.add(ShareMetaDataFragment
                        .formatNameWithLabel(number.getPhoneNumber(), number.getPhoneType()));
            }
        }
        if (emails != null) {
            for (EmailData email : emails) {
                this.emails.add(email);
                displayLabels.add(ShareMetaDataFragment
                        .formatLabelWithName(email.getEmailAddress(), email.getEmailType()));
            }
        }
        contactData.setPhones(this.phones);
        contactData.setEmails(this.emails);
        contactData.setDisplayLabels(displayLabels);
    }

    /**
     * Stores column data2 of the current row as the given name; a null contactData is ignored.
     */
    public static void readLabelFromCursor(Cursor cursor, ContactData contactData) {
        if (contactData != null) {
            contactData.setGivenName(cursor.getString(cursor.getColumnIndex("data2")));
        }
    }

    /**
     * Stores column data3 of the current row as the family name; a null contactData is ignored.
     */
    public static void readNameFromCursor(Cursor cursor, ContactData contactData) {
        if (contactData != null) {
            contactData.setFamilyName(cursor.getString(cursor.getColumnIndex("data3")));
        }
    }

    /**
     * Does nothing without a contact or a guid. Each data row is handled by its mimetype: phone
     * rows map the data2 type code to a label through ContactUtil.phoneMapping, and fall back to
     * the custom text in data3 when no label is found. Email rows do the same through
     * emailMapping. Name rows set the given and family names.
     */
    public final void loadContactDetails(ContactData contactData) {
        if (contactData != null && contactData.getGuid() != null) {
            Cursor cursor = activity.getContentResolver()
                    .query(Data.CONTENT_URI, null, "guid=?", new String[] {
                        contactData.getGuid()
                    }, null);
            // Clearing first makes the lists hold only this contact's rows, not those of a contact
            // loaded earlier.
            clearLists();
            while (cursor.moveToNext()) {
                String s = cursor.getString(cursor.getColumnIndex("mimetype"));
                if (s.equals("vnd.vcast.cursor.item/phone_v2")) {
                    PhoneData number = new PhoneData();
                    String numberLabel = ContactUtil.phoneMapping
                            .get(cursor.getInt(cursor.getColumnIndex("data2")));
                    if (TextUtils.isEmpty(numberLabel)) {
                        numberLabel = cursor.getString(cursor.getColumnIndex("data3"));
                    }
                    number.setPhoneType(numberLabel);
                    number.setPhoneNumber(cursor.getString(cursor.getColumnIndex("data1")));
                    phones.add(number);
                    contactData.setPhones(phones);
                    // Labels here take the form "type: value", not the formatter used in
                    // fillNativeContact.
                    displayLabels.add(number.getPhoneType() + ": " + number.getPhoneNumber());
                    contactData.setDisplayLabels(displayLabels);
                } else if (s.equals("vnd.vcast.cursor.item/email_v2")) {
                    EmailData email = new EmailData();
                    String emailLabel = ContactUtil.emailMapping
                            .get(cursor.getInt(cursor.getColumnIndex("data2")));
                    if (TextUtils.isEmpty(emailLabel)) {
                        emailLabel = cursor.getString(cursor.getColumnIndex("data3"));
                        // A custom label equal to PERSONAL, ignoring case, is replaced by the
                        // label mapped from type code 1.
                        if (EmailTypeEnum.PERSONAL.toString().equalsIgnoreCase(emailLabel)) {
                            emailLabel = ContactUtil.emailMapping.get(1);
                        }
                    }
                    email.setEmailType(emailLabel);
                    email.setEmailAddress(cursor.getString(cursor.getColumnIndex("data1")));
                    emails.add(email);
                    contactData.setEmails(emails);
                    displayLabels.add(email.getEmailType() + ": " + email.getEmailAddress());
                    contactData.setDisplayLabels(displayLabels);
                } else if (s.equals("vnd.vcast.cursor.item/name")) {
                    readLabelFromCursor(cursor, contactData);
                    readNameFromCursor(cursor, contactData);
                }

                // get wsgid and photo uri from Contacts
                Cursor wsgidCursor = activity.getContentResolver().query(
                        Contacts.CONTENT_URI,
                        new String[] { "wsgid",
                                "photo_uri" },
                        "guid=?", new String[] { contactData.getGuid() }, null);
                // This lookup sits inside the row loop, so it runs once per data row. Only the
                // first matching contact row is read, and an earlier photo URI is kept when
                // photo_uri is null.
                if (wsgidCursor.getCount() > 0) {
                    wsgidCursor.moveToFirst();
                    contactData.setWsgId(wsgidCursor.getString(wsgidCursor
                            .getColumnIndex("wsgid")));
                    if (wsgidCursor.getString(wsgidCursor
                            .getColumnIndex("photo_uri")) != null)
                        contactData
                                .setPhotoUri(wsgidCursor.getString(wsgidCursor
                                        .getColumnIndex("photo_uri")));
                }
                if (!wsgidCursor.isClosed()) {
                    wsgidCursor.close();
                }
            }
            cursor.close();
        }
    }

    /**
     * Adds the contact to its group if that group is already known, otherwise returns a new
     * group for the contact.
     *
     * @param contactData The selected contact
     * @param groups The list that holds the known groups
     * @return the new group, or null if the contact was added to a known group
     */

    public final GroupData assignToGroup(ContactData contactData, List<Object> groups) {
        // An empty groupGuids means no group has been created yet, so the contact gets a new
        // group.
        GroupData groupData = null;
        if (groupGuids == null || groupGuids.size() <= 0) {
            groupData = createGroupFor(contactData);
        } else {
            // For a known guid, the contact is added to each GroupData in groups whose guid
            // matches, and null is returned. If groups holds no such GroupData, the contact is
            // added nowhere.
            if (groupGuids.contains(contactData.getGroupGuid())) {
                for (Object group : groups) {
                    if (group instanceof GroupData) {
                        if (((GroupData) group).getGroupGuid().equals(contactData.getGroupGuid())) {
                            ((GroupData) group).addContact(contactData);
                        }
                    }
                }
            } else {
                groupData = createGroupFor(contactData);
            }
        }
        return groupData;
    }

    /**
     * The new group always takes the contact's group guid; the name and wsgid are copied only for
     * groups that are not native.
     */
    private GroupData createGroupFor(ContactData contactData) {
        GroupData groupData = new GroupData();

        groupData.setGroupGuid(contactData.getGroupGuid());

        if (!contactData.isNativeGroup()) {
            groupData.setGroupName(contactData.getGroupName());
            groupData.setGroupWSGUID(contactData.getGroupWsgId());
        }

        // Records the contact's group guid. A guid seen before yields a group without the contact.
        if (!groupGuids.contains(contactData.getGroupGuid())) {
            groupGuids.add(contactData.getGroupGuid());
            groupData.addContact(contactData);
        }

        return groupData;
    }

    public final List<String> getDisplayLabels() {
        return displayLabels;
    }

    public final List<String> getGroupGuids() {
        return groupGuids;
    }

    /**
     * Native contact data that also carries a share permission, READONLY by default, and an
     * optional member item. ContactInputHelper builds one of these for each typed entry.
     */
    public static class GroupspaceContactData extends NativeContactData {
        public final void setPermission(EPDPermission permission) {
            this.permission = permission;
        }

        public final EPDPermission getPermission() {
            return permission;
        }

        EPDPermission permission = EPDPermission.READONLY;

        public final void setMember(IPDMemberItem member) {
            this.member = member;
        }

        public final IPDMemberItem getMember() {
            return member;
        }

        private IPDMemberItem member;
    }
}
