/*
 * Copies device contacts from chosen accounts into one destination account and reports progress to
 * registered observers. Callers set the destination, then start an import; each start spawns a
 * thread that lists the raw contacts of the accounts, sends START_IMPORT, copies the contacts one
 * by one with a SENDING_ITEMS event each, and ends with END_IMPORT and the counts. Each copy is a
 * single batch: a new raw contact followed by its data rows, linked by back reference. The
 * volatile stop flag, set by stopImport() or close(), is the only state shared with the running
 * thread.
 */
package com.vallevel.api.contactsimport.impl;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;
import android.util.Log;

import com.vallevel.api.ApiInstanceKey;
import com.vallevel.api.contactsimport.Account;
import com.vallevel.api.contactsimport.ContactsImport;
import com.vallevel.api.contactsimport.ContactsImportException;
import com.vallevel.api.contactsimport.ContactsImportObserver;
import com.vallevel.api.contactsimport.ContactsImportRetCode;
import com.vallevel.api.contactsimport.ContactsImportState;
import com.vallevel.api.contactsimport.ContactsImportStateKey;
import com.vallevel.api.impl.BAbstractApiInstance;
import com.vallevel.app.CoreConfig;
import com.vallevel.tools.account.AccountTools;
import com.vallevel.tools.account.ContactAccount;
import com.vallevel.tools.account.ContactAccountParserConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Contacts import API: copies the contacts of some accounts of the device into the destination
 * account, one raw contact and its data rows at a time.
 */
public class DefaultContactsImport extends BAbstractApiInstance implements ContactsImport {

	static final boolean LOCAL_DEBUG = CoreConfig.DEBUG;

	private static final String DATA_COLUMNS_PREFIX = "data";

	private final ContactsImportObserverList observerList = new ContactsImportObserverList();
	private String accountFilePath;
	private Account destination;
	/**
	 * Written by caller threads and read by the import thread between contacts, hence volatile.
	 */
	private volatile boolean stopRequested;

	@Override
	public final void init(Context context, int options) {
		// The context stored here is used by every query and batch below.
		this.context = context;
	}

	@Override
	public final ApiInstanceKey getInstanceKey() {
		return ApiInstanceKey.CONTACTS_IMPORT;
	}

	@Override
	protected final void close() {
		// A running import stops after its current contact; observers are cleared first, so its
		// END_IMPORT may reach no one.
		stopRequested = true;
		observerList.clear();
	}

	public void setAccountFilePath(String path) {
		accountFilePath = path;
	}

	public List<Account> getAccounts(int option) {
		return getAccounts(option, false);
	}

	/** The accounts of the given kind; hidden and excluded ones only when all is true. */
	public List<Account> getAccounts(int option, boolean all) {
		ContactAccountParserConfig parser = new ContactAccountParserConfig();
		// The account configuration is parsed again on every call, from the path given to
		// setAccountFilePath().
		parser.loadAndParse(context, accountFilePath);
		List<ContactAccount> accounts = AccountTools.getContactsAccounts(context, "accountstoolsprefsfile", false,
				parser.getContactAccountComponents(), parser.getMode());
		List<ContactAccount> kept = new ArrayList<ContactAccount>();
		for (ContactAccount account : accounts) {
			// ACCOUNT_TYPE_ALL is compared whole; otherwise any set bit that fits is enough, so
			// SIM|READABLE_WRITABLE keeps SIM accounts plus every writable account.
			boolean fits = option == ACCOUNT_TYPE_ALL
					|| ((option & ACCOUNT_TYPE_SIM) != 0 && account.isSim)
					|| ((option & ACCOUNT_TYPE_CONTACT) != 0 && !account.isSim)
					|| ((option & ACCOUNT_TYPE_READABLE_WRITABLE) != 0 && !account.readOnly);
			if (fits && (all || (!account.hidden && !account.excluded))) {
				kept.add(account);
			}
		}
		return ContactsImportApiTools.toAccountList(kept);
	}

