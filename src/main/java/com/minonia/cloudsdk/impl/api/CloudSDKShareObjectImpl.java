/*
 * Builds, once per process, the shared set of SDK services and hands them out through getters.
 * These services cover device properties, file storage, preferences, maintenance mode, network
 * status, HTTP transport, vault sync and cache, and the share database schema. The constructor
 * wires them eagerly, each later object taking earlier ones. A static singleton is created by
 * createInstance, read by getInstance and cleared by close. Server code messages come from
 * string-array resources as code/message pairs, and the configuration manager is built only on
 * first request.
 */
package com.minonia.cloudsdk.impl.api;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.minonia.android.cloudsdk.R;
import com.minonia.cloudsdk.api.CloudSDKException;
import com.minonia.cloudsdk.api.CloudSDKException.ErrorCode;
import com.minonia.cloudsdk.api.IPDPreferences;
import com.minonia.cloudsdk.impl.configuration.Client;
import com.minonia.cloudsdk.impl.configuration.CloudSDKConfigurationManager;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.db.provider.CsDbSchema;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.sync.VaultCache;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.sync.VaultSyncManager;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.sync.provider.VaultContract;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.sync.provider.VaultDatabase;
import com.minonia.cloudsdk.impl.test.PDTestEnv;
import com.minonia.cloudsdk.utils.Converter;
import com.minonia.cloudsdk.utils.DeviceDetails;
import com.minonia.cloudsdk.utils.OfflineModeManager;
import com.bridato.syncdrive.android.model.util.PackageNameHelper;
import com.minonia.cloudsdk.utils.PreferenceManager;
import com.minonia.storage.preferences.PreferencesEndPoint;
import com.minonia.storage.preferences.PreferencesEndPointImpl;
import com.bridato.syncdrive.android.model.util.WifiStatusProvider;
import com.minonia.cloudsdk.utils.transport.http.ConnectionClient;
import com.minonia.cloudsdk.utils.transport.http.ConnectionClientFactoryImpl;
import com.minonia.cloudsdk.utils.transport.http.HttpRequest;
import com.minonia.cloudsdk.utils.transport.http.HttpRequestHelper;
import com.minonia.storage.DataStorage;
import com.minonia.storage.HandsetStorageHandler;
import com.minonia.storage.Storage;
import com.minonia.storage.configuration.DeviceProperties;
import com.minonia.storage.configuration.DevicePropertiesImpl;
import com.minonia.storage.factory.impl.CustomFileInputStreamFactoryImpl;
import com.minonia.storage.factory.impl.FileFactoryImpl;
import com.minonia.storage.factory.impl.FileOutputStreamFactoryImpl;
import com.minonia.storage.factory.impl.RandomAccessFileFactoryImpl;
import com.minonia.storage.factory.impl.StatFsFactoryImpl;
import com.minonia.storage.file.manager.LocalFileManager;
import com.minonia.storage.file.manager.LocalFileManagerImpl;
import com.minonia.storage.io.StreamInputCollection;
import com.minonia.storage.io.StreamOutputCollection;
import com.minonia.storage.io.StreamRandomAccessCollection;
import com.minonia.storage.util.Environment;
import com.minonia.util.Log;

import java.util.HashMap;

public class CloudSDKShareObjectImpl implements ICloudSDKShareObject {

  /**
   * Used as the name of the preferences end point.
   */
  public static final String NAME = "CloudSDK";
  private static final String TAG = "CloudSDKShareObjectImpl";

  /**
   * Singleton set by the first successful createInstance and reset to null by close.
   */
  private static ICloudSDKShareObject _instance;
  private final Log mLog;
  private final Context mContext;
  private final HttpRequest mHttpRequest;
  private final ConnectionClient mConnectionClient;
  private final HttpRequestHelper mHttpRequestHelper;
  private final Converter mConverter;
  private final DeviceProperties mDeviceProperties;
  private final MaintenanceMode mMaintenanceMode;
  private final PreferenceManager mPreferenceManager;
  private final OfflineModeManager mOfflineModeManager;
  private final Client mClient;
  private final DataStorage mDataStorage;
  private final WifiStatusProvider mWifiStatusProvider;
  private final ConnectionClientFactoryImpl mConnectionClientFactoryImpl;
  private final PreferencesEndPoint mPreferencesEndPoint;
  private final Storage mStorage;
  private final LocalFileManagerImpl mLocalFileManagerImpl;
  private final VaultContract mVaultContract;
  private final VaultDatabase mVaultDatabase;
  private final VaultSyncManager mVaultSyncManager;
  private final VaultCache mVaultCache;
  private final CsDbSchema mCsDbSchema;
  private PDTestEnv mPDTestEnv;
  /**
   * Built lazily by getConfigurationManager, so it is null until that first call.
   */
  private CloudSDKConfigurationManager mConfigurationManager;

