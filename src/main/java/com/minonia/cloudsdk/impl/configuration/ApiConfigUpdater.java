/*
 * Downloads SNC configuration files over HTTP, writes them to device storage, parses them back
 * from disk, and keeps one shared SncConfiguration, a set of stored version numbers and registered
 * listeners in step with the result. The global path, downloadGlobalConfig, fetches the "default"
 * SNC and uses it to download a carrier list to the backup path. The operator path,
 * downloadOpCoConfig, fetches an operator SNC, then a handset config and optionally a versioned
 * Account file, keeping up to three Account versions on disk. restoreConfigFromFiles rebuilds the
 * in-memory state from the files these downloads leave behind. The global download builds its URL
 * from the field set by setLocationUri, while operator downloads use the URI stored by
 * saveLocationUri.
 */
package com.minonia.cloudsdk.impl.configuration;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.minonia.cloudsdk.api.CloudSDKException;
import com.minonia.cloudsdk.api.CloudSDKException.ErrorCode;
import com.minonia.cloudsdk.utils.Converter;
import com.minonia.cloudsdk.utils.PreferenceManager;
import com.minonia.storage.preferences.PreferencesEndPoint;
import com.minonia.cloudsdk.utils.transport.http.HttpRequest;
import com.minonia.cloudsdk.utils.transport.http.HttpRequestData;
import com.minonia.cloudsdk.utils.transport.http.HttpRequestDataFactory;
import com.minonia.cloudsdk.utils.transport.http.HttpResponseData;
import com.minonia.configs.Config;
import com.minonia.configs.carrier.CarrierDetails;
import com.minonia.configs.snc.SncConfig;
import com.minonia.configs.snc.SncConfiguration;
import com.minonia.storage.DataStorage;
import com.minonia.storage.HandsetStorageDetectionReason;
import com.minonia.storage.exceptions.FallbackException;
import com.minonia.storage.factory.FileFactory;
import com.minonia.storage.factory.FileInputStreamFactory;
import com.minonia.storage.io.CustomFileInputStream;
import com.minonia.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StreamCorruptedException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Owns the SncConfiguration it builds in the constructor; the download methods are synchronized on
 * the instance, so a version compare, a download and the matching preference write run as one step
 * per instance.
 */
public class ApiConfigUpdater {

    private final Log logger;
    private final Context context;
    private final HttpRequest httpRequest;
    private final HttpRequestDataFactory requestDataFactory;
    private final DataStorage dataStorage;
    private final FileFactory fileFactory;
    private final FileInputStreamFactory fileInputStreamFactory;
    private final PreferenceManager preferenceManager;
    /**
     * Sent as an int parameter with value 0 on every operator SNC request; the "default" request
     * carries no parameters.
     */
    private final String versionKey = "version";
    /**
     * Base URL for the "default" SNC download only, set through setLocationUri; it is separate
     * from the URI kept in preferences.
     */
    private String locationUri;
    /**
     * Set to true at the start of every operator download, whether or not that download later
     * succeeds.
     */
    private boolean configLoaded = false;

    private final Converter converter;
    /**
     * Only element 0 is used; every load and restore clears and reparses that same object, so its
     * contents reflect the last parse.
     */
    private final List<Config> configs;
    private final SncConfiguration sncConfiguration;

    /**
     * Guarded by its own monitor rather than the instance lock, so adding a listener does not wait
     * for a running download; listeners are called in registration order, and a listener added
     * twice is called twice.
     */
    private final List<SncConfigurationChangeListener> listeners =
        new ArrayList<SncConfigurationChangeListener>();

    /**
     * Within this class only CARRIER and CARRIER_AND_CLIENT are ever sent to listeners.
     */
    public static enum ConfigChangedType {CARRIER, CARRIER_AND_CLIENT, CLIENT, OTHER};

    /**
     * Called synchronously on the thread that applied the change, while the listener list lock is
     * held.
     */
    public interface SncConfigurationChangeListener {
        void onConfigChanged(ConfigChangedType configChangedType);
    }

