package com.torsavio.android.sync.provider;

import android.net.Uri;

/**
 * Contract of the cloud contacts provider: the contacts, their data rows, groups, group
 * memberships and accounts.
 */
public final class ContactsCloud {

    public static final String AUTHORITY = "com.torsavio.android.sync.provider.contactscloud";

    public static final Uri AUTHORITY_URI = Uri.parse("content://" + AUTHORITY);

    private ContactsCloud() {
    }

    public static final class Contacts {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "contacts");
        /** Append the filter text to find contacts by name, phone or email. */
        public static final Uri CONTENT_FILTER_URI = Uri.withAppendedPath(CONTENT_URI, "filter");

        private Contacts() {
        }
    }

    public static final class Data {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "data");

        private Data() {
        }
    }

    public static final class Groups {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "groups");

        private Groups() {
        }
    }

    public static final class GroupsMembership {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "groups_membership");
        /** Groups joined with their memberships. */
        public static final Uri CONTENT_LOOKUP_URI = Uri.withAppendedPath(CONTENT_URI, "lookup");

        private GroupsMembership() {
        }
    }

    public static final class Accounts {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "accounts");

        private Accounts() {
        }
    }
}
