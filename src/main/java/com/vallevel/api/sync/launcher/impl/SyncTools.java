/*
 * Translates between the launcher's enums and models and the plain integers and structures of the
 * sync engine client. Callback codes for state, return code and sync type become SyncState,
 * SyncRetCode and SyncType values, and databases, modes and types go back to integers. Account
 * lists are converted in both directions between ContactAccount and SyncAccount, and DeviceInfo is
 * copied into a TDeviceInfo. Every method is static and independent, so no call order is needed,
 * and the only shared state is the debug flag read when the class loads.
 */
package com.vallevel.api.sync.launcher.impl;

import android.content.Context;
import android.util.Log;

import com.vallevel.api.sync.launcher.DeviceInfo;
import com.vallevel.api.sync.launcher.SyncAccount;
import com.vallevel.api.sync.launcher.SyncDatabase;
import com.vallevel.api.sync.launcher.SyncMode;
import com.vallevel.api.sync.launcher.SyncRetCode;
import com.vallevel.api.sync.launcher.SyncState;
import com.vallevel.api.sync.launcher.SyncType;
import com.vallevel.app.CoreConfig;
import com.vallevel.service.sync.AccountController;
import com.vallevel.sync.client.engine.engineclient.TDeviceInfo;
import com.vallevel.tools.account.ContactAccount;

import java.util.ArrayList;
import java.util.List;

public class SyncTools {
	
	/**
	 * Copied once at class initialization from BAbstractSyncLauncherImpl.DEBUG; it is not final,
	 * and nothing here writes it again.
	 */
	private static boolean LOCAL_DEBUG = BAbstractSyncLauncherImpl.DEBUG;
	private static final String TAG = "SYNC- SyncTools - ";

	/**
	 * Any database without its own case falls back to 2, the CONTACT id, so
	 * getDatabase(getDbId(x)) yields CONTACT for such a value. A null argument makes the enum
	 * switch throw NullPointerException.
	 */
	public static int getDbId(SyncDatabase database){
		if (LOCAL_DEBUG)Log.d(CoreConfig.LOG_TAG, TAG+"getDbId of "+database);
		switch (database){
		case CONTACT:
			return 2;
		case EVENT:
			return 2048;
		case SYNC_ACCOUNT:
			return 1;
		case SETTINGS:
			return 262144;
		default:
			return 2;
		}
	}
	
	/**
	 * Inverse of getDbId for the four known ids, for example 2048 to EVENT and back to 2048; any
	 * other id returns null, which callers must check before use.
	 */
	public static SyncDatabase getDatabase(int id){
		if (LOCAL_DEBUG)Log.d(CoreConfig.LOG_TAG, TAG+"getDatabase from id "+id);
		switch (id){
		case 2048:
			return SyncDatabase.EVENT;
		case 1:
			return SyncDatabase.SYNC_ACCOUNT;
		case 2:
			return SyncDatabase.CONTACT;
		case 262144:
			return SyncDatabase.SETTINGS;
		default:
			return null;
		}
	}
	
	/**
	 * The callback codes are not contiguous: 3, 9 to 11 and several others above 16 have no case
	 * and return null, so a caller must tolerate a null state.
	 */
	public static SyncState getSyncState(int cbState){
		if (LOCAL_DEBUG)Log.d(CoreConfig.LOG_TAG, TAG+"SyncState of "+cbState);
		switch(cbState){
		case 0:return SyncState.INITIALIZING;
		case 1:return SyncState.CONNECTING;
		case 2:return SyncState.AUTHENTICATING;
		case 12:return SyncState.SENDING_NUMBER_OF_CHANGES;
		case 4:return SyncState.SENDING_ITEMS;
		case 13:return SyncState.RECEIVING_NUMBER_OF_CHANGES;
		case 5:return SyncState.RECEIVING_ITEMS;
		case 16:return SyncState.START_SYNC;
		case 8:return SyncState.END_SYNC;
		case 6:return SyncState.SUSPENDING;
		case 7:return SyncState.SUSPENDED;
		case 14:return SyncState.FINALIZING;
		case 26:return SyncState.GET_PENDING_COUNT;
		case 21:return SyncState.AUTHENTICATED;
		case 24: return SyncState.TOTAL_NUMBER_OF_ITEMS;
			default :return null;
		}

	}