  /**
   * Not final because setPDPreferences replaces it.
   */
  private PDPreferencesImpl mPDPreferences;

  /**
   * Code-to-message maps filled once in the constructor and only read afterwards.
   */
  private HashMap<Integer, String> mStorageServerCodeMapMsg = new HashMap<Integer, String>();
  private HashMap<Integer, String> mAuthenticationServerCodeMapMsg = new HashMap<Integer, String>();

  protected static final boolean LOCAL_DEBUG = false;

  /**
   * Construction order matters because later objects take earlier ones. mPreferencesEndPoint comes
   * before mPDPreferences and mMaintenanceMode, and mStorage before mDataStorage and
   * mLocalFileManagerImpl. The network chain runs mWifiStatusProvider, then mOfflineModeManager,
   * then the connection factory, mConnectionClient and finally mHttpRequest, which also needs
   * mConverter, mClient and mMaintenanceMode.
   */
  public CloudSDKShareObjectImpl(Context context, Log log) {
    super();
    mLog = log;
    mContext = context;

    mPDTestEnv = new PDTestEnv();

    // Must follow the mContext assignment, because loadServerCodeFromResources reads resources
    // through mContext. A malformed array makes the constructor throw.
    loadServerCodeFromResources(mStorageServerCodeMapMsg, R.array.storage_server_codes);
    loadServerCodeFromResources(mAuthenticationServerCodeMapMsg, R.array.authentication_server_codes);

    mConverter = new Converter(context, mLog);

    com.minonia.storage.util.Environment environment = new Environment();
    StatFsFactoryImpl statFsFactory = new StatFsFactoryImpl();

    // The screen layout bits and tablet flag are read here only to be handed to
    // DevicePropertiesImpl.
    Configuration configuration = context.getResources().getConfiguration();
    int screenLayout = configuration.screenLayout;
    boolean isTablet = DeviceDetails.isTablet(context);
    mDeviceProperties =
            new DevicePropertiesImpl(context, mLog, environment, statFsFactory, screenLayout,
                    isTablet);
    Resources resources = context.getResources();
    mClient = new Client();

    FileFactoryImpl fileFactoryImpl = new FileFactoryImpl();
    Environment environmentImpl = new Environment();
    HandsetStorageHandler handset =
            new HandsetStorageHandler(mLog, mContext, true, fileFactoryImpl, environmentImpl);
    mStorage = new Storage(mLog, handset);
    mPreferencesEndPoint = new PreferencesEndPointImpl(context, NAME);
    // The preferences object shares the same end point and Client instance that the rest of the
    // SDK gets from this object.
    mPDPreferences = new PDPreferencesImpl(context, mPreferencesEndPoint, mClient);
    mMaintenanceMode = new MaintenanceMode(context, mLog, mPreferencesEndPoint);

    Storage storage = mStorage;
    Object lookupOnPlaceholder = DataStorage.defaultFalse;
    StatFsFactoryImpl statFsFactoryImpl = new StatFsFactoryImpl();
    FileFactoryImpl fileFactoryImpl2 = new FileFactoryImpl();
    StreamOutputCollection streamOutputCollection = new StreamOutputCollection();
    FileOutputStreamFactoryImpl fileOutputStreamFactoryImpl =
            new FileOutputStreamFactoryImpl(streamOutputCollection);
    StreamInputCollection streamInputCollection = new StreamInputCollection();
    CustomFileInputStreamFactoryImpl customFileInputStreamFactoryImpl =
            new CustomFileInputStreamFactoryImpl(streamInputCollection);
    // DataStorage receives mStorage plus its own stat, file and stream factories, each backed by a
    // fresh stream collection.
    mDataStorage =
            new DataStorage(mLog, mContext, storage, statFsFactoryImpl, fileFactoryImpl2,
                    fileOutputStreamFactoryImpl, customFileInputStreamFactoryImpl,
                    "clientconfig", "carrier", "sncconfig");

    // A second output-stream factory with its own collection goes to the local file manager, so it
    // does not share the one given to mDataStorage.
    StreamOutputCollection streamOutputCollection2 = new StreamOutputCollection();
    FileOutputStreamFactoryImpl fileOutputStreamFactoryImpl2 =
            new FileOutputStreamFactoryImpl(streamOutputCollection2);
    StreamRandomAccessCollection streamRandomAccessCollection = new StreamRandomAccessCollection();
    RandomAccessFileFactoryImpl randomAccessFileFactoryImpl =
            new RandomAccessFileFactoryImpl(streamRandomAccessCollection);
    mLocalFileManagerImpl =
            new LocalFileManagerImpl(mLog, mStorage, mDataStorage, fileOutputStreamFactoryImpl2,
                    randomAccessFileFactoryImpl, true);

    PackageNameHelper pckName = new PackageNameHelper(context);
    // The preference manager is keyed by the package name resolved from the context.
    mPreferenceManager = new PreferenceManager(mLog, pckName.getPackageName(), context);

    WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
    ConnectivityManager connectivityManager =
            (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    TelephonyManager telephonyManager =
            (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
    ContentResolver contentResolver = mContext.getContentResolver();
    mWifiStatusProvider =
            new WifiStatusProvider(wifiManager, connectivityManager, telephonyManager, mLog,
                    contentResolver);
    // Offline mode depends on the Wi-Fi status provider and the preference manager, and is in turn
    // handed to both the connection factory and mHttpRequest.
    mOfflineModeManager =
            new OfflineModeManager(context, mWifiStatusProvider, mLog, mPreferenceManager, true);
    mHttpRequestHelper = new HttpRequestHelper(mLog);
    mConnectionClientFactoryImpl =
            new ConnectionClientFactoryImpl(mOfflineModeManager, mLog, mHttpRequestHelper);
    // The single connection client taken from the factory is shared: mHttpRequest uses it, and
    // getConnectionClient returns the same instance.
    mConnectionClient = mConnectionClientFactoryImpl.a();

    boolean httpsConnectionDebug = false;
    mHttpRequest =
            new HttpRequest(mOfflineModeManager, mLog, mConnectionClient, mConverter,
                    mWifiStatusProvider, mClient, mMaintenanceMode, httpsConnectionDebug);
    mVaultContract = new VaultContract(mContext);
    mVaultDatabase = new VaultDatabase(mContext, mLog);
    // close later calls unregisterReceiver on this manager.
    mVaultSyncManager = new VaultSyncManager(mLog, mContext, mPreferenceManager);
    Log log2 = mLog;
    ContentResolver contentResolver2 = mContext.getContentResolver();
    Converter converter = mConverter;
    VaultContract vaultContract = mVaultContract;
    // Both the repository and file helpers are built on the same mVaultContract and then handed,
    // with the content resolver and converter, to the vault cache.
    VaultContract.Repository repository = new VaultContract.Repository(vaultContract);
    VaultContract vaultContract2 = mVaultContract;
    VaultContract.File file = new VaultContract.File(vaultContract2);
    mVaultCache =
            new VaultCache(log2, contentResolver2, converter, repository, file);
    mCsDbSchema = new CsDbSchema(mContext);
  }


  /**
   * Factory method to instantiate the shared CloudSDK object.
   * CloudSDKException with error code is thrown if parameters are missing.
   * 
   * @param log Log implementation
   */
  public static ICloudSDKShareObject createInstance(Context context, Log log)
          throws CloudSDKException {
    // Both null checks run on every call, even once the singleton exists.
    if (log == null) {
      // Log instance are required !
      throw new CloudSDKException(ErrorCode.INVALID_PARAMETER);
    }
    if (context == null) {
      // Context instance are required !
      throw new CloudSDKException(ErrorCode.INVALID_PARAMETER);
    }
    // Keeping the application context means the long-lived singleton does not retain the caller's
    // own context, such as an Activity. The given context is used only when getApplicationContext
    // returns null.
    Context appContext = context.getApplicationContext();

    // Only the first call builds the object. Later calls return that same instance and ignore
    // their context and log arguments.
    if (_instance == null) {
      _instance = new CloudSDKShareObjectImpl(appContext != null ? appContext : context, log);
    }

    return _instance;
  }


  /**
   * Does its teardown only when a singleton is stored, then clears it, so getInstance returns null
   * and the next createInstance builds a fresh object. It acts on this object's own maintenance
   * mode and sync manager, whichever instance it is called on.
   */
  @Override
  public void close() {
    if (_instance != null) {
      mMaintenanceMode.stopMaintenance();
      mVaultSyncManager.unregisterReceiver();
    }
    _instance = null;
  }


  /**
   * Returns null before the first createInstance and after close.
   */
  public static ICloudSDKShareObject getInstance() {
    return _instance;
  }

  @Override
  public DataStorage getDataStorage() {
    return mDataStorage;
  }

  @Override
  public Client getClient() {
    return mClient;
  }


  @Override
  public Converter getConverter() {
    return mConverter;
  }


  @Override
  public PreferenceManager getPreferenceManager() {
    return mPreferenceManager;
  }


  @Override
  public Log getLog() {
    return mLog;
  }

  public Context getContext() {
    return mContext;
  }


  @Override
  public Storage getStorage() {
    return mStorage;
  }


  @Override
  public LocalFileManager getLocalFileManager() {
    return mLocalFileManagerImpl;
  }


  public OfflineModeManager getOfflineModeManager() {
    return mOfflineModeManager;
  }


  @Override
  public HttpRequestHelper getHttpRequestHelper() {
    return mHttpRequestHelper;
  }


  @Override
  public PreferencesEndPoint getPreferencesEndPoint() {
    return mPreferencesEndPoint;
  }


  @Override
  public ConnectionClient getConnectionClient() {
    return mConnectionClient;
  }

  @Override
  public HttpRequest getHttpRequest() {
    return mHttpRequest;
  }

  @Override
  public VaultContract getVaultContract() {
    return mVaultContract;
  }

  @Override
  public VaultDatabase getVaultDatabase() {
    return mVaultDatabase;
  }

  @Override
  public IPDPreferences getPDPreferences() {
    return mPDPreferences;
  }

  /**
   * Null is ignored. The argument is cast to PDPreferencesImpl, so any other IPDPreferences
   * implementation raises ClassCastException. The new object's settings are saved at once.
   */
  @Override
  public void setPDPreferences(IPDPreferences pdPreferences) {
    if (pdPreferences != null) {
      mPDPreferences = (PDPreferencesImpl) pdPreferences;
      mPDPreferences.saveSettings();
    }
  }

  @Override
  public VaultSyncManager getVaultSyncManager() {
    return mVaultSyncManager;
  }

  @Override
  public VaultCache getVaultCache() {
    return mVaultCache;
  }

  @Override
  public MaintenanceMode getMaintenanceMode() {
    return mMaintenanceMode;
  }


  @Override
  public CloudSDKException checkEnvironment() {
    CloudSDKException exception = null;

    if (mMaintenanceMode != null && mMaintenanceMode.isInMaintenanceMode()) {
      exception = new CloudSDKException(ErrorCode.ERR_MAINTENANCE_MODE);
    }
    return exception;
  }

  @Override
  public DeviceProperties getDeviceProperties() {
    return mDeviceProperties;
  }

  @Override
  public CsDbSchema getCsDbSchema() {
    return mCsDbSchema;
  }

  @Override
  public CloudSDKConfigurationManager getConfigurationManager() {
    // Created on the first call and reused afterwards.
    if (mConfigurationManager == null) {
      mConfigurationManager = new CloudSDKConfigurationManager(mContext);
    }
    return mConfigurationManager;
  }

  /**
   * Null or empty ids count as default, as does "1" in any letter case. Otherwise the id is
   * matched case-insensitively against the configured default repository name, so with a default
   * of "home", "HOME" is true and "work" is false.
   */
  @Override
  public boolean isDefaultRepository(String repositoryId) {
    return (TextUtils.isEmpty(repositoryId))
            || ("1".equalsIgnoreCase(repositoryId))
            || (getConfigurationManager() != null
            && getConfigurationManager().getConfigManager() != null && repositoryId
                    .equalsIgnoreCase(getConfigurationManager().getConfigManager().getDefaultRepositoryName()));
  }

  /**
   * The map is set at declaration and never reassigned, so a code missing from the resource array
   * yields null.
   */
  @Override
  public String getStorageServerCodeMsg(int code) {
    return mStorageServerCodeMapMsg != null ? mStorageServerCodeMapMsg.get(code) : "toto";
  }

  @Override
  public String getAuthenticationServerCodeMsg(int code) {
    // A code that the authentication array does not define yields null.
    return mAuthenticationServerCodeMapMsg != null ? mAuthenticationServerCodeMapMsg.get(code)
            : null;
  }

  @Override
  public PDTestEnv getPDTestEnv() {
    return mPDTestEnv;
  }

  /**
   * Load the code and associated message defined as an array into a HashMap
   */
  private void loadServerCodeFromResources(HashMap<Integer, String> map, int resId) {
    String[] serverCodeMsg = mContext.getResources().getStringArray(resId);

    if (serverCodeMsg != null) {
      for (int idx = 0; idx < serverCodeMsg.length; idx += 2) {
        map.put(Integer.valueOf(serverCodeMsg[idx]), serverCodeMsg[idx + 1]);
      }
    }
  }

}
