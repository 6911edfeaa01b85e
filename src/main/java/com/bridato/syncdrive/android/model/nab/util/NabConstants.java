/*
 * Holds the constant values the contacts sync code shares: string keys for preferences, intent
 * extras and actions, request parameters, notification ids and numeric result and status codes.
 * Every field of an interface is implicitly public static final, so callers use them by name with
 * no instance and no shared mutable state. Because each value is a compile-time constant, Java
 * copies it into every class that uses it, so changing a value needs those classes recompiled too.
 */
package com.bridato.syncdrive.android.model.nab.util;

public interface NabConstants {
	
    String SERVER_PROCESSED_MDNCHANGE = "serverProcessMDNChange";
    String NUMBER_DAYS_FOR_UNDO = "numberOfDaysForUndo";
    String CHANGE_ACCOUNT_VALUE_FOR_CLOUD_CONTACT = "change_account_value";
    String SORT_VALUE_FOR_CLOUD_CONTACT = "sort_value";
    //Pref constants
	String BACKGROUND_CHECK_UPDATE = "checkUpdate";
	String TYPE = "type";
	String ORGINAL_CONTACTS = "original-contact";
	String MERGED_CONTACT = "merged-contact";
	/**
	 * BG_CHECK_UPDATE and BACKGROUND_CHECK_UPDATE hold different strings, so they are two separate
	 * keys despite their similar names.
	 */
	String BG_CHECK_UPDATE = "backgroundcheckupdate";
	String SKIP_UPDATE_CHECK = "skipUpdateCheck";
	String HUX_CHECK_UPDATE = "huxCheckUpdate";
	
	String ADD_ACCOUNT_ACTION = "com.minonia.intent.action.ADD_ACCOUNT";
	String LOGOUT = "logout";
	String HYBRIDHUX_PROVISION_ERROR = "hybrid_hux_provisioning_error";
	/**
	 * The notification ids here (17325, 17900, 32235) are all different; a new id must differ from
	 * them too, because Android replaces a posted notification that has the same id (and tag).
	 */
	int PROVISION_ERROR_NOTIFICATION_ID = 17325;
	/**
	 * Both dedupe-list keys hold the same string "DEDUPED_LIST", so an extra put under one is read
	 * back under the other.
	 */
	String CH_INTENT_EXTRAS_DEDUPE_LIST = "DEDUPED_LIST";
	String INTENT_EXTRAS_DEDUPE_LIST = "DEDUPED_LIST";
	String REMOTE_CONNECTION_FAILURE = "Could not connect to NAB Service.";
	long MAX_WAIT_FOR_SERVICE = 60000L;
	String CH_PREF_FILENAME = "ch_prefs";
	
	// notification id
	int CONTACT_SNAPSHOT_NOTIFICATION_ID = 17900;
	String SNAPSHOT_EXTRAS = "snapshotExtras";
	
	String NAB_ACCOUNTS = "nab_accounts";
	String NAB_AUTO_SYNC = "nab_auto_sync";
	String NAB_ALLOW_ROAMING = "nab_allow_roaming";
	String NAB_ONLY_WIFI = "nab_only_wifi";
	String NAB_URL = "nab_url";
	String NAB_PUSH_TOKEN = "nab_push_token";
	String NAB_AUTH_TOKEN = "nab_auth_token";
	String NAB_HTTP_HEADERS = "nab_http_headers";
	String DO_NOT_SHOW_CONTACTS_POPUP = "DO_NOT_SHOW_CONTACTS_POPUP";

	int HACK_CREATE_ACCOUNT_AFTER_PROVISION = 17903;
	String ACCOUNT_NAME = "accountName";
	String PACKAGE_NAME = "PACKAGE_NAME";
	
	String CHANGES = "changes";
	String CONTACTS = "contacts";
	String GROUPS = "groups";
	String GROUPS_ID = "groupsid";
	String GROUPS_TITLE = "title";
	String DEFAULT_GROUP_NAME = "default";

