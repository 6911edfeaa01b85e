package com.minonia.configs;

import com.minonia.configs.carrier.CarrierDetails;
import com.minonia.configs.parsers.XmlCarrierParser;
import com.minonia.configs.parsers.XmlConfigParser;
import com.minonia.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Provides global configuration options for runtime.
 * <p>
 * It holds, among others, the supported recipes, content folders,
 * thumbnail and icon sizes, transfer buffer sizes and carrier details.
 * </p>
 */
public class Config {

    private String documentsFolder;

    private String logRoot;

    private String messagesFolder;

    private String mediaFolder;

    private String contactsFolder;

    private String host;

    private String accountName;

    private String previewRoot;

    private String tempRoot;

    private String thumbRoot;

    private String pilotNumber;

    /** The cloud app name. */
    private String appName = "MyDrive";

    /**
     * These stay null until set, so their getters return null before configuration.
     */
    private String storageRoot = null;

    private String cacheRoot = null;

    private String upgradeUrl = "http://vendor.example/web/upgrade/upgrade.html";

    private String backupRoot = "";

    /**
     * Five thumbnail sizes have setters taking a String, parsed with Integer.parseInt. Input that
     * is not numeric throws NumberFormatException and leaves the old value.
     */
    private int smallThumb = 50;

    private int mediumThumb = 50;

    private int largeThumb = 50;

    private int extraThumb = 50;

    private int hugeThumb = 50;

    private int listThumb = 50;

    private int gridThumb = 40;

    private int cardThumb = 100;

    private int iconThumb = 100;

    private int bannerThumb = 100;

    private int smallIcon = 20;

    private int mediumIcon = 20;

    private int tapLimit = 5;

    private int qualityLow = 90;

    private int qualityHigh = 90;

    /**
     * The preview size, update interval and events cache size are 0 until set.
     */
    private int previewWidth;

    private int previewHeight;

    private int updateInterval;

    private int eventsCachesSize;

    private long maxFileSize = 524288000L;

    private int jpegQuality = 80;

    private int pngQuality = 98;

    /**
     * This is separate from bufferSize. The two are set and read on their own, and neither follows
     * the other.
     */
    private int ioBufferSize = 9728;

    private float scaleFactor = 0.2F;

    /**
     * The list is final and getCarriers returns it as is. Callers that change the returned list
     * change this Config.
     */
    private final List<CarrierDetails> carriers = new ArrayList<>();

    private String audioFormats = "aiff,aif,aifc,m4a,flac,mp3,mp2,ogv,oga,ogx,ogg,spx,wav,wma";

    private String documentFormats = "csv,doc,docx,dot,htm,html,pdf,pps,ppt,pptx,ps,rtf,txt,wpd,wps,wpt,xls,xlsx,xml";

    private boolean mediaEnabled = true;

    private String defaultRecipeName;

    /**
     * This is the fallback of getFormatName only. getRecipeName falls back to defaultRecipeName
     * instead.
     */
    private final String defaultFormat = "MP3";

    private int photoMaxSize = 20971520;

    private int videoMaxSize = 20971520;

    private int maxThumbnailBytes = 358400;

    private int bufferSize = 1024;

    private int downloadThreads = 4;

    private int uploadThreads = 4;

    private int batchSize = 512;

    private int maxRetries = 3;

    private long uploadLimit = 20480L;

    private String baseUrl = "";

    private String downloadFolder = "CloudDownloads";

    private String cloudFolder = "";

    private String shareFolder = "";

    private String albumFolder = "";

    private String trashFolder = "";

    private String archiveFolder = "";

    private String photosFolder = "";

    private String musicFolder = "";

    private String thumbFolder = "";

    private long syncInterval = 168L;

    private int recentLimit = 6;

    private int pollInterval = 30000;

    /**
     * This is a separate field from maxRetries. Setting one does not affect the other.
     */
    private int retryCount = 0;

    private int expiryTime = 28799;

    private int sessionTimeout = 1800;

    /** List of recipes loaded from xml. */
    private List<Recipe> recipes = new ArrayList<>();

