/*
 * Resolves the application's settings and holds its shared run-time state. Most getters go through
 * text, flag, number or longNumber, which look first in the "api_config" preferences, then in the
 * client configuration that configUpdater currently holds, and last in a default; some getters
 * take that default from the cloud SDK's configuration, the selected carrier or the injected
 * Config. This class keeps no copy of any setting, so each call reads afresh. Lifecycle values
 * (application state, running, visibility, exit, maintenance, current activity) sit in volatile
 * fields that different threads write and read without locks. registerConfigListener hooks this
 * object to the updater and calls loadConfiguration, and both paths pass each change on to the
 * listeners registered here.
 */
package com.bridato.syncdrive.android.model.configuration;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.minonia.cloudsdk.api.configuration.EConfigInfoKey;
import com.minonia.cloudsdk.api.configuration.IConfigInfo;
import com.minonia.configs.Config;
import com.minonia.configs.Recipe;
import com.minonia.storage.preferences.PreferencesEndPoint;
import com.minonia.configs.carrier.CarrierDetails;

import java.lang.ref.WeakReference;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.inject.Singleton;

/**
 * The settings of the application: server addresses, request paths and parameter names, page
 * sizes, limits and feature switches. Each setting is read from the "api_config" preferences,
 * under the name of its getter without get/is (getDvUrl reads "dvUrl"), else from the client
 * configuration that the cloud SDK downloaded (its element of that name), and falls back to the
 * default written here; the carriers come from the configuration, the carrier's own addresses
 * from the configuration the cloud SDK downloaded.
 */
@Singleton
public class ApiConfigManager {

    /** Told when the configuration has been loaded again. */
    public interface ApiConfigManagerChangeListener {
        /**
         * Called by loadConfiguration with CARRIER_AND_CLIENT and by the updater callback set up
         * in registerConfigListener with the updater's own type; it runs on whichever thread made
         * that call.
         */
        void onConfigChanged(ApiConfigUpdater.ConfigChangedType configChangedType);
    }

    /**
     * Name of the private preferences file whose entries win over downloaded and built-in values;
     * setConfigOverride, setChunkSizeOverride and saveApplicationState also write to it.
     */
    static final String PREFS = "api_config";

    /** A timeline date is near when it lies less than this many milliseconds from now. */
    static final long NEAR_MILLIS = 24L * 60 * 60 * 1000;

    private final Context context;
    /**
     * Source of the downloaded IConfigInfo and of the selected carrier's details; it is asked on
     * every lookup, so a new download shows up at the next getter call.
     */
    private final ApiConfigUpdater configUpdater;
    /**
     * A Provider, so Config is fetched anew on each use; the getters that use it allow for a null
     * result and fall back to "" or the SDK value.
     */
    private final Provider<Config> configProvider;
    /**
     * Opened once in the constructor; every text, flag, number and longNumber lookup reads it
     * first.
     */
    private final SharedPreferences preferences;
    /**
     * A copy-on-write list, so a listener may add or remove listeners while being notified; each
     * loop walks a snapshot taken when it starts, without ConcurrentModificationException.
     */
    private final List<ApiConfigManagerChangeListener> listeners = new CopyOnWriteArrayList<ApiConfigManagerChangeListener>();

    /**
     * volatile gives visibility of the latest write across threads; it starts as STARTING until a
     * setter or saveApplicationState changes it.
     */
    private volatile ApplicationState applicationState = ApplicationState.STARTING;
    private volatile boolean running;
    private volatile boolean maintenanceMode;
    /**
     * Starts with the same value loadConfiguration sets, so getConfigChangedType has a value
     * before any load.
     */
    private volatile ApiConfigUpdater.ConfigChangedType configChangedType = ApiConfigUpdater.ConfigChangedType.CARRIER_AND_CLIENT;

    /**
     * A separate store from the "api_config" preferences; here it only receives the hashed
     * "lastIMSI".
     */
    private final PreferencesEndPoint preferencesEndPoint;
    private volatile boolean appVisible;
    private volatile boolean exitRequested;
    /**
     * Starts as an empty reference, so getCurrentActivity returns null, not an exception, before
     * any activity is set.
     */
    private volatile WeakReference<Activity> currentActivity = new WeakReference<Activity>(null);
    /** Set by loadConfiguration; the main menu clears it when it starts, to see the next load. */
    public volatile boolean configLoaded;