    public ApiConfigUpdater(final Log logger, final Context context, final List<Config> configs,
                            final Converter converter, final HttpRequest httpRequest,
                            final HttpRequestDataFactory requestDataFactory,
                            final DataStorage dataStorage, final FileFactory fileFactory,
                            final FileInputStreamFactory fileInputStreamFactory,
                            final PreferenceManager preferenceManager,
                            final PreferencesEndPoint endpoint) {
        this.logger = logger;
        this.context = context;
        this.configs = configs;
        this.converter = converter;
        this.httpRequest = httpRequest;
        this.requestDataFactory = requestDataFactory;
        this.dataStorage = dataStorage;
        this.fileFactory = fileFactory;
        this.fileInputStreamFactory = fileInputStreamFactory;
        this.preferenceManager = preferenceManager;
        // Built once from the endpoint's SharedPreferences plus fixed arguments;
        // getSncConfiguration returns this same object, so callers see every later update made
        // here.
        sncConfiguration =
            new SncConfiguration(
                this.logger, endpoint.getSharedPreferences(), 20480L, 168L,
                "480", "default");
    }

    public final synchronized CarrierDetails downloadGlobalConfig(final boolean forceSave)
                                                       throws CloudSDKException {
        //download global:
        int currentVersion = 0;
        // A null result means the file downloaded but failed parsing or validation, which earns
        // exactly one retry; HTTP or IO failures throw instead and are not retried.
        SncConfig snc = downloadSncConfig("default");

        if (snc == null) {
            snc = downloadSncConfig("default");
        }

        if (snc == null) {
            throw new CloudSDKException(ErrorCode.ERR_ILLEGAL, "[downloadGlobalConfig] SNC config " +
                                        "is null");
        }
        // Example: stored version 3 and downloaded version "5" give an update; stored 5 and
        // downloaded "5" give no update unless forceSave is true, as it is from
        // refreshCarrierDetails.
        currentVersion = preferenceManager.getStoredVersion();
        int newVersion = Converter.toInt(snc.getVersion());
        boolean updatedConfig = newVersion > currentVersion || forceSave;

        CarrierDetails carrierDetails = null;
        if (updatedConfig) {
            // The carriers value from the SNC serves as the download URL; the list is written to
            // the backup path, which restoreConfigFromFiles and carrierConfigExists later read.
            Config config = loadCarrierConfig(snc.getCarriers(), dataStorage.getBackupConfigPath());
            if (config == null || config.getCarriers() == null || config.getCarriers().isEmpty()) {
                throw new CloudSDKException(ErrorCode.ERR_ILLEGAL, "[downloadGlobalConfig] "
                                            + "No carrier found in response");
            } else {
                // Update the carrier list with parsed entries from config.
                sncConfiguration.setCarrierList(config.getCarriers());
                // Reparses the backup file and re-selects a carrier from the stored OpCo key, so
                // the selected index checked below reflects the new list.
                restoreConfigFromFiles(true);

                // Without a selected carrier, return the first item.
                if (sncConfiguration.getSelectedCarrierIndex() == -1) {
                    carrierDetails = config.getCarriers().get(0);
                } else {
                    // An index outside the new list makes this null, unlike
                    // getStoredCarrierDetails, which falls back to the first entry.
                    carrierDetails = getCarrierDetails();
                }

                // Saved only after the carrier list parsed; the throw above leaves the stored
                // version unchanged, so the next call downloads again.
                preferenceManager.saveVersion(newVersion);
            }
        } else {
            // Version wasn't updated: restore the stored carrier list.
            restoreConfigFromFiles(true);
            // May be null when no carrier file could be restored and the list is empty.
            carrierDetails = getStoredCarrierDetails();
        }
        return carrierDetails;
    }

    /**
     * @return {@link CarrierDetails} carrier config associated to
     *         Operator Company.
     */
    private CarrierDetails getStoredCarrierDetails() {
        CarrierDetails details = null;
        List<CarrierDetails> carrierList = sncConfiguration.getCarrierList();
        if (carrierList != null && !carrierList.isEmpty()) {
            try {
                details = carrierList.get(sncConfiguration.getSelectedCarrierIndex());
            } catch (Exception e) {
                // Means there are carriers but not match with key in SNC config
                // e.g all carriers configured as testing and opco flag wasn't set.
                details = carrierList.get(0);
            }
        }
        return details;
    }