    /**
     * Arrays.asList gives a fixed-size list. Calling add or remove on the default list throws
     * UnsupportedOperationException. setUnsupportedModels replaces it.
     */
    private List<String> unsupportedModels = Arrays.asList(new String[] {"EK-GC120"});

    private int zoomSteps = 120;

    /**
     * This is 0 until setSyncTimestamp is called.
     */
    private long syncTimestamp;

    private String syncToken = "";

    private long maxUploadSizeBytes = 15203L;

    private long chunkSize = 383372L;

    /**
     * The chunk size setters are independent. Nothing here keeps min, small, chunk and max in any
     * order.
     */
    private long maxChunkSize = 256000L;

    private long minChunkSize = 2560L;

    private long smallChunkSize = 2560L;

    private long timeoutMs = 60000L;

    private boolean cacheEnabled = false;

    private boolean debugMode = false;

    private String primaryHost;

    private String secondaryHost;

    private String tertiaryHost;

    /**
     * -1 marks "no custom factor". Callers must test for it before using the value as a factor.
     */
    private float customFactor = -1.0F;

    private String fallbackHost;

    /** Service addresses and settings read from the config XML by XmlConfigParser. */
    @Getter @Setter private String absDvUrl, absNotifierUrl, absDvExtUrl, absPvaUrl, absCsUrl, absAtpUrl, absNabUrl,
            absMsgUrl, absMediaUrl, absOsgUrl, absTvUrl, videoTranscodeRecipe, myVideos, myDocuments, myPictures,
            myMusic, recentlyUploaded, batteryLevel, documentExtensions, audioExtensions, localExcludePathsPictures,
            localExcludePathsVideos, localExcludePathsMusic, localExcludePathsDocuments, localIncludePathsPictures,
            localIncludePathsVideos, localIncludePathsMusic, localIncludePathsDocuments, acraServerUrl, optional,
            mandatory, appUpgradeUrl, accountUrl;

    @Getter @Setter private int browseAllFiles, messageList, callDelete, smsDelete, mmsDelete, callImport, smsImport,
            mmsImport, smsBackupDaysSince, mmsBackupDaysSince, maxDownloadSizeKb, maxUploadSizeKb, maxChunkSizeKb,
            minChunkSizeKb, concurrentChunks, maxTranscodeSizeKb, shareNotificationItemLimit,
            smartAlbumNotificationItemLimit, maxUploadSizeFbImage, maxUploadSizeFbVideo, maxUploadSizeMsImage,
            maxUploadSizeMsVideo, upgradeStoragePercentage, upgradeStoragePercentagePersistent, maxEmailSizeKb,
            httpMaxAttempts, httpInitialRetryIntervalMilliSecs, backupDontStartSecs, nightlyBackupWindowStartSecOfDay,
            nightlyBackupWindowEndSecOfDay, fileCreateSocketTimeoutSecs;

    @Getter @Setter private long confirmAfterMobileUploadSizeKb, initialStorageSize, remindMeLaterIntervalHours,
            timelineDateUnknown, estimatedMmDownloadRate, estimatedDvDownloadRate, averageCallSize, averageSmsSize,
            averageMmsSize, messageDateDelta;

    @Getter @Setter private boolean forceMediaStreamOverHttp, cloudShare, musicShare;

    @Getter @Setter private float accountVersion;

    @Getter @Setter private List<String> cameraModels = new ArrayList<>();

    /**
     * Settings that SncConfiguration reads. The defaults are the ones SncConfiguration starts with,
     * so copying them over before any value was set keeps those defaults.
     */
    @Getter @Setter private String serverUrl, uploadUrl, downloadUrl, deleteUrl, listUrl, syncUrl, authUrl,
            registrationUrl, sessionToken, deviceId, userAgent, logTag, filePath, photosPath, backupPath, calendarPath,
            videoPath, tempPath, thumbnailPath, rootPath, docPath, musicPath, contactsPath, configId, appVersionName,
            appBuildId;

    @Getter @Setter private int lastMessage, socketTimeout, maxUploadThreads, maxHttpRetries, maxDownloadThreads,
            maxRetryCount, connectTimeout, readTimeout, retryDelay, pageSize, pageLimit, cacheLimit,
            maxUploadQueueSize, maxDownloadQueueSize, maxThumbnailQueueSize, maxPreviewQueueSize, maxPendingRequests;

