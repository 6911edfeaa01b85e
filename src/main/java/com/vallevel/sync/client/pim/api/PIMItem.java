package com.vallevel.sync.client.pim.api;

/**
 * A record of a PIM list: fields holding indexed values, each value with its attributes
 * (bit set of the list's attribute ids).
 */
public interface PIMItem {

    /** Local id of the record, "-1" when not yet stored. */
    String getId();

    PIMList getPIMList();

    /** The fields that hold at least one value. */
    int[] getFields();

    int countValues(int field);

    int getAttributes(int field, int index);

    void removeValue(int field, int index);

    String getString(int field, int index);

    void addString(int field, int attributes, String value);

    String[] getStringArray(int field, int index);

    void addStringArray(int field, int attributes, String[] value);

    byte[] getBinary(int field, int index);

    void addBinary(int field, int attributes, byte[] value, int offset, int length);

    long getDate(int field, int index);

    void addDate(int field, int attributes, long value);

    boolean isModified();

    /** Writes the record to its list. */
    void commit() throws PIMException;
}