	int NAB_TOKEN_EXPIRY_CODE_SERVER = 10006;

	String NAB_SYNC_INFORMATIONS = "nab_sync_informations";
	String NAB_SYNC_INFORMATIONS_FULL = "nab_sync_informations_full";
	int HH_CONTACTS_NOTIFICATION_ID = 32235;
	String FULL_SYNC = "FULL_SYNC";

	// nab contacts
	String NAB_CONTACTS_IMPORTED = "nab_contacts_imported";
	String NAB_CONTACTS_NOT_IMPORTED = "nab_contacts_not_imported";
	String NAB_CONTACTS_PARTIALLY_IMPORTED = "nab_contacts_partially_imported";
	String NAB_CONTACTS_TOTAL_TO_IMPORT = "nab_contacts_to_import";

	String SYNC_RECEIVER = "SYNC_RECEIVER";
	String SYNC_AUTH_STATUS = "syncauthstatus";
	String BA_INTENT_EXTRAS_SYNC_ACCOUNT_NAME = "com.minonia.android.sync.extra.ACCOUNT_NAME";
	String SERVICE_CALL = "service_call";
	
	//Calllog types
	String CALL_TYPE_HISTORY = "history";
	String CALL_TYPE_DEDUPE = "dedupe";
	String INTENT_FROM_SETTING = "intent.from.setting";
	String INTENT_FROM_SETTING_VALUE = "intent.from.setting.value";

	// p2p related

	String INTENT_SEND_FINISH_ACTION = "com.vcast.mediamanager.SendFinishAction";
	String P2P_SEND_PIN_ACTION = "com.minonia.p2p.PinAction";

	String P2P_SEND_SERVER_TRANSFER_INPROGRESS = "com.minonia.p2p.ServerTransferInProgress";

	// contents to be shared via p2p
	String X_APPLICATION_HEADER = "X-SNCR-APP-ID";
	String PARAM_SHARE_CONTENT_TYPE = "content-type";
	String FROM_SHARE = "FROM_SHARE";
	String CONTENT_SHARED_CONTACTS = "CONTACT";
	String CONTENT_SHARED_GROUPS = "GROUP";
	String CONTENT_SHARER = "SHARER";
	String GROUP_GUID = "group_guid";

	String RECEIVER_ACTION = "com.minonia.android.sync.contentHub.service.ReceiverAction";
	String SELECTED_DATACLASSES = "selected_dataclasses";

	String LASTSYNCDATE = "lastsyncdate";
	String LAST_SYNC_TIME_RESULTSET = "results_0";

	// merge dialogue strings
	String TODAY_SNAPSHOT = "Today (Last Snapshot)";
	String DAYS_AGO = "days ago";
	String DAY_AGO = "day ago";
	String DEVICE_PHONE_NUMBER = "phoneNumber";
	String TABLET_DEVICE_PHONE_NUMBER = "tabletNumber";

	// can be in NabContact
	String CONTACT_ID = "_id";
	String FIRST_NAME = "first-name";
	String LAST_NAME = "last-name";
	String DISP_NAME = "DISP_NAME";
	String MOBILE_NUMBER = "mobile_number";
	String EMAIL_ADDRESS = "email";

	// log type
	String NO_CHANGES = "No changes found";
	
	int ON_CONTACTLIST_REFRESH = 3;