    @Getter @Setter private int retryIntervalSec = 40, contactsBatchSize = 100, photosBatchSize = 100,
            videosBatchSize = 100, musicBatchSize = 20, documentsBatchSize = 20, calendarBatchSize = 20,
            maxThumbnailSize = 90, maxPreviewSize = 90, maxUploadBytes = 20971520, maxDownloadBytes = 20971520,
            smallFileThresholdKb = 1024, mediumFileThresholdKb = 512, maxParallelUploads = 4, maxParallelDownloads = 4;

    @Getter @Setter private long cacheTtlHours = 168L, maxLogBytes = 20480L, backupInterval, idleTimeout,
            backgroundSyncInterval, keepAliveInterval, tokenRefreshInterval;

    @Getter @Setter private boolean backgroundSyncEnabled, wifiOnly;

    /** -1 until a config supplies it, as SncConfiguration's progress ratio. */
    @Getter @Setter private float zoom = -1.0F;

    /** The text of each other element of the config XML, under the element's name (feature switches, pages). */
    private final Map<String, String> settings = new LinkedHashMap<String, String>();

    /** The default Analytics instance. */
    private final Analytics analytics = new Analytics(this);

    /** Logger instance. */
    private final Log logger;

    /**
     * Constructor. The two long arguments are not applied; the sync interval
     * and the upload limit keep their defaults.
     *
     * @param logger the Log instance.
     * @param baseUrl the base content URL.
     * @param syncInterval not used.
     * @param uploadLimit not used.
     */
    public Config(final Log logger, String baseUrl, long syncInterval, long uploadLimit) {
        this.logger = logger;
        this.baseUrl = baseUrl;
        // Both fields get their defaults again here. The long arguments never take effect, and
        // only setSyncInterval and setUploadLimit change these values.
        this.syncInterval = 168L;
        this.uploadLimit = 20480L;
    }

    /**
     * Sets the base content URL specific to the particular deployment.
     *
     * @param url the content URL.
     */
    public final void setBaseUrl(final String url) {
        this.baseUrl = url;
    }

    /**
     * Returns the base content URL specific to the particular deployment.
     *
     * @return the content URL.
     */
    public final String getBaseUrl() {
        return this.baseUrl;
    }

    /**
     * sets the root directory for downloaded files.
     *
     * @param folder the downloads root.
     */
    public final void setDownloadFolder(final String folder) {
        this.downloadFolder = folder;
    }

    /**
     * Returns the download folder followed by a slash.
     * @return the download path.
     */
    public final String getDownloadPath() {
        // No check for a trailing slash is made. "dir/" gives "dir//", and a null folder gives
        // "null/".
        return downloadFolder + "/";
    }

    public final void setAppName(final String name) {
        this.appName = name;
    }

    public final String getAppName() {
        return this.appName;
    }

    public final void setStorageRoot(final String storageRoot) {
        this.storageRoot = storageRoot;
    }

    public final String getStorageRoot() {
        return this.storageRoot;
    }

    public final void setCacheRoot(final String cacheRoot) {
        this.cacheRoot = cacheRoot;
    }

    public final String getCacheRoot() {
        return this.cacheRoot;
    }

    public final String getPreviewRoot() {
        return this.previewRoot;
    }

    public final void setPreviewRoot(final String previewRoot) {
        this.previewRoot = previewRoot;
    }

    public final String getTempRoot() {
        return this.tempRoot;
    }

    public final void setTempRoot(final String tempRoot) {
        this.tempRoot = tempRoot;
    }

    public final String getThumbRoot() {
        return this.thumbRoot;
    }

    public final void setThumbRoot(final String thumbRoot) {
        this.thumbRoot = thumbRoot;
    }

    public final String getLogRoot() {
        return this.logRoot;
    }

    public final void setLogRoot(final String logRoot) {
        this.logRoot = logRoot;
    }

    public final String getDocumentsFolder() { return this.documentsFolder; }

