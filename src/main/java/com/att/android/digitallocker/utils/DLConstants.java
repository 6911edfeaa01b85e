/*
 * Holds the app's shared fixed values and nothing else. These are string keys for bundles, extras,
 * preferences, upload headers and Uri info columns, plus integer codes for service calls, dialogs,
 * request and result codes, share and group types, notifications and error statuses. There are no
 * methods and no mutable state. A sender and a receiver agree only because both name the same
 * field, so changing a value here changes it for every user at once.
 */
package com.att.android.digitallocker.utils;

/**
 * Every field is a static final primitive or String with a literal or constant initializer, so
 * Java inlines it into calling classes at compile time. After changing a value, every class that
 * reads it must be recompiled, or it keeps the old number or text.
 */
public class DLConstants {
	public static final String APP_PREFERENCE_ID = "ATTLocker";
	public static final String CHOOSE_UPLOAD_TYPE = "choose_upload_type";
	public static final String DUPLICATE_FILE_COUNT = "duplicate_file_count";
	public static final String UPLOAD_FILE_COUNT = "upload_file_count";
	public static final String DUPLICATE_FILE_DISPLAY_NAMES = "dup_file_display_names";
	public static final String ADD_PHOTOS_AND_VIDEOS_COUNT = "add_photos_and_videos_count";
	public static final String INVALID_VIDEO_FORMAT = "invalid_video_format";
	public static final String PAYMENT_METHOD_CARD = "card"; 
	public static final String PAYMENT_METHOD_WIRELESS = "wireless"; 
	public static final String PAYMENT_METHODD_NONE = "none"; 
	public static final long MIN_PROGRESS_UPDATE_GAP = 200L;

	
	// Column keys for Uri info
	public static final String OBJECT_NAME = "Object-Name";
	/**
	 * Column keys are matched by exact text, including case and the hyphen, so Content-Id and
	 * content-id would be two different columns.
	 */
	public static final String CONTENT_ID = "Content-Id";
	public static final String CREATED_DATE = "Created-Date";

	// Header keys for upload
	public static final String X_UPLOAD_TOKEN = "x-upload-token";
	/**
	 * HTTP treats header names case-insensitively, so mixing x-upload-token with X-Created-Date
	 * makes no difference on the wire. A String.equals or HashMap lookup on these names is
	 * case-sensitive, though, and must use the exact text given here.
	 */
	public static final String X_CREATED_DATE = "X-Created-Date";
	public static final String X_DUPLICATE = "X-Duplicate";
	public static final String X_CONTENT_RANGE = "content-range";
	public static final String X_CONTENT_LENGTH = "content-length";
	/**
	 * Upload-Token is different text from x-upload-token above, so the two constants never name
	 * the same header or key even though their names look related.
	 */
	public static final String UPLOAD_TICKET = "Upload-Token";

	// Bundle keys for upload
	public static final String BUNDLE_KEY_SIZE = "size";
	/**
	 * Bundle keys are matched by exact, case-sensitive text. For example, BUNDLE_KEY_URI is URI,
	 * BUNDLE_KEY_URIS is URIS and BUNDLE_KEY_URL is url, so the three never clash.
	 */
	public static final String BUNDLE_KEY_COUNT = "count";
	public static final String BUNDLE_KEY_URI = "URI";
	public static final String BUNDLE_KEY_FILE_IDS = "fileIds";
	public static final String BUNDLE_KEY_DEFERRED = "DEFERRED";
	public static final String BUNDLE_KEY_GLOBAL_SHARE = "GLOBAL_SHARE";
	public static final String BUNDLE_KEY_FROM_REGISTRATION = "FROM_REGISTRATION";
	public static final String BUNDLE_KEY_FROM_SIGNIN = "FROM_SIGNIN";
	public static final String BUNDLE_KEY_REMEMBER_ME = "REMEMBER_ME";
	public static final String BUNDLE_KEY_ICON = "icon";
	public static final String BUNDLE_KEY_TITLE = "groupTitle";
	public static final String BUNDLE_KEY_GROUP_TYPE = "GROUP_TYPE";
	public static final String BUNDLE_KEY_ITEM_ID = "itemId";
	public static final String BUNDLE_KEY_SHOW_AUTO_UPLOAD_SETUP = "SHOW_AUTO_UPLOAD_SETUP";

