/*
 * Builds settings URLs, access tokens and client ids from injected configuration and
 * authentication, then hands fetching to GetSettingsRequest and store requests to
 * StoreSettingsRequest. requestSettings picks either the account-level URL or a device URL that
 * inserts a devices segment holding an MD5 hex of the folder's device identifier. getClientId
 * composes v1|id|package|brand_product_model, where the id depends on whether the device is a
 * phone with phone-state permission, an emulator, or neither. Tokens are read from
 * AuthenticationManager on each call, so no request state is kept between calls.
 */
package com.bridato.syncdrive.android.model.util.sync.settings.request;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.configuration.Client;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.RemoteFolderManager;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.tasks.RestoreUtils;
import com.bridato.syncdrive.android.model.permission.PermissionManager;
import com.bridato.syncdrive.android.model.util.Security;
import com.bridato.syncdrive.android.model.util.sync.settings.SettingsManager;
import com.minonia.auth.AuthenticationManager;
import com.minonia.mct.sdk.interfaces.MobileContentTransfer;
import com.minonia.storage.preferences.PreferencesEndPoint;
import com.minonia.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

/**
 * One instance is shared through injection; every field is set once in the constructor and only
 * read afterwards.
 */
@Singleton
public class SettingsRequestManager implements ISettingsRequestHelper {

    private final Context context;
    private final Log log;
    private final PreferencesEndPoint preferences;
    private final AuthenticationManager authManager;
    private final ApiConfigManager apiConfigManager;
    private final Client client;
    private final MobileContentTransfer mobileContentTransfer;
    /**
     * The non-sync named binding is injected here and used only by storeSettings.
     */
    private final RemoteFolderManager remoteFolderManager;
    private final PermissionManager permissionManager;

    @Inject
    public SettingsRequestManager(final Context context, final Log log,
                                  final PreferencesEndPoint preferences, final AuthenticationManager authManager,
                                  final ApiConfigManager apiConfigManager,
                                  final Client client,
                                  final MobileContentTransfer mobileContentTransfer,
                                  @Named("non-sync") RemoteFolderManager remoteFolderManager,
                                  PermissionManager permissionManager) {
        this.context = context;
        this.log = log;
        this.preferences = preferences;
        this.authManager = authManager;
        this.apiConfigManager = apiConfigManager;
        this.mobileContentTransfer = mobileContentTransfer;
        this.client = client;
        this.remoteFolderManager = remoteFolderManager;
        this.permissionManager = permissionManager;

    }

    public static String getVersion() {
        return "v1";
    }

    /**
     * Concatenates mm URL, user path and context token with no separators added, so those parts
     * must carry their own slashes. A non-empty argument inserts /devices/<hash> before /settings;
     * null or empty gives <mm><path><token>/settings.
     */
    private String buildSettingsUrl(String folderUid) {

        StringBuilder url = new StringBuilder(apiConfigManager.getMmUrl()).append(apiConfigManager.getUserPath()).append(authManager.getContextToken());
        if (!TextUtils.isEmpty(folderUid)) {
            url.append("/devices/");
            url.append(md5Hash(folderUid));
        }
        url.append("/settings");
        return url.toString();
    }

    private String getAuthToken() {
        return authManager.getAccessToken();
    }

    /**
     * Digests the string's bytes in the platform default charset and returns Security.convertToHex
     * of the digest, or null if MD5 is unavailable.
     */
    private static String md5Hash(String clearString) {
        String md5ed = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(clearString.getBytes());
            byte[] encryptMD5 = md.digest();
            md5ed = Security.convertToHex(encryptMD5);
        } catch (NoSuchAlgorithmException e) {
        }

        return md5ed;
    }

    /**
     * Null stays null, which getDeviceInfo then appends as the text null. Otherwise dots, spaces
     * and dashes become underscores before lowercasing, so "Ab 1.2-X" becomes "ab_1_2_x".
     */
    private static String sanitizeName(String name) {
        if (name == null) {
            return null;
        } else {
            name = name.replace('.', '_');
            name = name.replace(' ', '_');
            name = name.replace('-', '_');
            name = name.toLowerCase();
            return name;
        }
    }

    /**
     * With brand Ab, product P-1 and model M 2 this gives ab_p_1_m_2.
     */
    private static String getDeviceInfo() {
        return sanitizeName(Build.BRAND) + "_" + sanitizeName(Build.PRODUCT) + "_" + sanitizeName(Build.MODEL);
    }

    /**
     * The id is imei_ plus the device id on a non-emulator, non-tablet device with phone-state
     * permission and a non-empty device id; a hash of device info plus the current time on an
     * emulator, so it changes with every call; and mac_ plus ANDROID_ID otherwise, including when
     * TelephonyManager is missing.
     */
    public final String getClientId() {
        StringBuilder clientId = new StringBuilder("v1").append("|");
        String imei = null;
        if (context != null) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                // Emulators are recognised only by a model name of google_sdk or sdk, ignoring
                // case.
                boolean isEmulator = (Build.MODEL != null) &&
                        (Build.MODEL.equalsIgnoreCase("google_sdk") || Build.MODEL.equalsIgnoreCase("sdk"));
                boolean permissionGranted = permissionManager.hasPhoneStatePermissions();
                // the device id is used only on phones, not on emulators or tablets
                if (!isEmulator && !((Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) && (
                        context.getResources().getConfiguration().smallestScreenWidthDp >= 600))
                        && permissionGranted) {
                    String deviceId = tm.getDeviceId();
                    if (!TextUtils.isEmpty(deviceId)) {
                        imei = "imei_" + deviceId;
                    }
                } else if (isEmulator) {
                    String c = getDeviceInfo() + "_" + Long.toString(System
                            .currentTimeMillis());
                    // Only the String hash is kept, so the id is a signed decimal such as -123456.
                    int hashCode = c.hashCode();
                    imei = Integer.toString(hashCode);
                } else {
                    imei = "mac_" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                }
            } else {
                imei = "mac_" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
        }
        clientId.append(imei).append("|").append(
                context.getPackageName()).append("|").append(getDeviceInfo());
        return clientId.toString();
    }


    /**
     * The listener hears the outcome from StoreSettingsRequest.
     */
    @SuppressWarnings("unused")
    public final void storeSettings(SettingsManager.SettingsOperationListener listener, com.minonia.p2p.containers.settings.Settings currentSettings) {
        // Always targets the account-level URL without a device segment and computes the client id
        // afresh for each call.
        StoreSettingsRequest.storeSettings(context, log, currentSettings, apiConfigManager, remoteFolderManager,
                getAuthToken(),  buildSettingsUrl(null),
                getClientId(), client, listener);
    }

    @Override
    public final void requestSettings(RestoreUtils.MobileFolder folder, SettingsManager.SettingsOperationListener listener) {
        // A folder with a device identifier is fetched from the device URL and passed on as null,
        // so no suffix filtering follows; a null folder or one without an identifier uses the
        // account URL, and a non-null folder of that kind makes GetSettingsRequest keep only
        // entries ending in its package and folder uid suffix.
        if (folder == null || TextUtils.isEmpty(folder.getDeviceIdentifier())) {
            GetSettingsRequest.requestSettings(context, log, folder, getAuthToken(), buildSettingsUrl(null),client, mobileContentTransfer, listener);
        } else {
            GetSettingsRequest.requestSettings(context, log, null, getAuthToken(), buildSettingsUrl(folder.getDeviceIdentifier()), client, mobileContentTransfer, listener);
        }
    }
}