	/**
	 * Several engine codes collapse onto one value: 8201 and 8223 give NOT_ALLOWED, six codes give
	 * INTERNAL, and 8216 and 8220 give ROAMING_NOT_ALLOWED, so the mapping cannot be reversed.
	 * Only 0 means OK, and unknown codes return null.
	 */
	public static SyncRetCode getSyncRetCode(int cbRetCode){
		if (LOCAL_DEBUG)Log.d(CoreConfig.LOG_TAG, TAG+"getSyncRetCode of "+cbRetCode);
		switch(cbRetCode){
		case 8201:
		case 8223:return SyncRetCode.NOT_ALLOWED;
		case 8228:return SyncRetCode.NOT_INITIALIZED;
		case 8194:
		case 8198:
		case 8202:
		case 8203:
		case 8204:
		case 8207:return SyncRetCode.INTERNAL;
		case 0:return SyncRetCode.OK;
		case 8219:return SyncRetCode.SYNC_ALREADY_STARTED;
		case 8197:return SyncRetCode.CANCELLED;
		case 8196:return SyncRetCode.COMMUNICATION;
		case 8226:return SyncRetCode.SERVICE_UNAVAILABLE;
		case 8200:return SyncRetCode.COMMAND_FAILED;
		case 8199:return SyncRetCode.BAD_REQUEST;
		case 8209:return SyncRetCode.BAD_AUTHENTICATION;
		case 8206:return SyncRetCode.FORBIDDEN;
		case 8213:return SyncRetCode.SERVER_FAILURE;
		case 8225:return  SyncRetCode.PARTIAL_OK;
		case 8242:return SyncRetCode.DELAYED;
		case 8218:return SyncRetCode.NETWORK_UNAVAILABLE;
		case 8222:return SyncRetCode.SKIPPED_FILES;
		case 8244:return SyncRetCode.NOT_STARTED;
		case 8229:return SyncRetCode.TOKEN_EXPIRED;
		case 8211:return SyncRetCode.NO_RESPONSE;
		case 8243:return SyncRetCode.COMMUNICATION_UNREACHABLE;
		case 8231:return SyncRetCode.GATEWAY_TIMEOUT;
		case 8210:return SyncRetCode.DEVICE_NOT_SUPPORTED;
		case 8205:return SyncRetCode.INVALID_URL;
		case 8214:return SyncRetCode.NO_MODIFICATION;
		case 8195:return SyncRetCode.NOT_ENOUGH_MEMORY;
		case 8227:return SyncRetCode.LOW_BATTERY;
		case 8208:return SyncRetCode.USER_DEACTIVATED;
		case 8241:return SyncRetCode.TRANSFER_MODE_MISMATCH;
		case 8239:return SyncRetCode.MEDIA_STORAGE_ACCESS;
		case 8217:return SyncRetCode.WIFI_NOT_ALLOWED;
		case 8216:
		case 8220:return SyncRetCode.ROAMING_NOT_ALLOWED;
		case 8215:return SyncRetCode.NEW_VERSION_REQUIRED;
		case 8237:return SyncRetCode.CALENDAR_NOT_AVAILABLE;
		case 8224:return SyncRetCode.SERVER_OVER_QUOTA;
		case 8212:return SyncRetCode.CLIENT_OVER_QUOTA;
		case 8233:return SyncRetCode.HTTP_COMMUNICATION;
		case 8234:return SyncRetCode.CERTIFICATE_NOT_VALID;
		case 8232:return SyncRetCode.COOKIE_EXPIRED;
		case 8235:return SyncRetCode.PRECONDITION_FAILED;
		case 8230:return SyncRetCode.WIFI_AUTH_REQUESTED;
		case 8236:return SyncRetCode.CALENDAR_NOT_SELECTED;
		case 8240:return SyncRetCode.READY_START_SYNC;
		case 8238:return SyncRetCode.SYNC_DAILY_COUNT_REACHED;
		case 8221:return SyncRetCode.SIM_SWAP_FORBIDDEN;
			default:return null;
		}
	}

	/**
	 * Replaces each fast mode with its slow or refresh counterpart, for example CLIENT_1WAY_SYNC
	 * becomes CLIENT_REFRESH_SYNC. SLOW_SYNC and both refresh modes have no case and come back
	 * unchanged, which is what isFastSyncMode relies on.
	 */
	public static final SyncMode toSlowSync(SyncMode mode){
		if (LOCAL_DEBUG)Log.d(CoreConfig.LOG_TAG, TAG+"toSlowSync "+mode);
		switch (mode){
			case CLIENT_2WAY_SYNC:
				mode = SyncMode.SLOW_SYNC;break;
			case CLIENT_1WAY_SYNC:
				mode = SyncMode.CLIENT_REFRESH_SYNC;break;
			case SERVER_1WAY_SYNC:
				mode = SyncMode.SERVER_REFRESH_SYNC;
			default:break;
		}
		return mode;
	}