	// Bundle keys for grid activity
	public static final String BUNDLE_KEY_FOLDER_ID = "folderId";
	public static final String BUNDLE_KEY_CURRENT_ITEM_POSITION = "currentItemPosition";
	public static final String BUNDLE_KEY_GROUP_ID = "groupId";
	public static final String BUNDLE_KEY_TOTAL_ITEM_COUNT = "totalItemCount";
	
	// Bundle keys for audio activity
	public static final String BUNDLE_KEY_STREAM_URL = "streamUrl";
	public static final String BUNDLE_KEY_ALBUM_ID = "albumId";
	public static final String BUNDLE_KEY_PLAYLIST_ID = "playlistId";
	public static final String BUNDLE_KEY_TRACK_IDS = "trackIds";
	
	// Share keys for upload
	public static final String BUNDLE_KEY_SHARE_TYPE = "SHARE_TYPE";
	/**
	 * URIS differs from URI by one letter only, so a list of uris and a single uri put under these
	 * two keys stay separate entries in the same bundle.
	 */
	public static final String BUNDLE_KEY_URIS = "URIS";
	public static final String BUNDLE_KEY_MEDIA_IDS = "mediaIds";
	public static final String BUNDLE_KEY_URL = "url";
	public static final String BUNDLE_EMAIL_ADDRESS_VERIFY = "EMAIL_ADDRESS";
	public static final String BUNDLE_EMAIL_VERIFY_CALLED_FROM = "EMAIL_VERIFY";
	
	// Callers of the email verification
	public static final int EMAIL_CALLED_FROM_SIGN_IN = 0;
	/**
	 * The seven caller values run 0 to 6 with no gaps. Because 0 is a real caller, sign-in, a
	 * lookup that falls back to 0 when the extra is absent cannot be told apart from a sign-in
	 * caller.
	 */
	public static final int EMAIL_CALLED_FROM_CREATE_ID = 1;
	public static final int EMAIL_CALLED_FROM_SHARE = 2;
	public static final int EMAIL_CALLED_FROM_ACC_INFO = 3;
	public static final int EMAIL_CALLED_FROM_USAGE_DETAILS = 4;
	public static final int EMAIL_CALLED_FROM_UPDATE_TERMS = 5;
	public static final int EMAIL_CALLED_FROM_MANAGE_SOCIAL_NETWORKS = 6;
	
	public static final String BUNDLE_KEY_PWD = "USER_PWD";
	
	/** Bundle key for the activity mode. */
	public static final String EXTRA_KEY_ACTIVITY_MODE = "activityMode";
	
	/** Bundle key for the manual upload mode. */
	public static final String EXTRA_KEY_MANUAL_UPLOAD = "manualUpload";
	
	/** Extra key to identify the billing restore mode. */
    public static final String EXTRA_KEY_BILLING_RESTORE = "billingRestore";
    /** Extra key to identify the billing reactivate mode. */
    public static final String EXTRA_KEY_REACTIVATE = "reactivate";
    /** Extra key to identify an external caller. */
    public static final String EXTRA_KEY_STARTED_FROM_EXTERNAL = "externalStart";
	
	// Share types
	public static final int SHARE_TYPE_UNKNOWN = 0;
	/**
	 * Share types run 0 to 8, with 0 kept for unknown. Singular and plural kinds get separate
	 * values, for example MEDIA_ITEM is 2 and MEDIA_ITEMS is 3, ALBUM is 1 and ALBUMS is 7.
	 */
	public static final int SHARE_TYPE_ALBUM = 1;
	public static final int SHARE_TYPE_MEDIA_ITEM = 2;
	public static final int SHARE_TYPE_MEDIA_ITEMS = 3;
	public static final int SHARE_TYPE_FOLDER = 4;
	public static final int SHARE_TYPE_FILE = 5;
	public static final int SHARE_TYPE_FILES = 6;
	public static final int SHARE_TYPE_ALBUMS = 7;
	public static final int SHARE_TYPE_FOLDERS = 8;
	
	// Group types
	public static final int GROUP_TYPE_ALBUM = 1;
	/**
	 * Group types start at 1, so 0 is not a group type. Their numbers overlap the share types,
	 * since 1 is an album in both, so a value must be read through its own key to mean the right
	 * thing.
	 */
	public static final int GROUP_TYPE_PLAYLIST = 2;
	public static final int GROUP_TYPE_FOLDER = 3;
	