	/** The accounts are positions in the list of all accounts. */
	public void importContacts(List<Integer> accounts, int option) {
		// Positions index this list, which leaves out hidden and excluded accounts. With three
		// accounts, positions {0, 5, 2} choose accounts 0 and 2; null or out-of-range positions
		// are dropped without error, and a repeated position imports that account twice.
		List<Account> all = getAccounts(ACCOUNT_TYPE_ALL);
		List<Account> chosen = new ArrayList<Account>();
		if (all != null && accounts != null) {
			for (Integer position : accounts) {
				if (position != null && position >= 0 && position < all.size()) {
					chosen.add(all.get(position));
				}
			}
		}
		importContactsFromAccounts(chosen, option);
	}

	public void importContactsFromAccounts(final List<Account> accounts, final int option) {
		// Cleared before the thread starts, so a stop requested earlier does not cancel this
		// import.
		stopRequested = false;
		new Thread(new Runnable() {
			public void run() {
				runImport(accounts);
			}
		}).start();
	}

	public void stopImport() {
		stopRequested = true;
	}

	private void runImport(List<Account> accounts) {
		List<Long> ids = new ArrayList<Long>();
		List<String> names = new ArrayList<String>();
		// All ids and names are collected before START_IMPORT, so ITEMS_COUNT is known up front.
		for (Account account : accounts) {
			Cursor c = context.getContentResolver().query(RawContacts.CONTENT_URI,
					new String[] {RawContacts._ID, RawContacts.DISPLAY_NAME_PRIMARY},
					RawContacts.ACCOUNT_NAME + "=? AND " + RawContacts.ACCOUNT_TYPE + "=? AND " + RawContacts.DELETED + "=0",
					new String[] {account.getAccountName(), account.getAccountType()}, null);
			if (c != null) {
				while (c.moveToNext()) {
					ids.add(c.getLong(0));
					names.add(c.getString(1));
				}
				c.close();
			}
		}
		Map<ContactsImportStateKey, Object> info = new HashMap<ContactsImportStateKey, Object>();
		info.put(ContactsImportStateKey.ITEMS_COUNT, ids.size());
		observerList.notifyObservers(ContactsImportState.START_IMPORT, info);
		int imported = 0;
		int failed = 0;
		// A stop ends the loop between contacts; the contacts not reached are counted neither as
		// imported nor as failed.
		for (int i = 0; i < ids.size() && !stopRequested; i++) {
			if (copyRawContact(ids.get(i))) {
				imported++;
			} else {
				failed++;
			}
			info = new HashMap<ContactsImportStateKey, Object>();
			info.put(ContactsImportStateKey.ITEM_POSITION, i + 1);
			info.put(ContactsImportStateKey.ITEMS_COUNT, ids.size());
			info.put(ContactsImportStateKey.ITEM_DISPLAY_NAME, names.get(i));
			observerList.notifyObservers(ContactsImportState.SENDING_ITEMS, info);
		}
		info = new HashMap<ContactsImportStateKey, Object>();
		// Any stop or failure makes the result KO: with 10 contacts, a stop after 4 successful
		// copies reports 4 imported, 0 not imported and KO.
		info.put(ContactsImportStateKey.ERROR_CODE, stopRequested || failed > 0 ? ContactsImportRetCode.KO : ContactsImportRetCode.OK);
		info.put(ContactsImportStateKey.ITEMS_IMPORTED, imported);
		info.put(ContactsImportStateKey.ITEMS_NOT_IMPORTED, failed);
		info.put(ContactsImportStateKey.ITEMS_PARTIALLY_IMPORTED, 0);
		observerList.notifyObservers(ContactsImportState.END_IMPORT, info);
	}

