package com.vallevel.sync.client.pim.api;

import com.vallevel.sync.client.engine.engineclient.IBatchModeCollector;
import com.vallevel.sync.client.engine.engineclient.TBatchCmd;
import com.vallevel.sync.client.engine.engineclient.TSyncId;
import com.vallevel.sync.client.engine.engineclient.TSyncItem;

import java.util.Enumeration;
import java.util.List;
import java.util.Map;

/**
 * A list of PIM records on the device, with what it supports and the sync operations on it.
 */
public interface PIMList {

    String getName();

    int getDbId();

    /** The list's platform parameters (the Android context). */
    Object getParameters();

    boolean usePersonalSyncAdapter();

    boolean supportSyncAccount();

    int[] getSupportedFields();

    boolean isSupportedField(int field);

    int[] getSupportedAttributes(int field);

    boolean isSupportedArrayElement(int field, int arrayPos);

    int getFieldDataType(int field);

    int stringArraySize(int field);

    /** Ids of the records, with their change state and hash codes. */
    Enumeration<TSyncId> ids(int type, IFields fields, IPIMFilterRecord filter) throws PIMException;

    int count() throws PIMException;

    /** Reads a record; with full false only the supported fields' presence is loaded. */
    PIMItem getItem(TSyncId syncId, boolean full, IFields fields);

    void delete(String id);

    void close();

    IBatchModeCollector getBatchModeCollector();

    void batchModeStart(List<String> ids);

    IBatchModeCollector.BatchModeResult batchModeEnd();

    void batchModeUpdateItemsHashcode(List<TBatchCmd> modifyCmds, Map<TSyncItem, TSyncId> createdItemsIds);

    /** A new record got its UID. */
    void onNewGeneratedUID(long id, String uid);
}