    /**
     * Forces the carrier list to be downloaded, saved and re-parsed even when the global version
     * is unchanged.
     */
    public final synchronized CarrierDetails refreshCarrierDetails() throws CloudSDKException {
        CarrierDetails details = null;
        details = downloadGlobalConfig(true);
        return details;
    }

    /**
     * Uses the manager's target URL as the OpCo id and applies the download only when its version
     * is newer than the stored one.
     */
    public final synchronized void downloadConfig(final ApiConfigManager apiConfigManager) throws
            CloudSDKException {
        downloadOpCoConfig(apiConfigManager,
                           apiConfigManager.getTargetUrl(), false);
    }

    /**
     * Applies the operator download whatever the stored version is.
     */
    public final synchronized void forceDownloadConfig(final ApiConfigManager apiConfigManager,
                                                 final boolean filterLicensekeys)
            throws CloudSDKException {
        downloadOpCoConfig(apiConfigManager, apiConfigManager.getTargetUrl(), true);
    }

    /**
     * Order matters: the carrier list is ensured first, then the operator SNC is fetched and
     * applied, then preferences are committed and state is restored from disk.
     */
    private synchronized void downloadOpCoConfig(
                final ApiConfigManager apiConfigManager, final String opCo,
                final boolean forceDownload) throws CloudSDKException {

        // "default" is reserved for the global download, so it is rejected here along with null or
        // empty ids.
        if (TextUtils.isEmpty(opCo) || "default".equals(opCo)) {
            throw new CloudSDKException(ErrorCode.ERR_ILLEGAL, String
                    .format("Invalid OpCo (%s) - Can not download local config",
                            opCo));
        }

        configLoaded = true;

        // If no client config file exists, reset the stored version.
        try {
            // With no client config file on disk the version is reset to 0, so any positive
            // downloaded version counts as newer.
            File existingConfigurationFile = fileFactory.newFile(dataStorage.getConfigPath());
            if (!existingConfigurationFile.exists()) {
                preferenceManager.setVersion(0);
            }

            // Fetches the global carrier list first when the backup file is missing; any failure
            // there is swallowed by the catch below.
            if (!carrierConfigExists()) {
                refreshCarrierDetails();
            }
        } catch (CloudSDKException e) {
            // Carrier download failures do not stop the OpCo config download.
        }

        int currentVersion = preferenceManager.getCurrentVersion();
        SncConfig snc = downloadSncConfig(opCo);
        if (snc == null) {
            snc = downloadSncConfig(opCo);
        }

        if (snc != null) {
            int newVersion = Converter.toInt(snc.getVersion());
            boolean updatedConfig = forceDownload || (newVersion > currentVersion);

            if (updatedConfig) {
                // The new SNC is applied before the handset config is loaded, so the license key
                // and Account version below come from it.
                sncConfiguration.setSncConfig(snc);

                // A handset config reference leads to a download into the client config path;
                // without one the manager falls back to initConstants.
                if (!TextUtils.isEmpty(sncConfiguration.getSncConfig().getHandsetConfig())) {
                    Config config = loadHandsetConfig(snc.getHandsetConfig(),
                            dataStorage.getConfigPath());
                    if (config != null) {
                        notifyConfigChanged(config, ConfigChangedType.CARRIER_AND_CLIENT);
                        // The license key is used as the URL of the Account file, and the progress
                        // ratio as its version number.
                        String licenseKey = this.sncConfiguration.getLicenseKey();
                        float version = this.sncConfiguration.getProgressRatio();
                        if (!TextUtils.isEmpty(licenseKey)) {
                            // Also rejects NaN; this throw sits outside the inner try, so it
                            // leaves the method before the broadcast, the version save and the
                            // preference commit.
                            if (!(version > 0)) {
                                throw new CloudSDKException(
                                                     ErrorCode.ERR_PARS_INT,
                                                     "Invalid version for Nab Account " +
                                                      "file:" + version);
                            }
                            // The float is concatenated as text: version 2.5 gives
                            // "Account_2.5.xml" and version 3 gives "Account_3.0.xml".
                            File destinationFile = fileFactory.newFile(
                                             dataStorage.getConfigDir(context),
                                             "Account_" + version + ".xml");
                            String destinationPath = destinationFile.getAbsolutePath();

                            try {
                                String currentPath = null;
                                float currentAccountVersion =
                        preferenceManager.getFloatPreference("nabaccountcurrentversion");
                                // Rotation example: current 2.0, N1 1.0, N2 0.5 and new 3.0 become
                                // current 3.0, N1 2.0, N2 1.0, and Account_0.5.xml is deleted; an
                                // equal or lower version skips the download.
                                if (version > currentAccountVersion) {
                                    downloadNabAccountFile(licenseKey, destinationPath,
                                            destinationPath);
                                    // manage files names and keys in prefs
                                    currentAccountVersion = preferenceManager.
                    getFloatPreference("nabaccountcurrentversion");
                                    float N1version = preferenceManager
                    .getFloatPreference("nabaccountn1version");
                                    float N2version = preferenceManager
                    .getFloatPreference("nabaccountn2version");
                                    preferenceManager
                    .putFloatPreference("nabaccountcurrentversion", version);
                                    preferenceManager
                    .putFloatPreference("nabaccountn1version", currentAccountVersion);
                                    preferenceManager
                    .putFloatPreference("nabaccountn2version", N1version);

                                    // delete file
                                    if (N2version > 0) {
                                        File fileN2 =
                                        fileFactory.newFile(
                                                dataStorage.getConfigDir(context),
                                                "Account_" + N2version + ".xml");
                                        currentPath = fileN2.getAbsolutePath();
                                        deleteNabAccountFile(currentPath);
                                    }
                                }
                            } catch (CloudSDKException ce) {
                             // The new version is not stored, so the next call downloads again.
                             newVersion = currentVersion;
                            }
                        }
                    }
                } else {
                    apiConfigManager.initConstants();
                }
                // Sent after every applied update, whether the handset branch or the initConstants
                // branch ran.
                Intent intent =
                        new Intent("com.minonia.cloudsdk.intent.action.MIN_BATTERY_CONFIG_LEVEL_CHANGED");
                context.sendBroadcast(intent);
                // Holds the value reset in the catch above when the Account download failed, so
                // that case is downloaded again on the next call.
                preferenceManager.setVersion(newVersion);
            }
        }
        // Commits even when both SNC attempts returned null and nothing was applied.
        preferenceManager.commitChanges();
        // Runs on every path that reaches here, reparsing the client config, carriers and saved
        // SNC from disk into memory.
        restoreConfigFromFiles(false);
    }