	/** Adds to the destination account a raw contact with the data rows of the given one. */
	private boolean copyRawContact(long rawContactId) {
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		// Operation 0 creates the raw contact in the destination; without a destination, account
		// name and type are null.
		ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
				.withValue(RawContacts.ACCOUNT_NAME, destination != null ? destination.getAccountName() : null)
				.withValue(RawContacts.ACCOUNT_TYPE, destination != null ? destination.getAccountType() : null).build());
		Cursor c = context.getContentResolver().query(Data.CONTENT_URI, null, Data.RAW_CONTACT_ID + "=?",
				new String[] {String.valueOf(rawContactId)}, null);
		if (c == null) {
			// A null cursor counts as a failed copy and nothing is inserted.
			return false;
		}
		try {
			while (c.moveToNext()) {
				ContentValues values = new ContentValues();
				values.put(Data.MIMETYPE, c.getString(c.getColumnIndexOrThrow(Data.MIMETYPE)));
				// Columns data1 to data15 are copied when present and not null; data15 is read as
				// bytes, the others as text.
				for (int i = 1; i <= 15; i++) {
					int column = c.getColumnIndex(DATA_COLUMNS_PREFIX + i);
					if (column >= 0 && !c.isNull(column)) {
						if (i == 15) {
							values.put(DATA_COLUMNS_PREFIX + i, c.getBlob(column));
						} else {
							values.put(DATA_COLUMNS_PREFIX + i, c.getString(column));
						}
					}
				}
				// The back reference fills raw_contact_id with the id produced by operation 0 when
				// the batch runs.
				ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValues(values)
						.withValueBackReference(Data.RAW_CONTACT_ID, 0).build());
			}
		} finally {
			c.close();
		}
		try {
			// Any exception from the batch is logged and the contact counts as failed.
			context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
			return true;
		} catch (Exception e) {
			Log.e(CoreConfig.TAG, "DefaultContactsImport - copyRawContact failed", e);
			return false;
		}
	}

	public void registerObserver(ContactsImportObserver observer) throws ContactsImportException {
		if (observer == null) {
			// Code 3 marks the null parameter.
			throw new ContactsImportException(3);
		}
		observerList.add(observer);
	}

	public void unregisterObserver(ContactsImportObserver observer) throws ContactsImportException {
		if (observer == null) {
			throw new ContactsImportException(3);
		}
		// Code 4 is thrown only when no observer is registered; removing an unknown observer from
		// a non-empty list throws nothing.
		if (observerList.isEmpty()) {
			throw new ContactsImportException(4);
		}
		observerList.remove(observer);
	}

	/** Raw contacts of the accounts; with a filter, the data rows of phone numbers or emails. */
	public Cursor getContacts(List<Account> accounts, int filterOption) {
		StringBuilder where = new StringBuilder();
		List<String> args = new ArrayList<String>();
		// Each account adds one name/type pair joined by OR, with its two arguments in the same
		// order; an empty list gives a null selection, which matches all raw contacts.
		for (Account account : accounts) {
			where.append(where.length() > 0 ? " OR " : "").append("(" + RawContacts.ACCOUNT_NAME + "=? AND " + RawContacts.ACCOUNT_TYPE + "=?)");
			args.add(account.getAccountName());
			args.add(account.getAccountType());
		}
		String selection = TextUtils.isEmpty(where) ? null : "(" + where + ")";
		if (filterOption == FILTER_CONTACT_NONE) {
			return context.getContentResolver().query(RawContacts.CONTENT_URI, null, selection,
					args.toArray(new String[args.size()]), null);
		}
		// The phone bit wins when both are set; any other nonzero filter returns email rows. The
		// mimetype argument goes last, after the account pairs, matching its placeholder.
		args.add((filterOption & FILTER_CONTACT_HAS_PHONE_NUMBER) != 0
				? ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE : ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
		return context.getContentResolver().query(Data.CONTENT_URI, null,
				(selection == null ? "" : selection + " AND ") + Data.MIMETYPE + "=?", args.toArray(new String[args.size()]), null);
	}

	public void setDestinationAccount(Account account) throws ContactsImportException {
		// Code 3 marks the null account; a destination set earlier stays in place.
		if (account == null) {
			throw new ContactsImportException(3);
		}
		destination = account;
	}
}
