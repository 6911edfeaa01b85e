/*
 * Holds the app's runtime settings, copied from a Config object into local fields that callers
 * read through getters. The constructor builds an SncConfig at version "0" and restores the
 * operator key from SharedPreferences. initConfig or updateConfig must then install a Config
 * before any getter that delegates to it or lazily builds a storage path, since those dereference
 * it. Both methods clear the cached paths, but updateConfig also copies sizes, thresholds,
 * carriers and optional app strings, replaces non-positive counts with defaultTimeout and derives
 * the workspace id from a recipe name. selectCarrier maps the operator key onto an index in the
 * carrier list, and the syncing flag is shared across threads under the instance lock.
 */
package com.minonia.configs.snc;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.minonia.configs.Config;
import com.minonia.configs.Recipe;
import com.minonia.configs.carrier.CarrierDetails;
import com.minonia.util.Log;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SncConfiguration {

    protected final Log log;

    protected final SharedPreferences preferences;

    /**
     * Starts at "0", which the constructor stamps on the fresh SncConfig; setSncConfig replaces it
     * with the version of the SncConfig it receives.
     */
    private String sncVersion = "0";

    /**
     * When non-null it takes precedence in getCacheLimit; null means the config's own limit is
     * returned.
     */
    private Integer cacheLimit;

    /**
     * -1 means no carrier is selected; otherwise it is the position in carrierList found by
     * selectCarrier.
     */
    private int selectedCarrierIndex = -1;
    private List<CarrierDetails> carrierList = null;

	private int maxRetryCount;
	private int maxUploadThreads;
	private int socketTimeout;
	private long lastSyncTime;
	private int connectTimeout;
	private int readTimeout;

	/**
	 * These defaults hold until updateConfig copies values from a config: 20 × 1024 × 1024 bytes
	 * for the transfer caps, and thresholds that updateConfig later recomputes from kilobyte
	 * values.
	 */
	private int maxUploadBytes = 20971520;
	private int maxDownloadBytes = 20971520;
	private int mediumFileThreshold = 524288;
	private int smallFileThreshold = 1048576;
	private int maxParallelUploads = 4;
	private int maxParallelDownloads = 4;
	private int maxRetries = 3;
	private int bufferSize = 358400;
	private long maxLogBytes;
	private String workspaceId;
	private long cacheTtlHours;
	private String appIdentifier;
	private String serverUrl;
	private String uploadUrl;
	private String downloadUrl;
	private String deleteUrl;
	private String listUrl;
	private String syncUrl;
	private String authUrl;
	private String registrationUrl;
	private int retryDelay;
	/**
	 * Holds 40 only until initConfig or updateConfig copies the config's value.
	 */
	private int retryIntervalSec = 40;
	private int connectRetries;
	private int maxHttpRetries;
	private String sessionToken;
	private String carrierId;
	private float scaleFactor;
	private String deviceId;
	private String userAgent;
	private String appName;
	private Config config;
	private SncConfig sncConfig;
	private String opcoKey;
	/**
	 * Fixed at construction. readOpcoKey falls back to it, and selectCarrier treats a key equal to
	 * it as no selection.
	 */
	private final String defaultOpcoKey;
	private String appVersionName;
	private String appBuildId;
	private int batchSize;
	private int batchLimit;
	private int pageSize;
	private int pageLimit;
	/**
	 * Set to 50 only by initConfig. updateConfig uses it to replace non-positive counts and
	 * intervals, so if initConfig has not run, those replacements are 0.
	 */
	private int defaultTimeout;
	private int maxThumbnailSize = 90;
	/**
	 * Cached storage paths built lazily from the config; a null or empty value means the path is
	 * rebuilt on next access. initConfig and updateConfig reset all of them except photosPath and
	 * rootPath.
	 */
	private String docPath;
	private String musicPath;
	private String contactsPath;
	private String mediaPath;
	private String thumbnailPath;
	private String rootPath;
	private String filePath;
	private String tempPath;
	private String backupPath;
	private String calendarPath;
	private String previewPath;
	private String videoPath;
	private String photosPath;
	private int maxDownloadThreads;
	private int contactsBatchSize = 100;
	private final int maxItemsPerRequest = 100;
	private int photosBatchSize = 100;
	private int videosBatchSize = 100;
	private int musicBatchSize = 20 ;
	private int documentsBatchSize = 20;
	private int calendarBatchSize = 20;
	private int maxPreviewSize = 90;

    /**
     * Read and written only through the synchronized accessors, so a change made on one thread is
     * seen by others.
     */
    private boolean syncing = false;

    /**
     * Stays -1 until a config is applied; after that it holds the config's zoom value.
     */
    private float progressRatio = -1.0f;

	private String licenseKey;

    public SncConfiguration(Log log, SharedPreferences preferences, long lastSyncTime,long cacheTtlHours,String workspaceId,String defaultOpcoKey) {
        this.log = log;
        this.preferences = preferences;
		this.cacheTtlHours = 168L; // one week, in hours
		// 20 × 1024 bytes until updateConfig copies the config's limit.
		this.maxLogBytes = 20480L;
        this.workspaceId = workspaceId;
		this.defaultOpcoKey = defaultOpcoKey;

        sncConfig = new SncConfig(this.log);
        sncConfig.setVersion(sncVersion);
        // Restores the key saved by setOpcoKey, or the default when none was saved. defaultOpcoKey
        // must be assigned before this line because readOpcoKey reads it.
        opcoKey = readOpcoKey();
    }

	public final List<String> getUnsupportedModels() {
		return config.getUnsupportedModels();
	}

    public final SncConfig getSncConfig() {
        return sncConfig;
    }

    public final int getSelectedCarrierIndex() {
        return selectedCarrierIndex;
    }

    /**
     * Updates the in-memory key and persists it under "opcokey". commit writes synchronously, so a
     * later instance's readOpcoKey picks the key up. This does not reselect the carrier;
     * selectCarrier must be called for that.
     */
    public final void setOpcoKey(String opcoKey) {
        this.opcoKey = opcoKey;

        SharedPreferences.Editor editor = preferences.edit();

        editor.putString("opcokey", opcoKey);
        editor.commit();
    }

    public final synchronized boolean isSyncing() {
        return syncing;
    }

    private String readOpcoKey() {
        return preferences.getString("opcokey", defaultOpcoKey);
    }

	/**
	 * Installs a config and clears the cached paths so the lazy getters rebuild them from it, then
	 * copies network, retry, batch, URL and identity values. Unlike updateConfig, it sets appName
	 * and defaultTimeout to fixed values and leaves sizes, thresholds, carriers and the workspace
	 * id untouched. It also applies no fallbacks for non-positive values.
	 */
	public final void initConfig(Config config) {
        thumbnailPath = null;
		tempPath = null;
		mediaPath = null;
        filePath = null;
		backupPath = null;
		previewPath = null;
		videoPath = null;
        docPath = null;
		musicPath = null;
        contactsPath = null;
		calendarPath = null;
		appName = "SyncDrive";
		appVersionName = null;
		appBuildId = null;
		defaultTimeout = 50;
        this.config = config;
		// carrierId takes the config's upgrade URL and connectRetries its last-message value.
		// Below, lastSyncTime takes its max file size, licenseKey its log tag and progressRatio
		// its zoom. updateConfig uses the same mapping, so any change must be made in both
		// methods.
		carrierId = this.config.getUpgradeUrl();
		connectRetries = this.config.getLastMessage();
		socketTimeout = this.config.getSocketTimeout();
		maxUploadThreads = this.config.getMaxUploadThreads();
		maxHttpRetries = this.config.getMaxHttpRetries();
		maxDownloadThreads = this.config.getMaxDownloadThreads();
		maxRetryCount = this.config.getMaxRetryCount();
		retryIntervalSec = this.config.getRetryIntervalSec();
		contactsBatchSize = this.config.getContactsBatchSize();
		photosBatchSize = this.config.getPhotosBatchSize();
		videosBatchSize = this.config.getVideosBatchSize();
		musicBatchSize  = this.config.getMusicBatchSize();
		documentsBatchSize = this.config.getDocumentsBatchSize();
		calendarBatchSize = this.config.getCalendarBatchSize();
		maxThumbnailSize = this.config.getMaxThumbnailSize();
		maxPreviewSize = this.config.getMaxPreviewSize();
        lastSyncTime = this.config.getMaxFileSize();
		connectTimeout = this.config.getConnectTimeout();
        scaleFactor = this.config.getScaleFactor();
        appIdentifier = this.config.getBaseUrl();
        serverUrl = this.config.getServerUrl();
        uploadUrl = this.config.getUploadUrl();
		downloadUrl = this.config.getDownloadUrl();
		deleteUrl = this.config.getDeleteUrl();
		listUrl = this.config.getListUrl();
		syncUrl = this.config.getSyncUrl();
		authUrl = this.config.getAuthUrl();
		registrationUrl = this.config.getRegistrationUrl();
		cacheTtlHours = this.config.getCacheTtlHours();
		sessionToken = this.config.getSessionToken();
		deviceId = this.config.getDeviceId();
		userAgent = this.config.getUserAgent();
		licenseKey = this.config.getLogTag();
		progressRatio = this.config.getZoom();
    }

    /**
     * Builds the path once from the config with a trailing slash and caches it until initConfig or
     * updateConfig clears it; for example, a config value "files" yields "files/".
     */
    public final String getFilePath() {
        if (TextUtils.isEmpty(filePath)) {
            filePath = appendSlash(config.getFilePath());
        }
        return filePath;
    }

    /**
     * photosPath is never cleared by initConfig or updateConfig, so the value built from the first
     * config persists after a config change.
     */
    public final String getPhotosPath() {
        if (TextUtils.isEmpty(photosPath)) {
			photosPath = appendSlash(config.getPhotosPath());
        }
		return photosPath;
    }

	/**
	 * Appends unconditionally, so a value already ending in "/" gains a second one, and a null
	 * value yields "null/" through string concatenation.
	 */
	private static String appendSlash(String path) {
		return path + "/";
	}

	public final String getBackupPath() {
        if (TextUtils.isEmpty(backupPath)) {
			backupPath = appendSlash(config.getBackupPath());
        }
		return backupPath;
	}

    public final String getCalendarPath() {
        if (TextUtils.isEmpty(calendarPath)) {
			calendarPath = appendSlash(config.getCalendarPath());
        }
		return calendarPath;
	}

    public final String getVideoPath() {
        if (TextUtils.isEmpty(videoPath)) {
			videoPath = appendSlash(config.getVideoPath());
        }
		return videoPath;
	}

    public final String getTempPath() {
        if (TextUtils.isEmpty(tempPath)) {
			tempPath = appendSlash(config.getTempPath());
        }
		return tempPath;
	}

	public final String getThumbnailPath() {
		if (TextUtils.isEmpty(thumbnailPath)) {
			thumbnailPath = appendSlash(config.getThumbnailPath());
		}
		return thumbnailPath;
	}

	/**
	 * Unlike the other path getters it adds no trailing slash. Since neither config method resets
	 * rootPath, the first value stays cached across config changes.
	 */
	public final String getRootPath() {
		if (TextUtils.isEmpty(rootPath)) {
			rootPath = config.getRootPath();
		}
		return rootPath;
	}

	public final String getDocPath() {
		if (TextUtils.isEmpty(docPath)) {
			docPath = appendSlash(config.getDocPath());
		}
		return docPath;
    }

	public final String getMusicPath() {
		if (TextUtils.isEmpty(musicPath)) {
			musicPath = appendSlash(config.getMusicPath());
		}
		return musicPath;
    }

	public final String getContactsPath() {
		if (TextUtils.isEmpty(contactsPath)) {
			contactsPath = appendSlash(config.getContactsPath());
		}
		return contactsPath;
	}

    /**
     * Only the config's limit is consulted when no override is set, so this requires an installed
     * config in that case.
     */
    public final int getCacheLimit() {
        if (cacheLimit != null) {
            return cacheLimit;
        }
        return config.getCacheLimit();
    }

    public final boolean isMediaEnabled() {
        return config.isMediaEnabled();
    }

    public final String getAudioFormats() {
        return config.getAudioFormats();
    }

    public final String getDocumentFormats() {
        return config.getDocumentFormats();
    }

    public final String getRecipeName(String name) {
        return config.getRecipeName(name);
    }

    public final Recipe findRecipe(String recipeName, int width, int height) {
        return config.findRecipe(recipeName, width, height);
    }

    public final String getRecipeNameOrDefault(String assetId) {
        return config.getRecipeNameOrDefault(assetId);
    }

	public final String getCarrierId() {
		return carrierId;
	}

	public final int getMaxHttpRetries() {
		return maxHttpRetries;
	}

	public final int getMaxUploadThreads() {
		return maxUploadThreads;
	}

	public final int getSocketTimeout() {
		return socketTimeout;
	}

	public final int getConnectRetries() {
		return connectRetries;
	}

	public final int getMaxDownloadThreads() {
		return maxDownloadThreads;
	}

	public final String getServerUrl() {
		return serverUrl;
	}

	public final String getUploadUrl() {
		return uploadUrl;
	}

	public final String getDownloadUrl() {
		return downloadUrl;
	}

	public final String getDeleteUrl() {
		return deleteUrl;
	}

	public final String getListUrl() {
		return listUrl;
	}

	public final String getSyncUrl() {
		return syncUrl;
	}

	public final String getAuthUrl() {
		return authUrl;
	}

	public final String getRegistrationUrl() {
		return registrationUrl;
	}

	public final int getMaxRetryCount() {
		return maxRetryCount;
	}

	public final int getMaxUploadBytes() {
		return maxUploadBytes;
	}

	public final int getMaxDownloadBytes() {
		return maxDownloadBytes;
	}

	public final int getSmallFileThreshold() {
		return smallFileThreshold;
	}

	public final int getMediumFileThreshold() {
		return mediumFileThreshold;
	}

	public final int getMaxParallelUploads() {
		return maxParallelUploads;
	}

	public final int getMaxParallelDownloads() {
		return maxParallelDownloads;
	}

	public final int getMaxRetries() {
		return maxRetries;
	}

	public final int getBufferSize() {
		return bufferSize;
	}

	public final long getMaxLogBytes() {
		return maxLogBytes;
	}

	public final String getWorkspaceId() {
		return workspaceId;
	}

	public final long getCacheTtlHours() {
		return cacheTtlHours;
	}

	public final int getReadTimeout() {
		return readTimeout;
	}

	public final int getConnectTimeout() {
		return connectTimeout;
	}

	public final long getLastSyncTime() {
		return lastSyncTime;
	}

	public final String getAppName() {
		return appName;
	}

    public final String getSessionToken() {
        return sessionToken;
    }

	public final String getDeviceId() {
		return deviceId;
	}

	public final String getUserAgent() {
		return userAgent;
	}

	public final String getAppVersionName() {
		return appVersionName;
	}

	public final String getAppBuildId() {
		return appBuildId;
	}

	public final float getScaleFactor() {
		return scaleFactor;
	}

	public final int getDefaultTimeout() {
		return defaultTimeout;
	}

	public final int getRetryIntervalSec() {
		return retryIntervalSec;
	}

	public final int getContactsBatchSize() {
		return contactsBatchSize;
	}

	public final int getPhotosBatchSize() {
		return photosBatchSize;
	}

	public final int getVideosBatchSize() {
		return videosBatchSize;
	}

	public final int getMusicBatchSize() {
		return musicBatchSize;
	}

	public final int getDocumentsBatchSize() {
		return documentsBatchSize;
	}

	public final int getCalendarBatchSize() {
		return calendarBatchSize;
	}

	public final int getMaxThumbnailSize() {
		return maxThumbnailSize;
	}

	public final int getMaxPreviewSize() {
		return maxPreviewSize;
	}

	/**
	 * Returns an empty string instead of delegating when no config has been installed yet.
	 */
	public final String getConfigId() {
		return config != null ? config.getConfigId() : "";
	}

	public final int getMaxUploadQueueSize() {
		return config.getMaxUploadQueueSize();
	}
	public final int getMaxDownloadQueueSize() { return config.getMaxDownloadQueueSize(); }
	public final int getMaxThumbnailQueueSize() {
		return config.getMaxThumbnailQueueSize();
	}

	public final int getMaxPreviewQueueSize() {
		return config.getMaxPreviewQueueSize();
	}

	public final int getMaxPendingRequests() { return config.getMaxPendingRequests(); }

	public final int getZoomLevel() { return config.getZoomLevel(); }
	public final long getSyncInterval() { return config.getSyncInterval(); }

	public final long getBackupInterval() { return config.getBackupInterval(); }

	public final long getIdleTimeout() { return config.getIdleTimeout(); }

	public final long getBackgroundSyncInterval() {
		return config.getBackgroundSyncInterval();
	}

	public final long getKeepAliveInterval() {
		return config.getKeepAliveInterval();
	}

	public final long getSessionTimeout() {
		return config.getSessionTimeout();
	}

	public final long getTokenRefreshInterval() {
		return config.getTokenRefreshInterval();
	}

	public final boolean isBackgroundSyncEnabled() {
		return config.isBackgroundSyncEnabled();
	}

    public final boolean isWifiOnly() {
        return config.isWifiOnly();
    }

    /**
     * Returns the list itself, set by setCarrierList or updateConfig; selectCarrier indexes into
     * it.
     */
    public final List<CarrierDetails> getCarrierList() {
        return carrierList;
    }

    public final void setCarrierList(List<CarrierDetails> carrierList) {
        this.carrierList = carrierList;
    }

    public final String getOpcoKey() {
        return opcoKey;
    }

    /**
     * Keeps sncVersion in step with the new object; passing null clears the reference but leaves
     * the previous version.
     */
    public final void setSncConfig(SncConfig sncConfig) {
        this.sncConfig = sncConfig;
        if (sncConfig != null) {
            sncVersion = sncConfig.getVersion();
        }
    }

    /**
     * A null key falls back to the stored one. A key equal to the default, or still null, gives
     * -1. Otherwise the first carrier whose getOpCo equals the key wins: with carriers A, B, C and
     * key "B", the index is 1. No match or no list leaves -1.
     */
    public final void selectCarrier(String opcoKey) {
        if (opcoKey == null)
            opcoKey = readOpcoKey();

        if (!defaultOpcoKey.equals(opcoKey) && opcoKey != null) {
            selectedCarrierIndex = -1;
			if (carrierList != null) {
				int count = 0;
				for (CarrierDetails carrierDetails : carrierList) {
					if (carrierDetails.getOpCo().equals(opcoKey)) {
						selectedCarrierIndex = count;
						break;
					}
					count++;
				}
			}
        } else {
            selectedCarrierIndex = -1;
        }
    }

	public final Config.Analytics getAnalytics() {
		return config.getAnalytics();
	}

    /**
     * Sets a value to the "syncing" flag
     */
    public final synchronized void setSyncing(boolean b) {
        syncing = b;
    }

	public final float getProgressRatio() {
    	return progressRatio;
	}

	/**
	 * Applies a new config; the mime type names the recipe the workspace id is taken from.
	 */
	public final void applyConfigWithWorkspace(Config config, String mimeType) {
		// The mime type arrives as updateConfig's workspaceId argument, which is used only as the
		// key for getRecipeName.
		updateConfig(config, mimeType);
	}

	/**
	 * The name of the app's folder on the storage, as the config names it.
	 */
	public final String getConfigName() {
		// Returns the same field as getAppName.
		return appName;
	}

	public final String getLicenseKey() {
		return licenseKey;
	}

	/**
	 * Replaces the config and recomputes the derived fields; the workspaceId parameter is a recipe
	 * lookup key, not the id itself. Optional app strings are overwritten only when the config
	 * supplies a non-empty value, so earlier values survive blank entries.
	 */
	public final void updateConfig(Config config, String workspaceId) {

        this.config = config;
        thumbnailPath = null;
		tempPath = null;
		mediaPath = null;
        filePath = null;
		backupPath = null;
		previewPath = null;
		videoPath = null;
        docPath = null;
		musicPath = null;
        contactsPath = null;
		calendarPath = null;
		carrierId = this.config.getUpgradeUrl();
		connectRetries = this.config.getLastMessage();
		socketTimeout = this.config.getSocketTimeout();
		maxUploadThreads = this.config.getMaxUploadThreads();
		maxDownloadThreads = this.config.getMaxDownloadThreads();
		maxHttpRetries = this.config.getMaxHttpRetries();
		maxUploadBytes = this.config.getMaxUploadBytes();
		maxDownloadBytes = this.config.getMaxDownloadBytes();
		// The config gives kilobytes, so 512 becomes 524288 bytes; any value above 2097151
		// overflows int.
		smallFileThreshold = this.config.getSmallFileThresholdKb() * 1024;
		mediumFileThreshold = this.config.getMediumFileThresholdKb() * 1024;
		maxParallelUploads = this.config.getMaxParallelUploads();
		maxParallelDownloads = this.config.getMaxParallelDownloads();
		maxRetries = this.config.getMaxRetries();
		bufferSize = this.config.getBufferSize();
		maxLogBytes = this.config.getMaxLogBytes();
		maxRetryCount = this.config.getMaxRetryCount();
		retryIntervalSec = this.config.getRetryIntervalSec();
		contactsBatchSize = this.config.getContactsBatchSize();
		photosBatchSize = this.config.getPhotosBatchSize();
		videosBatchSize = this.config.getVideosBatchSize();
		musicBatchSize  = this.config.getMusicBatchSize();
		documentsBatchSize = this.config.getDocumentsBatchSize();
		calendarBatchSize = this.config.getCalendarBatchSize();
		maxThumbnailSize = this.config.getMaxThumbnailSize();
		maxPreviewSize = this.config.getMaxPreviewSize();
		// takes the digits following a 'w' in the recipe name as the workspace id
		Pattern pattern = Pattern.compile("^.+w([0-9]+).*");
		// Greedy .+ makes the match use the last 'w' followed by digits and requires at least one
		// character before it. For example, "img_w640_h480" gives "640", while "w640" alone does
		// not match. With no recipe name or no match, the previous workspaceId stays.
		if (getRecipeName(workspaceId) != null) {
			Matcher matcher = pattern.matcher(getRecipeName(workspaceId));
			if (matcher.find()) {
				this.workspaceId = matcher.group(1);
			}
		}
		// Replacing the list does not rerun selectCarrier, so selectedCarrierIndex can refer to
		// the old list until selectCarrier is called.
		carrierList = this.config.getCarriers();
		lastSyncTime = this.config.getMaxFileSize();
		connectTimeout = this.config.getConnectTimeout();
		readTimeout = this.config.getReadTimeout();
		retryDelay = this.config.getRetryDelay();
		batchSize = this.config.getBatchSize();
		batchLimit = this.config.getBatchSize();
		pageSize = this.config.getPageSize();
		pageLimit = this.config.getPageLimit();
		if (!TextUtils.isEmpty(this.config.getAppName())) {
			appName = this.config.getAppName();
		}
		if (!TextUtils.isEmpty(this.config.getAppVersionName())) {
			appVersionName = this.config.getAppVersionName();
		}
		if (!TextUtils.isEmpty(this.config.getAppBuildId())) {
			appBuildId = this.config.getAppBuildId();
		}

		scaleFactor = this.config.getScaleFactor();

		carrierList = this.config.getCarriers();
		appIdentifier = this.config.getBaseUrl();
		serverUrl = this.config.getServerUrl();
		uploadUrl = this.config.getUploadUrl();
		downloadUrl = this.config.getDownloadUrl();
		deleteUrl = this.config.getDeleteUrl();
		listUrl = this.config.getListUrl();
		syncUrl = this.config.getSyncUrl();
		authUrl = this.config.getAuthUrl();
		registrationUrl = this.config.getRegistrationUrl();
		cacheTtlHours = this.config.getCacheTtlHours();
		sessionToken = this.config.getSessionToken();
		deviceId = this.config.getDeviceId();
		userAgent = this.config.getUserAgent();
		// Any non-positive count, interval or batch size becomes defaultTimeout; for example, a
		// config batch size of 0 becomes 50 once initConfig has run. Fields not checked here, such
		// as connectTimeout, readTimeout or the byte limits, keep whatever the config gave.
		if (connectRetries <= 0) {
			connectRetries = defaultTimeout;
		}
		if (socketTimeout <= 0) {
			socketTimeout = defaultTimeout;
		}
		if (maxUploadThreads <= 0) {
			maxUploadThreads = defaultTimeout;
		}
		if (maxDownloadThreads <= 0) {
			maxDownloadThreads = defaultTimeout;
		}
		if (maxHttpRetries <= 0) {
			maxHttpRetries = defaultTimeout;
		}
		if (maxRetryCount <= 0) {
			maxRetryCount = defaultTimeout;
		}
		if (retryIntervalSec <= 0) {
			retryIntervalSec = defaultTimeout;
		}
		if (contactsBatchSize <= 0) {
			contactsBatchSize = defaultTimeout;
		}
		if (photosBatchSize <= 0) {
			photosBatchSize = defaultTimeout;
		}
		if (videosBatchSize <= 0) {
			videosBatchSize = defaultTimeout;
		}
		if (musicBatchSize <= 0) {
			musicBatchSize = defaultTimeout;
		}
		if (documentsBatchSize <= 0) {
			documentsBatchSize = defaultTimeout;
		}
		if (calendarBatchSize <= 0) {
			calendarBatchSize = defaultTimeout;
		}

		licenseKey = this.config.getLogTag();
		progressRatio = this.config.getZoom();
	}

}
