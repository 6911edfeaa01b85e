/*
 * Exposes the accounts held by the AccountController as a sync data store that the other side can
 * read and delete from, but not add to or change. open() takes a snapshot of the accounts into a
 * sparse array keyed by local account id. createListIds() and loadIds() turn each non-slave
 * account into a sync id with a hash of its name, type and read-only flag, and getEntry() encodes
 * the account through BSyncAccountObjectEncoder. Slave accounts are not sent; their hash codes are
 * added to the "slaveAccounts" shared preferences instead. deleteEntry() removes an account from
 * the snapshot, drops its mapping and writes the remaining accounts back to the controller. The
 * code expects initConnector, then init and open, before createListIds and the id enumeration.
 */
package com.vallevel.sync.client.connector.syncaccount;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.vallevel.app.CoreConfig;
import com.vallevel.service.sync.AccountController;
import com.vallevel.sync.client.connector.BConnectorFactory;
import com.vallevel.sync.client.connector.TConnectorParameters;
import com.vallevel.sync.client.engine.engineclient.BMapping;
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
import com.vallevel.tools.account.AccountTools;
import com.vallevel.tools.account.ContactAccount;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BSyncAccountConnector implements IDataConnector {

	private static final String TAG = "SYNC - BSyncAccountConnector - ";

	protected static final boolean LOCAL_DEBUG = CoreConfig.DEBUG;

	/**
	 * Local store name, taken from the "DbName" connector parameter or from the factory; also used
	 * as the data store SourceRef.
	 */
	private String _clientDbName;

	protected int _DbId;

	private Context _context;

	private TConnectorParameters _parameters;

	private TConnectorCapabilities _capabilities;

	/**
	 * Ids loaded by the first createListIds call of a sync and reused by the second; null between
	 * syncs, which makes getCount reload them.
	 */
	private List<TSyncId> _ids;

	/**
	 * Cursor used by hasNextId and nextSyncId; null until a non-empty id list has been loaded.
	 */
	private Iterator<TSyncId> _idsEnum;

	/**
	 * Counts createListIds calls in one sync: 0 means ids must be loaded, and reaching 2 resets it
	 * to 0.
	 */
	private int _listIdCount;

	/**
	 * Snapshot of the controller's accounts keyed by local account id, rebuilt by each open() and
	 * reduced by deleteEntry().
	 */
	private SparseArray<ContactAccount> _items;

	/**
	 * Read from globalParams under "AC" in initConnector; deleteEntry throws if it is absent.
	 */
	private AccountController _accountController;

	// set when an entry was deleted, so the number of changes has to be checked again
	private boolean _bNewCheckNumberOfChangedRequired = false;

	/**
	 * Declares hash-code and mapping use, no soft delete, no hierarchy and several items per
	 * package; the content type matches the one written by getDataStore and getEntry.
	 */
	public BSyncAccountConnector() {
		_capabilities = new TConnectorCapabilities();
		_capabilities.UseHashCode = true;
		_capabilities.UseMapping = true;
		_capabilities.UseSoftDelete = false;
		_capabilities.IsHierarchical = false;
		_capabilities.OneItemPerPackage = false;
		_capabilities.SupportTruncatedItem = false;
		// no hierarchy
        _capabilities.FolderContentType = null;
        _capabilities.ContentType = "application/sync-account+wbxml";
		}

	/**
	 * Must run before open(), which reads accounts from the controller set here. An empty or null
	 * "DbName" falls back to the factory's name for dbId.
	 */
	public void initConnector(Context context, int dbId, Map<String, String> connectorParams,
			Map<String, Object> globalParams) {
		_DbId = dbId;
		_context = context;

		// Get AccountController from globalParams
		_accountController = (AccountController) globalParams.get("AC");

		// Get Account database name from connectorParams or from connectorFactory
		String dbName = connectorParams.get("DbName");
		if (!TextUtils.isEmpty(dbName))
			_clientDbName = dbName;
		else
			_clientDbName = BConnectorFactory.getDbName(dbId);
		}

	public boolean useNatifSyncAdapter() {
		return false;
		}

	@Override
	public final TConnectorCapabilities getCapabilities() {
		return _capabilities;
		}

	public String getLocalName() {
		return _clientDbName;
		}

	/**
	 * Only the "UI" parameters are taken; initCache is not read.
	 */
	public void init(Map<String, Object> globalParams, DataInputStream initCache) {
		_parameters = (TConnectorParameters) globalParams.get("UI");
		}

	public void terminate() {
		}

	// called before start a new sync
	public boolean open(int syncMode) {
		if (LOCAL_DEBUG)
			Log.v(CoreConfig.LOG_TAG, TAG + "open, sync mode = " + syncMode);

		// Clears the delete flag so checkNumberOfChangeRequired reports only deletions made during
		// this sync.
		_bNewCheckNumberOfChangedRequired = false;

		// retrieve all accounts to sync
		List<ContactAccount> accountsList = _accountController.getContactAccounts();
		// Two accounts with the same local id keep only the last one, since SparseArray.put
		// replaces the earlier value.
		_items = new SparseArray<ContactAccount>(accountsList.size());
		for (ContactAccount account : accountsList) {
			_items.put(AccountTools.getAccountLocalId(account), account);
			}
		// The snapshot is built even for an invalid mode; the return value only reports whether
		// syncMode is accepted.
		return PARSERENUM.SyncMode.isValid(syncMode);
		}

	public void close(DataOutputStream outStatus) {
		}

	/**
	 * Same content type and version 1.0 for encoding and decoding, sync modes 3 and 4, one
	 * capability set and no hierarchy.
	 */
	public TDataStore getDataStore() {
		TDataStore ds = new TDataStore();
		ds.SourceRef = _clientDbName;
		ds.EncodingPref = new TEncodingInf();
		ds.EncodingPref.ContentType = "application/sync-account+wbxml";
		ds.EncodingPref.Version = "1.0";
		ds.DecodingPref = ds.EncodingPref;
		ds.SyncModes = new int[] { 3, 4 };
		ds.SyncCapabilities = new TSyncCapabilities[1];
		ds.SyncCapabilities[0] = getSyncCapabilities();
		ds.SupportHierarchicalSync = false;
		ds.MaxGuidSize = 0;
		ds.Memory = null;
		return ds;
		}

	/**
	 * Advertises the three fields the encoder writes; MODE is limited to "1" (read only) and "2"
	 * (writable), matching the encoder's readOnly mapping.
	 */
	private TSyncCapabilities getSyncCapabilities() {
		TSyncCapabilities sc = new TSyncCapabilities();
		sc.ContentType = "application/sync-account+wbxml";
		sc.Version = "1.0";
		sc.Properties = new TProperty[3];
		sc.Properties[0] = new TProperty();
		sc.Properties[0].Name = "NAME";
		sc.Properties[1] = new TProperty();
		sc.Properties[1].Name = "TYPE";
		sc.Properties[2] = new TProperty();
		sc.Properties[2].Name = "MODE";
		sc.Properties[2].ValEnums = new String[] { "1", "2" };

		return sc;
		}

	public void setDataStore(TDataStore ds) {
		}

	/**
	 * The code expects two calls per sync. Call 1 (count 0) loads ids, sets the iterator and count
	 * becomes 1. Call 2 reuses _ids, sets a fresh iterator so the same ids can be enumerated
	 * again, and count 2 resets everything.
	 */
	public void createListIds(boolean bIsFullCount, boolean bInHierarchical, long lLastAnchor) {
		if (LOCAL_DEBUG)
			Log.v(CoreConfig.LOG_TAG, TAG + "createListIds");

		_bNewCheckNumberOfChangedRequired = false;

		if (_listIdCount == 0) {
			// first call for a new sync, load ids
			_ids = loadIds();
			}
		// With no ids the previous iterator is left in place.
		if (_ids != null && _ids.size() > 0)
			_idsEnum = _ids.iterator();

		_listIdCount++;
		// Dropping _ids makes the first call of the next sync reload from the snapshot current at
		// that time.
		if (_listIdCount == 2) {
			// second call so clear for the next sync
			_ids = null;
			_listIdCount = 0;
			}
		}

	// slave accounts are not returned as ids; their hash codes are stored in the preferences
	private List<TSyncId> loadIds() {
		if (LOCAL_DEBUG)
			Log.v(CoreConfig.LOG_TAG, TAG + "loadIds, has slave management");

		// Set only when a slave hash not yet in the preferences is found, so the preferences are
		// written only when the list has grown.
		boolean bHasSlaveHashCodeToSave = false;
		List<TSyncId> ids = new ArrayList<TSyncId>();
		// Previously saved slave hash codes; new ones are appended, so this method never shrinks
		// the stored list.
		ArrayList<Integer> savedSlaveList = getSlaveIds(_context);
		for (int i = 0; i < _items.size(); i++) {
			int id = _items.keyAt(i);
			ContactAccount account = _items.get(id);

			// UID = Name + separator + Type + separator + Readonly
			int hashcode = (account.name + "|#|" + account.type + "|#|" + account.readOnly)
					.hashCode();

			// The change hash joins name, type and read-only flag with "|#|". For example, name
			// "a", type "b" and read-only false hash the string "a|#|b|#|false", so editing any of
			// the three normally changes the hash.
			if (!account.isSlave()) { // managing NOT slave accounts
				if (CoreConfig.DEBUG)
					Log.v(CoreConfig.LOG_TAG, TAG + "loadIds: account name=" + account.name + ", type=" + account.type + ", id="
							+ id + ", hashcode=" + hashcode);
				// The sync id string is the local account id, and the string hash is passed as the
				// item's hash code.
				ids.add(new TSyncId(String.valueOf(id), 0L, hashcode));
				}
			else { // managing slave accounts
				if (CoreConfig.DEBUG)
					Log.v(CoreConfig.LOG_TAG, TAG + "loadIds: SLAVE account name=" + account.name + ", type=" + account.type
							+ ", id=" + id + ", hashcode=" + hashcode + ", caHash = "
							+ account.hashCode());
				// Slaves are tracked by ContactAccount.hashCode(), not by the string hash above.
				int saHash = account.hashCode();
				if (!savedSlaveList.contains(saHash)) {
					bHasSlaveHashCodeToSave = true;
					savedSlaveList.add(saHash);
					}
				}
			}
		if (bHasSlaveHashCodeToSave && savedSlaveList.size() > 0)
			saveSlaveIds(_context, savedSlaveList);

		return ids;
		}

	/**
	 * Stores the list as "count" plus "hashcode_0" to "hashcode_{count-1}" in private preferences,
	 * overwriting earlier entries at the same indexes; commit() writes synchronously. A null list
	 * or context writes nothing.
	 */
	private static void saveSlaveIds(Context context, ArrayList<Integer> slaveIdsList) {
		if (slaveIdsList != null && context != null) {
			SharedPreferences.Editor editor = context.getSharedPreferences("slaveAccounts", Context.MODE_PRIVATE).edit();
			editor.putInt("count", slaveIdsList.size()); // Saving the list size

			int index = 0;
			for (Integer i : slaveIdsList) {
				editor.putInt("hashcode_" + index, i);
				index++;
				if (CoreConfig.DEBUG)
					Log.v(CoreConfig.LOG_TAG, TAG + "loadIds: save slaveId = " + i);
				}
			editor.commit();
			}
		}

	/**
	 * Reads back the layout written by saveSlaveIds. Missing entries and entries equal to 0 are
	 * skipped, so a hash code of 0 is never returned.
	 */
	public static ArrayList<Integer> getSlaveIds(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("slaveAccounts", Context.MODE_PRIVATE);

		ArrayList<Integer> slaveList = new ArrayList<Integer>();
		int size = prefs.getInt("count", 0);
		for (int i = 0; i < size; i++) {
			int value = prefs.getInt("hashcode_" + i, 0);
			if (value != 0) {
				if (CoreConfig.DEBUG)
					Log.v(CoreConfig.LOG_TAG, TAG + "getSlaveIds: load slaveId = " + value);
				slaveList.add(value);
				}
			}
		return slaveList;
		}

	public boolean hasNextFolderId() {
		// no folder/hierarchy
		return false;
		}

	public TSyncId nextFolderId() {
		// no folder/hierarchy
		return null;
		}

	/**
	 * False until createListIds has set an iterator.
	 */
	public boolean hasNextId() {
		return _idsEnum == null ? false : _idsEnum.hasNext();
		}

	/**
	 * supportHash is not used; returns null once the ids are exhausted.
	 */
	public TSyncId nextSyncId(boolean supportHash) {
		if (!hasNextId()) {
			return null;
			}
		return _idsEnum.next();
		}

	/**
	 * Accounts cannot be changed through the sync; always throws with code 11.
	 */
	public long replaceEntry(TSyncId id, TSyncItem item) throws SyncException {

		// not supported - throw to inform theres a problem
		throw new SyncException(11);
		}

	/**
	 * Accounts cannot be created through the sync; always throws with code 14.
	 */
	public TSyncId addEntry(TSyncItem item) throws SyncException {

		// not supported - throw to inform theres a problem
		throw new SyncException(14);
		}

	/**
	 * Removes the account whose local id matches and hands every other account in the snapshot
	 * back to the controller as the new list. An empty id or a missing controller throws code 11;
	 * a non-numeric id throws NumberFormatException from parseInt.
	 */
	public void deleteEntry(String localId) throws SyncException {
		if (LOCAL_DEBUG)
			Log.v(CoreConfig.LOG_TAG, TAG + "deleteEntry: a_Id:" + localId);

		if (_accountController == null)
			throw new SyncException(11);

		if (TextUtils.isEmpty(localId))
			throw new SyncException(11);
		int iSyncId = Integer.parseInt(localId);
		if (LOCAL_DEBUG)
			Log.v(CoreConfig.LOG_TAG, TAG + "deleteEntry: iSyncId:" + iSyncId);

		List<ContactAccount> accountsList = new ArrayList<ContactAccount>();
		// Iterates a clone because _items.remove inside the loop would shift the keyAt indexes of
		// the array being walked.
		SparseArray<ContactAccount> lClonedItems = _items.clone();
		for (int i = 0; i < lClonedItems.size(); i++) {
			int id = lClonedItems.keyAt(i);
			if (LOCAL_DEBUG)
				Log.v(CoreConfig.LOG_TAG, TAG + "deleteEntry: parse items Id:" + id);
			ContactAccount account = lClonedItems.get(id);
			if (account != null) {
				if (id == iSyncId) {
					_items.remove(id);
					if (LOCAL_DEBUG)
						Log.v(CoreConfig.LOG_TAG, TAG + "deleteEntry: a_Id:" + localId + " account name=" + account.name
								+ ", type=" + account.type + ", id=" + id);
					// Tells checkNumberOfChangeRequired that the change count is now stale.
					_bNewCheckNumberOfChangedRequired = true;
					BMapping.deleteMapping(_context, 2, id);
					}
				else {
					if (LOCAL_DEBUG)
						Log.v(CoreConfig.LOG_TAG, TAG + "deleteEntry: add account name" + account.name + " account type "
								+ account.getType());
					accountsList.add(account);
					}
				}
			else if (CoreConfig.DEBUG)
				Log.e(CoreConfig.LOG_TAG, TAG + "deleteEntry: account invalid");

			}
		// Runs even when no account matched, so the controller then receives the whole snapshot
		// again; entries with a null account are left out.
		_accountController.setContactAccounts(accountsList);
		}

	public void moveEntry(TSyncId id, TSyncId firstParent) {
		// hierarchy/folders not supported
		}

	/**
	 * A null id returns null, but an id not in the snapshot, such as one already deleted, throws
	 * code 11. The item data comes from the encoder.
	 */
	public TSyncItem getEntry(TSyncId id, int contentSize, boolean truncateSupport) throws SyncException {
		if (LOCAL_DEBUG)
			Log.v(CoreConfig.LOG_TAG, TAG + "getEntry, id=" + id);

		if (id == null) {
			Log.w(CoreConfig.LOG_TAG, "SYNC - bad id");
			return null;
			}
		// Parses the id string as an integer; a non-numeric id throws NumberFormatException.
		ContactAccount account = _items.get(Integer.valueOf(id.getId()));
		if (account == null)
			throw new SyncException(11); // XXX rather than skipping the item we
											// signal a problem

		// generate the data
		BSyncAccountObjectEncoder encoder = new BSyncAccountObjectEncoder(account);
		TSyncItem item = new TSyncItem();
		item.EncodingType = "application/sync-account+wbxml";
		item.ClientId = id.getId();
		item.Data = encoder.encode();
		return item;
		}

	public boolean hasMoreData() {
		return false;
		}

	/**
	 * Only logs the status; nothing is stored.
	 */
	public void itemStatus(TSyncId id, String serverId, int status) {
		if (CoreConfig.DEBUG)
			Log.v(CoreConfig.LOG_TAG, TAG + "itemStatus, id=" + id.getId() + ", server-id=" + serverId + ", state="
					+ id.getState() + ", status=" + status);
		}

	public String getFilterRecord() {
		// XXX not supported
		return null;
		}

	public TProperty[] getFilterFields() {
		// XXX not supported
		return null;
		}

	public boolean sendDevInf() {
		return false;
		}

	public String getParameters() {
		return null;
		}

	/**
	 * Uses the ids of the current sync when they are loaded. Otherwise it calls loadIds(), which
	 * also saves newly seen slave hashes, and discards the list, so the next createListIds loads
	 * it again. Needs _items from open().
	 */
	public int getCount() {
		int count = 0;
		if (_ids != null) {
			count = _ids.size();
			if (LOCAL_DEBUG)
				Log.d(CoreConfig.LOG_TAG, TAG + "getCount (ids): count=" + count);
			}
		else {
			// haven't started enumerating yet - fetch the count
			count = loadIds().size();
			if (LOCAL_DEBUG)
				Log.d(CoreConfig.LOG_TAG, TAG + "getCount (reload): count=" + count);
			}
		return count;
		}

	// the rest - not supported

	public void batchModeUpdateItemsHashcode(List<TBatchCmd> itemList, Map<TSyncItem, TSyncId> checkList) {
		// not supported
		}

	public void batchModeOnSaveItems(List<TBatchCmd> itemList, Map<TSyncItem, TSyncId> saveList) {
		// not supported
		}

	public void batchModeStart(List<String> itemList) {
		// not supported
		}

	public TSyncItem compareAndUpdate(TSyncItem item, IDataConnector.ConflictRules conflictRule) {
		// not supported
		return null;
		}

	public IBatchModeCollector.BatchModeResult batchModeEnd() {
		// not supported
		return null;
		}

	public boolean manageSoftDelete(ArrayList<TSyncId> ids) {
		// not supported
		return false;
		}

	/**
	 * True only when deleteEntry removed an account since the last open or createListIds.
	 */
	public boolean checkNumberOfChangeRequired() {
		if (LOCAL_DEBUG)
			Log.v(CoreConfig.LOG_TAG, TAG + "checkNumberOfChangeRequired " + _bNewCheckNumberOfChangedRequired);

		return _bNewCheckNumberOfChangedRequired;
		}

	}