	// buddy related
	String PARAM_ALL_OPERATION_RESULT = "alloperationresult";
	String PARAM_GOOGLE_LOGIN_URL = "auth_url";
	String PARAM_GROUP_CONTACTS_ASSOCIATION = "param_group_contact_association";
	String PARAM_CONTACTS_LIST = "param_contacts_list";
	String PARAM_VALIDATE_ACCESS_CODE = "param_access_code";
	String PARAM_BUDDIES_GUID = "buddiesguid";
	String PARAM_BUDDIES_STATUS_TYPE = "buddiesstatustype";
	String PARAM_BUDDY_SYNC_STATUS = "buddystatus";
	String PARAM_SHARER_CONTACT = "SHARER_CONTACT";
//These are failure param
	String PARAM_GOOGLE_RE_AUTHENTICATION = "googleReAuthentication";
	String ARRAY_LIST = "arrayList";
	String CONTACTS_ARRAY = "CONTACTS_ARRAY";
	/**
	 * Holds the same string as UpdateCheckUtils.APP_UPDATE_URL, so both constants name one key.
	 */
	String UPDATE_URL = "failure.updUrl";
	
	// buddy sharing
	String ADD_GROUP_TO_CONTACT = "add_group_to_contact";
	String GROUP_NAME = "group_name";
	//CMT
	int GA_ADD_ENDPOINT_FAILED_CODE = 2001;
	int GA_INVALID_PARAM_CODE = 2002;
	int GA_OAUTH_ERROR_CODE = 2003;
	int GA_UNKNOWN_ERROR_CODE = 2004;
	int GA_SUCCESS_CODE = 2000;
	String ACTION_WSG_UPDATE_ENDPOINTS = "ACTION_WSG_UPDATE_ENDPOINTS";
	//Device Management
	String DEVICE_ACCOUNT_NAME = "currentName";
	String DEVICE_MANGEMENT_DEVICE = "cloud";
	String DEVICE_MANGEMENT_TABLET = "cloud.tablet";
	String DEVICE_MANGEMENT_GOOGLE = "google.portal";
	String ENDPOINT_ID = "endpoint_id";
	String ENDPOINT_TYPE = "endpoint_type";

	int GOOGLE_LOGIN_REQUEST = 800;
	String GOOGLE_LOGIN_URL = "GOOGLE_LOGIN_URL";	
	/**
	 * Holds the same string as DEVICE_MANGEMENT_GOOGLE, so the two constants compare equal.
	 */
	String GOOGLE_PORTAL = "google.portal";
	String USE_DEFAULT_RESULT_HANDLER = "use_def_res_handler";
	String RILINTENT = "RILIntent";
	String COMMA_SEPERATOR = ",";
	/**
	 * The success and cancelled codes (19 and 20) differ, so a result handler can tell the two
	 * outcomes apart by value.
	 */
	int RIL_ACTIVITY_RESULT_SUCCESS_CODE = 19;
	int RIL_ACTIVITY_RESULT_CANCELLED_CODE = 20;
	String WIFI_CREDENTIALS_SAVED_TIME = "SAVED_TIME";
	/**
	 * Holds 800, the same number as GOOGLE_LOGIN_REQUEST, so the value 800 alone does not show
	 * which of the two was meant.
	 */
	int GA_PORTAL_UNKNOWN__ERROR_CODE = 800;
	String CONTACT_GROUP_ADD_CONTACTS = "contactGroupAddContacts";
	String RIL_PENDING_INTENT = "RILPendingIntent";

	/**
	 * The values stored under BACK_KEY_ACTION are the four ints below, numbered in sequence from 0
	 * (exit app) to 3 (step 2).
	 */
	String BACK_KEY_ACTION = "back_key_action";
	int BACK_KEY_ACTION_EXIT_APP = 0;
	int BACK_KEY_ACTION_TO_START = 1;
	int BACK_KEY_ACTION_TO_STEP_1 = 2;
	int BACK_KEY_ACTION_TO_STEP_2 = 3;
	
	//Common
	String DISP_UNDO_TOAST = "display_undo_toast";
	String IS_TRANSFER_CANCELLED = "transfer_cancelled";
	String QUICK_START_VIEW_STATUS = "quick_start_view_status";
	/**
	 * Display status is kept as the int 1 or 0, not as a boolean, so it must be stored and
	 * compared as an int.
	 */
	int DISPLAYED = 1;
	int NOT_DISPLAYED = 0;

