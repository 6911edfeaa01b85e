package com.vallevel.sync.client.pim.api;

/**
 * A contact record. Field ids of the contact lists, and the attribute bits of their values.
 */
public interface Contact extends PIMItem {

    int ADDR = 100;
    int BIRTHDAY = 101;
    int EMAIL = 103;
    int FORMATTED_NAME = 105;
    int NAME = 106;
    int NICKNAME = 107;
    int NOTE = 108;
    int ORG = 109;
    int PHOTO = 110;
    int TEL = 114;
    int URL = 117;

    /** Elements of ADDR. */
    int ADDR_POBOX = 0, ADDR_EXTRA = 1, ADDR_STREET = 2, ADDR_LOCALITY = 3, ADDR_REGION = 4,
            ADDR_POSTALCODE = 5, ADDR_COUNTRY = 6;

    /** Elements of NAME. */
    int NAME_FAMILY = 0, NAME_GIVEN = 1, NAME_OTHER = 2, NAME_PREFIX = 3, NAME_SUFFIX = 4;

    int ATTR_ASST = 1;
    int ATTR_AUTO = 2;
    int ATTR_FAX = 4;
    int ATTR_HOME = 8;
    int ATTR_MOBILE = 16;
    int ATTR_OTHER = 32;
    int ATTR_PAGER = 64;
    int ATTR_PREFERRED = 128;
    int ATTR_SMS = 256;
    int ATTR_WORK = 512;
}