	// Billing constants
	public static final String FREE_PRICE = "0.0";
	
	public static final String BILLING_PAYMENTHOD = "paymentMehod" ;
	public static final String BILLING_OFFER_ID = "offerID" ;
	public static final String BILLING_CREDIT_CARD_NUMBER = "creditCarNumber";
	
	// local values 
	public static final int AddMediaObjects = 6;
	/**
	 * The local values 6, 7 and 8 sit exactly in the gap the service-method codes below leave
	 * between ListAlbumContents (5) and ListPlaylists (9), so all these operation codes stay
	 * distinct.
	 */
	public static final int RemoveMediaObjects = 7;
	public static final int UpdateMediaObjects = 8;
	
	/** Value to get all the media items from Content Provider. */
	public static final int ALL_MEDIA_FROM_DEVICE = 3;
	
	/** Maximum number of upload items. */
	public static final int MAX_UPLOAD_ITEMS = 20;	
	
	// Service methods
	public static final int ListAllMedia = 1;
	public static final int ListAlbum = 2;
	public static final int DeleteAlbum = 3;
	public static final int UpdateAlbum = 4;
	public static final int ListAlbumContents = 5;
	 

	public static final int ListPlaylists = 9;
	public static final int DeletePlaylist = 10;
	public static final int UpdatePlaylist = 11;
	public static final int ListPlaylistContents = 12;
	public static final int AddTracksToPlaylist = 13;
	public static final int ListAllTracks = 14;
	public static final int RemoveTracks = 15;
	public static final int UpdateTrack = 16;
	public static final int RetrieveAllFolders = 17;
	public static final int DeleteFolder = 18;
	public static final int UpdateFolder = 19;
	public static final int ListFolderContents = 20;
	public static final int AddFiles = 21;
	public static final int ListAllFiles = 22;
	public static final int RemoveFiles = 23;
	public static final int UpdateFile = 24;
	public static final int DeleteFile = 25;
	public static final int GetTimeline = 26;
	public static final int SearchMedia = 27;
	public static final int SearchTracks = 28;
	public static final int SearchFiles = 29;
	public static final int GetSharingRecipients = 31;
	public static final int ShareContentViaEmail = 32;
	public static final int ShareContentViaSNS = 33;
	public static final int RetrieveShareHistory = 34;
	public static final int GetSNSAccounts = 35;
	public static final int SaveSNSAccount = 36;
	public static final int DeleteSNSAccount = 37;
	public static final int UpdateUserProfile = 38;
	public static final int UpdateUserPrimaryEmail = 39;
	public static final int GetPaymentUrl = 40;
	public static final int GetConfiguration = 41;
	public static final int ValidationEmail = 42;
	public static final int SendValidationEmail = 43;
	public static final int RemoveAlbumMediaObjects = 44;
	public static final int UpdateMediaObject = 45;
	
