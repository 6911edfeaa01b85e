/*
 * Holds static lookup tables from Android ContactsContract type and protocol codes to the English
 * labels for addresses, emails, phones, IM accounts, websites and events, plus a check that marks
 * a group name read-only. Each table is filled once by the instance initializer of an anonymous
 * SparseArray subclass. Custom codes map to an empty label, and a code with no entry gives null
 * from get.
 */
package com.bridato.syncdrive.android.ui.nab.util;

import android.provider.ContactsContract.CommonDataKinds;
import android.util.SparseArray;

public class ContactUtil
{
    /**
     * Keys are StructuredPostal TYPE_ codes, so get(TYPE_WORK) returns "Work".
     */
    public static final SparseArray<String> addressMapping = new SparseArray<String>()
    {
        {
            put(CommonDataKinds.StructuredPostal.TYPE_HOME, "Home");
            put(CommonDataKinds.StructuredPostal.TYPE_CUSTOM, "");
            put(CommonDataKinds.StructuredPostal.TYPE_WORK, "Work");
            put(CommonDataKinds.StructuredPostal.TYPE_OTHER, "Other");

        }
    };

    /**
     * Email has an extra Mobile entry that the postal table lacks.
     */
    public static final SparseArray<String> emailMapping = new SparseArray<String>()
    {
        {
            put(CommonDataKinds.Email.TYPE_HOME, "Home");
            put(CommonDataKinds.Email.TYPE_CUSTOM, "");
            put(CommonDataKinds.Email.TYPE_WORK, "Work");
            put(CommonDataKinds.Email.TYPE_OTHER, "Other");
            put(CommonDataKinds.Email.TYPE_MOBILE, "Mobile");
        }
    };

    /**
     * Example: get(TYPE_FAX_WORK) gives "Work Fax", and TYPE_CUSTOM gives the empty label.
     */
    public static final SparseArray<String> phoneMapping = new SparseArray<String>()
    {
        {
            put(CommonDataKinds.Phone.TYPE_ASSISTANT, "Assistant");
            put(CommonDataKinds.Phone.TYPE_CALLBACK, "Callback");
            put(CommonDataKinds.Phone.TYPE_CAR, "Car");
            put(CommonDataKinds.Phone.TYPE_COMPANY_MAIN, "Company Main");
            put(CommonDataKinds.Phone.TYPE_CUSTOM, "");
            put(CommonDataKinds.Phone.TYPE_FAX_HOME, "Home Fax");
            put(CommonDataKinds.Phone.TYPE_FAX_WORK, "Work Fax");
            put(CommonDataKinds.Phone.TYPE_HOME, "Home");
            put(CommonDataKinds.Phone.TYPE_ISDN, "ISDN");
            put(CommonDataKinds.Phone.TYPE_MAIN, "Main");
            put(CommonDataKinds.Phone.TYPE_MMS, "MMS");
            put(CommonDataKinds.Phone.TYPE_MOBILE, "Mobile");
            put(CommonDataKinds.Phone.TYPE_OTHER, "Other");
            put(CommonDataKinds.Phone.TYPE_OTHER_FAX, "Other Fax");
            put(CommonDataKinds.Phone.TYPE_PAGER, "Pager");
            put(CommonDataKinds.Phone.TYPE_RADIO, "Radio");
            put(CommonDataKinds.Phone.TYPE_TELEX, "Telex");
            put(CommonDataKinds.Phone.TYPE_TTY_TDD, "Tty_ttd");
            put(CommonDataKinds.Phone.TYPE_WORK, "Work");
            put(CommonDataKinds.Phone.TYPE_WORK_MOBILE, "Work Mobile");
            put(CommonDataKinds.Phone.TYPE_WORK_PAGER, "Work Pager");
        }
    };
    /**
     * Keyed by Im PROTOCOL_ constants rather than the Im TYPE_ codes, so look it up with the row's
     * protocol value.
     */
    public static final SparseArray<String> imMapping = new SparseArray<String>()
    {
        {
            put(CommonDataKinds.Im.PROTOCOL_AIM, "Aim");
            put(CommonDataKinds.Im.PROTOCOL_ICQ, "Icq");
            put(CommonDataKinds.Im.PROTOCOL_YAHOO, "Yahoo");
            put(CommonDataKinds.Im.PROTOCOL_MSN, "Msn");
            put(CommonDataKinds.Im.PROTOCOL_GOOGLE_TALK, "Google Talk");
            put(CommonDataKinds.Im.PROTOCOL_JABBER, "Jabber");
            put(CommonDataKinds.Im.PROTOCOL_SKYPE, "Skype");
            put(CommonDataKinds.Im.PROTOCOL_QQ, "Qq");
            put(CommonDataKinds.Im.PROTOCOL_CUSTOM,"");
            put(CommonDataKinds.Im.PROTOCOL_NETMEETING, "Netmeeting");
        }
    };

    public static final SparseArray<String> websiteMapping = new SparseArray<String>()
    {
        {
            put(CommonDataKinds.Website.TYPE_BLOG, "Blog");
            put(CommonDataKinds.Website.TYPE_CUSTOM, "");
            put(CommonDataKinds.Website.TYPE_FTP, "FTP");
            put(CommonDataKinds.Website.TYPE_HOME, "Home");
            put(CommonDataKinds.Website.TYPE_HOMEPAGE, "Homepage");
            put(CommonDataKinds.Website.TYPE_OTHER, "Other");
            put(CommonDataKinds.Website.TYPE_PROFILE, "Profile");
            put(CommonDataKinds.Website.TYPE_WORK, "Work");
        }
    };

    /**
     * Only birthday and anniversary are mapped, so any other Event type gives null.
     */
    public static final SparseArray<String> eventsMapping = new SparseArray<String>()
    {
        {
            put(CommonDataKinds.Event.TYPE_BIRTHDAY, "Birthday");
            put(CommonDataKinds.Event.TYPE_ANNIVERSARY, "Anniversary");
        }
    };

    public static boolean isGroupReadOnly(String name)
    {
        if (name.contains("gmail.com"))
        {
            return true;
        }
        return false;
    }
}
