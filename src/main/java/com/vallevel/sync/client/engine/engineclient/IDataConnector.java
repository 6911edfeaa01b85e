package com.vallevel.sync.client.engine.engineclient;

import android.content.Context;

import com.vallevel.sync.client.engine.parser.TDataStore;
import com.vallevel.sync.client.engine.parser.TProperty;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A local database that the sync engine synchronizes: it lists the changed ids, reads, adds,
 * replaces and deletes items, and reports what it supports.
 */
public interface IDataConnector {

    /**
     * Who wins when an item changed on both sides.
     */
    enum ConflictRules {
        SERVER_WINS, CLIENT_WINS, MERGE
    }

    void initConnector(Context context, int dbId, Map<String, String> connectorParams, Map<String, Object> globalParams)
            throws IOException;

    boolean useNatifSyncAdapter();

    TConnectorCapabilities getCapabilities();

    String getLocalName();

    void init(Map<String, Object> globalParams, DataInputStream initCache);

    void terminate();

    /** Opens the database for a sync of the given mode; false when the mode can't be done. */
    boolean open(int syncMode);

    void close(DataOutputStream outStatus);

    TDataStore getDataStore();

    void setDataStore(TDataStore ds);

    void createListIds(boolean bIsFullCount, boolean bInHierarchical, long lLastAnchor);

    boolean hasNextFolderId();

    TSyncId nextFolderId();

    boolean hasNextId();

    TSyncId nextSyncId(boolean supportHash);

    long replaceEntry(TSyncId id, TSyncItem item) throws SyncException;

    TSyncId addEntry(TSyncItem item) throws SyncException;

    void deleteEntry(String localId) throws SyncException;

    void moveEntry(TSyncId id, TSyncId firstParent);

    TSyncItem getEntry(TSyncId id, int contentSize, boolean truncateSupport) throws SyncException;

    boolean hasMoreData();

    /** Status that the server returned for an item sent to it. */
    void itemStatus(TSyncId id, String serverId, int status);

    String getFilterRecord();

    TProperty[] getFilterFields();

    boolean sendDevInf();

    String getParameters();

    int getCount();

    void batchModeUpdateItemsHashcode(List<TBatchCmd> itemList, Map<TSyncItem, TSyncId> checkList);

    void batchModeOnSaveItems(List<TBatchCmd> itemList, Map<TSyncItem, TSyncId> saveList);

    void batchModeStart(List<String> itemList);

    TSyncItem compareAndUpdate(TSyncItem item, ConflictRules conflictRule);

    IBatchModeCollector.BatchModeResult batchModeEnd();

    boolean manageSoftDelete(ArrayList<TSyncId> ids);

    /** True when the number of changes has to be counted again (an item was deleted). */
    boolean checkNumberOfChangeRequired();
}
