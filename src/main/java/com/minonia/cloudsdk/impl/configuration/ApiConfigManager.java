/*
 * Resolves each SDK setting from one of three sources: preference entries read by a fixed key
 * through PreferencesEndPoint, the first Config in the supplied list, or the SncConfiguration and
 * CarrierDetails that ApiConfigUpdater holds. Most getters take a configured value and pass it
 * through the or helpers, which treat null, empty strings and non-positive numbers as unset and
 * return a fixed default or a server("…") address instead. Selecting a carrier writes preference
 * keys and the updater's opco key together, and resetCarrierConfig removes the carrier keys again.
 * reloadConfiguration copies the sync usage flag into a static field shared by every instance and
 * stamps lastUpdateTime. refreshCarrierSettings compares that stamp with the clock through
 * isDateRecent, so a missing stamp, read as 0, makes it report true.
 */
package com.minonia.cloudsdk.impl.configuration;

import android.content.Context;
import android.content.res.Resources;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.minonia.android.cloudsdk.R;
import com.minonia.cloudsdk.utils.Converter;
import com.minonia.configs.Config;
import com.minonia.configs.carrier.CarrierDetails;
import com.minonia.configs.snc.SncConfiguration;
import com.minonia.storage.DataStorage;
import com.minonia.storage.Storage;
import com.minonia.storage.preferences.PreferencesEndPoint;
import com.minonia.util.Log;

import java.util.Date;
import java.util.List;

/**
 * Settings of the SDK for the selected carrier. The carriers and the client settings come from the
 * configuration that ApiConfigUpdater downloads, parses into the shared Config and applies to its
 * SncConfiguration (ConfigInfoImpl names the setting each getter serves); what that configuration
 * leaves out falls back to a default, the service addresses to the one server address setting
 * (R.string.server_url). Values the setters store, and request names, are kept in the preferences
 * under the name of their getter (getUserPath reads "userPath").
 */
public class ApiConfigManager {

    /** A date is recent when it lies less than this many milliseconds in the past. */
    static final long RECENT_MILLIS = 24L * 60 * 60 * 1000;

    /** Whether sync usage is on, as the last reloaded configuration says. */
    private static volatile boolean syncUsageEnabled;

    private final Context context;
    private final Resources resources;
    private final DataStorage dataStorage;
    private final Storage storage;
    private final PreferencesEndPoint preferences;
    private final Log log;
    private final ApiConfigUpdater configUpdater;
    private final Converter converter;
    private final TelephonyManager telephonyManager;
    /**
     * Only element 0 is ever read, through config().
     */
    private final List<Config> configs;

    /**
     * Stores references only and reads nothing, so the preferences and the updater may still be
     * empty when this runs.
     */
    public ApiConfigManager(Context context, Resources resources, DataStorage dataStorage, Storage storage,
                            PreferencesEndPoint preferences, Log log, ApiConfigUpdater configUpdater,
                            Converter converter, TelephonyManager telephonyManager, List<Config> configs) {
        this.context = context;
        this.resources = resources;
        this.dataStorage = dataStorage;
        this.storage = storage;
        this.preferences = preferences;
        this.log = log;
        this.configUpdater = configUpdater;
        this.converter = converter;
        this.telephonyManager = telephonyManager;
        this.configs = configs;
    }

    /**
     * Returns null when the key holds no string, so callers can tell "never stored" apart from any
     * stored value.
     */
    private String text(String key) {
        return preferences.getStringOrDefault(key, null);
    }

    private String text(String key, String fallback) {
        return preferences.getStringOrDefault(key, fallback);
    }

    /** The configuration the updater parsed and applied last (its defaults before any). */
    private Config config() {
        // Reads element 0 on every call, so the list must hold at least one Config or this throws
        // IndexOutOfBoundsException; a replaced slot 0 is seen by the next getter call.
        return configs.get(0);
    }

    private SncConfiguration applied() {
        // Asks the updater on every call instead of caching, so getters see whichever
        // SncConfiguration it holds at that moment.
        return configUpdater.getSncConfiguration();
    }

    /** The address of a service under the server address setting, ending with "/". */
    private String server(String service) {
        // Puts a slash on both sides of the service: a server address S and service "atp" give S +
        // "/atp/".
        return resources.getString(R.string.server_url) + "/" + service + "/";
    }

