/*
 * A process-wide singleton created by createInstance and discarded by closeInstance. It holds the
 * application context, a logger and a static shared object that supplies preferences,
 * configuration, maintenance state and default-repository checks. Managers are built lazily on
 * first request: the configuration and authentication managers once each, and the storage, local
 * browsable and sync managers cached in three maps keyed by data class plus repository name. close
 * releases every cached manager and drops the configuration and authentication managers, so later
 * getters build new ones. getInstance returns null before createInstance and after closeInstance.
 */
package com.minonia.cloudsdk.api;

import android.content.Context;
import android.text.TextUtils;

import com.minonia.cloudsdk.api.authentication.IAuthenticationManager;
import com.minonia.cloudsdk.api.configuration.IConfigurationManager;
import com.minonia.cloudsdk.api.pdbrowsable.IPDBrowsableManager;
import com.minonia.cloudsdk.api.pdsearch.IPDSearchManager;
import com.minonia.cloudsdk.api.pdstorage.IPDStorageManager;
import com.minonia.cloudsdk.api.pdstorage.media.IPDRepositoryKey;
import com.minonia.cloudsdk.api.pdsync.IPDSyncManager;
import com.minonia.cloudsdk.impl.IPDManagerEx;
import com.minonia.cloudsdk.impl.api.CloudSDKShareObjectImpl;
import com.minonia.cloudsdk.impl.api.ICloudSDKShareObject;
import com.minonia.cloudsdk.impl.api.SDKInfoImpl;
import com.minonia.cloudsdk.impl.authentication.atp.ATPAuthenticationManager;
import com.minonia.cloudsdk.impl.browsable.local.PDLocalAlbumBrowsableManager;
import com.minonia.cloudsdk.impl.browsable.local.PDLocalFolderBrowsableManager;
import com.minonia.cloudsdk.impl.browsable.local.PDLocalGroupspaceBrowsableManager;
import com.minonia.cloudsdk.impl.browsable.local.PDLocalPlaylistBrowsableManager;
import com.minonia.cloudsdk.impl.browsable.local.PDLocalRepositoryBrowsableManager;
import com.minonia.cloudsdk.impl.configuration.CloudSDKConfigurationManager;
import com.minonia.cloudsdk.impl.pdsearch.PDSearchManager;
import com.minonia.cloudsdk.impl.pdstorage.media.PDAlbumStorageManager;
import com.minonia.cloudsdk.impl.pdstorage.media.PDFileSettingsStorageManager;
import com.minonia.cloudsdk.impl.pdstorage.media.PDFileStorageManager;
import com.minonia.cloudsdk.impl.pdstorage.media.PDFolderStorageManager;
import com.minonia.cloudsdk.impl.pdstorage.media.PDGroupspaceStorageManager;
import com.minonia.cloudsdk.impl.pdstorage.media.PDPlaylistStorageManager;
import com.minonia.cloudsdk.impl.pdstorage.media.PDRepositoryStorageManager;
import com.minonia.cloudsdk.impl.pdsync.media.PDMediaSyncManager;
import com.minonia.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CloudSDK {
    protected static final boolean LOCAL_DEBUG = false;

    private static final String TAG = "CloudSDK";

    private final Log mLog;
    protected Context mContext;

    /**
     * Static and created with the first instance; the storage and sync getters call it without a
     * null check, so they need it set.
     */
    private static ICloudSDKShareObject mICloudSDKShareObject;

    /**
     * Set by the first successful createInstance and cleared by closeInstance.
     */
    private static CloudSDK _instance;
    protected ISDKInfo mSDKInfo;
    protected IConfigurationManager mConfigurationManager;
    protected IAuthenticationManager mAuthenticationManager;

    private final Map<String, IPDSyncManager> mListDataClassPDSyncInstance;

    /**
     * Keys are the data class key's string form concatenated with the repository name; a null
     * repository appends "null", so a key printing as ALBUM with no repository becomes
     * "ALBUMnull".
     */
    private final Map<String, IPDBrowsableManager> mListDataClassPDStorageManagerLocalInstance;

    private final Map<String, IPDStorageManager> mListDataClassPDStorageInstance;
    private IPDSearchManager mSearchManager;

    private CloudSDK(final Context context, final Log log) {
        this.mContext = context;
        this.mLog = log;

        // SDK INFO
        mSDKInfo = new SDKInfoImpl();
        ((SDKInfoImpl)mSDKInfo).setVersion("v0.8");
        // These seven data classes are reported through getSDKInfo; the storage getter below has a
        // case for each of them.
        final List<EDataClassKey> list = new ArrayList<EDataClassKey>();
        list.add(EDataClassKey.FILE);
        list.add(EDataClassKey.FOLDER);
        list.add(EDataClassKey.GROUPSPACE);
        list.add(EDataClassKey.FILE_SETTINGS);
        list.add(EDataClassKey.ALBUM);
        list.add(EDataClassKey.PLAYLIST);
        list.add(EDataClassKey.REPOSITORY);
        ((SDKInfoImpl)mSDKInfo).setSupportedDataClasses(list);
        ((SDKInfoImpl)mSDKInfo).setApplicationIdentifier(TAG);

        mListDataClassPDStorageInstance = new HashMap<String, IPDStorageManager>();
        mListDataClassPDStorageManagerLocalInstance = new HashMap<String, IPDBrowsableManager>();
        mListDataClassPDSyncInstance = new HashMap<String, IPDSyncManager>();
    }

    public static CloudSDK createInstance(final Context context, final Log logger) throws CloudSDKException {
        // The logger is checked before the context; either one null gives INVALID_PARAMETER.
        if(logger == null) {
            throw new CloudSDKException(CloudSDKException.ErrorCode.INVALID_PARAMETER);
        }
        if(context == null) {
            throw new CloudSDKException(CloudSDKException.ErrorCode.INVALID_PARAMETER);
        }
        Context localContext = context.getApplicationContext(); // Store the Application Context (lifetime is alive
        // during App's life)
        if(localContext == null) {
            // Falls back to the passed context only when no application context is available.
            localContext = context;
        }
        // A later call returns the existing instance and ignores its new context and logger.
        if(_instance == null) {
            _instance = new CloudSDK(localContext, logger);
            // The shared object is created only together with a new instance.
            mICloudSDKShareObject = CloudSDKShareObjectImpl.createInstance(localContext, logger);
        }
        return _instance;
    }

    public static void closeInstance() {
        if(_instance != null) {
            // The shared object is closed before the instance releases its own managers.
            if(mICloudSDKShareObject != null) {
                mICloudSDKShareObject.close();
            }
            _instance.close();
            // Until createInstance runs again, getInstance returns null.
            _instance = null;
        }
    }

    public static CloudSDK getInstance() {
        return _instance;
    }

    public void close() {
        if(mListDataClassPDStorageInstance != null) {
            // Each cached manager must implement IPDManagerEx, or the cast throws
            // ClassCastException partway through release.
            for(final IPDStorageManager manager : mListDataClassPDStorageInstance.values()) {
                ((IPDManagerEx)manager).release();
            }
            mListDataClassPDStorageInstance.clear();
        }
        if(mListDataClassPDStorageManagerLocalInstance != null) {
            for(final IPDBrowsableManager manager : mListDataClassPDStorageManagerLocalInstance.values()) {
                ((IPDManagerEx)manager).release();
            }
            mListDataClassPDStorageManagerLocalInstance.clear();
        }
        if(mListDataClassPDSyncInstance != null) {
            for(final IPDSyncManager manager : mListDataClassPDSyncInstance.values()) {
                ((IPDManagerEx)manager).release();
            }
            mListDataClassPDSyncInstance.clear();
        }
        if(mConfigurationManager != null) {
            ((CloudSDKConfigurationManager)mConfigurationManager).clearCallbacks();
            mConfigurationManager = null;
        }
        if(mAuthenticationManager != null) {
            // No release call is made; the next getAuthenticationManager builds a fresh manager.
            mAuthenticationManager = null;
        }
    }

    public ISDKInfo getSDKInfo() {
        return mSDKInfo;
    }

    public boolean isInMaintenanceMode() {
        return mICloudSDKShareObject != null ? mICloudSDKShareObject.getMaintenanceMode().isInMaintenanceMode() : false; // return whether or not PD service is in maintenance
    }

    public IConfigurationManager getConfigurationManager() {
        // The shared object's manager is preferred; a new CloudSDKConfigurationManager on the
        // stored context is built only without one.
        if(mConfigurationManager == null) {
            if(mICloudSDKShareObject != null) {
                mConfigurationManager = mICloudSDKShareObject.getConfigurationManager();
            } else {
                mConfigurationManager = new CloudSDKConfigurationManager(mContext);
            }
        }
        return mConfigurationManager;
    }

    public IAuthenticationManager getAuthenticationManager() {
        if(mAuthenticationManager == null) {
            // A class name in the preferences is loaded by reflection through its no-argument
            // constructor; with no preferences or an empty name, the ATP manager is used.
            if((getPreference() != null) && !TextUtils.isEmpty(getPreference().getAuthenticationManagerClass())) {
                String classNameToInstantiate = getPreference().getAuthenticationManagerClass();
                new StringBuilder("getAuthenticationManager() try to classNameToInstantiate").append(classNameToInstantiate);
                try {
                    Class<?> klass = Class.forName(classNameToInstantiate);
                    // A class that loads but does not implement IAuthenticationManager throws
                    // ClassCastException, which none of the catches below handle.
                    mAuthenticationManager = (IAuthenticationManager) klass.newInstance();
                } catch(final IllegalAccessException e) {
                    // After any of these three failures the field stays null, so this call returns
                    // null and the next call tries the same class again.
                    android.util.Log.e(TAG, new StringBuilder("getAuthenticationManager() failed for ").append(classNameToInstantiate).toString(), e);
                } catch(final InstantiationException e) {
                    android.util.Log.e(TAG, new StringBuilder("getAuthenticationManager() failed for ").append(classNameToInstantiate).toString(), e);
                } catch(final ClassNotFoundException e) {
                    android.util.Log.e(TAG, new StringBuilder("getAuthenticationManager() failed for ").append(classNameToInstantiate).toString(), e);
                }
            } else {
                mAuthenticationManager = new ATPAuthenticationManager(mContext);
            }
        }
        return mAuthenticationManager;
    }

    public IPDBrowsableManager getPDLocalBrowsableManager(final IPDRepositoryKey repositoryKey, final EDataClassKey dataClassKey) throws CloudSDKException {
        if(repositoryKey == null) {
            // A null repository key becomes a null repository name, which then appears as "null"
            // in the cache key.
            return getPDLocalBrowsableManagerWithRepo(null, dataClassKey);
        }
        return getPDLocalBrowsableManagerWithRepo(repositoryKey.getName(), dataClassKey);
    }

    private IPDBrowsableManager getPDLocalBrowsableManagerWithRepo(final String repo, final EDataClassKey dataClassKey) throws CloudSDKException {
        if(dataClassKey == null) {
            throw new CloudSDKException(CloudSDKException.ErrorCode.INVALID_PARAMETER);
        }

        // The repository name is always part of this key, unlike the storage and sync keys, so a
        // null and a named default repository get separate managers.
        final String key = dataClassKey + repo;
        if(!mListDataClassPDStorageManagerLocalInstance.containsKey(key)) {
            // FILE and FILE_SETTINGS have no case here, so nothing is cached for them and this
            // method returns null, retrying on each call.
            switch(dataClassKey) {
                case ALBUM:
                    final PDLocalAlbumBrowsableManager albumManager = new PDLocalAlbumBrowsableManager(mContext, repo);
                    mListDataClassPDStorageManagerLocalInstance.put(key, albumManager);
                    break;
                case REPOSITORY:
                    final PDLocalRepositoryBrowsableManager repositoryManager = new PDLocalRepositoryBrowsableManager(mContext, repo);
                    mListDataClassPDStorageManagerLocalInstance.put(key, repositoryManager);
                    break;
                case FOLDER:
                    final PDLocalFolderBrowsableManager folderManager = new PDLocalFolderBrowsableManager(mContext, repo);
                    mListDataClassPDStorageManagerLocalInstance.put(key, folderManager);
                    break;
                case GROUPSPACE:
                    final PDLocalGroupspaceBrowsableManager groupspaceManager = new PDLocalGroupspaceBrowsableManager(mContext, repo);
                    mListDataClassPDStorageManagerLocalInstance.put(key, groupspaceManager);
                    break;
                case PLAYLIST:
                    final PDLocalPlaylistBrowsableManager playlistManager = new PDLocalPlaylistBrowsableManager(mContext, repo);
                    mListDataClassPDStorageManagerLocalInstance.put(key, playlistManager);
                    break;
            }
        }
        return mListDataClassPDStorageManagerLocalInstance.get(key);
    }

    public IPDStorageManager getPDStorageManager(final IPDRepositoryKey repositoryKey, final EDataClassKey dataClassKey) throws CloudSDKException {
        if(repositoryKey == null) {
            return getPDStorageManagerWithRepo(null, dataClassKey);
        }
        return getPDStorageManagerWithRepo(repositoryKey.getName(), dataClassKey);
    }

    private IPDStorageManager getPDStorageManagerWithRepo(final String repo, final EDataClassKey dataClassKey) throws CloudSDKException {
        if(dataClassKey == null) {
            throw new CloudSDKException(CloudSDKException.ErrorCode.INVALID_PARAMETER);
        }

        String key = "";
        // Requests for the default repository share a key made of the data class alone, whatever
        // name was passed, so they reuse one manager.
        if((mICloudSDKShareObject.isDefaultRepository(repo))) {
            key += dataClassKey;
        } else {
            // Example: GROUPSPACE with a non-default repository throws here, before any key is
            // cached.
            if(dataClassKey == EDataClassKey.GROUPSPACE) {
                throw new CloudSDKException(CloudSDKException.ErrorCode.INVALID_PARAMETER, "GROUPSPACE dataclass accept only null as Repository key"); // Groupspace does not accept any
                                                                                                                                              // other repo than the default one
            }
            key += dataClassKey + repo;
        }

        if(!mListDataClassPDStorageInstance.containsKey(key)) {
            switch(dataClassKey) {
                case ALBUM:
                    mListDataClassPDStorageInstance.put(key, new PDAlbumStorageManager(mContext, repo));
                    break;
                case REPOSITORY:
                    // The REPOSITORY and GROUPSPACE managers take no repository name, so only the
                    // key tells their cache entries apart.
                    mListDataClassPDStorageInstance.put(key, new PDRepositoryStorageManager(mContext));
                    break;
                case FOLDER:
                    mListDataClassPDStorageInstance.put(key, new PDFolderStorageManager(mContext, repo));
                    break;
                case GROUPSPACE:
                    mListDataClassPDStorageInstance.put(key, new PDGroupspaceStorageManager(mContext));
                    break;
                case PLAYLIST:
                    mListDataClassPDStorageInstance.put(key, new PDPlaylistStorageManager(mContext, repo));
                    break;
                case FILE:
                    mListDataClassPDStorageInstance.put(key, new PDFileStorageManager(mContext, repo));
                    break;
                case FILE_SETTINGS:
                    mListDataClassPDStorageInstance.put(key, new PDFileSettingsStorageManager(mContext, repo));
                    break;
            }
        }

        return mListDataClassPDStorageInstance.get(key);
    }

    public IPDSyncManager getPDSyncManager(final IPDRepositoryKey repositoryKey, final EDataClassKey dataClassKey) throws CloudSDKException {
        if(repositoryKey == null) {
            return getPDSyncManagerWithRepo(null, dataClassKey);
        }
        return getPDSyncManagerWithRepo(repositoryKey.getName(), dataClassKey);
    }

    private IPDSyncManager getPDSyncManagerWithRepo(final String repo, final EDataClassKey dataClassKey) throws CloudSDKException {
        if(dataClassKey == null) {
            throw new CloudSDKException(CloudSDKException.ErrorCode.INVALID_PARAMETER);
        }

        String key = "";
        // Same default-repository keying as the storage getter, but with no GROUPSPACE
        // restriction.
        if((mICloudSDKShareObject.isDefaultRepository(repo))) {
            key += dataClassKey;
        } else {
            key += dataClassKey + repo;
        }

        if(!mListDataClassPDSyncInstance.containsKey(key)) {
            switch(dataClassKey) {
                // Only FILE builds a sync manager; any other data class caches nothing and returns
                // null.
                case FILE:
                    mListDataClassPDSyncInstance.put(key, new PDMediaSyncManager(mContext, repo));
                    break;
            }
        }
        return mListDataClassPDSyncInstance.get(key);
    }

    public IPDSearchManager getPDSearchManager() {
        if(mSearchManager == null) {
            // Built once on first call; close does not clear it, so the same object survives close
            // on this instance.
            mSearchManager = new PDSearchManager(mContext, "1");
        }
        return mSearchManager;
    }

    public void setPreference(final IPDPreferences preferences) {
        // Without a shared object the preferences are dropped; getPreference then returns null and
        // getAuthenticationManager falls back to the ATP manager.
        if(mICloudSDKShareObject != null) {
            mICloudSDKShareObject.setPDPreferences(preferences);
        }
    }

    public IPDPreferences getPreference() {
        return (mICloudSDKShareObject != null) ? mICloudSDKShareObject.getPDPreferences() : null;
    }
}
