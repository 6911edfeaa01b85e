package com.bridato.syncdrive.android.model.nab.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.torsavio.android.sync.provider.ContactsCloud;
import com.torsavio.android.sync.provider.Settings;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Contacts backup helpers: the "ch_prefs" preferences, the settings the sync engine keeps in its
 * settings table (buddy sync, MDN validation, the Google endpoint) and the device's phone number
 * (MDN), whose change since the last backup the app must notice.
 */
@Singleton
public class NabUtil implements NabConstants {

    /** Settings table name of the last contacts sync status. */
    static final String SETTING_SYNC_STATUS = "contacts.sync.status";
    static final String PREF_STORED_MDN = "stored_device_mdn";
    static final String PREF_PROFILE_CONTACT_ID = "profile_contact_id";
    static final String PREF_SEARCH_ADAPTER = "adapter_type_for_search";
    private static final String PHONE_MIME_TYPE = "vnd.android.cursor.item/phone_v2";

    /** Told when the user confirms a dialog. */
    public interface OnDialogListener {
        void onOka();
    }

    private final Context context;

    @Inject
    public NabUtil(Context context) {
        this.context = context;
    }

    public SharedPreferences getNabPreferences() {
        return context.getSharedPreferences(CH_PREF_FILENAME, Context.MODE_PRIVATE);
    }

    /** The device's phone number as digits only; empty when it can't be read. */
    public String getDeviceMdn() {
        try {
            TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String number = telephony == null ? null : telephony.getLine1Number();
            return number == null ? "" : number.replaceAll("[^0-9]", "");
        } catch (SecurityException e) {
            return "";
        }
    }

    /**
     * True when the device's number differs from the one seen last. The first number seen is
     * stored; a number that can't be read counts as no change.
     */
    public boolean isMDNChangeDetected() {
        String current = getDeviceMdn();
        if (TextUtils.isEmpty(current)) {
            return false;
        }
        SharedPreferences preferences = getNabPreferences();
        String stored = preferences.getString(PREF_STORED_MDN, null);
        if (stored == null) {
            preferences.edit().putString(PREF_STORED_MDN, current).apply();
            return false;
        }
        return !stored.equals(current);
    }

    /** A 10-digit number, or 11 digits starting with 1, once separators are dropped. */
    public boolean isValidMdn(String number) {
        if (number == null) {
            return false;
        }
        String digits = number.replaceAll("[^0-9]", "");
        return digits.length() == 10 || (digits.length() == 11 && digits.charAt(0) == '1');
    }

    public int getContactsSyncStatsFromDatabase() {
        return intSetting(SETTING_SYNC_STATUS, 0);
    }

    public void setAdapterTypeForSearch(String adapterType) {
        getNabPreferences().edit().putString(PREF_SEARCH_ADAPTER, adapterType).apply();
    }

    /** The contact id of the user's own profile in the backed-up contacts, -1 when none. */
    public int getProfileContactId() {
        return getNabPreferences().getInt(PREF_PROFILE_CONTACT_ID, -1);
    }

    /** The first phone number of the contact, or null. */
    public String getBuddyProfileMobileNumber(int contactId) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(ContactsCloud.Data.CONTENT_URI, new String[]{"data1"},
                    "contact_id=? AND mimetype=?", new String[]{String.valueOf(contactId), PHONE_MIME_TYPE}, null);
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /** The data rows of the profile contact that changed since the last sync; the caller closes it. */
    public Cursor getProfileDataExistWithDirtyFlag() {
        return context.getContentResolver().query(ContactsCloud.Data.CONTENT_URI, null, "contact_id=? AND dirty=1",
                new String[]{String.valueOf(getProfileContactId())}, null);
    }

    public boolean isBuddyProfileMdnValidated() {
        return intSetting(BUDDY_MDN_VALIDATION_PENDING, 0) == 0;
    }

    public boolean isBuddySyncStatusOn() {
        return intSetting(PARAM_BUDDY_SYNC_STATUS, 0) == 1;
    }

    public void updateBuddySyncStatus(boolean on) {
        Settings.createOrUpdateSetting(context.getContentResolver(), PARAM_BUDDY_SYNC_STATUS, on ? 1 : 0);
    }

    public boolean isGoogleEndPointProvisioned() {
        return intSetting(GOOGLE_PORTAL, 0) == 1;
    }

    /** 1 when the Google endpoint is set up, 0 when not. */
    public void updateGoolgeEnpointSettings(int value) {
        Settings.createOrUpdateSetting(context.getContentResolver(), GOOGLE_PORTAL, value);
    }

    private int intSetting(String name, int defaultValue) {
        ContentResolver resolver = context.getContentResolver();
        Integer value = Settings.SettingsTable.getIntSetting(resolver, name);
        return value == null ? defaultValue : value;
    }
}
