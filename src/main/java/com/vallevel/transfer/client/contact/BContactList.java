/*
 * Exposes the device contact store, as Android RawContacts rows, as a PIMList for the sync engine.
 * The constructor reads options from the params map, builds the supported-field lookup and a
 * ContactIdEnumeration, and creates a BatchModeCollector. ids() prepares that enumeration, and
 * getItem builds BContact objects. Deletes and acknowledgement updates are queued in the collector
 * rather than applied at once. close, suspend and batchModeEnd commit the queue; suspend leaves
 * the collector null until resume recreates it, and batchModeEnd swaps in a fresh one. After a
 * batch, batchModeUpdateItemsHashcode queries the written rows to store new hashes on their sync
 * ids.
 */
package com.vallevel.transfer.client.contact;

import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.ContactsContract;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseBooleanArray;

import com.vallevel.app.CoreConfig;
import com.vallevel.sync.client.connector.BConnectorFactory;
import com.vallevel.sync.client.devices.DeviceFactory;
import com.vallevel.sync.client.devices.android.AndroidDevice;
import com.vallevel.sync.client.engine.engineclient.IBatchModeCollector;
import com.vallevel.sync.client.engine.engineclient.TBatchCmd;
import com.vallevel.sync.client.engine.engineclient.TSyncId;
import com.vallevel.sync.client.engine.engineclient.TSyncItem;
import com.vallevel.sync.client.pim.ISyncIdEnumeration;
import com.vallevel.sync.client.pim.ListIAdditionalPIM;
import com.vallevel.sync.client.pim.api.Contact;
import com.vallevel.sync.client.pim.api.IFields;
import com.vallevel.sync.client.pim.api.IPIMFilterRecord;
import com.vallevel.sync.client.pim.api.PIMException;
import com.vallevel.sync.client.pim.api.PIMItem;
import com.vallevel.sync.client.pim.api.PIMList;
import com.vallevel.tools.BUtils;
import com.vallevel.tools.VersionTools;
import com.vallevel.tools.account.ContactAccount;
import com.vallevel.tools.database.BatchModeCollector;
import com.vallevel.tools.database.SelectInIterator;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BContactList implements PIMList {
	/**
	 * DEBUG & false evaluates to false whatever CoreConfig.DEBUG holds.
	 */
	private static final boolean debugLogging = CoreConfig.DEBUG & false;
	
	protected Context context;
	protected int dbId;
	protected String dbName;
	/**
	 * Holds the type passed to the most recent ids() call.
	 */
	protected int enumerationType;
	protected boolean dontReverseFormattedName;
	/**
	 * Base URI for deletes, acknowledgement updates and hash queries; the constructor sets it to
	 * RawContacts, so ids handled here are raw contact ids.
	 */
	protected Uri contentUri;
	/**
	 * Queues content-provider operations for the ContactsContract authority; it is null after
	 * suspend until resume, and after close.
	 */
	protected BatchModeCollector batchCollector;
	/**
	 * Defaults to true and changes only when a non-empty usePhotoFull parameter is given.
	 */
	protected boolean usePhotoFull;
	
	/* Syncable variables */
	protected ArrayList<Long> pendingIds;
	/**
	 * Configuration strings; the constructor reads from it directly, so it must not be null.
	 */
	protected Map<String, String> params;
	protected ListIAdditionalPIM additionalPim;
	/**
	 * Cleared on close.
	 */
	protected Map<Long, ContactAccount> accountsById;
	/**
	 * Created lazily by onNewGeneratedUID or getNewContactUids and maps a contact id to its
	 * generated UID.
	 */
	protected Map<Long, String> newContactUids;

	/**
	 * When true, write URIs carry the sync-adapter query flag and acknowledgement and removal take
	 * effect; when false, those two methods return at once.
	 */
	protected boolean personalSyncAdapter = false;
	protected boolean manageEmptyPhoneType = true;
	/**
	 * Read by initSupportedFields: while false, field 1410 is dropped from the lookup set.
	 */
	protected boolean syncAccountSupported = false;
	protected boolean includeEmptyAccount = false;
	/* End syncable variables */
	
	protected int[] supportedFields;
	/**
	 * Mirrors supportedFields as id-to-true entries so isSupportedField avoids scanning the array.
	 */
	protected SparseBooleanArray supportedFieldSet; // for quick lookup

	/**
	 * One enumeration object is shared by every ids() call and by count(); close releases it.
	 */
	private ISyncIdEnumeration idEnumeration;

	protected long lastItemId = -1;
	
	/**
	 * Contruct a BContactList.
	 * @param context
	 * @param dbId
	 * @param params
	 * @param additionnalPim additionnal SYNC features
	 */


	public BContactList(int dbId, Context context, Map<String, String> params, ListIAdditionalPIM additionnalPim) {
		super();

		this.context = context;
		this.dbId = dbId;
		this.params = params;
		this.contentUri = RawContacts.CONTENT_URI;

		// Sync additionnal PIM feature
		this.additionalPim = additionnalPim;
		accountsById = new HashMap<Long, ContactAccount>();

		// A missing option yields false, because Boolean.parseBoolean(null) returns false; only a
		// case-insensitive "true" enables it.
		String nbAccountRestStr = this.params.get("includeEmptyAccount");
		includeEmptyAccount = Boolean.parseBoolean(nbAccountRestStr);
		
		// Unlike includeEmptyAccount, an empty or missing value here keeps the default true
		// instead of forcing false.
		nbAccountRestStr = this.params.get("manageEmptyPhoneType");
		if (!TextUtils.isEmpty(nbAccountRestStr))
			manageEmptyPhoneType = Boolean.parseBoolean(nbAccountRestStr);
		
		this.usePhotoFull = true;
		nbAccountRestStr = params.get("usePhotoFull");
		if (!TextUtils.isEmpty(nbAccountRestStr))
			this.usePhotoFull = Boolean.parseBoolean(nbAccountRestStr);
		
		// A non-empty DbName parameter overrides the name derived from dbId, e.g. a missing DbName
		// falls back to BConnectorFactory.getDbName(dbId).
		String databaseName = params.get("DbName");
		if (!TextUtils.isEmpty(databaseName))
			dbName = databaseName;
		else 
			dbName = BConnectorFactory.getDbName(this.dbId);

		// syncAccountSupported is still false at this point, so field 1410 is removed from the
		// lookup set.
		initSupportedFields();

		// create BatchModeCollector
		batchCollector = new BatchModeCollector(this.context, ContactsContract.AUTHORITY);
		
		// The enumeration receives this list, so it is created after the other fields are set.
		this.idEnumeration = new ContactIdEnumeration(this.context, this);
	}


	/* (non-Javadoc)
	 * @see com.vallevel.sync.client.pim.api.PIMList#usePersonalSyncAdapter()
	 */
	public boolean usePersonalSyncAdapter() {
		return personalSyncAdapter;
	}


	/* (non-Javadoc)
	 * @see com.vallevel.sync.client.pim.api.PIMList#supportSyncAccount()
	 */
	public boolean supportSyncAccount() {
		return syncAccountSupported;
	}	
	
	
	
	/**
	 * Return id of the corresponding db<br/>
	 */
	public int getDbId() {
		return dbId;
	}


	/**
	 * Return context
	 */
	public Object getParameters() {
		// Returns the Android Context, not the params map.
		return context;
	}


	/**
	 * getDontReverseFormattedName
	 */
	public boolean getDontReverseFormattedName() {
		return dontReverseFormattedName;
	}


	/**
	 * setDontReverseFormattedName
	 */
	public void setDontReverseFormattedName(boolean b) {
		dontReverseFormattedName = b;
	}


	/**
	 * setGroupId
	 */
	public void setGroupId(String groupId) {
		
	}


	/**
	 * addCategory
	 */
	public void addCategory(String category) {

	}


	/**
	 * close()
	 */
	public void close() {
		// Releases the enumeration and drops pending ids, then commits any queued operations
		// before dropping the collector; the null check lets close follow a suspend without
		// failing.
		this.idEnumeration.release();
		accountsById.clear();
		pendingIds = null;
		
		// update batchList
		if (batchCollector != null) {
			batchCollector.commit();
			batchCollector = null;
		}
	}


	/**
	 * suspend()
	 */
	public void suspend(DataOutputStream os) {
		// Pending operations are committed and the collector is left null; resume recreates it.
		batchCollector.commit();
		batchCollector = null;
	}

	/**
	 * Creates a collector only when none exists, so a resume without a prior suspend keeps already
	 * queued operations.
	 */
	public void resume(DataInputStream is) {
		if (batchCollector == null)
			batchCollector = new BatchModeCollector(this.context, ContactsContract.AUTHORITY);
	}



	/**
	 * deleteCategory
	 */
	public void deleteCategory(String category, boolean withContactItem) { }


	public String getArrayElementLabel(int elementField, int arrayPos) {
		return null;
	}


	public String getAttributeLabel(int fieldStringArrayAttribute) { 
		return null;
	}


	public String[] getCategories() {
		return null;
	}


	/**
	 * Maps a field id to a data-type code, e.g. 114 gives 5, 101 gives 2, 110 gives 0, 1315 gives
	 * 1, and an unlisted id such as 200 falls to the default 4.
	 */
	public int getFieldDataType(int stringArrayField) 
	{
		switch (stringArrayField) {
			case 100:
			case 103:
			case 106:
			case 109:
			case 114:
			case 125:
			case 126:
			case 1100:
				return 5;
				
			case 101:
			case 118:
				return 2;
				
			case 110:
				return 0;
				
			case 1315:
				return 1;
			default:
				return 4;
		}
	}


	public String getFieldLabel(int field) 
	{ 		
		return null;
	}


	public String getName() 
	{ 
		return dbName;	
	}


	public int[] getSupportedArrayElements(int stringArrayField) 
	{
		return null;
	}

	public int[] getSupportedAttributes(int stringArrayField) 
	{

		// Each call returns a new array for the listed fields; any other field, e.g. 101, gets
		// null.
		switch (stringArrayField) 
		{
			case 100:
				return new int[] { 32, 8, 512 };
				
			case 103:
				return new int[] { 8, 512, 32, 16, 131072 };
			
			case 107:
				return new int[] { 1, 2, 4, 8, 16, 131072 };
				
			case 110:
				return new int[] { 1, 2 };
				
			case 114:
				return new int[] { 
						8, 12, 512, 516, 528, 576, 4608, 32, 36, 131072, 1, 2, 16, 64, 1024, 2048, 4096, 8192,
						16384, 32768, 65536 };
				
			case 117:
				return new int[] { 8, 512, 32, 1 };
			
			case 125:
				return new int[] {
						1, 2, 4, 8, 16, 64, 65536, 512, 1024, 2048, 4096, 8192, 16384, 32768, 131072 };
				
			case 126:
				return new int[] { 32, 131072 };
				
			case 1100:
				return new int[] { 
						1048584, 8388616, 67108872, 1073741832, 536870920, 268435464, 2097160, 4194312,
						-2147483640, 1049088, 8389120, 67109376, 1073742336, 536871424, 268435968, 2097664, 4194816,
						-2147483136, 1048608, 8388640, 67108896, 1073741856, 536870944, 268435488, 2097184, 4194336,
						-2147483616, 131072 };
		}

		return null;
	}


	/**
	 * Retrieve the contact's fields that can be sync
	 */
	private void initSupportedFields() {
		// Assigns BContact's array itself, so getSupportedFields hands out that same shared array.
		supportedFields = BContact.SUPPORTED_FIELDS;

		// create and initialize supported fields HashMap (we need this because of quick fields lookup)
        supportedFieldSet = new SparseBooleanArray(supportedFields.length);

		// Each listed id maps to true; ids never put read as false from SparseBooleanArray.get.
		for(int fieldId : supportedFields) {
            supportedFieldSet.put(fieldId, true);
		}
        // Only the lookup set loses 1410, so getSupportedFields can still list 1410 while
        // isSupportedField(1410) returns false.
        if (!syncAccountSupported)
            supportedFieldSet.delete(1410);
	}


	public int[] getSupportedFields() 
	{
		return supportedFields;
	}


	public boolean isCategory(String category) 
	{
		return false;
	}


	public boolean isSupportedArrayElement(int arr, int arrayPos) 
	{
		return false;
	}


	public boolean isSupportedAttribute(int arr, int attribute) 
	{
		return false;
	}


	public boolean isSupportedField(int stringArrayField) 
	{
		return supportedFieldSet.get(stringArrayField);
	}


	public Enumeration<PIMItem> items() {
		return null;
	}


	public Enumeration<TSyncId> ids(int type, IFields fields, IPIMFilterRecord filter) throws PIMException {
		// Records the type and re-prepares the shared enumeration with the pending ids, which are
		// null after close. Both calls return the same object, so a later ids() call re-prepares
		// the enumeration an earlier caller holds.
		enumerationType = type;
		this.idEnumeration.prepare(type, fields, additionalPim, pendingIds);
		return this.idEnumeration;
	}


	public Enumeration<PIMItem> items(PIMItem partialItem) { return null; }


	public Enumeration<PIMItem> items(String category) { return null; }


	public Enumeration<PIMItem> itemsByCategory( String category) { return null; }


	public int maxCategories() { return 0; }


	public int maxValues(int stringArrayField) 
	{
		return 0;
	}


	public void renameCategory(String currentCategory, String newCategory) { }


	/**
	 * Starts at 1, which the grouped cases keep. For example, 100 gives 7, 106 gives 5, 114 gives
	 * 1, and any other field, including 1400, gives 0.
	 */
	public int stringArraySize(int stringArrayField)
	{
		int size = 1;

		switch (stringArrayField) 
		{
			case 100:
				size = 7;
				break;

			case 103:
			case 109:
			case 114:
			case 125:
			case 126:
			case 1100:
				break; 

			case 106:
				size = 5;
				break;

		default:
			size = 0;
			break;
		}
		return size;
	}
	
	/**
	 * Creates an empty Contact ready to be inserted
	 * @return A new contact
	 */
	public final Contact createContact() {
		Contact contact = null;
		try{	
			// Id -1 marks a contact with no stored row, the same id getItem uses for a null
			// syncId.
			contact = this.newContact(-1);
		} catch (PIMException e) {
			Log.e(CoreConfig.LOG_TAG, "BContactList -  createContact", e);
		}
		return contact;
	}
	
	/**
	 * Creates a Contact bound to the given id
	 * @return A new contact
	 */
	private Contact newContact(long id) {
		return new BContact(context, id, this);
	}
	
	
	/**
	 * Delete a contact through the batch collector.
	 * @param id List item id to delete
	 */
	public void delete(String id) {
		if (CoreConfig.DEBUG) Log.d(CoreConfig.LOG_TAG, "BContactList - delete: add to batch list");
		
		// Long.parseLong throws NumberFormatException for a non-numeric id; the delete is only
		// queued and reaches the provider when the collector is committed.
		Uri uri = ContentUris.withAppendedId(contentUri, Long.parseLong(id));
		uri = withSyncAdapterFlag(uri);
		batchCollector.addDelete(ContentProviderOperation.newDelete(uri).build());
	}
	

	public final void onContactAcknowledged(String id) {
		// Returns without queuing anything unless the personal sync adapter is in use.
		if (!personalSyncAdapter) {
			// no need to reset datas..
			return;
		}
		
		if (CoreConfig.DEBUG) Log.d(CoreConfig.LOG_TAG, "BContactList - onContactAcknowledged: update contact "+id);
		Uri uri = ContentUris.withAppendedId(contentUri, Long.parseLong(id));
		uri = withSyncAdapterFlag(uri);
		
		// Sets SYNC1 to 1 and clears DIRTY. This path runs only with personalSyncAdapter true, so
		// the URI always carries CALLER_IS_SYNCADAPTER, which keeps the provider from re-marking
		// the row dirty on this update.
		ContentValues values = new ContentValues(2);
		values.put(RawContacts.SYNC1, 1);
		values.put(RawContacts.DIRTY, 0);
	
		batchCollector.addUpdate(ContentProviderOperation.newUpdate(uri).withValues(values).build());
	}
	
	public final void removeContact(String id) {
		if (!personalSyncAdapter) { 
			// no need to remove datas..
			return;
		}
		
		// Reuses delete, so the removal is queued in the batch like any other delete.
		delete(id);
	}	
		
	
	/**
	 * count
	 */
	public int count() throws PIMException 
	{
		// Delegates to the shared id enumeration rather than querying the provider here.
		int count = idEnumeration.getCount();
		
		if (CoreConfig.DEBUG) Log.d(CoreConfig.LOG_TAG, "BContactList - count() # of contacts: " + count);
		return count;
	}

	/**
	 * Load a Contact
	 * @param syncId Unique contact ID (NULL if it's a new Contact)
	 * @param full True to read the given fields
	 * @param fields Fields will be read
	 * 
	 * @return contact just load
	 */
	public PIMItem getItem(TSyncId syncId, boolean full, IFields fields) {
		BContact contact;
		
		try {
			// A null syncId gives -1 and so a contact with no stored row; otherwise the id string
			// must parse as a long.
			long id = ( syncId != null ? Long.parseLong(syncId.getId()) : -1);
			
			if (CoreConfig.DEBUG) Log.d(CoreConfig.LOG_TAG, "BContactList - SYNC - getContact - Id = " + id);
			
			contact = (BContact) newContact(id);
			// With full true only the requested fields are loaded; otherwise every supported field
			// is loaded with the flag true.
			if (full)
				contact.loadFields(fields);
			else
				contact.loadSupportedFields(true); 
			
			return contact;
		} catch (PIMException e) {
			Log.e(CoreConfig.LOG_TAG, "BContactList - getItem ", e);
		}
		return null;
	}

	private Uri withSyncAdapterFlag(Uri uri) {
		// The URI is returned unchanged unless the personal sync adapter is in use.
		if(personalSyncAdapter){
			uri = uri.buildUpon().appendQueryParameter(
					ContactsContract.CALLER_IS_SYNCADAPTER, "true").build();
		}
		return uri;
	}

	public boolean supportDetectionModifications() {
		return false;
	}


	/**
	 * Only field 1400 counts as a grouping field.
	 */
	public boolean isGroupingField(int arrayField) {
		switch (arrayField) {
		case 1400:
			return true;
		default:
			return false;
		}
	}
	
	
	/**
	 * @param feature feature key checked by the Android device
	 * @return true if the device supports it
	 */
	private static boolean isAndroidFeatureSupported(int feature) {
		DeviceFactory.getInstance();
		return AndroidDevice.isFeatureSupported(feature);
	}


	public int groupingArrayPos(int listDatabase, int arrayField, IFields fields) {
		// The database id doubles as the feature key; an unsupported feature gives -1 before any
		// lookup.
		if (!isAndroidFeatureSupported(listDatabase))
			return -1;
		
		// The position comes from stringArraySize of the database id. For example, listDatabase
		// 100 with arrayField 1400 gives 7, and any arrayField other than 1400 gives -1.
		int arrayPos = stringArraySize(listDatabase);
		
		switch (arrayField) {
		case 1400:
			break;
		default:
			arrayPos = -1;
			break;
		}
		return arrayPos;
	}


	public int getGroupingField(int listDatabase, IFields fields) {

		int field = -1;
		
		if (!isAndroidFeatureSupported(listDatabase))
			return field;
		
		// Returns 1400 only when the feature check passes and fields reports position 0 of 1400 as
		// supported; otherwise it returns -1.
		if (fields.isSupported(1400, 0)) 
			field = 1400;

		return field;
	}

	public IBatchModeCollector getBatchModeCollector() {
		// Can be null between suspend and resume, or after close.
		return batchCollector;
	}


	public void batchModeStart(List<String> accounts) {
		if (VersionTools.getSdkVersion() < 5) {
		}
	}


	public IBatchModeCollector.BatchModeResult batchModeEnd() {
		// Commits the queued operations, then replaces the collector so the next batch starts
		// empty.
		IBatchModeCollector.BatchModeResult res = batchCollector.commit();
		batchCollector = new BatchModeCollector(context, ContactsContract.AUTHORITY);
		
		// A null result, a null id map or an empty map all count as empty; additionalPim, when
		// set, is notified, and the result is still returned to the caller.
		boolean interruptSync = (res == null || res.mapVirtualIds == null || res.mapVirtualIds.size()<=0);
		if (additionalPim != null && interruptSync) {
			additionalPim.onEmptyBatchResult();
		}
		
		return res;
	}


	public void batchModeUpdateItemsHashcode(List<TBatchCmd> modifyCmds, Map<TSyncItem, TSyncId> createdItemsIds) {
		if (CoreConfig.DEBUG) Log.d(CoreConfig.LOG_TAG, "BContactList - SYNC - batchModeUpdateItemsHashcode");
		
		// The hash is computed from VERSION and STARRED only, read by index 1 and 2 below; index 0
		// is the row id.
		String[] proj = new String[]{BaseColumns._ID, RawContacts.VERSION, RawContacts.STARRED};
		
		int modifyMapSize = (modifyCmds == null) ? 0 : modifyCmds.size();
		int newMapSize = (createdItemsIds == null) ? 0 : createdItemsIds.size();
		
		// Keyed by id string. Created items are added after modified ones, so a ClientId equal to
		// a modified id overwrites that entry.
		Map<String, TSyncId> idsMap = new HashMap<String, TSyncId>(newMapSize+modifyMapSize);
		
		// add modify
		if (modifyCmds != null) {
			for (TBatchCmd modifiedItem : modifyCmds) {
				idsMap.put(modifiedItem.SyncId._id, modifiedItem.SyncId);
			}
		}
		
		// add new
		if (createdItemsIds != null) {
			for (Map.Entry<TSyncItem, TSyncId> entry : createdItemsIds.entrySet()) {
				// Created items are keyed by their ClientId and mapped to the TSyncId assigned to
				// them.
				idsMap.put(entry.getKey().ClientId, entry.getValue());
			}
		}
		
		if (idsMap.size()>0) {
			int crcContact;
			Set<String> setIds = idsMap.keySet();
			// Builds an _ID IN query over the collected keys; each non-null cursor from next() is
			// read at its current row.
			SelectInIterator cursor = new SelectInIterator(context, contentUri, proj, BaseColumns._ID+" IN ", null, setIds.iterator(), setIds.size());
			while (cursor.hasNext()) {
				Cursor queryRes = cursor.next();
				if (queryRes != null) {
					String idKey = queryRes.getString(0);
					crcContact = BUtils.computeHash(queryRes.getInt(1), queryRes.getInt(2));
					TSyncId matchingSyncId = idsMap.get(idKey);
					// A returned id absent from the map only logs an error, and a key with no
					// returned row keeps its old hash.
					if (matchingSyncId != null)
						matchingSyncId.setHashcode(crcContact);
					else 
						Log.e(CoreConfig.LOG_TAG, "BContactList - SYNC - batchModeUpdateNewItemsHashcode: TSyncId not found.");
				}
			}
			// The cursor is opened and closed only when there were ids, so an empty map runs no
			// query.
			cursor.close();
		}
	}


	public void onNewGeneratedUID(long id, String uid) {
		if (CoreConfig.DEBUG) Log.d(CoreConfig.LOG_TAG, "BContactList - SYNC - onNewGeneratedUID - "+id+" <--> "+uid);
		if (newContactUids == null) {
			newContactUids = new HashMap<Long, String>();
		}
		
		// A repeated id replaces the earlier UID.
		newContactUids.put(id, uid);
	}


	public final Map<Long, String> getNewContactUids() {
		// Creates the map on first use, so this never returns null; the live map is returned, so
		// callers see UIDs added later.
		if (newContactUids == null) {
			newContactUids = new HashMap<Long, String>();
		}
		
		return newContactUids;
	}

}