    public final SncConfiguration getSncConfiguration() {
        return sncConfiguration;
    }

    /**
     * Download the SNC configuration file of the given operating company, store it
     * at the alternate config path and parse it.
     *
     * @param opCo The operating company id.
     * @return The downloaded and parsed SNC configuration file, or null if it is not valid.
     * @throws CloudSDKException
     */
    private SncConfig downloadSncConfig(final String opCo) throws CloudSDKException {
        ArrayList<byte[]> sncFile = null;
        SncConfig snc = null;
        CustomFileInputStream stream = null;
        HttpResponseData response = null;

        String altPath = dataStorage.getAltConfigPath();

        // An empty path, one containing the text "null", or the bare config file name with no
        // directory counts as unusable.
        if(TextUtils.isEmpty(altPath)
          || altPath.contains("null") || String.format("/%s",
                             "sncconfig").equals(altPath)) {
           // The stored path is unusable, set up the storage again.
           dataStorage.initStorage("cloudsdk.ApiConfigUpdater", false,
               sncConfiguration.getConfigName());
        }

        String connectUrl = null;
        // The global SNC uses the in-memory locationUri; operator SNCs need the URI saved in
        // preferences and throw when it is missing.
        if ("default".equals(opCo)) {
            connectUrl = locationUri;
        } else {
            connectUrl = this.getSavedLocationUri();
            if (TextUtils.isEmpty(connectUrl)) {
                throw new CloudSDKException(ErrorCode.ERR_URL,
                        "Can not download local SNC config: NabUtil.SNC_LOCATION_URI is empty");
            }
        }
        // Example: base "x/snc" becomes "x/snc/" and then "x/snc/DE" for OpCo "DE"; a base already
        // ending in "/" is left as it is.
        if (connectUrl != null && !connectUrl.endsWith("/")) {
            connectUrl = connectUrl + "/";
        }

        connectUrl = connectUrl + opCo;
        snc = new SncConfig(logger);

        HttpRequestData requestData = requestDataFactory.create(connectUrl);
        if (!"default".equals(opCo)) {
            requestData.addIntParameter(versionKey, 0);
        }
        // The request is sent with the Authorization and Accept-encoding headers removed.
        httpRequest.setTokenExpired(true);
        requestData.addHeaderToRemove("Authorization");
        requestData.addHeaderToRemove("Accept-encoding");

        // Set up the GET method.
        response = httpRequest.doGet(requestData);
        try {
            // A non-200 status throws ERR_HTTP_CODE carrying the status and reason phrase; the
            // finally block still runs.
            if (response.getStatusCode() != HttpURLConnection.HTTP_OK) {
                httpRequest.closeResponse(response);
                throw new CloudSDKException(ErrorCode.ERR_HTTP_CODE,
                        response.getStatusCode(), 0, response.getReasonPhrase());
            } else {
                sncFile = new ArrayList<byte[]>();
                int length = 0;
                // The body is buffered as chunks with a total length, so it can be written a
                // second time after a storage switch.
                length = dataStorage.readChunks(response.getContent(), sncFile);

                try {
                    dataStorage.writeChunks(sncFile, dataStorage.getAltConfigPath(), length);
                } catch (FallbackException e) {
                    // On a FallbackException the storage is switched and getAltConfigPath is asked
                    // again, so the retry writes to the new location; a second failure becomes
                    // ERR_NO_SPACE.
                    dataStorage.switchStorage("cloudsdk.ApiConfigUpdater",
                        HandsetStorageDetectionReason.READ_WRITE_ACCESS, sncConfiguration
                            .getConfigName());
                    try {
                        dataStorage.writeChunks(sncFile, dataStorage.getAltConfigPath(), length);
                    } catch (FallbackException retryError) {
                        throw new CloudSDKException(ErrorCode.ERR_NO_SPACE);
                    }
                }

                // Parsing reads the file back from disk, so the SNC in memory matches what
                // restoreConfigFromFiles will later read.
                stream = dataStorage.openInputStream(dataStorage.getAltConfigPath());
                snc = new SncConfig(logger);
                // A file that fails to parse or validate is deleted and null is returned, which
                // makes both callers retry once.
                if (!snc.parseConfig(stream) || !snc.isValid()) {
                    // File exists on disk but is not valid. Remove it.
                    new File(dataStorage.getAltConfigPath()).delete();
                    snc = null;
                }
            }
        } catch (IOException e) {
            // IO failures are thrown, while XML parse failures delete the file and return null
            // like an invalid file.
            throw new CloudSDKException(ErrorCode.ERR_IO, e);
        } catch (XmlPullParserException e) {
            // File exists on disk but is not valid. Remove it.
            new File(dataStorage.getAltConfigPath()).delete();
            snc = null;
        } finally {
            httpRequest.closeResponse(response);
            IOUtils.closeQuietly(stream);
        }
        return snc;
    }

