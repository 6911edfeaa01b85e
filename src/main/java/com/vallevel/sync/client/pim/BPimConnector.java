/*
 * Adapts a PIM list to the sync engine's data connector. Outgoing items are read from the list,
 * filled by the additional PIM modules and encoded; incoming ones are decoded into list items,
 * committed and handed to the modules. open must run after initConnector and after the subclass
 * has set _pimList, because it builds the shared field set used by the id enumeration, getEntry,
 * decode and setDataStore. When modules are present, they follow the list through loads, saves,
 * deletes and batches.
 */
package com.vallevel.sync.client.pim;

import android.content.Context;
import android.util.Log;

import com.vallevel.app.CoreConfig;
import com.vallevel.sync.client.connector.contact.BContactObjectEncoder;
import com.vallevel.sync.client.engine.engineclient.IBatchModeCollector;
import com.vallevel.sync.client.engine.engineclient.IDataConnector;
import com.vallevel.sync.client.engine.engineclient.SyncException;
import com.vallevel.sync.client.engine.engineclient.TBatchCmd;
import com.vallevel.sync.client.engine.engineclient.TConnectorCapabilities;
import com.vallevel.sync.client.engine.engineclient.TSyncId;
import com.vallevel.sync.client.engine.engineclient.TSyncItem;
import com.vallevel.sync.client.engine.parser.PARSERENUM;
import com.vallevel.sync.client.engine.parser.TDataStore;
import com.vallevel.sync.client.engine.parser.TEncodingInf;
import com.vallevel.sync.client.engine.parser.TProperty;
import com.vallevel.sync.client.engine.parser.TSyncCapabilities;
import com.vallevel.sync.client.pim.api.IAdditionalPIM;
import com.vallevel.sync.client.pim.api.PIMException;
import com.vallevel.sync.client.pim.api.PIMItem;
import com.vallevel.sync.client.pim.api.PIMList;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;

/**
 * Data connector over a PIM list: items travel encoded by a PIM object encoder, their ids and
 * hash codes come from the list. Subclasses give the list, the items and the encoder.
 */
public abstract class BPimConnector implements IDataConnector {

    public static final boolean LOCAL_DEBUG = CoreConfig.DEBUG;

    private static final String TAG = "SYNC - BPimConnector - ";

    protected Context _context;
    protected int _DbId;
    protected String _clientDbName;
    protected String _encodingContentType;
    protected String _encodingVersion;
    protected Map<String, String> _xmlStrParam;
    protected PIMList _pimList;
    /**
     * Null unless globalParams supplied a ListIAdditionalPIM; every module step checks for null
     * first.
     */
    protected ListIAdditionalPIM _ListIAdditionalPIM;
    protected BContactObjectEncoder _pimObjectEncoder;
    protected BFields _fields;

    /**
     * Built once and handed out by getCapabilities; initConnector fills it.
     */
    private final TConnectorCapabilities _capabilities = new TConnectorCapabilities();
    /**
     * Ids of the current enumeration, set by createListIds. It is null before that, and then
     * hasNextId is false.
     */
    private Enumeration<TSyncId> _ids;
    /**
     * Set by a deletion and cleared by open and createListIds; checkNumberOfChangeRequired reports
     * it.
     */
    private boolean _countChanged;

    protected abstract PIMItem createItem();

    protected abstract String getDisplayName(PIMItem item);

    protected abstract void initEncoder();

    /** The item to store for one decoded from the server. */
    protected abstract PIMItem convertItemAfterDecode(int clientId, PIMItem item);

    protected abstract String getExtendedFieldValue(PIMItem item, int field);

    /** Hash code of an item; b true asks for none (-1). */
    protected abstract long getHashCode(PIMItem item, boolean b);

    /**
     * @param globalParams may hold the additional PIM modules under "AdditionalPIM"
     */
    public void initConnector(Context context, int dbId, Map<String, String> connectorParams,
            Map<String, Object> globalParams) throws IOException {
        _context = context;
        _DbId = dbId;
        _xmlStrParam = connectorParams;
        // The DbName parameter replaces _clientDbName only when non-empty, so a null map, a
        // missing key or "" keep the value the subclass set.
        String dbName = connectorParams == null ? null : connectorParams.get("DbName");
        if (dbName != null && dbName.length() > 0)
            _clientDbName = dbName;
        Object modules = globalParams == null ? null : globalParams.get("AdditionalPIM");
        // instanceof also rejects null, so a missing or differently typed entry leaves the modules
        // unset.
        if (modules instanceof ListIAdditionalPIM)
            _ListIAdditionalPIM = (ListIAdditionalPIM) modules;
        _capabilities.UseHashCode = true;
        _capabilities.UseMapping = true;
        // The content type is copied as it stands now, so _encodingContentType must already be
        // set; a later change to it isn't seen here.
        _capabilities.ContentType = _encodingContentType;
    }

