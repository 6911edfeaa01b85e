/*
 * Builds the list of data classes that the UI offers for sync, and carries each one across
 * components as a Parcelable. getDataClasses goes through the combined resource array by position
 * and maps each position to a fixed case through the *_IDX constants. Each case takes its icon,
 * title, size and count from cached preference maps and its selection from the settings provider.
 * A deactivated account disables and deselects most types and writes 0 to their setting, and
 * selectAll then selects every type that is still enabled. writeToParcel and the Parcel
 * constructor must keep the same field order.
 */
package com.bridato.syncdrive.android.ui.nab.model;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.torsavio.android.sync.provider.Settings;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.nab.exceptions.NabException;
import com.bridato.syncdrive.android.model.nab.util.ComplexPreferences;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.application.SyncDrive;
import com.bridato.syncdrive.android.ui.gui.activities.BaseActivityUtils;
import com.minonia.auth.AuthenticationStorage;
import com.minonia.syncdrive.android.nab.NabManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class DataClass implements Parcelable
{
    /**
     * Array positions that getDataClasses switches on. Only the array's length is used, so a type
     * appears only when its index is below that length.
     */
    private static final int CONTACT_IDX = 0;

    private static final int PHOTO_IDX = 2;

    private static final int VIDEO_IDX = 3;

    private static final int MUSIC_IDX = 4;

    private static final int FILE_IDX = 5;

    private static final int MESSAGE_IDX = 6;

    private static final int LOGS_IDX = 7;

    private static final int APPS_IDX = 9;

    private static final int SETTINGS_IDX = 8;
    
    private static final int USERDICT_IDX = 11;
    
    private static final int RINGTONES_IDX = 12;
    
    private static final int BOOKMARKS_IDX = 13;
    
    private static final int WIFIS_IDX = 14;

    /**
     * Rebuilds each instance through the Parcel constructor, which reads the values back in
     * writeToParcel order.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public DataClass createFromParcel(Parcel in) {
            return new DataClass(in);
        }

        public DataClass[] newArray(int size) {
            return new DataClass[size];
        }
    };

    /**
     * Drawable and string resource ids that the matching case in getDataClasses sets.
     */
    public int icon;
    public int title;
    /**
     * getDataClasses always passes 0 for size and puts the cached size from the preference map
     * into maxSize.
     */
    public int size;
    public int maxSize;
    public boolean selected;
    /**
     * Both non-empty constructors copy selected into this field, and writeToParcel does not write
     * it.
     */
    public boolean previousSelectedState;  // this stores the previous selected state
    /**
     * Settings name such as photos.sync or settings. It is also the key that isSelected and
     * updateSettingsTable use.
     */
    public String type;
    /**
     * getDataClasses stores 1 here for messages and call logs, 2 for contacts and 0 for every
     * other type.
     */
    public int time; //time in minutes considering one call or SMS per minutes
    /**
     * For photos, videos, music and documents this comes from count_map. For messages and call
     * logs it comes from size_map, and it is 0 otherwise.
     */
    public int count; //number of objects
    public boolean enabled;
    /**
     * Holds one of the INSTANT_UPLOAD_* values, and stays -1 (no feature) when the no-arg
     * constructor is used.
     */
    public int instantUpload = -1;

    public static final int INSTANT_UPLOAD_DISABLED = 0;
    public static final int INSTANT_UPLOAD_ENABLED = 1;
    public static final int INSTANT_UPLOAD_NO_FEATURE = -1;

    public static final int NB_CALLS_PER_MN = 500; 
    public static final int MB_UPLOAD_PER_MN_LTE = 16; 
    public static final int NB_MESSAGES_PER_MN_LTE = 100; 
    public static final int MB_UPLOAD_PER_MN_WIFI = 40; 
    public static final int NB_MESSAGES_PER_MN_WIFI = 200;     

    public DataClass()
    {
    }


   /**
    * In this constructor instantUpload comes before type, unlike the order in the parcel.
    */
   public DataClass(int icon, int title, int size, int maxSize, boolean selected, int instantUpload,String type, int time, int count, boolean enabled) {
        super();
        this.icon = icon;
        this.title = title;
        this.size = size;
        this.maxSize = maxSize;
        this.selected = selected;
	    this.previousSelectedState = this.selected;
        this.instantUpload = instantUpload;
        this.type = type;
        this.time = time;
        this.count = count;
        this.enabled = enabled;

    }

    /**
     * Values written into the time field: 1 for messages and call logs, and 2 for contacts.
     */
    private static final int MINUTES_PER_CALL_SMS_DATACLASSES = 1;

    private static final int MINUTES_PER_CONTACTS_DATACLASSES = 2;


    /**
     * Reads the values in exactly the order writeToParcel writes them. Reordering either side
     * without the other shifts every later field, and the string read would then consume an int
     * slot.
     */
    public DataClass(Parcel in)
    {
        icon = in.readInt();
        title = in.readInt();
        size = in.readInt();
        maxSize = in.readInt();
        // Booleans travel as 1 or 0 ints, and any non-zero value reads as true.
        selected = in.readInt() != 0 ? true : false;
        // The previous selection is not in the parcel, so the restored object takes its current
        // selection as the previous one.
        previousSelectedState = selected;
        type = in.readString();
        time = in.readInt();
        count = in.readInt();
        instantUpload = in.readInt();
        enabled = in.readInt() != 0 ? true : false;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(icon);
        dest.writeInt(title);
        dest.writeInt(size);
        dest.writeInt(maxSize);
        dest.writeInt(selected ? 1 : 0);
        dest.writeString(type);
        dest.writeInt(time);
        dest.writeInt(count);
        dest.writeInt(instantUpload);
        dest.writeInt(enabled ? 1 : 0);

    }

    @Override
    public int describeContents()
    {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    /**
     * Returns the entries that pass their config checks, enabled or not, in array-position order.
     * It dereferences apiConfigManager, activityUtils, authenticationStorage, syncDrive and nab in
     * the cases that reach them, so those must be non-null.
     */
    public static DataClass[] getDataClasses(Context context, ApiConfigManager apiConfigManager, BaseActivityUtils activityUtils, AuthenticationStorage authenticationStorage, SyncDrive syncDrive, NabManager nab, boolean selectAll)
    {
        ContentResolver contentResolver = context.getContentResolver();
        Resources res = context.getResources();

        //Collect data classes types
        List<String> dataClassesTypes = new ArrayList<String>();
        // The base array is always included. Variant arrays are appended after it, so their
        // positions continue from its end; with a 10-entry base, the first variant entry would
        // take position 10.
        dataClassesTypes.addAll(Arrays.asList(res.getStringArray(R.array.data_classes)));

        String app = res.getString(R.string.app_variant);
        if("mct".equals(app)) {
            dataClassesTypes.addAll(Arrays.asList(res.getStringArray(R.array.data_classes_mct)));
        } else if ("pcloud".equals(app)) {
            dataClassesTypes.addAll((Arrays.asList(res.getStringArray(R.array.data_classes_pcloud))));
        }

        // Only the length of this array drives the loop; the string values themselves are never
        // read.
        String[] dataClassesStringArray = dataClassesTypes.toArray(new String[dataClassesTypes.size()]);

        ArrayList<DataClass> dataClasses = new ArrayList<DataClass>();

        // Cached totals keyed PICTURE, MOVIE, SONG, DOCUMENT, MESSAGES and CALL_LOGS. Either map
        // may be null, in which case the matching sizes and counts stay 0.
        ComplexPreferences prefs = ComplexPreferences.getComplexPreferences(context, "ch_prefs", Context.MODE_PRIVATE);
        HashMap<String, Double> size_map = prefs.getObject("size_map",
                HashMap.class);
        HashMap<String, Double> count_map = prefs.getObject("count_map",
                HashMap.class);

        for (int i = 0; i < dataClassesStringArray.length; i++) {

            // Per-entry defaults. The entry starts selected unless a saved selection says
            // otherwise, and a type left null means no entry is added.
            int newIcon = -1;
            int newTitle = -1;
            int newSize = 0;
            boolean newSelected = true;
            String dataClassType = null;
            int newMinutesPerCallSMS = 0;
            int newTotal = 0;
            boolean enabled = true;

            // Cases that fail a config check use continue, so the type is left out entirely rather
            // than added as disabled.
            switch (i) {
            	case MESSAGE_IDX: {
                    if (!apiConfigManager.isMessagesDataClassEnabled())
                        continue;

                    newIcon = R.drawable.ic_data_class_messages;
                    newTitle = R.string.data_class_messages;
                    newSize = 0;
                    dataClassType = "messages.sync";
                    newMinutesPerCallSMS = MINUTES_PER_CALL_SMS_DATACLASSES;
                    if(size_map != null) {
                            if (size_map.containsKey("MESSAGES")) {
                                    // The messages total is read from size_map. intValue truncates
                                    // the stored Double, so 42.9 becomes 42.
                                    newTotal = size_map.get("MESSAGES").intValue();
                            }
                    }
                    // Without a saved selection the default true stays. With one, only a stored
                    // value of exactly 1 keeps the entry selected.
                    if(syncDrive.hasSavedDataClassSelection()) newSelected = isSelected(contentResolver, dataClassType);
                    // This runs after the saved selection is read and overrides it. It also writes
                    // 0 so the settings provider reads as unselected too.
                    if (authenticationStorage.isAccountDeactivated()) {
                        enabled = false;
                        newSelected = false;
                        updateSettingsTable(context, dataClassType, 0);
                    }
                    break;
                }

                // Contacts is not affected by a deactivated account, unlike the other types here.
                case CONTACT_IDX: {
                    // Restricted contact sync hides contacts unless the resource flag allows it.
                    // Contacts are also hidden when the config hides or disables them.
                    if (activityUtils.isContactsSyncRestricted()
                            && !context.getResources()
                            .getBoolean(R.bool.allow_restricted_contacts_sync))
                        continue;
                    if (apiConfigManager.isContactsDataClassHidden() || !apiConfigManager.isContactsDataClassEnabled()) {
                        continue;
                    }
                    newIcon = R.drawable.ic_data_class_contacts;
                    newTitle = R.string.data_class_contacts;
                    newSize = 0;
                    dataClassType = "contacts.sync";
                    // Contacts count 2 minutes per object in the time field.
                    newMinutesPerCallSMS = MINUTES_PER_CONTACTS_DATACLASSES;
                    if (syncDrive.hasSavedDataClassSelection()) {
                        newSelected = isSelected(contentResolver, dataClassType);
                    }
                    break;
                }

                case PHOTO_IDX: {
                    if (!apiConfigManager.isPhotosDataClassEnabled())
                        continue;

                    newIcon = R.drawable.ic_data_class_photos;
                    newTitle = R.string.data_class_photos;
                    if(size_map != null) {
                        if(size_map.containsKey("PICTURE")) {
                            // The value is truncated to an int, so a cached 1536.8 gives a maxSize
                            // of 1536.
                            newSize = size_map.get("PICTURE").intValue();
                        }
                    }
                    if(count_map != null) {
                        if (count_map.containsKey("PICTURE")) {
                            newTotal = count_map.get("PICTURE").intValue();
                        }
                    }
                    dataClassType = "photos.sync";
                    if(syncDrive.hasSavedDataClassSelection()) newSelected = isSelected(contentResolver, dataClassType);
                    if (authenticationStorage.isAccountDeactivated()) {
                        enabled = false;
                        newSelected = false;
                        updateSettingsTable(context, dataClassType, 0);
                    }

                    break;
                }

                case VIDEO_IDX: {
                    if (!apiConfigManager.isVideosDataClassEnabled())
                        continue;
                    newIcon = R.drawable.ic_data_class_videos;
                    newTitle = R.string.data_class_videos;
                    if(size_map != null) {
                        if(size_map.containsKey("MOVIE"))
                        {
                            newSize = size_map.get("MOVIE").intValue();
                        }
                    }
                    if(count_map != null) {
                        if(count_map.containsKey("MOVIE")) {
                            newTotal = count_map.get("MOVIE").intValue();
                        }
                    }
                    dataClassType = "videos.sync";
                    if(syncDrive.hasSavedDataClassSelection()) newSelected = isSelected(contentResolver, dataClassType);
                    if (authenticationStorage.isAccountDeactivated()) {
                        enabled = false;
                        newSelected = false;
                        updateSettingsTable(context, dataClassType, 0);
                    }

                    break;
                }

                case MUSIC_IDX: {
                    if (!apiConfigManager.isMusicDataClassEnabled())
                        continue;

                    newIcon = R.drawable.ic_data_class_music;
                    newTitle = R.string.data_class_music;
                    if(size_map != null) {
                        if(size_map.containsKey("SONG"))
                        {
                            newSize = size_map.get("SONG").intValue();
                        }
                    }
                    if(count_map != null) {
                        if(count_map.containsKey("SONG")) {
                            newTotal = count_map.get("SONG").intValue();
                        }
                    }
                    dataClassType = "music.sync";
                    if(syncDrive.hasSavedDataClassSelection()) newSelected = isSelected(contentResolver, dataClassType);
                    if (authenticationStorage.isAccountDeactivated()) {
                        enabled = false;
                        newSelected = false;
                        updateSettingsTable(context, dataClassType, 0);
                    }

                    break;
                }

                case FILE_IDX: {
                    if (!apiConfigManager.isDocumentsDataClassEnabled())
                        continue;

                    newIcon = R.drawable.ic_data_class_documents;
                    newTitle = R.string.data_class_documents;
                    if(size_map != null) {
                        if(size_map.containsKey("DOCUMENT"))
                        {
                            newSize = size_map.get("DOCUMENT").intValue();
                        }
                    }
                    if(count_map != null) {
                        if(count_map.containsKey("DOCUMENT")) {
                            newTotal = count_map.get("DOCUMENT").intValue();
                        }
                    }
                    dataClassType = "document.sync";
                    if(syncDrive.hasSavedDataClassSelection()) newSelected = isSelected(contentResolver, dataClassType);
                    if (authenticationStorage.isAccountDeactivated()) {
                        enabled = false;
                        newSelected = false;
                        updateSettingsTable(context, dataClassType, 0);
                    }

                    break;
                }

                case LOGS_IDX: {
                    if (!apiConfigManager.isCallLogsDataClassEnabled())
                        continue;

                    newIcon = R.drawable.ic_data_class_call_logs;
                    newTitle = R.string.data_class_call_logs;
                    newSize = 0;
                    dataClassType = "calllogs.sync";
                    newMinutesPerCallSMS = MINUTES_PER_CALL_SMS_DATACLASSES;
                    if(size_map != null) {
                            if(size_map.containsKey("CALL_LOGS"))
                            {
                                // The call log total comes from size_map, as for messages.
                                newTotal = size_map.get("CALL_LOGS").intValue();
                            }
                    }
                    if(syncDrive.hasSavedDataClassSelection()) newSelected = isSelected(contentResolver, dataClassType);
                    if (authenticationStorage.isAccountDeactivated()) {
                        enabled = false;
                        newSelected = false;
                        updateSettingsTable(context, dataClassType, 0);
                    }
                    break;
                }

                case SETTINGS_IDX: {
                    newIcon = R.drawable.ic_data_class_settings;
                    newTitle = R.string.data_class_settings;
                    dataClassType = "settings";
                    // Deactivation is checked first and breaks out of the case, so for this type
                    // and the ones below it the saved selection is never consulted.
                    if (authenticationStorage.isAccountDeactivated()) {
                        enabled = false;
                        newSelected = false;
                        updateSettingsTable(context, dataClassType, 0);
                        break;
                    }
                    if(syncDrive.hasSavedDataClassSelection()) newSelected = isSelected(contentResolver, dataClassType);

                    break;
                }

                case APPS_IDX: {
                    newIcon = R.drawable.ic_data_class_apps;
                    newTitle = R.string.data_class_applications;
                    dataClassType = "applications";
                    if (authenticationStorage.isAccountDeactivated()) {
                        enabled = false;
                        newSelected = false;
                        updateSettingsTable(context, dataClassType, 0);
                        break;
                    }
                    if(syncDrive.hasSavedDataClassSelection()) newSelected = isSelected(contentResolver, dataClassType);

                    break;

                }
                
                case USERDICT_IDX: {
                    newIcon = R.drawable.ic_data_class_user_dictionary;
                    newTitle = R.string.data_class_user_dictionary;
                    dataClassType = "userdictionary";
                    if (authenticationStorage.isAccountDeactivated()) {
                        enabled = false;
                        newSelected = false;
                        updateSettingsTable(context, dataClassType, 0);
                        break;
                    }
                    if(syncDrive.hasSavedDataClassSelection()) newSelected = isSelected(contentResolver, dataClassType);
                
                    break;
                    
                }
                case RINGTONES_IDX: {
                    newIcon = R.drawable.ic_data_class_ringtones;
                    newTitle = R.string.data_class_ringtones;
                    dataClassType = "ringtones";
                    if (authenticationStorage.isAccountDeactivated()) {
                        enabled = false;
                        newSelected = false;
                        updateSettingsTable(context, dataClassType, 0);
                        break;
                    }
                    if(syncDrive.hasSavedDataClassSelection()) newSelected = isSelected(contentResolver, dataClassType);
                
                    break;
                
                }
                case BOOKMARKS_IDX: {
                    newIcon = R.drawable.ic_data_class_apps;
                    newTitle = R.string.data_class_bookmarks;
                    dataClassType = "bookmarks";
                    if (authenticationStorage.isAccountDeactivated()) {
                        enabled = false;
                        newSelected = false;
                        updateSettingsTable(context, dataClassType, 0);
                        break;
                    }
                    if(syncDrive.hasSavedDataClassSelection()) newSelected = isSelected(contentResolver, dataClassType);
                
                    break;
                
                }
                case WIFIS_IDX: {
                    newIcon = R.drawable.ic_data_class_wifis;
                    newTitle = R.string.data_class_wifis;
                    dataClassType = "wifis";
                    if (authenticationStorage.isAccountDeactivated()) {
                        enabled = false;
                        newSelected = false;
                        updateSettingsTable(context, dataClassType, 0);
                        break;
                    }
                    if(syncDrive.hasSavedDataClassSelection()) newSelected = isSelected(contentResolver, dataClassType);
                
                    break;
                
                }
            }

            // A null type means the position had no case, such as 1, 10 or anything beyond 14, and
            // such positions add nothing.
            if (!TextUtils.isEmpty(dataClassType)) {

                Integer instantUploadFlag = -1;

                if ("photos.sync".equals(dataClassType)) {
                	// getIntSetting returns an Integer that may be null when the setting is
                	// absent; null becomes -1 when the object is built.
                	instantUploadFlag = Settings.SettingsTable.getIntSetting(contentResolver, "instant.photo.upload");

                }
                //add cloud feature check for contact sync instant upload
                else if ("contacts.sync".equals(dataClassType)) {
                    // The contact sync manager's auto-sync state decides between enabled and
                    // disabled.
                    try {
                        if (nab.getSyncManager().isAutoSync()) {
                            instantUploadFlag = INSTANT_UPLOAD_ENABLED;
                        } else {
                            instantUploadFlag = INSTANT_UPLOAD_DISABLED;
                        }
                    } catch (RuntimeException e) {
                        //any error reports the feature as unavailable
                        instantUploadFlag = INSTANT_UPLOAD_NO_FEATURE;
                    }
                }

                //when selecting all, every enabled data class starts selected
                if (selectAll && enabled) {
                	// Deactivated types have enabled false, so selectAll leaves them unselected.
                	newSelected = true;
                	// When the resource flag is on, select-all also turns instant upload on for
                	// photos and contacts, overriding the stored or auto-sync value.
                	if(context.getResources().getBoolean(R.bool.enable_instant_upload_on_select_all) && ("photos.sync".equals(dataClassType) || "contacts.sync".equals(dataClassType))) {
                        instantUploadFlag = INSTANT_UPLOAD_ENABLED;
                	}
                }

                // size is passed as 0, newSize becomes maxSize, newMinutesPerCallSMS becomes time,
                // newTotal becomes count, and a null instant-upload flag becomes -1.
                dataClasses.add(new DataClass(newIcon, newTitle, 0, newSize, newSelected, instantUploadFlag == null ? -1 : instantUploadFlag, dataClassType, newMinutesPerCallSMS, newTotal, enabled));
            }

        }

        return dataClasses.toArray(new DataClass[dataClasses.size()]);
    }

    /**
     * Returns true only when the stored value equals 1. A missing row (null) or any other number
     * gives false.
     */
    private static boolean isSelected(ContentResolver resolver, String name)
    {
        Integer result = Settings.SettingsTable.getIntSetting(resolver, name);
        return result != null && result == 1;
    }

    /**
     * Updates the settings row matched by name with the given value. Every call in getDataClasses
     * passes 0.
     */
    private static void updateSettingsTable(final Context context, String name, int sizeValue) {
        ContentValues mContentLimited = new ContentValues();
        mContentLimited.put("name", name);
        mContentLimited.put("value", sizeValue);
        Settings.SettingsTable.updateSettingByName(context.getContentResolver(),
                name, mContentLimited);
    }



}