    /**
     * Writes the response body to destination; when that write raises FallbackException, storage
     * is switched and destinationAlt is tried once. destinationAlt is a path the caller computed
     * before the switch.
     */
    private void downloadNabAccountFile(String url, String destination, String destinationAlt) throws CloudSDKException {
        ArrayList<byte[]> sncFile = null;
        int length = 0;
        HttpResponseData response = null;

        HttpRequestData requestData = requestDataFactory.create(url);

        httpRequest.setTokenExpired(true);
        requestData.addHeaderToRemove("Authorization");
        requestData.addHeaderToRemove("Accept-encoding");

        try {
            response = httpRequest.doGet(requestData);
            if (response.getStatusCode() != HttpURLConnection.HTTP_OK) {
                httpRequest.closeResponse(response);
                throw new CloudSDKException(ErrorCode.ERR_HTTP_CODE,
                                            response.getStatusCode());
            } else {
                sncFile = new ArrayList<byte[]>();
                length = dataStorage.readChunks(response.getContent(), sncFile);

                try {
                  dataStorage.writeChunks(sncFile, destination, length);
                } catch (FallbackException e) {
                  dataStorage.switchStorage("cloudsdk.ApiConfigUpdater",
                               HandsetStorageDetectionReason.READ_WRITE_ACCESS,
                               sncConfiguration.getConfigName());
                    try {
                      dataStorage.writeChunks(sncFile, destinationAlt, length);
                    } catch (FallbackException retryError) {
                     throw new CloudSDKException(ErrorCode.ERR_NO_SPACE);
                    }
                }
            }

        } catch (IOException e) {
            throw new CloudSDKException(ErrorCode.ERR_IO, e);
        } finally {
            httpRequest.closeResponse(response);
        }

    }