    private static String or(String value, String fallback) {
        // Null and "" both count as unset, but a blank string such as " " is not empty and is
        // returned unchanged.
        return TextUtils.isEmpty(value) ? fallback : value;
    }

    private static int or(int value, int fallback) {
        // Zero and negatives fall back: or(0, 20) and or(-5, 20) both give 20, while or(15, 20)
        // gives 15.
        return value > 0 ? value : fallback;
    }

    private static int or(String value, int fallback) {
        return TextUtils.isEmpty(value) || !value.trim().matches("\\d{1,9}") ? fallback : or(Integer.parseInt(value.trim()), fallback);
    }

    private int number(String key) {
        // A key that is absent reads as 0, which is what the thumbnail getters return before their
        // setters run.
        return preferences.getIntOrDefault(key, 0);
    }

    private long longNumber(String key) {
        // A key that is absent reads as 0L; for lastUpdateTime that is the epoch, which
        // refreshCarrierSettings counts as stale.
        return preferences.getLongOrDefault(key, 0L);
    }

    private boolean flag(String key) {
        return preferences.getBoolean2(key);
    }

    /** The carrier the downloaded configuration selects, or null before one is loaded. */
    public final CarrierDetails getCarrierDetails() {
        return configUpdater.getCarrierDetails();
    }

    public final List<CarrierDetails> getCarriers() {
        return configUpdater.getSncConfiguration().getCarrierList();
    }

    /** The carrier whose OpCo or display name equals name, ignoring case; null when none does. */
    public final CarrierDetails findCarrierByName(String name) {
        // Carriers are tried in list order and the first match wins, so an earlier carrier whose
        // display name matches beats a later one whose OpCo matches.
        final List<CarrierDetails> carriers = getCarriers();
        if (name == null || carriers == null) {
            return null;
        }
        for (CarrierDetails carrier : carriers) {
            if (name.equalsIgnoreCase(carrier.getOpCo()) || name.equalsIgnoreCase(carrier.getDisplayName())) {
                return carrier;
            }
        }
        return null;
    }

    /** Selects the carrier by name; getTargetUrl returns it from now on. */
    public final void applyCarrierName(String carrierName) {
        // Both writes are needed: the preference feeds getTargetUrl and getCarrierDisplayName,
        // while setOpcoKey changes the updater's live SncConfiguration.
        preferences.putString("targetUrl", carrierName);
        configUpdater.getSncConfiguration().setOpcoKey(carrierName);
    }

    public final void applyCarrierId(String carrierId) {
        // getSelectedCarrierId reads this back, and resetCarrierConfig removes it.
        preferences.putString("selectedCarrierId", carrierId);
    }

    public final void applyCarrierKey(String carrierKey) {
        preferences.putString("carrierKey", carrierKey);
    }

    public final String getTargetUrl() {
        return text("targetUrl");
    }

    public final String getSelectedCarrierId() {
        return text("selectedCarrierId");
    }

    public final String getCarrierDisplayName() {
        final CarrierDetails details = getCarrierDetails();
        // Until a carrier is loaded, this falls back to the name last passed to applyCarrierName,
        // or to null if no name was passed.
        return details != null ? details.getDisplayName() : getTargetUrl();
    }

    public final void setConfigToken(String configToken) {
        // resetCarrierConfig removes this along with the carrier keys.
        preferences.putString("configToken", configToken);
    }

    public final String getConfigToken() {
        return text("configToken");
    }

    public final void setStoredValue(String value) {
        preferences.putString("storedValue", value);
    }

    public final String getStoredValue() {
        return text("storedValue");
    }

    public final void setThumbnailWidth(int width) {
        preferences.putInt("thumbnailWidth", width);
    }

    public final int getThumbnailWidth() {
        // 0 until setThumbnailWidth stores a value.
        return number("thumbnailWidth");
    }

    public final void setThumbnailHeight(int height) {
        preferences.putInt("thumbnailHeight", height);
    }

    public final int getThumbnailHeight() {
        return number("thumbnailHeight");
    }

    /** The ATP server base path: the selected carrier's unless global, else the configured one. */
    public final String getBasePath(boolean global) {
        final CarrierDetails details = getCarrierDetails();
        // With global false and a carrier ATP URL A, this returns A; when global is true, no
        // carrier is loaded or A is empty, it falls through to the configured absolute ATP URL and
        // then to server("atp").
        if (!global && details != null && !TextUtils.isEmpty(details.getAtpUrl())) {
            return details.getAtpUrl();
        }
        return or(config().getAbsAtpUrl(), server("atp"));
    }

