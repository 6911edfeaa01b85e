/*
 * Defines the contract for the shared SDK object: a close call, an environment check, accessors
 * for the services it holds, and lookups from server codes to messages. The services include
 * storage, preferences, HTTP transport, vault sync and cache, database schema, device properties
 * and configuration. In the implementation shown, each accessor returns an object built once, and
 * only the configuration manager is built on first request.
 */
package com.minonia.cloudsdk.impl.api;

import com.minonia.cloudsdk.api.CloudSDKException;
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
import com.minonia.cloudsdk.utils.PreferenceManager;
import com.minonia.storage.preferences.PreferencesEndPoint;
import com.minonia.cloudsdk.utils.transport.http.ConnectionClient;
import com.minonia.cloudsdk.utils.transport.http.HttpRequest;
import com.minonia.cloudsdk.utils.transport.http.HttpRequestHelper;
import com.minonia.storage.DataStorage;
import com.minonia.storage.Storage;
import com.minonia.storage.configuration.DeviceProperties;
import com.minonia.storage.file.manager.LocalFileManager;
import com.minonia.util.Log;

public interface ICloudSDKShareObject {
  /** CloudSDK close */
  public void close();

  /**
   * Returns an exception describing why calls should not proceed, or null when none applies.
   * Callers decide whether to throw it.
   */
  public CloudSDKException checkEnvironment();

  public DataStorage getDataStorage();

  public Client getClient();

  public Converter getConverter();

  public PreferenceManager getPreferenceManager();

  public Storage getStorage();

  public LocalFileManager getLocalFileManager();

  public HttpRequestHelper getHttpRequestHelper();

  public PreferencesEndPoint getPreferencesEndPoint();

  public HttpRequest getHttpRequest();

  public ConnectionClient getConnectionClient();

  public VaultContract getVaultContract();

  public VaultDatabase getVaultDatabase();

  public IPDPreferences getPDPreferences();

  /**
   * The implementation accepts only its own preferences class, ignores null and saves the new
   * settings immediately.
   */
  public void setPDPreferences(IPDPreferences pdPreferences);

  public VaultSyncManager getVaultSyncManager();

  public VaultCache getVaultCache();

  public Log getLog();

  public CsDbSchema getCsDbSchema();

  public DeviceProperties getDeviceProperties();

  public MaintenanceMode getMaintenanceMode();

  public CloudSDKConfigurationManager getConfigurationManager();

  /**
   * Decides whether an id names the default repository. An empty id, "1" or the configured default
   * name all count.
   */
  public boolean isDefaultRepository(String repositoryId);

  /**
   * Looks up the message loaded for a storage server code, or null when the code is unknown.
   */
  public String getStorageServerCodeMsg(int code);

  public String getAuthenticationServerCodeMsg(int code);

  public PDTestEnv getPDTestEnv();
}