    /**
     * Download the carrier list and parse it into the client config.
     *
     * @return {@link Config} the config holding the downloaded carriers.
     * @throws CloudSDKException
     */
    private Config loadCarrierConfig(final String handsetConfigUrl, final String configPath) throws
            CloudSDKException {
        CustomFileInputStream response = null;
        // The carriers are cleared only after the download succeeds, so a failed download leaves
        // the previous carrier list in place.
        Config config = configs.get(0);
        try {
            downloadNabAccountFile(handsetConfigUrl, configPath, dataStorage.getBackupConfigPath());
            // Parsing always reads the backup path, whatever configPath the file was written to.
            response = dataStorage.openInputStream(dataStorage.getBackupConfigPath());
            config.clearCarriers();
            config.parseCarriers(response);
        } catch (IOException e) {
            throw new CloudSDKException(ErrorCode.ERR_IO, e);
        } catch (XmlPullParserException e) {
            throw new CloudSDKException(ErrorCode.ERR_XML, e);
        } catch (Exception e) {
            throw new CloudSDKException(ErrorCode.ERR_GENERIC, e);
        } finally {
            IOUtils.closeQuietly(response);
        }
        return config;
    }

    /**
     * Download and store handset specific configuration file.
     *
     * @return {@link Config} the updated client config file.
     * @throws CloudSDKException
     */
    private Config loadHandsetConfig(final String handsetConfigUrl, final String configPath) throws
            CloudSDKException {
        CustomFileInputStream response = null;
        // Same element as loadCarrierConfig: its carriers are cleared and the handset file is
        // parsed as a full client config.
        Config config = configs.get(0);
        try {
            downloadNabAccountFile(handsetConfigUrl, configPath, dataStorage.getConfigPath());
            // Parsing always reads the client config path, whatever configPath the file was
            // written to.
            response = dataStorage.openInputStream(dataStorage.getConfigPath());
            config.clearCarriers();
            config.parseConfig(response);
        } catch (IOException e) {
            throw new CloudSDKException(ErrorCode.ERR_IO, e);
        } catch (XmlPullParserException e) {
            throw new CloudSDKException(ErrorCode.ERR_XML, e);
        } catch (Exception e) {
            throw new CloudSDKException(ErrorCode.ERR_GENERIC, e);
        } finally {
            IOUtils.closeQuietly(response);
        }
        return config;
    }

    /**
     * Uses the version from the current SNC, not the stored preference: 2.5 maps to
     * Account_2.5.xml, and a version of 0 or less, or a missing file, gives null.
     */
    public final String getNabAccountFilePath() {
        String account_file_path = null;

        float current_version = this.sncConfiguration.getProgressRatio();
        if (current_version > 0) {
            File account_file = fileFactory.newFile(
                          dataStorage.getConfigDir(context),
                          "Account_" + current_version + ".xml");
            account_file_path = account_file.getAbsolutePath();
            if (!fileExists(account_file_path)) {
                account_file_path = null;
            }
        }
        return account_file_path;
    }

    private boolean fileExists(final String filePath) {
        File checkFile = fileFactory.newFile(filePath);
        boolean exist = checkFile.exists();

        return exist;
    }

    /**
     * Existence is checked through fileFactory, but deletion uses a plain File; the result of
     * delete is ignored.
     */
    private void deleteNabAccountFile(String filePath) {
        if (fileExists(filePath)) {
            File fileToDelete = new File(filePath);
            fileToDelete.delete();
        }
    }