    public final void setDocumentsFolder(final String documentsFolder) { this.documentsFolder = documentsFolder; }

    public final String getMessagesFolder() { return this.messagesFolder; }

    public final void setMessagesFolder(final String messagesFolder) { this.messagesFolder = messagesFolder; }

    public final String getContactsFolder() { return this.contactsFolder; }

    public final void setContactsFolder(final String contactsFolder) { this.contactsFolder = contactsFolder; }

    public final String getMediaFolder() { return this.mediaFolder; }

    public final void setMediaFolder(final String mediaFolder) { this.mediaFolder = mediaFolder; }

    public final int getSmallThumb() { return this.smallThumb; }

    /**
     * A non-numeric string throws NumberFormatException before the assignment, so smallThumb keeps
     * its previous value.
     */
    public final void setSmallThumb(final String smallThumb) { this.smallThumb = Integer.parseInt(smallThumb); }

    public final int getMediumThumb() { return this.mediumThumb; }

    public final void setMediumThumb(final String mediumThumb) { this.mediumThumb = Integer.parseInt(mediumThumb); }

    public final int getLargeThumb() { return this.largeThumb; }

    public final void setLargeThumb(final String largeThumb) { this.largeThumb = Integer.parseInt(largeThumb); }

    public final int getExtraThumb() { return this.extraThumb; }

    public final void setExtraThumb(final String extraThumb) { this.extraThumb = Integer.parseInt(extraThumb); }

    public final int getHugeThumb() { return this.hugeThumb; }

    public final void setHugeThumb(final String hugeThumb) { this.hugeThumb = Integer.parseInt(hugeThumb); }

    public final int getPhotoMaxSize() { return this.photoMaxSize; }

    public final void setPhotoMaxSize(final int photoSize) { this.photoMaxSize = photoSize; }

    /**
     * Returns the maximum allowed bytes for image thumbnail generation.
     * @return int.
     */
    public final int getMaxThumbnailBytes() { return this.maxThumbnailBytes; }

    /**
     * Sets the max allowed bytes for image thumbnail generation.
     * @param bytes the size in bytes.
     */
    public final void setMaxThumbnailBytes(final int bytes) { this.maxThumbnailBytes = bytes; }

    public final void setBufferSize(final int bufferSize) { this.bufferSize = bufferSize; }

    public final void setDownloadThreads(final int downloadThreads) { this.downloadThreads = downloadThreads; }

    public final void setUploadThreads(final int uploadThreads) { this.uploadThreads = uploadThreads; }

    public final int getDownloadThreads() { return this.downloadThreads; }

    public final int getBufferSize() { return this.bufferSize; }

    public final int getUploadThreads() { return this.uploadThreads; }

    public final void setBatchSize(final int batchSize) { this.batchSize = batchSize; }

    public final int getBatchSize() { return this.batchSize; }

    public final void setMaxRetries(final int maxRetries) { this.maxRetries = maxRetries; }

    public final int getMaxRetries() { return this.maxRetries; }

    public final int getVideoMaxSize() { return this.videoMaxSize; }

    public final void setVideoMaxSize(final int videoSize) { this.videoMaxSize = videoSize; }

    public final int getListThumb() { return this.listThumb; }

    public final void setListThumb(final int listThumb) { this.listThumb = listThumb; }

    public final int getGridThumb() { return this.gridThumb; }

    public final void setGridThumb(final int gridThumb) { this.gridThumb = gridThumb; }

    public final int getCardThumb() { return this.cardThumb; }

    public final void setCardThumb(final int cardThumb) { this.cardThumb = cardThumb; }

    public final int getIconThumb() { return this.iconThumb; }

    public final void setIconThumb(final int iconThumb) { this.iconThumb = iconThumb; }

    public final int getBannerThumb() { return this.bannerThumb; }

    public final void setBannerThumb(final int bannerThumb) { this.bannerThumb = bannerThumb; }

    public final int getSmallIcon() { return this.smallIcon; }

    public final void setSmallIcon(final int smallIcon) { this.smallIcon = smallIcon; }

    public final int getMediumIcon() { return this.mediumIcon; }

