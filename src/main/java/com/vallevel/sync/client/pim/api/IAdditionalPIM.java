package com.vallevel.sync.client.pim.api;

import android.content.Context;
import android.database.Cursor;

import com.vallevel.sync.client.engine.engineclient.TSyncId;
import com.vallevel.sync.client.engine.engineclient.TSyncItem;
import com.vallevel.sync.client.pim.BFields;

import java.util.List;
import java.util.Map;

/**
 * A module that adds its own fields to the items of a PIM list (e.g. the photo hash, field
 * 1411), stores them beside the list and takes part in its batches.
 */
public interface IAdditionalPIM {

    void init(Context context);

    void configure(Map<String, String> args);

    /** The field the module handles. */
    int getType();

    int supportedFieldsCount();

    boolean isSupported(int field, int index);

    /** Registers the module's fields. */
    void getFields(BFields fields);

    /** Writes the fields holding a value from index on; returns the next free index. */
    int getFilledFields(int[] fields, int index);

    int countValues(int field);

    /** Loads the module's values of an item that is about to be sent. */
    void load(PIMItem item, IFields fields, TSyncItem syncItem, boolean isFromCommandGet);

    void delete(String id);

    void save(String id, IFields fields, boolean newRecord, String params);

    String[] getStringArray(int field, int id);

    void setStringArray(int field, int id, int index, String[] values);

    int getFieldDataType(int field);

    int getAttributes(int field, int index);

    int stringArraySize(int field);

    boolean isCompound(int field);

    long getDate(int field, int component);

    void setDate(int field, int component, int index, long value);

    void addBinary(int field, int index, byte[] stream, int length, int encoding);

    String getString(int field, int index);

    void setString(int field, int index, int charset, String value);

    void setPimItem(PIMItem item);

    void loadContactData(PIMItem item, Cursor cursor);

    void saveContactData(PIMItem item, Cursor cursor, int index);

    void itemStatus(TSyncId syncId, int changeStatus);

    void batchModeStart(List<String> ids, IFields fields);

    void batchModeEnd();
}