	/**
	 * Engine mode numbers run from 200 to 205, with SLOW_SYNC at 201 between the two-way and
	 * one-way codes; a mode without a case gives 0.
	 */
	public static int getSyncMode(SyncMode syncMode){
		if (LOCAL_DEBUG)Log.d(CoreConfig.LOG_TAG, TAG+"getSyncMode of "+syncMode);
		switch (syncMode){
		case CLIENT_2WAY_SYNC:return 200;
		case CLIENT_1WAY_SYNC:return 202;
		case SERVER_1WAY_SYNC:return 204;
		case CLIENT_REFRESH_SYNC:return 203;
		case SERVER_REFRESH_SYNC:return 205;
		case SLOW_SYNC:	return 201;
		default:return 0;
		}
	}
	
	/**
	 * Check if mode is slow or fast
	 */
	public static boolean isFastSyncMode(SyncMode mode) {
		// True exactly when toSlowSync changes the mode, so CLIENT_2WAY_SYNC, CLIENT_1WAY_SYNC and
		// SERVER_1WAY_SYNC are fast, while SLOW_SYNC and the two refresh modes are not.
		if (LOCAL_DEBUG)Log.d(CoreConfig.LOG_TAG, TAG+"isFastSyncMode "+mode);
		return mode != toSlowSync(mode);
	}

	/**
	 * Unlike getSyncState, an unknown code never yields null: a value such as 7 falls back to
	 * SYNC_TYPE_MODE_MANUAL.
	 */
	public static SyncType getSyncType(int cbSyncType){
		if (LOCAL_DEBUG)Log.d(CoreConfig.LOG_TAG, TAG+"getSyncType of "+cbSyncType);
		switch (cbSyncType){
		case 0:return SyncType.SYNC_TYPE_MODE_MANUAL;
		case 1:return SyncType.SYNC_TYPE_MODE_SCHEDULED;
		case 2:return SyncType.SYNC_TYPE_MODE_CLIENT_ALERT;
		case 3:return SyncType.SYNC_TYPE_MODE_SERVER_ALERT;
		default:return SyncType.SYNC_TYPE_MODE_MANUAL;
		}
	}

	/**
	 * Inverse of the int overload, so 2 goes to SYNC_TYPE_MODE_CLIENT_ALERT and back to 2; an
	 * unknown int such as 7 round-trips to 0.
	 */
	public static int getSyncType(SyncType type){
		if (LOCAL_DEBUG)Log.d(CoreConfig.LOG_TAG, TAG+"getSyncType of "+type);
		switch (type){
		case SYNC_TYPE_MODE_MANUAL:return 0;
		case SYNC_TYPE_MODE_SCHEDULED:return 1;
		case SYNC_TYPE_MODE_CLIENT_ALERT:return 2;
		case SYNC_TYPE_MODE_SERVER_ALERT:return 3;
		default:return 0;
		}
	}
	

	/**
	 * Returns null, not an empty list, for a null or empty input. Otherwise it keeps the input
	 * order and turns each readOnly flag into the read-write flag that SyncAccount takes.
	 */
	public static List<SyncAccount> getSyncAccounts(List<ContactAccount> availableAccounts){
		List<SyncAccount> accounts = null;
		if (availableAccounts != null && availableAccounts.size()>0){
			accounts = new ArrayList<SyncAccount>(availableAccounts.size());
		}else{
			if (CoreConfig.DEBUG)Log.d(CoreConfig.LOG_TAG, TAG+"getAccounts empty parameter list");
			return null;
		}
		for (int i=0;i<availableAccounts.size();i++){
			accounts.add(new SyncAccount((String) availableAccounts.get(i).displayLabel, availableAccounts.get(i).name, availableAccounts.get(i).type,availableAccounts.get(i).isDefault,!availableAccounts.get(i).readOnly));
		}
		// All accounts are concatenated into a single log message instead of one line per account.
		if (LOCAL_DEBUG){
			String val = "";
			for (int i=0;i<accounts.size();i++){
				val += "getSyncAccounts getAccountName "+accounts.get(i).getAccountName() +" getAccountType() "+accounts.get(i).getAccountType();
			}
			Log.d(CoreConfig.LOG_TAG, TAG+val);
		}
		return accounts;
	}
	
	
	/**
	 * Returns the accounts that are not excluded from sync
	 */
	public static List<SyncAccount> getSyncAccountsSynchronized(List<ContactAccount> availableAccounts){
		// Same conversion as getSyncAccounts but skips entries flagged excluded, so a non-empty
		// input where every account is excluded returns an empty list, while null or empty input
		// still returns null.
		List<SyncAccount> accounts = null;
		if (LOCAL_DEBUG)Log.d(CoreConfig.LOG_TAG, TAG+"getSyncAccountsSynchronized ");
		if (availableAccounts != null && availableAccounts.size()>0){
			accounts = new ArrayList<SyncAccount>(availableAccounts.size());
		}else{
			if (CoreConfig.DEBUG)Log.d(CoreConfig.LOG_TAG, TAG+"getAccounts empty parameter list");
			return null;
		}
		for (int i=0;i<availableAccounts.size();i++){
			if (!availableAccounts.get(i).excluded){
				accounts.add(new SyncAccount((String) availableAccounts.get(i).displayLabel, availableAccounts.get(i).name, availableAccounts.get(i).type,availableAccounts.get(i).isDefault,!availableAccounts.get(i).readOnly));
			}
		}
		if (LOCAL_DEBUG){
			for (int i=0;i<accounts.size();i++){
				Log.d(CoreConfig.LOG_TAG, TAG+"getSyncAccountsSynchronized getAccountName "+accounts.get(i).getAccountName() +" getAccountType() "+accounts.get(i).getAccountType());
			}
		}
		return accounts;
	}
	