    public final void setMediumIcon(final int mediumIcon) { this.mediumIcon = mediumIcon; }

    public final int getTapLimit() { return this.tapLimit; }

    public final void setTapLimit(final int tapLimit) { this.tapLimit = tapLimit; }

    public final int getQualityLow() { return this.qualityLow; }

    public final void setQualityLow(final int qualityLow) { this.qualityLow = qualityLow; }

    public final void setQualityHigh(final int qualityHigh) { this.qualityHigh = qualityHigh; }

    public final int getQualityHigh() { return this.qualityHigh; }

    public final String getBackupRoot() { return this.backupRoot; }

    public final void setBackupRoot(final String backupRoot) { this.backupRoot = backupRoot; }

    /**
     * Provides the name of the default recipe to use for this application flavor.
     *
     * @param name the default recipe name.
     */
    public final void setDefaultRecipeName(final String name) {
        this.defaultRecipeName = name;
    }

    /**
     * Returns the name of the first recipe with the given mime type,
     * or the default recipe name if there is none.
     *
     * @param mimeType the mime type to look for.
     * @return the recipe name.
     */
    public final String getRecipeName(final String mimeType) {
        // The first recipe in list order with a matching mime type wins. A null mimeType throws
        // only if the list is non-empty. With no match, the result is null until
        // setDefaultRecipeName has been called.
        String name;
        for (Recipe recipe : recipes) {
            if (mimeType.equals(recipe.getMimeType())) {
                name = recipe.getName();
                return name;
            }
        }
        name = defaultRecipeName;
        return name;
    }

    /**
     * Returns the name of the first recipe with the given mime type, else the default recipe name,
     * else the default format.
     *
     * @param mimeType the mime type to look for.
     * @return the recipe name, never null.
     */
    public final String getRecipeNameOrDefault(final String mimeType) {
        final String name = getRecipeName(mimeType);
        return name != null ? name : defaultFormat;
    }

    /**
     * Returns the recipe matching the given mime type, width and height.
     *
     * @param mimeType the mime type to look for.
     * @param width the width to look for.
     * @param height the height to look for.
     * @return the matching recipe, or null if there is none.
     */
    public final Recipe findRecipe(final String mimeType, final int width, final int height) {
        // Width, height and mime type must all match. Recipes without width or height never match.
        // The null checks come before intValue() so unboxing cannot throw.
        Iterator<Recipe> iterator = recipes.iterator();
        Recipe recipe;
        while (iterator.hasNext()) {
            recipe = iterator.next();
            if (recipe.getWidth() != null && width == recipe.getWidth().intValue() && recipe.getHeight() != null
                    && height == recipe.getHeight().intValue() && recipe.getMimeType() != null
                    && mimeType.equals(recipe.getMimeType())) {
                return recipe;
            }
        }
        recipe = null;
        return recipe;
    }

    /**
     * Returns the name of the first recipe with the given mime type,
     * or "MP3" if there is none.
     *
     * @param mimeType the mime type to look for.
     * @return the format name.
     */
    public final String getFormatName(final String mimeType) {
        // This is the same lookup as getRecipeName. Only the fallback differs, which is "MP3" here
        // and never null.
        String name;
        for (Recipe recipe : recipes) {
            if (mimeType.equals(recipe.getMimeType())) {
                name = recipe.getName();
                return name;
            }
        }
        name = defaultFormat;
        return name;
    }

    /**
     * Clears the Config carrier list.
     */
    public final void clearCarriers() {
        this.carriers.clear();
    }

    /**
     * Adds a CarrierDetails instance to the Config carrier list.
     *
     * @param carrier the CarrierDetails instance to add.
     */
    public final void addCarrier(final CarrierDetails carrier) {
        this.carriers.add(carrier);
    }

    /**
     * Returns the Config carrier list.
     *
     * @return the carrier list.
     */
    public final List<CarrierDetails> getCarriers() {
        return this.carriers;
    }

    /**
     * Sets the maximum size of a file.
     *
     * @param size the maximum file size.
     */
    public final void setMaxFileSize(final long size) {
        this.maxFileSize = size;
    }

