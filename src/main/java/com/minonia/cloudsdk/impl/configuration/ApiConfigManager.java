package com.minonia.cloudsdk.impl.configuration;

import android.content.Context;
import android.content.res.Resources;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.minonia.cloudsdk.utils.Converter;
import com.minonia.configs.Config;
import com.minonia.configs.carrier.CarrierDetails;
import com.minonia.storage.DataStorage;
import com.minonia.storage.Storage;
import com.minonia.storage.preferences.PreferencesEndPoint;
import com.minonia.util.Log;

import java.util.Date;
import java.util.List;

/**
 * Settings of the SDK for the selected carrier. The carriers come from the configuration that
 * ApiConfigUpdater downloads; every other setting is kept in the preferences under the name of
 * its getter (getUserPath reads "userPath"), where the updater and the setters below store it.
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
    private final List<Config> configs;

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

    private String text(String key) {
        return preferences.getStringOrDefault(key, null);
    }

    private int number(String key) {
        return preferences.getIntOrDefault(key, 0);
    }

    private long longNumber(String key) {
        return preferences.getLongOrDefault(key, 0L);
    }

    private boolean flag(String key) {
        return preferences.getBoolean2(key);
    }

    private float decimal(String key) {
        final String value = text(key);
        return TextUtils.isEmpty(value) ? 0f : Float.parseFloat(value);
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
        preferences.putString("targetUrl", carrierName);
        configUpdater.getSncConfiguration().setOpcoKey(carrierName);
    }

    public final void applyCarrierId(String carrierId) {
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
        return details != null ? details.getDisplayName() : getTargetUrl();
    }

    public final void setConfigToken(String configToken) {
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
        return number("thumbnailWidth");
    }

    public final void setThumbnailHeight(int height) {
        preferences.putInt("thumbnailHeight", height);
    }

    public final int getThumbnailHeight() {
        return number("thumbnailHeight");
    }

    /** The ATP server base path: the global one, or the selected carrier's. */
    public final String getBasePath(boolean global) {
        final CarrierDetails details = getCarrierDetails();
        if (!global && details != null && !TextUtils.isEmpty(details.getAtpUrl())) {
            return details.getAtpUrl();
        }
        return text(global ? "globalBasePath" : "basePath");
    }

    /** True when no carrier is loaded yet or the settings were last reloaded more than a day ago. */
    public final boolean refreshCarrierSettings() {
        return getCarrierDetails() == null || !isDateRecent(new Date(getLastUpdateTime()));
    }

    public static boolean isSyncUsageEnabled() {
        return syncUsageEnabled;
    }

    public final void reloadConfiguration() {
        syncUsageEnabled = flag("syncUsageEnabled");
        preferences.putLong("lastUpdateTime", System.currentTimeMillis());
    }

    public final long getLastUpdateTime() {
        return longNumber("lastUpdateTime");
    }

    /** Called by the updater when there is no client file: the settings start over from their defaults. */
    public final void initConstants() {
        preferences.remove("lastUpdateTime");
    }

    public final void resetCarrierConfig() {
        preferences.remove("targetUrl");
        preferences.remove("selectedCarrierId");
        preferences.remove("carrierKey");
        preferences.remove("configToken");
        preferences.remove("lastUpdateTime");
    }

    public final boolean isDateRecent(Date date) {
        final long age = System.currentTimeMillis() - date.getTime();
        return age >= 0 && age < RECENT_MILLIS;
    }

    public final String getImageRecipe() {
        return text("imageRecipe");
    }

    public final String getAcceptHeader() {
        return text("acceptHeader");
    }

    public final String getApiKey() {
        return text("apiKey");
    }

    public final String getApiVersion() {
        return text("apiVersion");
    }

    public final String getAudioRecipe() {
        return text("audioRecipe");
    }

    public final String getAuthToken() {
        return text("authToken");
    }

    public final String getBaseUrl() {
        return text("baseUrl");
    }

    public final int getBatchSize() {
        return number("batchSize");
    }

    public final long getCacheDuration() {
        return longNumber("cacheDuration");
    }

    public final String getCarrierCode() {
        return text("carrierCode");
    }

    public final String getCarrierHost() {
        return text("carrierHost");
    }

    public final String getCarrierLabel() {
        return text("carrierLabel");
    }

    public final String getCarrierMcc() {
        return text("carrierMcc");
    }

    public final String getCarrierMnc() {
        return text("carrierMnc");
    }

    public final int getCarrierRank() {
        return number("carrierRank");
    }

    public final String getCarrierRegion() {
        return text("carrierRegion");
    }

    public final String getCarrierToken() {
        return text("carrierToken");
    }

    public final String getClientHeaderName() {
        return text("clientHeaderName");
    }

    public final String getClientHeaderValue() {
        return text("clientHeaderValue");
    }

    public final String getClientId() {
        return text("clientId");
    }

    public final String getClientKey() {
        return text("clientKey");
    }

    public final String getClientSecret() {
        return text("clientSecret");
    }

    public final String getConfigKey() {
        return text("configKey");
    }

    public final String getConfigSecret() {
        return text("configSecret");
    }

    public final int getConnectTimeout() {
        return number("connectTimeout");
    }

    public final String getContentParam() {
        return text("contentParam");
    }

    public final String getContentTypeHeader() {
        return text("contentTypeHeader");
    }

    /** The media type of the storage service version of the playlist requests. */
    public final String getDvV110MimeType() {
        final String value = text("dvV110MimeType");
        return value != null ? value : "application/vnd.bridato.dv-1.10+xml";
    }

    /** Prefix ("prefix:id") of the item ids that playlists and albums hold. */
    public final String getIdPrefix() {
        return text("idPrefix");
    }

    /** Name of the folder that uploads go to when none is given, or null. */
    public final String getDefaultFolderName() {
        return text("defaultFolderName");
    }

    public final int getRetryDelay() {
        return number("retryDelay");
    }

    /** The media type that the platform knows for the extension, else a generic binary type. */
    public final String getMimeTypeForExtension(String extension, java.io.File file) {
        final String type = android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(java.util.Locale.US));
        return type != null ? type : "application/octet-stream";
    }

    /** The media type of the first storage service version, which the upload requests accept. */
    public final String getDvV1MimeType() {
        final String value = text("dvV1MimeType");
        return value != null ? value : "application/vnd.bridato.dv-1.0+xml";
    }

    public final String getCountParam() {
        return text("countParam");
    }

    public final String getDefaultRepository() {
        return text("defaultRepository");
    }

    public final String getDefaultRepositoryName() {
        return text("defaultRepositoryName");
    }

    public final int getDefaultTimeout() {
        return number("defaultTimeout");
    }

    public final String getDeviceId() {
        return text("deviceId");
    }

    public final String getDeviceName() {
        return text("deviceName");
    }

    public final String getDownloadUrl() {
        return text("downloadUrl");
    }

    public final String getDvConfigPath() {
        return text("dvConfigPath");
    }

    public final int getFileLimit() {
        return number("fileLimit");
    }

    public final String getFilePathPrefix() {
        return text("filePathPrefix");
    }

    public final String getFileSuffixPath() {
        return text("fileSuffixPath");
    }

    public final String getFilesPath() {
        return text("filesPath");
    }

    public final String getFolderPath() {
        return text("folderPath");
    }

    public final String getHideExpiredParam() {
        return text("hideExpiredParam");
    }

    public final int getMaxConcurrency() {
        return number("maxConcurrency");
    }

    public final int getMaxImageHeight() {
        return number("maxImageHeight");
    }

    public final int getMaxImageWidth() {
        return number("maxImageWidth");
    }

    public final int getMaxRetries() {
        return number("maxRetries");
    }

    public final String getNwbHeader() {
        return text("nwbHeader");
    }

    public final int getPageSize() {
        return number("pageSize");
    }

    public final String getPassword() {
        return text("password");
    }

    public final String getPlaylistItemsPath() {
        return text("playlistItemsPath");
    }

    public final String getPlaylistPath() {
        return text("playlistPath");
    }

    public final String getPlaylistSuffixPath() {
        return text("playlistSuffixPath");
    }

    public final String getQueryParam() {
        return text("queryParam");
    }

    public final int getQuota() {
        return number("quota");
    }

    public final int getReadTimeout() {
        return number("readTimeout");
    }

    public final String getRepositoryPath() {
        return text("repositoryPath");
    }

    public final int getRetryCount() {
        return number("retryCount");
    }

    public final int getRetryLimit() {
        return number("retryLimit");
    }

    public final int getRetryMax() {
        return number("retryMax");
    }

    public final float getScaleFactor() {
        return decimal("scaleFactor");
    }

    public final String getSessionId() {
        return text("sessionId");
    }

    public final String getSessionKey() {
        return text("sessionKey");
    }

    public final String getSizeParam() {
        return text("sizeParam");
    }

    public final long getSncAccessTime() {
        return longNumber("sncAccessTime");
    }

    public final int getSncBatch() {
        return number("sncBatch");
    }

    public final int getSncBuffer() {
        return number("sncBuffer");
    }

    public final String getSncCertificate() {
        return text("sncCertificate");
    }

    public final int getSncCount() {
        return number("sncCount");
    }

    public final long getSncCreatedTime() {
        return longNumber("sncCreatedTime");
    }

    public final int getSncDelay() {
        return number("sncDelay");
    }

    public final long getSncEndTime() {
        return longNumber("sncEndTime");
    }

    public final String getSncEndpoint() {
        return text("sncEndpoint");
    }

    public final long getSncExpiry() {
        return longNumber("sncExpiry");
    }

    public final int getSncFlag() {
        return number("sncFlag");
    }

    public final String getSncHost() {
        return text("sncHost");
    }

    public final int getSncInterval() {
        return number("sncInterval");
    }

    public final String getSncKey() {
        return text("sncKey");
    }

    public final String getSncLabel() {
        return text("sncLabel");
    }

    public final long getSncLastUpdate() {
        return longNumber("sncLastUpdate");
    }

    public final int getSncLevel() {
        return number("sncLevel");
    }

    public final int getSncLimit() {
        return number("sncLimit");
    }

    public final int getSncLogLevel() {
        return number("sncLogLevel");
    }

    public final int getSncMaxCount() {
        return number("sncMaxCount");
    }

    public final int getSncMaxSize() {
        return number("sncMaxSize");
    }

    public final int getSncMinCount() {
        return number("sncMinCount");
    }

    public final long getSncModifiedTime() {
        return longNumber("sncModifiedTime");
    }

    public final int getSncOffset() {
        return number("sncOffset");
    }

    public final String getSncPassword() {
        return text("sncPassword");
    }

    public final String getSncPath() {
        return text("sncPath");
    }

    public final String getSncPort() {
        return text("sncPort");
    }

    public final int getSncPriority() {
        return number("sncPriority");
    }

    public final int getSncQuota() {
        return number("sncQuota");
    }

    public final int getSncRate() {
        return number("sncRate");
    }

    public final String getSncRealm() {
        return text("sncRealm");
    }

    public final int getSncRetry() {
        return number("sncRetry");
    }

    public final String getSncScheme() {
        return text("sncScheme");
    }

    public final String getSncSetting() {
        return text("sncSetting");
    }

    public final long getSncStartTime() {
        return longNumber("sncStartTime");
    }

    public final int getSncTimeFlag() {
        return number("sncTimeFlag");
    }

    public final int getSncTimeout() {
        return number("sncTimeout");
    }

    public final String getSncToken() {
        return text("sncToken");
    }

    public final String getSncUser() {
        return text("sncUser");
    }

    public final String getSncVersion() {
        return text("sncVersion");
    }

    public final int getSncWindow() {
        return number("sncWindow");
    }

    public final String getSortParam() {
        return text("sortParam");
    }

    public final String getStartParam() {
        return text("startParam");
    }

    public final long getSyncInterval() {
        return longNumber("syncInterval");
    }

    public final String getSyncTimestamp() {
        return text("syncTimestamp");
    }

    public final String getTypeParam() {
        return text("typeParam");
    }

    public final String getUploadUrl() {
        return text("uploadUrl");
    }

    public final String getUserName() {
        return text("userName");
    }

    public final String getUserPath() {
        return text("userPath");
    }

    public final String getVideoRecipe() {
        return text("videoRecipe");
    }

    public final int getWriteTimeout() {
        return number("writeTimeout");
    }

    public final boolean isDefaultCarrier() {
        return flag("defaultCarrier");
    }

    public final boolean isModelSupported() {
        return flag("modelSupported");
    }

    public final boolean isOfflineMode() {
        return flag("offlineMode");
    }

    public final boolean isSncEnabled() {
        return flag("sncEnabled");
    }

    public final boolean isSyncEnabled() {
        return flag("syncEnabled");
    }

    public final boolean isSyncPaused() {
        return flag("syncPaused");
    }
}