    public boolean useNatifSyncAdapter() {
        return false;
    }

    public TConnectorCapabilities getCapabilities() {
        return _capabilities;
    }

    public String getLocalName() {
        return _clientDbName;
    }

    public void init(Map<String, Object> globalParams, DataInputStream initCache) {
    }

    public void terminate() {
    }

    /** Loads the fields that the server supports (saved from its device information). */
    public boolean open(int syncMode) {
        // The encoder is built first. Then the fields saved from the server's device information
        // are loaded under the database name, and each module adds its own fields to the same set.
        initEncoder();
        _fields = new BFields(_pimList, false);
        _fields.setObjectId(_clientDbName);
        _fields.load();
        if (_ListIAdditionalPIM != null) {
            for (IAdditionalPIM module : _ListIAdditionalPIM)
                module.getFields(_fields);
        }
        _countChanged = false;
        // The connector opens whatever the mode, but reports false for a mode outside 1 to 7.
        return PARSERENUM.SyncMode.isValid(syncMode);
    }

    public void close(DataOutputStream outStatus) {
        _pimList.close();
    }

    public TDataStore getDataStore() {
        TDataStore ds = new TDataStore();
        ds.SourceRef = _clientDbName;
        ds.EncodingPref = new TEncodingInf();
        ds.EncodingPref.ContentType = _encodingContentType;
        ds.EncodingPref.Version = _encodingVersion;
        // Decoding shares the encoding object, so both preferences name the same type and version.
        ds.DecodingPref = ds.EncodingPref;
        ds.SyncModes = new int[] { 1, 2, 3, 4, 5, 6, 7 };
        TSyncCapabilities sc = new TSyncCapabilities();
        sc.ContentType = _encodingContentType;
        sc.Version = _encodingVersion;
        // Each property is a name from the encoder with ValEnums left null, meaning any value;
        // with no encoder the list is empty.
        String[] names = _pimObjectEncoder == null ? new String[0] : _pimObjectEncoder.getPropertyNames();
        sc.Properties = new TProperty[names.length];
        for (int i = 0; i < names.length; i++) {
            sc.Properties[i] = new TProperty();
            sc.Properties[i].Name = names[i];
        }
        ds.SyncCapabilities = new TSyncCapabilities[] { sc };
        return ds;
    }

    /** The server's device information: the fields it supports are saved for the next syncs. */
    public void setDataStore(TDataStore ds) {
        // Nothing changes before open has built _fields, or when the server sent no capabilities.
        if (_fields == null || ds == null || ds.SyncCapabilities == null)
            return;
        // Supported fields are cleared first, so a property the server no longer lists is dropped;
        // the result is saved for the next syncs.
        _fields.resetSupported();
        for (TSyncCapabilities sc : ds.SyncCapabilities) {
            if (sc != null && sc.Properties != null) {
                for (TProperty property : sc.Properties) {
                    _fields.setSupportedField(property.Name);
                    if (property.ValEnums != null)
                        _fields.setSupportedAttributes(property.Name, property.ValEnums);
                }
            }
        }
        _fields.save();
    }

    public void createListIds(boolean bIsFullCount, boolean bInHierarchical, long lLastAnchor) {
        _countChanged = false;
        // The list is asked for type 0 with the current fields; the three arguments don't take
        // part.
        _ids = _pimList.ids(0, _fields, null);
    }

    public boolean hasNextFolderId() {
        return false;
    }

    public TSyncId nextFolderId() {
        return null;
    }

    public boolean hasNextId() {
        return _ids != null && _ids.hasMoreElements();
    }

    public TSyncId nextSyncId(boolean supportHash) {
        // Null once the enumeration is exhausted; supportHash doesn't change the result.
        return hasNextId() ? _ids.nextElement() : null;
    }

    public TSyncItem getEntry(TSyncId id, int contentSize, boolean truncateSupport) throws SyncException {
        PIMItem item = _pimList.getItem(id, true, _fields);
        // A record missing from the list gives status 11, the code this class uses for every
        // failure.
        if (item == null)
            throw new SyncException(11);
        TSyncItem syncItem = new TSyncItem();
        syncItem.ClientId = id.getId();
        syncItem.EncodingType = _encodingContentType;
        if (_ListIAdditionalPIM != null) {
            for (IAdditionalPIM module : _ListIAdditionalPIM) {
                // Each module first gets the item, then copies its values into syncItem, all
                // before the encoder writes the item's data.
                module.setPimItem(item);
                module.load(item, _fields, syncItem, false);
            }
        }
        syncItem.Data = _pimObjectEncoder.encode(item, _fields);
        return syncItem;
    }