    /**
     * Returns the maximum size of a file.
     *
     * @return the maximum file size.
     */
    public final long getMaxFileSize() {
        return this.maxFileSize;
    }

    /**
     * Sets the default quality of a compressed PNG image.
     *
     * @param quality the quality (%).
     */
    public final void setPngQuality(final int quality) {
        this.pngQuality = quality;
    }

    /**
     * Returns the default quality of a compressed PNG image.
     *
     * @return the encoding quality (%).
     */
    public final int getPngQuality() {
        return this.pngQuality;
    }

    /**
     * Sets the default quality of a compressed JPG image.
     *
     * @param quality the quality (%).
     */
    public final void setJpegQuality(final int quality) {
        this.jpegQuality = quality;
    }

    /**
     * Returns the default quality of a compressed JPG image.
     *
     * @return the encoding quality (%).
     */
    public final int getJpegQuality() {
        return this.jpegQuality;
    }

    public final String getHost() { return this.host; }

    public final void setHost(final String host) { this.host = host; }

    public final String getAccountName() { return this.accountName; }

    public final void setAccountName(final String accountName) { this.accountName = accountName; }

    public final String getPilotNumber() { return this.pilotNumber; }

    public final void setPilotNumber(final String pilotNumber) { this.pilotNumber = pilotNumber; }

    /**
     * Sets the URL where the newest version can be retrieved; "http://" is
     * prepended when the value does not start with "http".
     * @param value The upgrade URL.
     */
    public final void setUpgradeUrl(final String value) {
        this.upgradeUrl = value.startsWith("http") ? value : "http://" + value;
    }

    /**
     * Returns the URL where the newest version can be retrieved.
     * @return the upgrade url.
     */
    public final String getUpgradeUrl() {
        return this.upgradeUrl;
    }

    /**
     * sets the scale factor.
     *
     * @param scaleFactor the scale factor.
     */
    public final void setScaleFactor(final String scaleFactor) {
        // Float.parseFloat throws on null or non-numeric input, and the old factor stays. For
        // example, "0.5" sets 0.5.
        this.scaleFactor = Float.parseFloat(scaleFactor);
    }

    /**
     * Returns the scale factor.
     *
     * @return the scale factor
     */
    public final float getScaleFactor() {
        return this.scaleFactor;
    }

    public final boolean isMediaEnabled() { return this.mediaEnabled; }

    public final void setMediaEnabled(final boolean enabled) { this.mediaEnabled = enabled; }

    /**
     * sets the IO buffer size used for data transfer tasks.
     *
     * @param size the IO buffer size.
     */
    public final void setIoBufferSize(int size) {
        this.ioBufferSize = size;
    }

    /**
     * Returns the IO buffer size used for data transfer tasks.
     *
     * @return the IO buffer size.
     */
    public final int getIoBufferSize() {
        return this.ioBufferSize;
    }

    public final String getAudioFormats() {
        return this.audioFormats;
    }

    public final void setAudioFormats(final String audioFormats) {
        this.audioFormats = audioFormats;
    }

    public final String getDocumentFormats() {
        return this.documentFormats;
    }

    public final void setDocumentFormats(final String documentFormats) {
        this.documentFormats = documentFormats;
    }

    public final long getUploadLimit() {
        return uploadLimit;
    }

    public final void setUploadLimit(final long uploadLimit) {
        this.uploadLimit = uploadLimit;
    }

    public final int getPreviewWidth() {
        return previewWidth;
    }

    public final void setPreviewWidth(final int previewWidth) {
        this.previewWidth = previewWidth;
    }

    public final int getPreviewHeight() {
        return previewHeight;
    }

    public final void setPreviewHeight(final int previewHeight) {
        this.previewHeight = previewHeight;
    }

    /**
     * This reads updateInterval, which is 0 until set.
     */
    public final int getDefaultUpdateInterval() { return this.updateInterval; }

    public final void setDefaultUpdateInterval(final int updateInterval) { this.updateInterval = updateInterval; }

    public final int getEventsCachesSize() { return this.eventsCachesSize; }

    public final void setEventsCachesSize(final int eventsCachesSize) { this.eventsCachesSize = eventsCachesSize; }