    /**
     * Deletes the files named by all three rotated versions, then removes their preference keys,
     * so the next Account download counts as newer than anything stored.
     */
    public final void clearNabAccountFiles() {

        float currentVersion =
                this.preferenceManager
                        .getFloatPreference("nabaccountcurrentversion");
        float N1version =
                this.preferenceManager
                        .getFloatPreference("nabaccountn1version");
        float N2version =
                this.preferenceManager
                        .getFloatPreference("nabaccountn2version");

        File currentFile =
                fileFactory.newFile(
                        dataStorage.getConfigDir(context),
                        "Account_" + currentVersion + ".xml");
        String currentPath = currentFile.getAbsolutePath();
        File N1File =
                fileFactory.newFile(
                        dataStorage.getConfigDir(context),
                        "Account_" + N1version + ".xml");
        String N1Path = N1File.getAbsolutePath();
        File N2File =
                fileFactory.newFile(
                        dataStorage.getConfigDir(context),
                        "Account_" + N2version + ".xml");
        String N2Path = N2File.getAbsolutePath();

        deleteNabAccountFile(currentPath);
        deleteNabAccountFile(N1Path);
        deleteNabAccountFile(N2Path);

        List<String> preferenceKeys = new ArrayList<String>();
        preferenceKeys.add("nabaccountcurrentversion");
        preferenceKeys.add("nabaccountn1version");
        preferenceKeys.add("nabaccountn2version");
        preferenceManager.removePreferences(preferenceKeys);
    }

    /**
     * Read locationUri
     */
    public final String getLocationUri() {
        return locationUri;
    }


    /**
     * Sets locationUri
     */
    public final void setLocationUri(final String locationUri) {
        this.locationUri = locationUri;
    }

    /**
     * Returns null until saveLocationUri has stored a value; operator SNC downloads throw in that
     * case.
     */
    public final String getSavedLocationUri() {
        return context.getSharedPreferences("ch_prefs", Context.MODE_PRIVATE)
                .getString("location.uri", null);
    }

    /**
     * An empty or null value removes the key instead of storing an empty string; commit writes
     * synchronously.
     */
    public final void saveLocationUri(String connectUrl) {
        SharedPreferences settings = context.getSharedPreferences("ch_prefs", Context.MODE_PRIVATE);
        if (TextUtils.isEmpty(connectUrl)) {
            settings.edit().remove("location.uri").commit();
        } else {
            settings.edit().putString("location.uri", connectUrl).commit();
        }
    }

    /**
     * Kept under a key separate from the current URI; no method of this class reads it.
     */
    public final void savePrevLocationUri(String prevConnectUrl) {
        SharedPreferences settings = context.getSharedPreferences("ch_prefs", Context.MODE_PRIVATE);
        if (TextUtils.isEmpty(prevConnectUrl)) {
            settings.edit().remove("prev_location.uri").commit();
        } else {
            settings.edit().putString("prev_location.uri", prevConnectUrl).commit();
        }
    }