	/**
	 * The path fragment starts and ends with a slash, so a host goes in front of it and a resource
	 * name goes straight after it with no extra separator.
	 */
	String PARAM_BUDDY_SUB_BASE_URL = "/wsg/public/nab/v1/";
	String PARAM_APP_TOKEN = "PARAM_APP_TOKEN";
	//Contact groups operation
	String PARAM_GROUP_CONTACT_DOWNLOAD = "GROUP_CONTACT_DOWNLOAD";
	String PARAM_GROUPS_DIRECT_DOWNLOAD = "GROUPS_DIRECT_DOWNLOAD";
	String PARAM_CONTACTS_DIRECT_DOWNLOAD = "CONTACTS_DIRECT_DOWNLOAD";
	String PARAM_GROUPS_GET_AND_DOWNLOAD="GROUPS_GET_AND_DOWNLOAD";
	String PARAM_CONTACTS_GET_AND_DOWNLOAD = "CONTACTS_GET_AND_DOWNLOAD";
	
	String PARAM_PROFILE_CONTACT_VIEW = "profilecontactview";
	String PARAM_PROFILE_CONTACT = "profilecontact";
	String PARAM_GUIDS = "guids";
	
	String BUDDY_MDN_VALIDATION_PENDING = "mdn.validation.pending";
	String PARAM_NEW_MDN = "newMdn";
	
	String PROFILE_NAME = "profilename";
	String GOOGLE_ACCOUNT_NAME = "googleAccountName";
	
	String EXISTING_FEATURE_CODE ="existing_feature_code";
	String GROUP_FEATURE_CHECK ="group_feature_check";
	
	String RESULT_HANDLER =  "Handler";
	
	String NEED_PROVISION =  "needProvision";
	String PROVISION_FROM_HYBRID_HUX = "provision_from_hybrid_hux";
	
	String GET_APP_TOKEN_SIGN_OBJECT = "signupObj";
	
	String MHOOD_PENDING = "PendingIntent";
	String MHOOD_PENDING_INTENT_ACTION = "com.bridato.syncdrive.android.Mhood";
	String MHOOD_PACKEGE_NAMWE= "com.jio.mhood.services";
	/**
	 * The "package:" scheme is the form Android uses for a package Uri. It repeats the package
	 * name in MHOOD_PACKEGE_NAMWE, so the two must be changed together to keep pointing at the
	 * same package.
	 */
	String UNINSTALL_DATA_URI = "package:com.jio.mhood.services";
	String FREQUENCY_ANNUAL = "ANNUAL";
	String MCT_TRANSFER_DONE ="mctTransferDone";
	String LENGTH = "length";
	/**
	 * TRUE is the string "true", not a boolean, so compare it with equals against string values
	 * such as preference or extra strings.
	 */
	String TRUE = "true";
	String MONITOR_GROUP_SCREEN = "monitor_group_screen";
	String DV_ACCOUNT_STATUS_CODE = "dvAccountStatusCode";
	String LOGIN_USERNAME = "loginUsername";
	String LOGIN_PASSWORD = "loginPassword";
	String NO_OF_CONTACTS = "noOfContacts";
	String NO_OF_SIM_CONTACTS = "noOfSimContacts";
	//RollBack
	String ROLLBACK_DAY = "rollbackday";
	String LAST_ROLLBACK_DAY = "last-rollback-date";
	String DAY_POSITION = "dayPosition";
	String NO_OF_DAYS = "noOfDays";
	
	String DAYS_TO_REACTIVATE_DV = "daystoreactivatedv";
	
	String AVAILABLE_FEATURE_CODE = "available_feature_codes";
	String ERROR_CODE = "errorCode";
	
	String REPROVISION_RETRY_COUNT = "reprovision_retry_count";
	String REPROVISION_LAST_RETRY_TIMESTAMP = "reprovision_last_retry_timestamp";

}