    public final void setCloudFolder(final String cloudFolder) { this.cloudFolder = cloudFolder; }

    public final void setShareFolder(final String shareFolder) { this.shareFolder = shareFolder; }

    public final void setAlbumFolder(final String albumFolder) { this.albumFolder = albumFolder; }

    public final void setTrashFolder(final String trashFolder) { this.trashFolder = trashFolder; }

    public final void setArchiveFolder(final String archiveFolder) { this.archiveFolder = archiveFolder; }

    public final void setPhotosFolder(final String photosFolder) { this.photosFolder = photosFolder; }

    public final void setMusicFolder(final String musicFolder) { this.musicFolder = musicFolder; }

    public final void setThumbFolder(final String thumbFolder) { this.thumbFolder = thumbFolder; }

    public final String getCloudFolder() { return this.cloudFolder; }

    public final String getShareFolder() { return this.shareFolder; }

    public final String getAlbumFolder() { return this.albumFolder; }

    public final String getTrashFolder() { return this.trashFolder; }

    public final String getArchiveFolder() { return this.archiveFolder; }

    public final String getPhotosFolder() { return this.photosFolder; }

    public final String getMusicFolder() { return this.musicFolder; }

    public final String getThumbFolder() { return this.thumbFolder; }

    public final int getRecentLimit() { return this.recentLimit; }

    public final void setRecentLimit(final int recentLimit) { this.recentLimit = recentLimit; }

    public final int getPollInterval() { return this.pollInterval; }

    public final void setPollInterval(final int pollInterval) { this.pollInterval = pollInterval; }

    public final int getSessionTimeout() { return this.sessionTimeout; }

    public final void setSessionTimeout(final int sessionTimeout) { this.sessionTimeout = sessionTimeout; }

    public final int getRetryCount() { return this.retryCount; }

    public final void setRetryCount(final int retryCount) { this.retryCount = retryCount; }

    public final int getExpiryTime() { return this.expiryTime; }

    public final void setExpiryTime(final int expiryTime) { this.expiryTime = expiryTime; }

    /**
     * set the list of recipes for config instance.
     * @param value list of recipes
     */
    public final void setRecipes(final List<Recipe> value) {
        // The caller's list is stored by reference, with no copy. A null list makes the recipe
        // lookups throw on their next call.
        this.recipes = value;
    }

    public final long getSyncInterval() { return this.syncInterval; }

    public final void setSyncInterval(final long syncInterval) { this.syncInterval = syncInterval; }

    public final void setUnsupportedModels(final List<String> unsupportedModels) {
        // The caller's list is stored by reference. Once set, its own mutability applies, not the
        // fixed-size default's.
        this.unsupportedModels = unsupportedModels;
    }

    public final List<String> getUnsupportedModels() { return this.unsupportedModels; }

    /**
     * This returns zoomSteps, which setZoomSteps writes.
     */
    public final int getZoomLevel() { return this.zoomSteps; }

    public final void setZoomSteps(final int zoomSteps) { this.zoomSteps = zoomSteps; }

    public final long getSyncTimestamp() { return this.syncTimestamp; }

    public final void setSyncTimestamp(final long syncTimestamp) {
        this.syncTimestamp = syncTimestamp;
    }

    /**
     * Returns the current sync token.
     *
     * @return the sync token String.
     */
    public final String getSyncToken() { return this.syncToken; }

    /**
     * Sets the current sync token.
     *
     * @param syncToken the sync token.
     */
    public final void setSyncToken(final String syncToken) { this.syncToken = syncToken; }

    public final long getMaxUploadSizeBytes() { return this.maxUploadSizeBytes; }

    public final long getChunkSize() { return this.chunkSize; }

    public final long getSmallChunkSize() { return this.smallChunkSize; }

    public final long getMinChunkSize() { return this.minChunkSize; }

    public final long getMaxChunkSize() { return this.maxChunkSize; }

    public final void setMaxUploadSizeBytes(final long maxUploadSizeBytes) {
        this.maxUploadSizeBytes = maxUploadSizeBytes;
    }

