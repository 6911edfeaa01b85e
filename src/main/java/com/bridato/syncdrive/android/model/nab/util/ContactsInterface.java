package com.bridato.syncdrive.android.model.nab.util;

/**
 * Column lists for queries on the cloud contacts provider (ContactsCloud).
 */
public interface ContactsInterface {

    /** Cloud contacts sorted by display name: id, name, family name, guid, starred, photo. */
    String[] CONTACTS_PROJECTION = {"_id", "display_name", "family_name", "guid", "starred", "photo_uri"};

    /** The same columns, with the name in its family-name-first form. */
    String[] CONTACTS_PROJECTION_ALT = {"_id", "display_name_alt", "family_name", "guid", "starred", "photo_uri"};

    /** Rows of the tablet contact list: the contact columns, then one e-mail and one phone number. */
    String[] TABLET_CONTACTS_LIST_COLUMNS = {"_id", "display_name", "family_name", "guid", "starred", "photo_uri",
            "email", "phone"};

    /** Groups of an account: id, group id, title, member count. */
    String[] GROUPS_PROJECTION = {"_id", "wsgid", "title",
            "(SELECT COUNT(*) FROM group_membership WHERE group_id = wsgid)"};
}