    /** True when no carrier is loaded yet or the settings were last reloaded more than a day ago. */
    public final boolean refreshCarrierSettings() {
        // A missing stamp reads as the epoch, far more than a day old, so after initConstants or
        // resetCarrierConfig this is true until reloadConfiguration runs again.
        return getCarrierDetails() == null || !isDateRecent(new Date(getLastUpdateTime()));
    }

    public static boolean isSyncUsageEnabled() {
        return syncUsageEnabled;
    }

    public final void reloadConfiguration() {
        // The field is static and volatile, so every instance and thread sees the latest reload;
        // isSyncUsageEnabled stays false until the first reload.
        syncUsageEnabled = flag("syncUsageEnabled");
        // refreshCarrierSettings measures its one-day window from this stamp.
        preferences.putLong("lastUpdateTime", System.currentTimeMillis());
    }

    public final long getLastUpdateTime() {
        return longNumber("lastUpdateTime");
    }

    /** Called by the updater when there is no client file: the settings start over from their defaults. */
    public final void initConstants() {
        // Only the stamp is removed, so the carrier selection and stored strings stay while
        // refreshCarrierSettings reports true.
        preferences.remove("lastUpdateTime");
    }

    public final void resetCarrierConfig() {
        // Thumbnail sizes, the stored value and the request names are not touched here.
        preferences.remove("targetUrl");
        preferences.remove("selectedCarrierId");
        preferences.remove("carrierKey");
        preferences.remove("configToken");
        preferences.remove("lastUpdateTime");
    }

    public final boolean isDateRecent(Date date) {
        // The date must be non-null. A date two hours old gives an age of 7,200,000, below
        // RECENT_MILLIS (86,400,000), so the result is true; a date exactly one day old, or any
        // future date with a negative age, gives false.
        final long age = System.currentTimeMillis() - date.getTime();
        return age >= 0 && age < RECENT_MILLIS;
    }

    /** The downloaded client configuration's setting of that name, null when it has none. */
    public final String getSetting(String name) {
        return config().getSetting(name);
    }

    public final String getImageRecipe() {
        // Uses getRecipeName, while getAudioRecipe uses getRecipeNameOrDefault.
        return config().getRecipeName("image/jpeg");
    }

    public final String getAcceptHeader() {
        // Returns the stored header name, or "Accept" when none is stored.
        return text("acceptHeader", "Accept");
    }

    public final String getApiKey() {
        return text("apiKey", "file");
    }

    public final String getApiVersion() {
        return text("apiVersion");
    }

    public final String getAudioRecipe() {
        return config().getRecipeNameOrDefault("audio/mpeg");
    }

    public final String getAuthToken() {
        // The configured absolute OSG address when it is non-empty, else server("osg").
        return or(config().getAbsOsgUrl(), server("osg"));
    }

    public final String getBaseUrl() {
        // The config's audio extensions, or its audio formats when the extensions are null or
        // empty.
        return or(config().getAudioExtensions(), config().getAudioFormats());
    }

    public final int getBatchSize() {
        // A positive kilobyte value wins; otherwise the byte size is divided by 1024 and the
        // remainder dropped, so 524,288 bytes gives 512 and 1,000 bytes gives 0.
        return or(config().getMaxChunkSizeKb(), (int) (config().getMaxChunkSize() / 1024));
    }

    public final long getCacheDuration() {
        // Converts hours to milliseconds: 24 hours gives 86,400,000.
        return config().getRemindMeLaterIntervalHours() * 60 * 60 * 1000;
    }

    public final String getCarrierCode() {
        // The analytics fields are read directly, so getAnalytics must return non-null here and in
        // the getters below that use it.
        return config().getAnalytics().provider;
    }

    public final String getCarrierHost() {
        // Null before a carrier is loaded; otherwise the carrier's help URL.
        return getCarrierDetails() == null ? null : getCarrierDetails().getHelpUrl();
    }

    public final String getCarrierLabel() {
        return getCarrierDetails() == null ? null : getCarrierDetails().getTandcUrl();
    }

    public final String getCarrierMcc() {
        return config().getAnalytics().appId;
    }

    public final String getCarrierMnc() {
        return config().getAnalytics().appKey;
    }