    public final void setChunkSize(final long chunkSize) {
        this.chunkSize = chunkSize;
    }

    public final void setSmallChunkSize(final long smallChunkSize) {
        this.smallChunkSize = smallChunkSize;
    }

    public final void setMinChunkSize(final long minChunkSize) {
        this.minChunkSize = minChunkSize;
    }

    public final void setMaxChunkSize(final long maxChunkSize) {
        this.maxChunkSize = maxChunkSize;
    }

    public final long getTimeoutMs() { return this.timeoutMs; }

    public final void setTimeoutMs(final long timeoutMs) { this.timeoutMs = timeoutMs; }

    public final boolean isCacheEnabled() { return this.cacheEnabled; }

    public final void setCacheEnabled(final boolean cacheEnabled) { this.cacheEnabled = cacheEnabled; }

    public final boolean isDebugMode() { return this.debugMode; }

    public final void setDebugMode(final boolean debugMode) { this.debugMode = debugMode; }

    public final String getPrimaryHost() { return this.primaryHost; }

    public final void setPrimaryHost(final String primaryHost) { this.primaryHost = primaryHost; }

    public final String getSecondaryHost() { return this.secondaryHost; }

    public final void setSecondaryHost(final String secondaryHost) {
        this.secondaryHost = secondaryHost;
    }

    public final String getTertiaryHost() { return this.tertiaryHost; }

    public final void setTertiaryHost(final String tertiaryHost) {
        this.tertiaryHost = tertiaryHost;
    }

    /**
     * Sets the custom factor; -1 means none is set.
     * @param customFactor the factor.
     */
    public final void setCustomFactor(final float customFactor) { this.customFactor = customFactor; }

    public final float getCustomFactor() { return this.customFactor; }

    public final void setFallbackHost(String fallbackHost) { this.fallbackHost = fallbackHost; }

    public final String getFallbackHost() { return this.fallbackHost; }

    /** The text of the config XML's element of that name that no setter above takes; null when there is none. */
    public final String getSetting(final String name) {
        return settings.get(name);
    }

    public final void putSetting(final String name, final String value) {
        settings.put(name, value);
    }

    /**
     * Returns the Analytics settings holder.
     * @return the Analytics holder.
     */
    public final Analytics getAnalytics() {
        return analytics;
    }

    /**
     * Parses the given input stream for carrier configs.
     *
     * @param stream the InputStream to parse.
     * @return true if the parsing was successful.
     * @throws IOException            if the parsing threw an I/O error.
     * @throws XmlPullParserException if the parsing threw an XML parser error.
     */
    public final boolean parseCarriers(final InputStream stream) throws IOException, XmlPullParserException {
        // The parser writes carriers straight into this Config. The boolean is the parser's own
        // result.
        final XmlCarrierParser parser = new XmlCarrierParser(this.logger, stream);
        return parser.parse(this);
    }

    /**
     * Parses the given input stream for app configs.
     *
     * @param stream the InputStream to parse.
     * @return true if the parsing was successful.
     * @throws IOException            if the parsing threw an I/O error.
     * @throws XmlPullParserException if the parsing threw an XML parser error.
     */
    public final boolean parseConfig(final InputStream stream) throws IOException, XmlPullParserException {
        // The parser writes settings straight into this Config through its setters. Parsing errors
        // surface as the declared exceptions.
        final XmlConfigParser parser = new XmlConfigParser(this.logger, stream);
        return parser.parseConfig(this);
    }

    /**
     * Helper holder class for collecting analytics-related settings.
     */
    public static class Analytics {

        final Config config;
        public boolean enabled;
        public String trackingKey;
        public String clientId;
        public String endpoint;
        public String userAgent;
        public int timeoutSeconds;
        public String provider;
        public String appId;
        public String appKey;
        public String url;
        public int periodicSendInterval;

        /**
         * Constructor.
         * @param config the Config instance.
         */
        public Analytics(final Config config) {
            // This keeps a back-reference to the owning Config. Analytics starts disabled, with a 240
            // second timeout.
            this.config = config;
            this.enabled = false;
            this.timeoutSeconds = 240;
        }
    }
}