	/**
	 * Converts SyncAccounts back into ContactAccounts built from each account's name and type,
	 * with isReadWrite inverted into readOnly. Null or empty input returns null.
	 */
	public static List<ContactAccount> getContactSyncAccounts(Context context, AccountController accountComp, List<SyncAccount> availableAccounts){
		List<ContactAccount> accounts = null;
		if (LOCAL_DEBUG)Log.d(CoreConfig.LOG_TAG, TAG+"getContactSyncAccounts ");
		if (availableAccounts != null && availableAccounts.size()>0){
			accounts = new ArrayList<ContactAccount>(availableAccounts.size());
		}else{
			if (CoreConfig.DEBUG)Log.d(CoreConfig.LOG_TAG, TAG+"getAccounts empty parameter list");
			return null;
		}
		for (int i=0;i<availableAccounts.size();i++){
			ContactAccount account = new ContactAccount(context, availableAccounts.get(i).getAccountName(), availableAccounts.get(i).getAccountType());
			account.isDefault = availableAccounts.get(i).isDefault();
			account.readOnly = !availableAccounts.get(i).isReadWrite();
			// Duplicates are dropped according to ContactAccount's equals, so the result can be
			// shorter than the input.
			if(!accounts.contains(account)){
				accounts.add(account);
			}
			// Each time a default account is met, the controller's slave contact account is
			// appended if it exists and is not already listed. accountComp is dereferenced only
			// here, so it is used only when some account is default.
			if(account.isDefault){
				ContactAccount slaveAccount = accountComp.getSlaveContactAccount();
				if(slaveAccount!=null &&!accounts.contains(slaveAccount)){
					accounts.add(slaveAccount);
				}
			}
		}
		if (LOCAL_DEBUG){
			for (int i=0;i<accounts.size();i++){
				Log.d(CoreConfig.LOG_TAG, TAG+"getContactSyncAccounts getAccountName "+accounts.get(i).name +" getAccountType() "+accounts.get(i).type+" isSlave() "+accounts.get(i).isSlave());
			}
		}
		return accounts;
	}
	

	/**
	 * A null DeviceInfo returns null. Otherwise the five device fields are copied one by one into
	 * a new TDeviceInfo, and the engine structure keeps no reference to the source object.
	 */
	public static TDeviceInfo getTDeviceInfo(DeviceInfo deviceInfo){
		TDeviceInfo devInfo = null;
		if (LOCAL_DEBUG)Log.d(CoreConfig.LOG_TAG, TAG+"getTDeviceInfo ");
		if (deviceInfo != null ){
			devInfo = new TDeviceInfo();
		}else{
			if (CoreConfig.DEBUG)Log.d(CoreConfig.LOG_TAG, TAG+"getTDeviceInfo invalid parameter");
			return null;
		}
		devInfo.firmware = deviceInfo.getFirmware();
		devInfo.manufacturer = deviceInfo.getManufacturer();
		devInfo.model = deviceInfo.getModel();
		devInfo.oem = deviceInfo.getOem();
		devInfo.software = deviceInfo.getSoftware();
		return devInfo;
	}


}