	/**
	 * CreateBrowserUploadTicket takes 30, the one number skipped between SearchFiles (29) and
	 * GetSharingRecipients (31). Together with the local values above, the codes 1 to 45 are each
	 * used exactly once, so a new code should start at 46.
	 */
	public static final int CreateBrowserUploadTicket = 30;
	// Dialogs
	public static final int DIALOG_CONFIRM_DELETE = 0;
	public static final int DIALOG_NO_SD_CARD = 1;
	public static final int DIALOG_REQUEST_FILENAME = 2;
	public static final int DIALOG_FILE_EXISTS = 3;
	public static final int DIALOG_MAX_UPLOAD_ERROR = 5;
	/**
	 * Dialog ids 4 and 5 are declared out of order, but every id from 0 to 47 appears exactly once
	 * in this block. A new dialog should take 48 to avoid reusing a number.
	 */
	public static final int DIALOG_CONFIRM_UNBLOCK = 4;
	public static final int DIALOG_CONFIRM_SIGN_OUT = 6;
	public static final int DIALOG_SIGNOUT = 7;
	public static final int DIALOG_UPLOAD_IN_PROGRESS = 8;
	public static final int DIALOG_CANCEL_UPLOAD = 9;
	public static final int DIALOG_CONFIRM_UPLOAD_PHOTOS = 10;
	public static final int DIALOG_CONFIRM_UPLOAD_VIDEOS = 11;
	public static final int DIALOG_CONNECTIVITY_LOST = 12;
	public static final int DIALOG_CONNECTIVITY_DOWN = 13;
	public static final int DIALOG_ITEMS_ADDED_TO_UPLOAD = 14;
	public static final int DIALOG_EMPTY_TITLE = 15;
	public static final int DIALOG_REMEMBER_ME = 16;
	public static final int DIALOG_DELETE_COMPLETE = 17; 
	public static final int DIALOG_CONFIRM_DOWNLOAD = 18;
	public static final int DIALOG_DOWNLOAD_COMPLETE = 19;
	public static final int DIALOG_CONFIRM_UPLOAD_MEDIA = 20;
	public static final int DIALOG_COMPLETE = 21;
	public static final int DIALOG_CONFIRM_DOWNLOAD_AND_VIEW = 22;
	public static final int DIALOG_MAX_DOWNLOAD_ERROR = 23;
	public static final int DIALOG_UNSUPPORTED_TYPE = 24;
	public static final int DIALOG_SERVER_SPACE_EXCEEDS = 25;
	public static final int DIALOG_ALMOST_OUTOF_SPACE_EXCEEDS = 26;
	public static final int DIALOG_SHARE_ALREADY_IN_PROGRESS = 27;
    public static final int DIALOG_DUPLICATE = 28;
    public static final int DIALOG_UPLOAD_NO_WIFI = 29;
    public static final int DIALOG_UPLOAD_AIRPLANE_MODE = 30;
    public static final int DIALOG_UPLOAD_NO_SESSION = 31;
    public static final int DIALOG_UPLOAD_DEFAULT_ERROR = 32;
	public static final int DIALOG_DUPLICATE_FILE_ERROR = 33;
	public static final int DIALOG_MAX_SAFE_COUNT_ERROR = 34;
	public static final int DIALOG_OBJECT_TOO_LARGE_ERROR = 35;
	public static final int DIALOG_FILE_READ_ERROR = 36;
	public static final int DIALOG_INFO_ACCESSID = 37;
	public static final int DIALOG_INFO_PASSWORD = 38;
	public static final int DIALOG_ERROR_ID = 39;
	public static final int DIALOG_CONFIRM_CANCEL = 40;
	public static final int DIALOG_NEW_BUILD_AVAILABE = 41;
	public static final int DIALOG_SILENT_LOGIN_FAILURE = 42;
	public static final int DIALOG_UPLOAD_FAILED_UCM_ERROR = 43;
	public static final int DIALOG_ACCOUNT_REACTIVATION_FAILURE = 44;
	public static final int DIALOG_UPLOAD_ALL_IN_PROGRESS = 45;
	public static final int DIALOG_FORCE_UPGRADE = 46;
	public static final int DIALOG_SEARCH_VALIDATION = 47;
	
	// Request codes
	public static final int REQUEST_PERFORM_SHARE = 1;
	/**
	 * All request codes are positive, which startActivityForResult needs for a result to be
	 * returned. The seven values run 1 to 7 without repeats.
	 */
	public static final int REQUEST_ADD_SNS_ACCOUNT = 2;
	public static final int REQUEST_CHOOSE_MEDIA_SOURCE = 3;
	public static final int REQUEST_BILLING_RESTORE = 4;
	public static final int REQUEST_BILLING_REACTIVATE = 5;
	public static final int REQUEST_DUPLICATE_PROMPT = 6;
	public static final int REQUEST_WIFI_PROMPT = 7;
	
	
	// success result
	public static final int SUCCESS_CODE = 200;
	// Temporary image URI for Take Photo.
	public static final String TAKE_PHOTO_IMAGE_URI = "takePhotoImageUrl";
	
	// Upload addition options
	public static final String UPLOAD_DUPLICATES = "update_dups";	
	public static final int CHOOSE_UPLOAD_SOURCE_FOR_SHARE = 3;
	public static final int CHOOSE_EMAIL_VERIFIED = 2;
	public static final int CHOOSE_EMAIL_VERIFY_CANCEL = 1;
	
	public static final int CHOOSE_ADD_TO_ALBUM_SOURCE = 5;
	public static final String ADD_TO_ALBUM_CONTENT_IDS = "groupContentIds";
	public static final String CUSTOM_GALLERY_URIS = "CustomGalleryURIs";
	public static final int CHOOSE_UPLOAD_SOURCE = 1;
	