    public final int getCarrierRank() {
        return config().getAnalytics().periodicSendInterval;
    }

    public final String getCarrierRegion() {
        return config().getAnalytics().url;
    }

    public final String getCarrierToken() {
        return getCarrierDetails() == null ? null : getCarrierDetails().getPrivacyPolicyUrl();
    }

    public final String getClientHeaderName() {
        return text("clientHeaderName", "X-Client-Platform");
    }

    public final String getClientHeaderValue() {
        return text("clientHeaderValue", "HANDSET");
    }

    public final String getClientId() {
        return or(config().getAbsDvUrl(), server("dv"));
    }

    public final String getClientKey() {
        return or(config().getAbsNotifierUrl(), server("notifier"));
    }

    public final String getClientSecret() {
        return or(config().getTempRoot(), server("mm"));
    }

    public final String getConfigKey() {
        // Passes the updater's path through unchanged.
        return configUpdater.getNabAccountFilePath();
    }

    public final String getConfigSecret() {
        // Always built from the server address; no configured value overrides it.
        return server("snc");
    }

    public final int getConnectTimeout() {
        // A non-positive setting gives the default: 0 becomes 20.
        return or(config().getMyMusic(), 20);
    }

    public final String getContentParam() {
        return text("contentParam", "content");
    }

    public final String getContentTypeHeader() {
        return text("contentTypeHeader", "Content-Type");
    }

    /** The media type of the storage service version of the playlist requests. */
    public final String getDvV110MimeType() {
        final String value = text("dvV110MimeType");
        // Only null picks the default, so a stored empty string is returned as it is, unlike the
        // or helpers.
        return value != null ? value : "application/vnd.bridato.dv-1.10+xml";
    }

    /** Prefix ("prefix:id") of the item ids that playlists and albums hold. */
    public final String getIdPrefix() {
        return text("idPrefix", "id");
    }

    /** Name of the folder that uploads go to when none is given, or null. */
    public final String getDefaultFolderName() {
        return text("defaultFolderName");
    }

    public final int getRetryDelay() {
        return or(config().getHttpInitialRetryIntervalMilliSecs(), 1000);
    }