    public TSyncId addEntry(TSyncItem item) throws SyncException {
        PIMItem pimItem = decode(createItem(), item);
        // decode has already committed the item, so its id is read afterwards. The hash is
        // narrowed to int, the id gets state 1, and the modules then save under that same id.
        TSyncId id = new TSyncId(pimItem.getId(), 0L, (int) getHashCode(pimItem, false));
        id.setState(1);
        saveAdditional(pimItem, item, true);
        return id;
    }

    public long replaceEntry(TSyncId id, TSyncItem item) throws SyncException {
        // The existing record is loaded without a field set and the decoded values go into it, so
        // the returned hash is that of the updated item.
        PIMItem current = _pimList.getItem(id, true, null);
        if (current == null)
            throw new SyncException(11);
        PIMItem pimItem = decode(current, item);
        saveAdditional(pimItem, item, false);
        return getHashCode(pimItem, false);
    }

    private PIMItem decode(PIMItem target, TSyncItem item) throws SyncException {
        try {
            _pimObjectEncoder.decode(item.Data, target, _fields);
            // The subclass may return an item other than target; that one is committed and
            // returned.
            PIMItem pimItem = convertItemAfterDecode(-1, target);
            pimItem.commit();
            if (LOCAL_DEBUG)
                Log.d(CoreConfig.TAG, TAG + "stored " + getDisplayName(pimItem));
            return pimItem;
        } catch (IOException e) {
            // An I/O error while decoding and a PIM error while storing both become status 11.
            Log.e(CoreConfig.TAG, TAG + "can't decode item " + item.ServerId, e);
            throw new SyncException(11);
        } catch (PIMException e) {
            Log.e(CoreConfig.TAG, TAG + "can't store item " + item.ServerId, e);
            throw new SyncException(11);
        }
    }

    /**
     * Each module saves with no parameters, once per call, after the record itself is stored.
     */
    private void saveAdditional(PIMItem pimItem, TSyncItem item, boolean newRecord) {
        if (_ListIAdditionalPIM == null)
            return;
        // the encoder gave the modules their values while decoding
        for (IAdditionalPIM module : _ListIAdditionalPIM)
            module.save(pimItem.getId(), _fields, newRecord, null);
    }

    public void deleteEntry(String localId) throws SyncException {
        // A null id fails with 11 before anything is deleted; otherwise the list record goes
        // first, then each module's data.
        if (localId == null)
            throw new SyncException(11);
        _pimList.delete(localId);
        if (_ListIAdditionalPIM != null) {
            for (IAdditionalPIM module : _ListIAdditionalPIM)
                module.delete(localId);
        }
        _countChanged = true;
    }

    public void moveEntry(TSyncId id, TSyncId firstParent) {
    }

    public boolean hasMoreData() {
        return false;
    }

    /** Attributes of a value of an item. */
    public int getAttributes(PIMItem item, int field, int index) {
        return item.getAttributes(field, index);
    }

    public String getFilterRecord() {
        return null;
    }

    public TProperty[] getFilterFields() {
        return null;
    }

    public boolean sendDevInf() {
        return true;
    }

    public String getParameters() {
        return null;
    }

    public int getCount() {
        try {
            // A failure to count is logged and reported as 0 items.
            return _pimList.count();
        } catch (PIMException e) {
            Log.e(CoreConfig.TAG, TAG + "getCount", e);
            return 0;
        }
    }

    public void batchModeUpdateItemsHashcode(List<TBatchCmd> itemList, Map<TSyncItem, TSyncId> checkList) {
        _pimList.batchModeUpdateItemsHashcode(itemList, checkList);
    }

    public void batchModeOnSaveItems(List<TBatchCmd> itemList, Map<TSyncItem, TSyncId> saveList) {
        // Saved items go through the same list method as the hash check, with saveList as its map.
        _pimList.batchModeUpdateItemsHashcode(itemList, saveList);
    }

    public void batchModeStart(List<String> itemList) {
        // The list starts its batch before the modules do.
        _pimList.batchModeStart(itemList);
        if (_ListIAdditionalPIM != null)
            _ListIAdditionalPIM.batchModeStart(itemList, _fields);
    }

    public IBatchModeCollector.BatchModeResult batchModeEnd() {
        // The list's result is returned; the modules' ends return nothing.
        IBatchModeCollector.BatchModeResult res = _pimList.batchModeEnd();
        if (_ListIAdditionalPIM != null)
            _ListIAdditionalPIM.batchModeEnd();
        return res;
    }

    public boolean checkNumberOfChangeRequired() {
        return _countChanged;
    }
}