    /**
     * Returns true only when the carrier file was found and parsed. A missing carrier file with a
     * null alternate path throws FileNotFoundException, which is caught and skips carrier
     * selection and the syncing flag.
     */
    public final boolean restoreConfigFromFiles(final boolean carriersOnly) {
        // read configs from disk
        boolean ret = false;
        Config config = configs.get(0);
        CustomFileInputStream inputStream = null;
        CustomFileInputStream inputFileStream = null;
        try {
            if (!carrierConfigExists()) {
                String altPath = dataStorage.getAltConfigPath();
                if (altPath == null) {
                 throw new FileNotFoundException();
                }
                //if no config exists restore based on default values
                ret = false;
            } else {
                if (!carriersOnly) {
                    // Restore client config file.
                    inputStream = dataStorage.openInputStream(dataStorage.getConfigPath());
                    config.parseConfig(inputStream);
                    // Closed explicitly because the same variable is reused for the saved SNC
                    // below; the finally block closes it again quietly.
                    inputStream.close();
                }

                // Read stored carriers and update carrier list.
                inputFileStream = dataStorage.openInputStream(dataStorage.getBackupConfigPath());
                // The carrier list is cleared before parsing, so the file's entries replace the
                // old ones instead of being appended.
                config.clearCarriers();
                config.parseCarriers(inputFileStream);
                inputFileStream.close();

                if (!carriersOnly) {
                    // Notify dependencies about snc configuration change.
                    notifyConfigChanged(config, ConfigChangedType.CARRIER_AND_CLIENT);
                } else {
                    // Set new carrier list received and notify only carrier changes.
                    sncConfiguration.setCarrierList(config.getCarriers());
                    notifyListeners(ConfigChangedType.CARRIER);
                }

                ret = true;
            }

            // Read saved configuration.
            if (!carriersOnly) {
                 // Runs even when no carrier file exists, provided the alternate path is set.
                 inputStream = dataStorage.openInputStream(dataStorage.getAltConfigPath());
                 SncConfig savedConfig = new SncConfig(logger);
                 savedConfig.parseConfig(inputStream);
                 inputStream.close();
                 sncConfiguration.setSncConfig(savedConfig);
            }

            // Select the carrier of the stored OpCo key and update the syncing flag.
            sncConfiguration.selectCarrier(sncConfiguration.getOpcoKey());
            // Syncing ends up true after a full restore and false after a carriers-only restore.
            sncConfiguration.setSyncing(!carriersOnly);
        } catch (FileNotFoundException e) {
            // ret keeps the result reached so far.
        } catch (StreamCorruptedException e) {
            // ret keeps the result reached so far.
        } catch (IOException e) {
            // ret keeps the result reached so far.
        } catch (SecurityException e) {
            // ret keeps the result reached so far.
        } catch (XmlPullParserException e) {
            // ret keeps the result reached so far.
        } finally {
            IOUtils.closeQuietly(inputStream);
            IOUtils.closeQuietly(inputFileStream);
        }
        return ret;
    }

    /**
     * The carrier config counts as present only when the backup config file exists (none before the
     * storage is set up, on the first download).
     */
    public final boolean carrierConfigExists() {
        final String path = dataStorage.getBackupConfigPath();
        return path != null && fileFactory.newFile(path).exists();
    }

    /**
     * Covers the client, backup (carrier) and alternate (SNC) paths; a SecurityException on one
     * file is caught so the remaining files are still tried.
     */
    public final void deleteConfigFiles() {
        String[] path = new String[] {dataStorage.getConfigPath(),
                dataStorage.getBackupConfigPath(), dataStorage.getAltConfigPath()};
        for (String filePath : path) {
            if (fileExists(filePath)) {
                // Delete file on storage.
                try {
                    File fileToDelete = fileFactory.newFile(filePath);
                    fileToDelete.delete();
                } catch (SecurityException e) {
                    // The file stays when access is denied.
                }
            }
        }
    }

    /**
     * The config is applied with a fixed MIME type before listeners run, so they see the updated
     * SncConfiguration.
     */
    private void notifyConfigChanged(final Config config, final ConfigChangedType configChangedType) {
        sncConfiguration.applyConfigWithWorkspace(config,
                "video/mp4");
        notifyListeners(configChangedType);
    }

    /**
     * Callbacks run while the list lock is held, so addConfigChangeListener from another thread
     * waits until all listeners have returned.
     */
    private void notifyListeners(final ConfigChangedType configChangedType) {
        synchronized (listeners) {
            for (SncConfigurationChangeListener listener : listeners) {
                listener.onConfigChanged(configChangedType);
            }
        }
    }

    public final void addConfigChangeListener(final SncConfigurationChangeListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    /**
     * Returns null for an index outside the list, including -1 when no carrier is selected, rather
     * than falling back to the first entry.
     */
    public final CarrierDetails getCarrierDetails() {
        CarrierDetails details = null;
        List<CarrierDetails> tmpList = sncConfiguration.getCarrierList();

        if (tmpList != null && !tmpList.isEmpty()) {
            try {
                details = tmpList.get(sncConfiguration.getSelectedCarrierIndex());
            } catch (Exception e) {
                // Means there are carriers but not match with key in SNC config
                // e.g all carriers configured as testing and opco flag wasn't set.
                details = null;
            }
        }
        return details;
    }

}