	// return value constants
	// Shared constants
	public static final int RESULT_RENAME = 1;
	/**
	 * Each result code is the previous one plus 1. So RESULT_RENAME is 1, RESULT_DELETE 2,
	 * RESULT_ITEM_DELETED 3, and so on up to RESULT_ADD_TO_ALBUM_FROM_UPLOAD at 15. Starting at 1
	 * keeps them clear of the platform's RESULT_OK (-1) and RESULT_CANCELED (0).
	 */
	public static final int RESULT_DELETE = RESULT_RENAME + 1;
	
	// File manager return values
	public static final int RESULT_ITEM_DELETED = RESULT_DELETE + 1;
	/**
	 * Inserting a new constant in the middle of this chain shifts every later value by one. Append
	 * new result codes after the last one instead.
	 */
	public static final int RESULT_ITEM_REMOVED_FROM_GROUP = RESULT_ITEM_DELETED + 1;
	public static final int RESULT_ITEM_RENAMED = RESULT_ITEM_REMOVED_FROM_GROUP + 1;
	public static final int RESULT_ITEM_RENAMED_AND_REMOVED_FROM_GROUP = RESULT_ITEM_RENAMED + 1;
	public static final int RESULT_UPDATED = RESULT_ITEM_RENAMED_AND_REMOVED_FROM_GROUP + 1;
	public static final int RESULT_DEFERRED = RESULT_UPDATED + 1;
	public static final int RESULT_BILLING_FINISHED = RESULT_DEFERRED + 1;
	public static final int RESULT_BILLING_CANCELLED = RESULT_BILLING_FINISHED + 1;
	public static final int RESULT_BILLING_ACCOUNT_ERROR = RESULT_BILLING_CANCELLED + 1;
	public static final int RESULT_BACK = RESULT_BILLING_ACCOUNT_ERROR + 1;
	public static final int RESULT_STARTUP_WIZARD_ACCOUNT_CREATED = RESULT_BACK + 1;
	/**
	 * RESULT_ADD_TO_ALBUM_FROM_LOCKER works out to 14 and the one after it to 15, following the
	 * same plus-one chain.
	 */
	public static final int RESULT_ADD_TO_ALBUM_FROM_LOCKER =  RESULT_STARTUP_WIZARD_ACCOUNT_CREATED + 1;
	public static final int RESULT_ADD_TO_ALBUM_FROM_UPLOAD = RESULT_ADD_TO_ALBUM_FROM_LOCKER + 1;
	
	
	// drawables
	public static final int[] TABLET_DPI_DENSITIES = new int[]{160,213};
	
	// Preferences
	public static final String PREF_REMEMBER_ME = "prefRememberMeEnabled";
	public static final String PREF_DONT_ASK_AGAIN = "prefDoNotAsk";
	public static final String PREF_USER_ID = "prefUserId";
	public static final String PREF_USER_NAME = "prefUserName";
	public static final String PREF_SESSION_TOKEN = "prefSessionToken";
	public static final String PREF_LAST_USERID_HASH = "prefLastUserHash";
	public static final String PREF_SHOW_FIRST_TIME_USE_HELP = "prefShowFirstTimeUseHelp";
	public static final String PREF_SHOW_NO_SHARED_HISTORY = "prefShowNoSharedHistory";
	public static final String PREF_UPLOADED_ALL_IN_PROGRESS = "prefUploadAllInProgress";
	public static final String PREF_EZUPLOAD_DISMISSED = "prefEasyUploadDismissed";
	public static final String PREF_USER_HAS_UPLOADED_ALL = "prefUserHasUploadedAll";
	public static final String PREF_USER_HAS_UPLOADED = "prefUserHasUploaded";
	public static final String PREF_NOTIFY_ON_ITEMS_READY = "prefDisplayItemsReadyNotification";
	public static final String PREF_NEW_BUILD_REMEMBER_ME = "newBuildNotification";
	