    /**
     * Constructed once by injection; nothing is loaded here, and updater changes reach the
     * listeners only after registerConfigListener is called.
     */
    @Inject
    public ApiConfigManager(Context context, ApiConfigUpdater configUpdater, Provider<Config> configProvider,
            PreferencesEndPoint preferencesEndPoint) {
        this.context = context;
        this.configUpdater = configUpdater;
        this.configProvider = configProvider;
        this.preferencesEndPoint = preferencesEndPoint;
        this.preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The downloaded client configuration's setting of that name; null when it has none. */
    private String configured(String key) {
        // Null before any configuration has been downloaded. toString lets numeric and boolean
        // elements come back as text, which number, longNumber and flag then parse.
        IConfigInfo info = configUpdater.getConfigInfo();
        Object value = info == null ? null : info.getValue(key);
        return value == null ? null : value.toString();
    }

    /** A value of the configuration the cloud SDK downloaded; "" when it has none. */
    private String configured(EConfigInfoKey key) {
        // Returns "" rather than null, so getters that pass it as a default give "" when the SDK
        // has nothing, and getDefaultRepositoryName can call isEmpty on it.
        IConfigInfo info = configUpdater.getConfigInfo();
        String value = info == null ? null : info.getStringValue(key);
        return value == null ? "" : value;
    }

    /**
     * Order: stored string, then downloaded element, then defaultValue. A stored "" is returned as
     * it is and hides the downloaded value. The default is computed by the caller before this
     * runs, even when the preference wins.
     */
    private String text(String key, String defaultValue) {
        // The key must hold a String here, as SharedPreferences.getString throws
        // ClassCastException for a value of another type.
        String value = preferences.getString(key, null);
        if (value == null) {
            value = configured(key);
        }
        return value == null ? defaultValue : value;
    }

    /**
     * A stored preference alone decides. Otherwise a downloaded value counts as true only when it
     * reads "true" in any case, so "yes" or "1" give false, not the default; with neither,
     * getBoolean on the absent key yields defaultValue.
     */
    private boolean flag(String key, boolean defaultValue) {
        String value = preferences.contains(key) ? null : configured(key);
        return value == null ? preferences.getBoolean(key, defaultValue) : Boolean.parseBoolean(value);
    }

    /**
     * A downloaded value that does not parse falls back to the default: "25" gives 25, "abc" or "
     * 25" give defaultValue. A stored preference must be an int.
     */
    private int number(String key, int defaultValue) {
        String value = preferences.contains(key) ? null : configured(key);
        try {
            return value == null ? preferences.getInt(key, defaultValue) : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * Like number but for long values, so a downloaded "5000000000" parses here where number would
     * fall back to its default; a stored preference must be a long.
     */
    private long longNumber(String key, long defaultValue) {
        String value = preferences.contains(key) ? null : configured(key);
        try {
            return value == null ? preferences.getLong(key, defaultValue) : Long.parseLong(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /** Terms and privacy pages; "" when none is configured. */
    public String getTandcUrl() {
        // Two-step default: with neither a stored nor a downloaded "tandcUrl", the SDK's terms
        // address is used, or "" when the SDK has none.
        return text("tandcUrl", configured(EConfigInfoKey.SNCR_CLOUD_SDK_CONFIG_URLS_TANDC_URL));
    }

    public String getPrivacyPolicyUrl() {
        return text("privacyPolicyUrl", configured(EConfigInfoKey.SNCR_CLOUD_SDK_CONFIG_URLS_PRIVACY_POLICY_URL));
    }

    /** The account deletion page, with ${email}, ${redirect_url}, ${cancel_url} and ${language} to fill in. */
    public String getDeleteAccountUrl() {
        return text("deleteAccountUrl", "");
    }

    /**
     * Off unless a stored or downloaded "hideGoogleAndEmailSettings" says "true".
     */
    public boolean hideGoogleAndEmailSettings() {
        return flag("hideGoogleAndEmailSettings", false);
    }

    /**
     * One of the few flags that default to true.
     */
    public boolean isRestoreNotificationCheckEnabled() {
        return flag("restoreNotificationCheckEnabled", true);
    }

    /** The home screen's configured values; null when none is configured. */
    public String getHomePrimaryValue() {
        // The null default passes through text unchanged, so callers must allow for null here and
        // in getHomeSecondaryValue.
        return text("homePrimaryValue", null);
    }

    public String getHomeSecondaryValue() {
        return text("homeSecondaryValue", null);
    }

    /**
     * VERSION_CODES.M is API level 23.
     */
    public static boolean isSdk23OrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * Constant: no preference or downloaded value is consulted.
     */
    public static boolean isSyncAdapterEnabled() {
        return true;
    }

    /**
     * A name without an extension gets the usual one of its item type ("a" and "PICTURE" give "a.jpg"; MOVIE mp4,
     * SONG mp3); a name with an extension, or of another type, stays as it is.
     */
    public static String appendExtension(String name, String typeOfItem) {
        // The type is matched exactly and case-sensitively, so "picture" or null gives no
        // extension and the name is returned unchanged.
        String extension = "PICTURE".equals(typeOfItem) ? "jpg" : "MOVIE".equals(typeOfItem) ? "mp4" : "SONG".equals(typeOfItem) ? "mp3" : null;
        // A dot only counts when it is not the first character: "a.b" is kept, while ".hidden"
        // with "PICTURE" becomes ".hidden.jpg".
        if (name == null || extension == null || name.lastIndexOf('.') > 0) {
            return name;
        }
        return name + "." + extension;
    }

    /** Replaces the characters that file systems refuse in a name (\ : * ? " < > |) with "_". */
    public static String formatFileName(String name, String typeOfItem) {
        // The Java literal holds two backslashes, which the regex reads as one literal backslash
        // inside the class; "a:b?.txt" becomes "a_b_.txt".
        return name == null ? null : name.replaceAll("[\\\\:*?\"<>|]", "_");
    }

    /** The SHA-256 of the IMSI in hex, so that it is never stored in clear; null for null. */
    public static String hashImsi(String imsi) {
        if (imsi == null) {
            return null;
        }
        try {
            // getBytes uses the platform default charset; a digit-only IMSI gives the same bytes
            // in any ASCII-compatible charset.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(imsi.getBytes());
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff turns the signed byte into 0..255 so negative bytes print as two hex
                // digits (-1 gives "ff"); the 32-byte digest yields 64 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Java platforms are required to provide SHA-256, so this branch is not expected to
            // run; it answers null, as for a null IMSI.
            return null;
        }
    }

    public boolean canUseFeatureOnSdk() {
        // The minimum level is itself a setting: with "minFeatureSdk" set to 21 a level 19 device
        // gets false; with nothing set the bar is 14.
        return Build.VERSION.SDK_INT >= number("minFeatureSdk", 14);
    }

    public AndroidVersion getAndroidVersion() {
        // Splits at level 5 via AndroidVersion.fromSdk.
        return AndroidVersion.fromSdk(Build.VERSION.SDK_INT);
    }

    public int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * Null and already registered listeners (by equals) are skipped, so each listener hears a
     * change once per notification.
     */
    public void addChangeListener(ApiConfigManagerChangeListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeChangeListener(ApiConfigManagerChangeListener listener) {
        listeners.remove(listener);
    }

    /** Loads the configuration again and tells the listeners. */
    public void loadConfiguration() {
        // The returned details are not kept; getCarrierDetails, getAtpUrl and getNabUrl ask the
        // updater again on every call.
        configUpdater.getCarrierDetails();
        configChangedType = ApiConfigUpdater.ConfigChangedType.CARRIER_AND_CLIENT;
        // Set before the listeners run, so a listener that reads configLoaded already sees true.
        configLoaded = true;
        for (ApiConfigManagerChangeListener listener : listeners) {
            listener.onConfigChanged(configChangedType);
        }
    }

    public ApiConfigUpdater.ConfigChangedType getConfigChangedType() {
        return configChangedType;
    }

    /** The label of a configuration to use in place of the downloaded one; null or "" removes it. */
    public void setConfigOverride(String label) {
        // isEmpty covers both null and "", so either one removes the entry.
        if (TextUtils.isEmpty(label)) {
            // apply updates the in-memory preferences at once and writes to disk later, so the
            // next read already sees the change.
            preferences.edit().remove("configOverride").apply();
        } else {
            preferences.edit().putString("configOverride", label).apply();
        }
    }

    public boolean isConfigured() {
        // getCarrierOpco falls back to "default" when no carrier is stored or downloaded, so that
        // literal, like "", means no carrier has been chosen. Each call does a full lookup.
        return !TextUtils.isEmpty(getCarrierOpco()) && !"default".equals(getCarrierOpco());
    }

    public ApplicationState getApplicationState() {
        return applicationState;
    }

    /**
     * Unconditional, unlike updateApplicationState, so it can move out of EXITING or CRASHED.
     */
    public void setApplicationState(ApplicationState state) {
        this.applicationState = state;
    }

    /** Sets the state unless the application is already exiting or has crashed. */
    public void updateApplicationState(ApplicationState state) {
        // EXITING and CRASHED stick: once either is set, only setApplicationState or
        // saveApplicationState can replace it.
        if (applicationState != ApplicationState.EXITING && applicationState != ApplicationState.CRASHED) {
            applicationState = state;
        }
    }

    public boolean isRunning() {
        return running;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    /** Sets and keeps the state, so that the next start knows how the last one ended. */
    public void saveApplicationState(ApplicationState state) {
        applicationState = state;
        // exitRequested follows the saved state: saving EXITING sets it, saving any other state
        // clears it. It lives only in memory.
        exitRequested = state == ApplicationState.EXITING;
        // Only the state's name is stored; state must not be null, as name() is called on it. No
        // getter here reads this entry back.
        preferences.edit().putString("applicationState", state.name()).apply();
    }

    /** True once the state is EXITING or an exit was asked for. */
    public boolean isAppExiting() {
        // Also true after saveApplicationState(EXITING) even if the state was later changed
        // through setApplicationState, since exitRequested stays set.
        return applicationState == ApplicationState.EXITING || exitRequested;
    }

    public boolean isExitRequested() {
        return exitRequested;
    }

    /** An exit the user asked for (saved as EXITING): the session's data is cleared with it. */
    public boolean isCleanSession() {
        // Returns the same field as isExitRequested.
        return exitRequested;
    }

    public boolean isAppVisible() {
        return appVisible;
    }

    public void setAppVisible(boolean visible) {
        this.appVisible = visible;
    }

    /** The activity in front; held weakly so that it can go. */
    public void setCurrentActivity(Activity activity) {
        // A new reference on every call; passing null clears the current activity.
        this.currentActivity = new WeakReference<Activity>(activity);
    }

    /**
     * Same effect as setCurrentActivity.
     */
    public void setActivity(Activity activity) {
        setCurrentActivity(activity);
    }

    /**
     * Null before any activity is set, after null was set, or once the garbage collector has
     * reclaimed the activity.
     */
    public Activity getCurrentActivity() {
        return currentActivity.get();
    }

    /** Stores the hash of the SIM's subscriber id as the last one seen (a SIM change wipes the data). */
    public void saveLastImsi() {
        try {
            // getSystemService can give null on a device without telephony, which is checked on
            // the next line.
            TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Reading the subscriber id needs the phone-state permission; without it the
            // SecurityException is caught below and nothing changes.
            String imsi = telephony == null ? null : telephony.getSubscriberId();
            // A null or empty id leaves any earlier "lastIMSI" in place.
            if (!TextUtils.isEmpty(imsi)) {
                // Only the hex SHA-256 from hashImsi goes into the store.
                preferencesEndPoint.putString("lastIMSI", hashImsi(imsi));
            }
        } catch (SecurityException e) {
            // no permission to read the phone state: nothing is stored
        }
    }

    /** Listens to the configuration updater and loads the configuration once now. */
    public void registerConfigListener() {
        // Every call creates a new anonymous listener, so each call adds another forwarder to the
        // updater.
        configUpdater.addConfigChangedListener(new ApiConfigUpdater.SncConfigurationChangeListener() {
            @Override
            public void onConfigChanged(ApiConfigUpdater.ConfigChangedType type) {
                // The updater's type is kept first, so a listener calling getConfigChangedType
                // during the loop sees the new type.
                configChangedType = type;
                for (ApiConfigManagerChangeListener listener : listeners) {
                    listener.onConfigChanged(type);
                }
            }
        });
        // Runs after the hook is in place, so listeners already registered get one
        // CARRIER_AND_CLIENT notification at once; listeners added later only hear later changes.
        loadConfiguration();
    }

    /** The address of the sharing service. */
    public String getCsUrl() {
        // Falls back to the SDK's sharing address, or "" when there is none.
        return text("csUrl", configured(EConfigInfoKey.SNCR_CLOUD_SDK_CONFIG_URLS_CS_URL));
    }

    public void setBusy(boolean busy) {
        // Shares the maintenanceMode field with handleMaintenanceMode and resetMaintenanceMode.
        this.maintenanceMode = busy;
    }

    /** True while the service answers that it is in maintenance. */
    public boolean isBusy() {
        return maintenanceMode;
    }

    /** A 503 puts the service in maintenance; any other status ends it. @return whether it is in maintenance */
    public boolean handleMaintenanceMode(int statusCode) {
        // Each status overwrites the flag: 503 sets it, and 200 or 500 alike clear it.
        maintenanceMode = statusCode == 503;
        return maintenanceMode;
    }

    public void resetMaintenanceMode() {
        maintenanceMode = false;
    }

    public boolean isNearTimelineDate(Date date) {
        // abs makes past and future dates count alike: 23 hours ahead or behind is near, 25 hours
        // is not, and exactly 24 hours is not, as the test is strict.
        return date != null && Math.abs(System.currentTimeMillis() - date.getTime()) < NEAR_MILLIS;
    }

    public boolean isPackageInstalled(String packageName) {
        if (packageName == null) {
            return false;
        }
        try {
            // Flags 0 ask for the bare package info; only its presence matters, and
            // NameNotFoundException means the package is absent.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The MIME type of the extension, else of the extension of the uri, else "application/octet-stream". */
    public String getMimeType(String extension, String uri) {
        MimeTypeMap map = MimeTypeMap.getSingleton();
        // Lower-cased so that "JPG" finds the same entry as "jpg".
        String type = extension == null ? null : map.getMimeTypeFromExtension(extension.toLowerCase());
        if (type == null && uri != null) {
            // getFileExtensionFromUrl gives "" when the uri has no extension; "" finds no type, so
            // the octet-stream fallback applies. With "pdf" the result is "application/pdf".
            String ext = MimeTypeMap.getFileExtensionFromUrl(uri);
            type = ext == null ? null : map.getMimeTypeFromExtension(ext.toLowerCase());
        }
        return type == null ? "application/octet-stream" : type;
    }

    /** The MIME type of the extension; else the one guessed from the file's name; else null. */
    public String getMimeTypeForFile(String ext, java.io.File file) {
        String type = TextUtils.isEmpty(ext) ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());
        // guessContentTypeFromName may itself return null, so the result can be null when neither
        // the extension nor the name is known.
        return type == null && file != null ? java.net.URLConnection.guessContentTypeFromName(file.getName()) : type;
    }

    /** The carriers of the configuration that the cloud SDK downloaded; fetched first while there are none. */
    @SuppressWarnings("unchecked")
    public List<CarrierDetails> getCarriers() {
        // Null before any configuration has been downloaded, which leads to the retrieveConfig
        // attempt below.
        IConfigInfo info = configUpdater.getConfigInfo();
        List<?> carriers = info == null ? null : info.getListOfValues(EConfigInfoKey.SNCR_CLOUD_SDK_CONFIG_CARRIERS);
        // Fetches only when the list is missing or empty and returns whether the fetch succeeded;
        // on failure the empty list, or a new empty one for null, is returned.
        if ((carriers == null || carriers.isEmpty()) && configUpdater.retrieveConfig()) {
            // Reached only after retrieveConfig reported success, on which this read of
            // getConfigInfo relies.
            carriers = configUpdater.getConfigInfo().getListOfValues(EConfigInfoKey.SNCR_CLOUD_SDK_CONFIG_CARRIERS);
        }
        // The cast is unchecked: elements are taken to be CarrierDetails, and a different type
        // would only fail where an element is used.
        return carriers == null ? new ArrayList<CarrierDetails>() : (List<CarrierDetails>) carriers;
    }

    /**
     * Each call reads the carrier list again and so may trigger a fetch.
     */
    public boolean hasSingleCarrier() {
        return getCarriers().size() == 1;
    }

    public CarrierDetails getCarrierDetailsById(String opco) {
        for (CarrierDetails carrier : getCarriers()) {
            // Carriers without an OpCo are skipped and a null opco matches none; with duplicate
            // OpCos the first in list order wins.
            if (carrier.getOpCo() != null && carrier.getOpCo().equals(opco)) {
                return carrier;
            }
        }
        return null;
    }

    /** The selected carrier's OpCo, "default" before one is selected. */
    public String getCarrierOpco() {
        // "default" is the marker isConfigured tests for.
        return text("carrierOpco", "default");
    }

    public String getOpcoCode() {
        return getCarrierOpco();
    }

    public boolean isCarrierAllowed() {
        // The flag is read only when no listed carrier matches the selected OpCo, so it acts as an
        // override. getCarriers may fetch the configuration first.
        return getCarrierDetailsById(getCarrierOpco()) != null || flag("carrierAllowed", false);
    }

    /** The sign-in address: the setting, else the selected carrier's. */
    public String getAtpUrl() {
        CarrierDetails carrier = configUpdater.getCarrierDetails();
        // The carrier's address is only the default: a stored or downloaded "atpUrl" wins, and ""
        // is used when neither the carrier nor its address exists.
        return text("atpUrl", carrier == null || carrier.getAtpUrl() == null ? "" : carrier.getAtpUrl());
    }

    /** The contacts address: the setting, else the selected carrier's. */
    public String getNabUrl() {
        CarrierDetails carrier = configUpdater.getCarrierDetails();
        // Same order as getAtpUrl, with the carrier's contacts address.
        return text("nabUrl", carrier == null || carrier.getNabUrl() == null ? "" : carrier.getNabUrl());
    }

    /** The upgrade page: the setting, else the downloaded configuration's, else the default one. */
    public String getAppUpgradeUrl() {
        String url = configured(EConfigInfoKey.SNCR_CLOUD_SDK_CONFIG_APP_UPGRADE_URL);
        Config config = configProvider.get();
        // Order: stored or downloaded "appUpgradeUrl", then the SDK's upgrade address, then
        // Config's when the SDK value is empty and Config exists. With no SDK value and no Config
        // the result is "".
        return text("appUpgradeUrl", !TextUtils.isEmpty(url) || config == null ? url : config.getUpgradeUrl());
    }

    public String getAudioExtensions() {
        Config config = configProvider.get();
        // "" when no Config is provided; getDocumentExtensions does the same with the document
        // formats.
        return text("audioExtensions", config == null ? "" : config.getAudioFormats());
    }

    public String getDocumentExtensions() {
        Config config = configProvider.get();
        return text("documentExtensions", config == null ? "" : config.getDocumentFormats());
    }

    public String getDownloadFolder() {
        return text("downloadFolder", "CloudDownloads");
    }

    /** The name of this handset's backup folder at the top of the repository: the setting, else the handset's model. */
    public String getSessionToken() {
        // The default is the handset's model string from Build.MODEL.
        return text("sessionToken", Build.MODEL);
    }

    /** The battery level (0 to 1) below which transfers wait. */
    public float getBatteryLevel() {
        // Read directly as a float, so only a stored preference changes it; the downloaded
        // configuration is not consulted. 0.15 means 15 percent.
        return preferences.getFloat("batteryLevel", 0.15f);
    }

    /** The share of the storage quota used above which the user is warned. */
    public float getWarningThresholdRatio() {
        // Also read directly as a float; 0.9 means warning above 90 percent of the quota.
        return preferences.getFloat("warningThresholdRatio", 0.9f);
    }

    public long getClientConfigDownloadTime() {
        // 0 when nothing is stored or downloaded; a stored value must be a long.
        return longNumber("clientConfigDownloadTime", 0L);
    }

    /** Whether the client configuration has been downloaded once. */
    public boolean isClientConfigReady() {
        // Any positive time counts as ready.
        return getClientConfigDownloadTime() > 0;
    }

    public int getChunkSizeOverride() {
        return number("chunkSizeOverride", 0);
    }

    public void setChunkSizeOverride(int size) {
        // Stored as an int, which number reads first from now on, so it beats any downloaded
        // "chunkSizeOverride".
        preferences.edit().putInt("chunkSizeOverride", size).apply();
    }

    public String getAcceptHeader() {
        return text("acceptHeader", "Accept");
    }

    public String getAccountConfiguration() {
        return text("accountConfiguration", "");
    }

    public String getAndOperator() {
        // The default carries its own spaces, so terms can be joined with it directly;
        // getOrOperator does the same with " OR ".
        return text("andOperator", " AND ");
    }

    public String getAtpApiUrl() {
        return text("atpApiUrl", "");
    }

    public int getBackupDontStartSecs() {
        return number("backupDontStartSecs", 0);
    }

    public int getBrowseAllFilesPageSize() {
        // Most page-size settings default to 25; message lists use 50 and getMessagePageSize 0.
        return number("browseAllFilesPageSize", 25);
    }

    public int getCallDeletePageSize() {
        return number("callDeletePageSize", 25);
    }

    public int getCallImportPageSize() {
        return number("callImportPageSize", 25);
    }

    public int getChunkRetryCount() {
        // Defaults to 3, as does getHttpMaxAttempt.
        return number("chunkRetryCount", 3);
    }

    public String getClientIdentifier() {
        return text("clientIdentifier", "");
    }

    public String getClientKey() {
        return text("clientKey", "file");
    }

    public String getClientPlatform() {
        return text("clientPlatform", "android");
    }

    public String getCloudsharePublicUrl() {
        return text("cloudsharePublicUrl", "");
    }

    public long getConfirmAfterMobileUploadSizeKb() {
        return longNumber("confirmAfterMobileUploadSizeKb", 0L);
    }

    public String getContentLengthHeader() {
        return text("contentLengthHeader", "Content-Length");
    }

    public String getContentParam() {
        return text("contentParam", "content");
    }

    public String getContentTypeHeader() {
        return text("contentTypeHeader", "Content-Type");
    }

    public String getCountParam() {
        return text("countParam", "count");
    }

    public int getDatabaseBatchSize() {
        return number("databaseBatchSize", 100);
    }

    public String getDefaultRepositoryName() {
        String configured = configured(EConfigInfoKey.SNCR_CLOUD_SDK_CONFIG_DEFAULT_REPOSITORY_NAME);
        // configured returns "" rather than null here, so isEmpty is safe and "SyncDrive" is used
        // when the SDK gives no name.
        return text("defaultRepositoryName", configured.isEmpty() ? "SyncDrive" : configured);
    }

    public int getDefaultTimeoutSecs() {
        return number("defaultTimeoutSecs", 30);
    }

    public String getDocumentPath() {
        return text("documentPath", "/documents");
    }

    public int getDownloadSizeOverride() {
        return number("downloadSizeOverride", 0);
    }

    public String getDvContentType() {
        return text("dvContentType", "application/vnd.vendor.dv-1.0+xml");
    }

    /** The storage address: the setting, else the one of the configuration the cloud SDK downloaded. */
    public String getDvUrl() {
        // "" when neither a setting nor the SDK supplies an address; getDvextUrl and getMmUrl
        // follow the same pattern.
        return text("dvUrl", configured(EConfigInfoKey.SNCR_CLOUD_SDK_CONFIG_URLS_DV_URL));
    }

    public String getDvextUrl() {
        return text("dvextUrl", configured(EConfigInfoKey.SNCR_CLOUD_SDK_CONFIG_URLS_DVEXT_URL));
    }

    public String getEtagHeader() {
        return text("etagHeader", "ETag");
    }

    public String getFieldParam() {
        return text("fieldParam", "field");
    }

    public String getFilePath() {
        return text("filePath", "/file");
    }

    public String getFilePathSuffix() {
        return text("filePathSuffix", "/file");
    }

    public String getFilenameParam() {
        return text("filenameParam", "filename");
    }

    public String getFilesParam() {
        return text("filesParam", "files");
    }

    public String getFolderPath() {
        return text("folderPath", "/folder");
    }

    public int getHttpInitialRetryInterval() {
        return number("httpInitialRetryInterval", 1000);
    }

    public int getHttpMaxAttempt() {
        return number("httpMaxAttempt", 3);
    }

    public String getIfModifiedSinceHeader() {
        return text("ifModifiedSinceHeader", "If-Modified-Since");
    }

    public String getIfNoneMatchHeader() {
        return text("ifNoneMatchHeader", "If-None-Match");
    }

    public long getInitialStorageSize() {
        return longNumber("initialStorageSize", 0L);
    }

    public String getLocalExcludePathsDocuments() {
        return text("localExcludePathsDocuments", "");
    }

    public String getLocalExcludePathsMusic() {
        return text("localExcludePathsMusic", "");
    }

    public String getLocalExcludePathsPictures() {
        return text("localExcludePathsPictures", "");
    }

    public String getLocalExcludePathsVideos() {
        return text("localExcludePathsVideos", "");
    }

    public String getLocalIncludePathsDocuments() {
        return text("localIncludePathsDocuments", "");
    }

    public String getLocalIncludePathsMusic() {
        return text("localIncludePathsMusic", "");
    }

    public String getLocalIncludePathsPictures() {
        return text("localIncludePathsPictures", "");
    }

    public String getLocalIncludePathsVideos() {
        return text("localIncludePathsVideos", "");
    }

    public String getMandatoryVersion() {
        return text("mandatoryVersion", "");
    }

    public long getMaxChunkSizeLong() {
        // The default 1048576 is 1 MiB.
        return longNumber("maxChunkSizeLong", 1048576L);
    }

    /** The largest file to download: the setting, else the downloaded configuration's. */
    public long getMaxDownloadSizeKb() {
        return sizeLimitKb("maxDownloadSizeKb", EConfigInfoKey.SNCR_CLOUD_SDK_CONFIG_MAX_DOWNLOAD_SIZE_KB);
    }

    /** A size limit in KB: the setting of that name, else the downloaded configuration's value, else 0. */
    private long sizeLimitKb(String key, EConfigInfoKey configKey) {
        // The SDK value is an Integer; it is widened to long and becomes the default that a stored
        // or downloaded "maxDownloadSizeKb" overrides. With SDK 51200 and nothing else set, the
        // result is 51200.
        IConfigInfo info = configUpdater.getConfigInfo();
        Integer configured = info == null ? null : info.getIntValue(configKey);
        return longNumber(key, configured == null ? 0L : configured);
    }

    public int getMaxStoreShares() {
        return number("maxStoreShares", 100);
    }

    public long getMaxTranscodeSizeKb() {
        return longNumber("maxTranscodeSizeKb", 0L);
    }

    public long getMaxUploadSizeKb() {
        // Same lookup as getMaxDownloadSizeKb, with the upload key and the SDK's upload limit.
        return sizeLimitKb("maxUploadSizeKb", EConfigInfoKey.SNCR_CLOUD_SDK_CONFIG_MAX_UPLOAD_SIZE_KB);
    }

    public String getMediaUrl() {
        return text("mediaUrl", "");
    }

    public int getMessageListPageSize() {
        return number("messageListPageSize", 50);
    }

    public int getMessagePageSize() {
        return number("messagePageSize", 0);
    }

    public String getMmUrl() {
        return text("mmUrl", configured(EConfigInfoKey.SNCR_CLOUD_SDK_CONFIG_URLS_MM_URL));
    }

    public int getMmsDeletePageSize() {
        return number("mmsDeletePageSize", 25);
    }

    public int getMmsImportPageSize() {
        return number("mmsImportPageSize", 25);
    }

    public int getMmsStoreLimit() {
        return number("mmsStoreLimit", 0);
    }

    public int getMyDocumentsPageSize() {
        return number("myDocumentsPageSize", 25);
    }

    public int getMyMusicPageSize() {
        return number("myMusicPageSize", 25);
    }

    public int getMyPicturesPageSize() {
        return number("myPicturesPageSize", 25);
    }

    public int getMyVideosPageSize() {
        return number("myVideosPageSize", 25);
    }

    public String getNameParam() {
        return text("nameParam", "name");
    }

    public int getNightlyBackupWindowEndSecs() {
        // Defaults in seconds: 18000 here and 3600 for the start, five hours and one hour.
        return number("nightlyBackupWindowEndSecs", 18000);
    }

    public int getNightlyBackupWindowStartSecs() {
        return number("nightlyBackupWindowStartSecs", 3600);
    }

    public String getNotifierUrl() {
        return text("notifierUrl", "");
    }

    public String getNwbHeader() {
        return text("nwbHeader", "X-NWB");
    }

    public String getOptionalVersion() {
        return text("optionalVersion", "");
    }

    public String getOrOperator() {
        return text("orOperator", " OR ");
    }

    public String getOsgUrl() {
        return text("osgUrl", "");
    }

    public int getPageSize() {
        return number("pageSize", 25);
    }

    public int getPageSizeLimit() {
        // Default 1000, above the 25 used by most page sizes.
        return number("pageSizeLimit", 1000);
    }

    public String getPageSizeSetting() {
        return text("pageSizeSetting", "");
    }

    public String getPathParam() {
        return text("pathParam", "path");
    }

    public String getPlaylistPath() {
        return text("playlistPath", "/playlist/");
    }

    /** Path, after the user's, of the list of playlist definitions. */
    public String getPlaylistSuffixPath() {
        return text("playlistSuffixPath", "/playlists");
    }

    public String getTypeParam() {
        return text("typeParam", "type");
    }

    public String getHideExpiredParam() {
        return text("hideExpiredParam", "hideexpired");
    }

    public String getDvV110MimeType() {
        return text("dvV110MimeType", "application/vnd.bridato.dv-1.10+xml");
    }

    public String getPurgeParam() {
        return text("purgeParam", "purge");
    }

    public String getQueryParam() {
        return text("queryParam", "query");
    }

    public int getRecentlyUploadedPageSize() {
        return number("recentlyUploadedPageSize", 25);
    }

    public long getRemindMeLaterPeriod() {
        // 86400000 ms is 24 hours; getReminderLaterIntervalMs uses the same default under its own
        // key.
        return longNumber("remindMeLaterPeriod", 86400000L);
    }

    public long getReminderLaterIntervalMs() {
        return longNumber("reminderLaterIntervalMs", 86400000L);
    }

    public String getRepositoryPath() {
        return text("repositoryPath", "/repository/");
    }

    public String getRepositoryPathParam() {
        return text("repositoryPathParam", "repositoryPath");
    }

    public String getSearchPath() {
        return text("searchPath", "/search");
    }

    public String getShowDeletedParam() {
        return text("showDeletedParam", "showDeleted");
    }

    public String getSizeParam() {
        return text("sizeParam", "size");
    }

    public int getSmsDeletePageSize() {
        return number("smsDeletePageSize", 25);
    }

    public int getSmsImportPageSize() {
        return number("smsImportPageSize", 25);
    }

    public int getSmsStoreLimit() {
        return number("smsStoreLimit", 0);
    }

    /**
     * The default reads "ch_prefs" on every call, even when "sncLocationUri" is set, because text
     * receives it already computed.
     */
    public String getSncLocationUri() {
        // else the location that the sign-in answered (kept in "ch_prefs" under "location.uri")
        return text("sncLocationUri", context.getSharedPreferences("ch_prefs", Context.MODE_PRIVATE).getString("location.uri", ""));
    }

    public String getSortParam() {
        return text("sortParam", "sort");
    }

    public String getStartParam() {
        return text("startParam", "start");
    }

    public int getStorageSizeOverride() {
        return number("storageSizeOverride", 0);
    }

    public String getSummaryPath() {
        return text("summaryPath", "/search/summary");
    }

    public String getThParam() {
        // thParam and thumbHeightParam are separate keys that both default to "th"; twParam and
        // thumbWidthParam both default to "tw".
        return text("thParam", "th");
    }

    public String getThumbHeightParam() {
        return text("thumbHeightParam", "th");
    }

    public String getThumbWidthParam() {
        return text("thumbWidthParam", "tw");
    }

    public String getThumbnailBaseUrl() {
        return text("thumbnailBaseUrl", "");
    }

    public String getThumbnailFormat() {
        return text("thumbnailFormat", "jpeg");
    }

    public int getThumbnailHeight() {
        return number("thumbnailHeight", 128);
    }

    /** The recipe (server-side rendering) of thumbnails; null when none is configured. */
    public Recipe getThumbnailRecipe() {
        // "" when neither a preference nor the downloaded configuration names a recipe.
        String name = text("thumbnailRecipe", "");
        return TextUtils.isEmpty(name) ? null : new Recipe(name, "image/*");
    }

    public String getThumbnailServicePath() {
        return text("thumbnailServicePath", "");
    }

    public String getThumbnailTokenParam() {
        return text("thumbnailTokenParam", "token");
    }

    public String getThumbnailUserParam() {
        return text("thumbnailUserParam", "user");
    }

    public int getThumbnailWidth() {
        return number("thumbnailWidth", 128);
    }

    public String getTitleParam() {
        return text("titleParam", "title");
    }

    public String getTranscodeRecipeOverride() {
        return text("transcodeRecipeOverride", "");
    }

    public int getTranscodeSizeOverride() {
        return number("transcodeSizeOverride", 0);
    }

    public String getTransferEncodingHeader() {
        return text("transferEncodingHeader", "Transfer-Encoding");
    }

    public String getTwParam() {
        return text("twParam", "tw");
    }

    public int getUpgradeStoragePercentage() {
        // Defaults of 90 and, for the persistent variant, 95 percent.
        return number("upgradeStoragePercentage", 90);
    }

    public int getUpgradeStoragePercentagePersistent() {
        return number("upgradeStoragePercentagePersistent", 95);
    }

    public String getUriParam() {
        return text("uriParam", "uri");
    }

    public String getUserPath() {
        return text("userPath", "user/");
    }

    public String getVersionUidParam() {
        return text("versionUidParam", "versionUid");
    }

    public String getVideoTranscodeReceipe() {
        // A key of its own, separate from "videoTranscodeRecipe" and "videoTranscodeRecipeString";
        // each is looked up independently.
        return text("videoTranscodeReceipe", "");
    }

    public String getVideoTranscodeRecipe() {
        return text("videoTranscodeRecipe", "");
    }

    public String getVideoTranscodeRecipeString() {
        return text("videoTranscodeRecipeString", "");
    }

    public int getVideoTranscodeRecipeWidth() {
        return number("videoTranscodeRecipeWidth", 640);
    }

    public boolean isBooleanFlagO() {
        return flag("booleanFlagO", false);
    }

    public boolean isBooleanFlagX() {
        return flag("booleanFlagX", false);
    }

    public boolean isCallLogSyncEnabled() {
        return flag("callLogSyncEnabled", false);
    }

    public boolean isCallLogsDataClassEnabled() {
        return flag("callLogsDataClassEnabled", false);
    }

    public boolean isCarrierAllowedSecondary() {
        return flag("carrierAllowedSecondary", false);
    }

    public boolean isCarrierFeatureEnabled() {
        return flag("carrierFeatureEnabled", false);
    }

    public boolean isCarrierFlagW() {
        return flag("carrierFlagW", false);
    }

    public boolean isCarrierFlagX() {
        return flag("carrierFlagX", false);
    }

    public boolean isCarrierFlagY() {
        return flag("carrierFlagY", false);
    }

    public boolean isCloudContactsEnabled() {
        return flag("cloudContactsEnabled", false);
    }

    /** The contacts favorites tab. */
    public boolean isFavoritesEnabled() {
        // Defaults to true, unlike most flags here; isDownloadStatusEnabled does the same.
        return flag("favoritesEnabled", true);
    }

    public boolean isBookmarksTransferDisabled() {
        return flag("bookmarksTransferDisabled", false);
    }

    /** Whether the content transfer screens close when opened other than as the app's entry (off unless configured). */
    public boolean shouldFinishActivity() {
        return flag("shouldFinishActivity", false);
    }

    public boolean isDownloadStatusEnabled() {
        return flag("downloadStatusEnabled", true);
    }

    /** The help page; "" when none is configured. */
    public String getHelpUrl() {
        return text("helpUrl", configured(EConfigInfoKey.SNCR_CLOUD_SDK_CONFIG_URLS_HELP_URL));
    }

    /** The selected carrier's details, as the configuration updater holds them. */
    public CarrierDetails getCarrierDetails() {
        // Not cached: each call asks the updater.
        return configUpdater.getCarrierDetails();
    }

    public boolean isCloudShareEnabled() {
        IConfigInfo info = configUpdater.getConfigInfo();
        // The SDK's cloud-share feature value is only the default; Boolean.TRUE.equals treats a
        // missing value as false, and a stored or downloaded "cloudShareEnabled" overrides it.
        return flag("cloudShareEnabled", info != null
                && Boolean.TRUE.equals(info.getBooleanValue(EConfigInfoKey.SNCR_CLOUD_SDK_CONFIG_FEATURES_CLOUD_SHARE)));
    }

    public boolean isContactsDataClassEnabled() {
        // Like most flags below, off unless a stored preference or a downloaded "true" turns it
        // on.
        return flag("contactsDataClassEnabled", false);
    }

    public boolean isContactsDataClassHidden() {
        return flag("contactsDataClassHidden", false);
    }

    public boolean isContentTokenEnabledForAllTypes() {
        return flag("contentTokenEnabledForAllTypes", false);
    }

    public boolean isContentTokenForAllTypes() {
        return flag("contentTokenForAllTypes", false);
    }

    public boolean isDirectQueryEnabled() {
        return flag("directQueryEnabled", false);
    }

    public boolean isDocumentUploadEnabled() {
        return flag("documentUploadEnabled", false);
    }

    public boolean isDocumentsDataClassEnabled() {
        return flag("documentsDataClassEnabled", false);
    }

    public boolean isFlagW2() {
        return flag("flagW2", false);
    }

    public boolean isFlagZ() {
        return flag("flagZ", false);
    }

    public boolean isGalleryUploadEnabled() {
        return flag("galleryUploadEnabled", false);
    }

    public boolean isGroupFeatureEnabled() {
        return flag("groupFeatureEnabled", false);
    }

    public boolean isMessageSyncEnabled() {
        return flag("messageSyncEnabled", false);
    }

    public boolean isMessagesDataClassEnabled() {
        return flag("messagesDataClassEnabled", false);
    }

    public boolean isMusicDataClassEnabled() {
        return flag("musicDataClassEnabled", false);
    }

    public boolean isMusicShareEnabled() {
        return flag("musicShareEnabled", false);
    }

    public boolean isMusicUploadEnabled() {
        return flag("musicUploadEnabled", false);
    }

    public boolean isNotCamera() {
        return flag("notCamera", false);
    }

    public boolean isPauseResumeEnabled() {
        return flag("pauseResumeEnabled", false);
    }

    public boolean isPhoneCarrierEnabled() {
        return flag("phoneCarrierEnabled", false);
    }

    public boolean isPhotosDataClassEnabled() {
        return flag("photosDataClassEnabled", false);
    }

    public boolean isRepositoryQuerySynchronous() {
        return flag("repositoryQuerySynchronous", false);
    }

    public boolean isSharedCacheModeEnabled() {
        return flag("sharedCacheModeEnabled", false);
    }

    public boolean isStorageQuotaCheckEnabled() {
        return flag("storageQuotaCheckEnabled", false);
    }

    public boolean isStreamingEnabled() {
        return flag("streamingEnabled", false);
    }

    public boolean isSynchronousSummaryQueryEnabled() {
        return flag("synchronousSummaryQueryEnabled", false);
    }

    public boolean isUploadEnabled() {
        return flag("uploadEnabled", false);
    }

    public boolean isVaultCacheEnabled() {
        return flag("vaultCacheEnabled", false);
    }

    public boolean isVaultSyncEnabled() {
        return flag("vaultSyncEnabled", false);
    }

    public boolean isVideosDataClassEnabled() {
        return flag("videosDataClassEnabled", false);
    }

    public boolean shouldExcludeAlternates() {
        return flag("shouldExcludeAlternates", false);
    }

    public boolean shouldSendContentTokenForAllTypes() {
        // The last flag; like the others it reads the stored preference first, then the downloaded
        // value, then false.
        return flag("shouldSendContentTokenForAllTypes", false);
    }
}