    /** The media type that the platform knows for the extension, else a generic binary type. */
    public final String getMimeTypeForExtension(String extension, java.io.File file) {
        // The extension must be non-null. Lowercasing with Locale.US makes "JPG" look up "jpg" in
        // any default locale; an extension the platform does not know, such as "xyz", gets the
        // octet-stream type.
        final String type = android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(java.util.Locale.US));
        return type != null ? type : "application/octet-stream";
    }

    /** The media type of the first storage service version, which the upload requests accept. */
    public final String getDvV1MimeType() {
        final String value = text("dvV1MimeType");
        return value != null ? value : "application/vnd.bridato.dv-1.0+xml";
    }

    public final String getCountParam() {
        return text("countParam", "count");
    }

    public final String getDefaultRepository() {
        // Returns the same app name as getDefaultRepositoryName.
        return config().getAppName();
    }

    public final String getDefaultRepositoryName() {
        return config().getAppName();
    }

    public final int getDefaultTimeout() {
        // Reads the applied SncConfiguration rather than Config; a non-positive value gives 30.
        return or(applied().getDefaultTimeout(), 30);
    }

    public final String getDeviceId() {
        return or(config().getAbsPvaUrl(), server("pva"));
    }

    public final String getDeviceName() {
        // The same value that isModelSupported looks for.
        return android.os.Build.MODEL;
    }

    public final String getDownloadUrl() {
        return or(config().getDocumentExtensions(), config().getDocumentFormats());
    }

    public final String getDvConfigPath() {
        // The applied configuration name, or the app name when that name is null or empty.
        return or(applied().getConfigName(), config().getAppName());
    }

    public final int getFileLimit() {
        // Same pattern as getBatchSize: a positive download limit in kilobytes, else the maximum
        // file size in bytes divided by 1024.
        return or(config().getMaxDownloadSizeKb(), (int) (config().getMaxFileSize() / 1024));
    }

    public final String getFilePathPrefix() {
        return text("filePathPrefix", "/");
    }

    public final String getFileSuffixPath() {
        return text("fileSuffixPath", "");
    }

    public final String getFilesPath() {
        return text("filesPath", "files");
    }

    public final String getFolderPath() {
        return text("folderPath");
    }

    public final String getHideExpiredParam() {
        return text("hideExpiredParam", "hideexpired");
    }

    public final int getMaxConcurrency() {
        return or(config().getBrowseAllFiles(), 100);
    }

    public final int getMaxImageHeight() {
        return or(config().getMyVideos(), 100);
    }

    public final int getMaxImageWidth() {
        return or(config().getMyPictures(), 100);
    }

    public final int getMaxRetries() {
        return or(config().getPageSize(), 100);
    }

    public final String getNwbHeader() {
        return text("nwbHeader", "X-NWB");
    }

    public final int getPageSize() {
        // Uses the same byte fallback as getFileLimit, but with the upload kilobyte limit.
        return or(config().getMaxUploadSizeKb(), (int) (config().getMaxFileSize() / 1024));
    }

    public final String getPassword() {
        return or(config().getAbsCsUrl(), server("cs"));
    }

    public final String getPlaylistItemsPath() {
        return text("playlistItemsPath", "/playlist/");
    }

    public final String getPlaylistPath() {
        return text("playlistPath", "/playlist/");
    }

    public final String getPlaylistSuffixPath() {
        return text("playlistSuffixPath", "/playlists");
    }

    public final String getQueryParam() {
        return text("queryParam", "query");
    }

    public final int getQuota() {
        return or(config().getConcurrentChunks(), 4);
    }

    public final int getReadTimeout() {
        return or(config().getMyDocuments(), 20);
    }

    public final String getRepositoryPath() {
        return text("repositoryPath", "/repository/");
    }

    public final int getRetryCount() {
        // Defaults to 3; getRetryMax delegates here, so both change together.
        return or(applied().getMaxRetries(), 3);
    }

    public final int getRetryLimit() {
        // A positive minimum chunk size in kilobytes, else the byte value divided by 1024.
        return or(config().getMinChunkSizeKb(), (int) (config().getMinChunkSize() / 1024));
    }

    public final int getRetryMax() {
        return getRetryCount();
    }

    public final float getScaleFactor() {
        final String level = config().getBatteryLevel();
        // After trimming, the pattern accepts digits with at most one decimal point, such as "2",
        // "0.75" or ".5"; "-1", "1." or "1e3" fail, and the config's scale factor is returned
        // instead.
        return level != null && level.trim().matches("\\d*\\.?\\d+") ? Float.parseFloat(level.trim()) : config().getScaleFactor();
    }

    public final String getSessionId() {
        return or(config().getAbsMsgUrl(), server("msg"));
    }

    public final String getSessionKey() {
        return or(config().getAbsMediaUrl(), server("media"));
    }

    public final String getSizeParam() {
        return text("sizeParam", "size");
    }

    public final long getSncAccessTime() {
        return config().getMessageDateDelta();
    }

    public final int getSncBatch() {
        // A non-positive value gives 100.
        return or(config().getMmsBackupDaysSince(), 100);
    }

    public final int getSncBuffer() {
        // No fallback here: 0 or a negative value is returned as it is.
        return config().getSmsBackupDaysSince();
    }

    public final String getSncCertificate() {
        return config().getLocalExcludePathsPictures();
    }

    public final int getSncCount() {
        return or(config().getCallDelete(), 100);
    }

    public final long getSncCreatedTime() {
        return config().getAverageSmsSize();
    }

    public final int getSncDelay() {
        return config().getNightlyBackupWindowStartSecOfDay();
    }

    public final long getSncEndTime() {
        return config().getAverageCallSize();
    }

    public final String getSncEndpoint() {
        return config().getLocalIncludePathsVideos();
    }

    public final long getSncExpiry() {
        return config().getEstimatedMmDownloadRate();
    }

    public final int getSncFlag() {
        return or(config().getMmsDelete(), 100);
    }

    public final String getSncHost() {
        return config().getOptional();
    }

    public final int getSncInterval() {
        return config().getNightlyBackupWindowEndSecOfDay();
    }

    public final String getSncKey() {
        return config().getLocalIncludePathsDocuments();
    }

    public final String getSncLabel() {
        return config().getDownloadPath();
    }

    public final long getSncLastUpdate() {
        return config().getInitialStorageSize();
    }

    public final int getSncLevel() {
        return or(config().getSmsDelete(), 100);
    }

    public final int getSncLimit() {
        return or(config().getSmsImport(), 100);
    }

    public final int getSncLogLevel() {
        return config().getMaxEmailSizeKb();
    }

    public final int getSncMaxCount() {
        // A non-positive limit gives 5, the same default as getSncMinCount.
        return or(config().getShareNotificationItemLimit(), 5);
    }

    public final int getSncMaxSize() {
        return or(config().getMessageList(), 100);
    }

    public final int getSncMinCount() {
        return or(config().getSmartAlbumNotificationItemLimit(), 5);
    }

    public final long getSncModifiedTime() {
        return config().getAverageMmsSize();
    }

    public final int getSncOffset() {
        return or(config().getMmsImport(), 100);
    }

    public final String getSncPassword() {
        return config().getLocalExcludePathsVideos();
    }

    public final String getSncPath() {
        return config().getLocalIncludePathsPictures();
    }

    public final String getSncPort() {
        return config().getMandatory();
    }

    public final int getSncPriority() {
        // A non-positive attempt count gives 3.
        return or(config().getHttpMaxAttempts(), 3);
    }

    public final int getSncQuota() {
        // Same source and default as getRetryDelay, so the two always agree.
        return or(config().getHttpInitialRetryIntervalMilliSecs(), 1000);
    }

    public final int getSncRate() {
        return config().getBackupDontStartSecs();
    }

    public final String getSncRealm() {
        return config().getLocalExcludePathsDocuments();
    }

    public final int getSncRetry() {
        // A non-positive percentage gives 95.
        return or(config().getUpgradeStoragePercentagePersistent(), 95);
    }

    public final String getSncScheme() {
        return config().getAppUpgradeUrl();
    }

    public final String getSncSetting() {
        return config().getAccountUrl();
    }

    public final long getSncStartTime() {
        return config().getEstimatedDvDownloadRate();
    }

    public final int getSncTimeFlag() {
        return config().getFileCreateSocketTimeoutSecs();
    }

    public final int getSncTimeout() {
        // A non-positive percentage gives 90.
        return or(config().getUpgradeStoragePercentage(), 90);
    }

    public final String getSncToken() {
        return config().getUpgradeUrl();
    }

    public final String getSncUser() {
        return config().getLocalExcludePathsMusic();
    }

    public final String getSncVersion() {
        return config().getLocalIncludePathsMusic();
    }

    public final int getSncWindow() {
        return or(config().getCallImport(), 100);
    }

    public final String getSortParam() {
        return text("sortParam", "sort");
    }

    public final String getStartParam() {
        return text("startParam", "start");
    }

    public final long getSyncInterval() {
        return config().getConfirmAfterMobileUploadSizeKb();
    }

    public final String getSyncTimestamp() {
        // Multiplying by 1024L makes the product a long, so 2,097,152 kilobytes gives "2147483648"
        // without wrapping, and 2048 gives "2097152"; when the kilobyte value is not positive, the
        // byte value is turned into text as it is.
        return String.valueOf(config().getMaxChunkSizeKb() > 0 ? config().getMaxChunkSizeKb() * 1024L : config().getMaxChunkSize());
    }

    public final String getTypeParam() {
        return text("typeParam", "type");
    }

    public final String getUploadUrl() {
        return or(config().getAbsDvExtUrl(), server("dvext"));
    }

    public final String getUserName() {
        return or(config().getAbsTvUrl(), server("tv"));
    }

    public final String getUserPath() {
        // Defaults to "user/", with a trailing slash but no leading one.
        return text("userPath", "user/");
    }

    public final String getVideoRecipe() {
        return config().getVideoTranscodeRecipe();
    }

    public final int getWriteTimeout() {
        // A non-positive value gives 100.
        return or(config().getRecentlyUploaded(), 100);
    }

    public final boolean isDefaultCarrier() {
        return config().getAnalytics().enabled;
    }

    public final boolean isModelSupported() {
        // True when the configured camera models contain Build.MODEL, the same value getDeviceName
        // returns.
        return config().getCameraModels().contains(android.os.Build.MODEL);
    }

    public final boolean isOfflineMode() {
        return config().isCloudShare();
    }

    public final boolean isSncEnabled() {
        return config().isForceMediaStreamOverHttp();
    }

    public final boolean isSyncEnabled() {
        // Unlike isSyncPaused and isSncEnabled, this reads the applied SncConfiguration rather
        // than Config.
        return applied().isSyncing();
    }

    public final boolean isSyncPaused() {
        return config().isMusicShare();
    }
}