	// Easy upload prompt states
	public static final boolean EASY_UPLOAD_PROMPT_DISABLED = true;
	/**
	 * These booleans are inverted with respect to their names. The prompt-disabled state is stored
	 * as true and the enabled state as false, so a stored true means the prompt is off.
	 */
	public static final boolean EASY_UPLOAD_PROMPT_ENABLED = false;

	 
	public static final String PREF_CACHED_CONFIG = "prefCachedConfig";
	public static final String PREF_CACHED_PROP = "prefCachedProp";
	public static final String PREF_CACHED_TIMELINE = "prefCachedTimeline";
	public static final String PREF_AUTO_UPLOAD = "prefAutoUpload";
	public static final String PREF_WIFI_AND_CELLULAR = "prefAutoUploadOnWifiAndCellular";
	public static final String PREF_WIFI_ONLY = "prefWifiOnly";
	public static final String PREF_NETWORK_PREF = "listPref";	
	public static final String PREF_OVER_QUOTA = "prefOverQuota";
	public static final String UPLOAD_SETTINGS_CHANGED = "prefAutoUploadChanged";	
	
	public static final int ANDROID_OS_VERSION_CODE_FOUR = 4;
	public static final int UPLOAD_ALL_CALLED_FROM_UPLOAD_DETAILS = 1;
	public static final String UPLOAD_ALL_CALLED_FROM = "UPLOAD_ALL";
	public static final int ATT_INVALID_SMALL_BUSINESS_ID = 510; 
	/**
	 * ONE_MEGA_BYTE_SIZE is 1048576, which is 1024 times 1024, and it is an int. Multiplying it by
	 * 2048 or more overflows int unless one operand is widened to long first. The long sizes below
	 * have no such limit.
	 */
	public static final int ONE_MEGA_BYTE_SIZE = 1048576;
	/**
	 * 524288 is 512 times 1024, half of the one-megabyte value. As a chunk size, a first chunk
	 * covers bytes 0 to 524287.
	 */
	public static final long FILE_UPLOAD_SIZE_DEFEULT = 524288;
	public static final long FILE_UPLOAD_SIZE_ONE_MB = 1048576; 
	/**
	 * 5242880 is 5 times 1048576, and 1073741824 on the next line is 1024 times 1048576, that is 2
	 * to the 30th power. Both are long, like the one-megabyte value above.
	 */
	public static final long FILE_UPLOAD_SIZE_FIVE_MB = 5242880; 
	public static final long FILE_UPLOAD_SIZE_ONE_GB = 1073741824;
	public static final String ACCOUNT_CANCELLED = "account_cancelled";
	/**
	 * The trailing space matches the unit prefix of an HTTP Content-Range value. Appending a range
	 * such as 0-524287/1048576 gives the full header text without adding a separator.
	 */
	public static final String FILE_UPLOAD_BYTES = "bytes ";	
	
	public static final int MAXIMUM_ITEM_DISPLAY_COUNT = 100;
	// The search query key
	public static final String BUNDLE_KEY_SEARCH_QUERY = "searchQuery";
    /** PLAY_SINGLE_MUSIC_ITEM key */
    public static final String PLAY_SINGLE_MUSIC_ITEM = "playSingle";
    /** Upload type key. */
    public static final String UPLOAD_TYPE = "upload_type";
    /** Upload type manual value. */
    public static final String UPLOAD_TYPE_MANUAL = "MANUAL";
    /** Upload type while turned on wifi only. */
    public static final String UPLOAD_TYPE_WIFI = "WIFI";
    /** Bundle key for the request. */
    public static final String BUNDLE_KEY_REQUEST = "REQUEST";
    
    /** Bundle key to get share via SNS from share activity. */
    public static final String BUNDLE_KEY_SHARE_VIA_SNS = "SNS";
    
    public static final String LAUNCH_SOURCE = "launchSource";
    public static final String LAUNCH_SOURCE_SAMSUNG = "Samsung";
    public static final String LAUNCH_SOURCE_READY_TO_GO = "R2G";
    /**
     * Notification ids run 1 to 6 without repeats. With NotificationManager, posting again under
     * the same id replaces the earlier notification, so each kind shows at most once at a time.
     */
    public static final int NOTIFICATION_IMAGES_AVAILABLE = 1;
    public static final int NOTIFICATION_SESSION_EXPIRED = 2;
    public static final int NOTIFICATION_UPLOAD_ERROR = 3;
    public static final int NOTIFICATION_NO_CONNECTION_ERROR = 4;
    public static final int NOTIFICATION_PENDING_WIFI = 5;
    public static final int NOTIFICATION_AIRPLANE_MODE_ERROR = 6;
    public static final int MEDIA_FROM_CAMERA = 1;
    public static final int MEDIA_FROM_GALLERY = 2;
    /**
     * This price is held as text, not a number, and equals FREE_PRICE. String.equals matches only
     * the exact text 0.0, so a price written as 0 or 0.00 would not compare equal.
     */
    public static final String LOWEST_OFFER_PRICE = "0.0";
    public static final String UPLOAD_ALL_DATA_SIZE = "upload_all_data_size";
    /**
     * A whole-number percentage, so a usage ratio must be scaled by 100 before comparing. For
     * example, 8 units used of 10 gives 0.8, which is 80.
     */
    public static final int USAGE_80_PERCENT = 80;
    public static final String BLACKBERRY_OS = "qnx";
    
    /**Constant for Menu Item search */
    public static final int MENU_SEARCH = 1;
    /**Constant for Search query validation */
    public static final int SERCH_MIN_VALIDATION = 1000;
    /**
     * The HTTP status codes here follow the standard. 406 is Not Acceptable, 412 is Precondition
     * Failed and, on a later line, 403 is Forbidden. They share the integer space with the UCM
     * values, so each must be compared with the field it came from.
     */
    public static final int HTTP_RESPONSE_NOT_ACCEPTABLE = 406;
    public static final int HTTP_RESPONSE_UCM_ERROR = 412;
    /**
     * The UCM_ values are plain integers with their meaning given only by their names. None of
     * them equals the HTTP statuses 403, 406 or 412 declared alongside, so the two kinds of code
     * never collide in a comparison.
     */
    public static final int UCM_ERROR_CONTENT_LENGTH_MISSING = 150;
    public static final int UCM_ERROR_INVAILD_PARAMETER = 109;
    public static final int USER_NOT_AUTHORIZED= 403;
    public static final int UCM_ERROR_MISSING_CALL_PARAMETER= 108;
    public static final int UCM_ERROR_QUOTA_EXEEDED = 125;
    public static final int UCM_ERROR_MAX_ATTEMPTS = 133;
    public static final int UCM_ERROR_MAX_FILES = 135;
    public static final int UCM_ERROR_OBJECT_TOO_LARGE = 118;
    public static final int UCM_ERROR_REQUEST_RANGE_NOT_AVAILABLE = 148;
    public static final int UCM_ERROR_REQUEST_TIMED_OUT = 153;
    public static final int UCM_ERROR_UPLOAD_TOKEN_ALREADY_USED = 120;
    public static final int UCM_ERROR_UPLOAD_TOKEN_EXPIRED = 119;
    public static final int UCM_ERROR_UPLOAD_TOKEN_INVALID = 123;
    public static final int UCM_ERROR_UPLOAD_TOKNE_MISSING = 138;
    public static final String DO_NOT_UPLOAD_DUPLICATES_OPTION = "no_dups_upload";
    public static final String DUPLICATE_UPLOAD_SIZE = "dup_upload_size";
    public static final String DUPLICATE_FILE_NAMES = "dup_file_names";
    public static final String EMAIL_TYPE_HOME = "HOME";
    public static final String MANUFACTURER_AMAZON = "Amazon";
    
	public static final String MANUAL_UPLAOD_URIS = "manual_uplaod_uris";
	
	/**
	 * Billing keys carry the selected payment method, offer and API choice between screens. They
	 * are exact-text keys like the bundle keys above, so the spaces before the equals sign do not
	 * affect their values.
	 */
	public static final String BILLING_KEY_SELECTED_PAYMENT_METHOD_TYPE  = "selectedPaymentMethodType" ;
	public static final String BILLING_KEY_SELECTED_PAYMENT_METHOD_ID  = "selectedPaymentMethodId" ;
	public static final String BILLING_KEY_SELECTED_OFFER_ID  = "selectedOfferId" ;
	public static final String BILLING_KEY_API_NAME  = "billingApiName" ;
	public static final String BILLING_KEY_CTN_VALIDATION_CODE  = "ctnValidationCode" ;
	public static final String BILLING_KEY_ERROR_CODE  = "billingErrorCode" ;
	/**
	 * The billing API ids run 1 to 3, so 0 matches none of them. Any new API id should take 4.
	 */
	public static final int BILLING_API_VALIDATE_CTN = 1;
	public static final int BILLING_API_GET_PAYMENT_INFO = 2;
	public static final int BILLING_API_UPDATE_SUBSCRIPTION = 3;
}
