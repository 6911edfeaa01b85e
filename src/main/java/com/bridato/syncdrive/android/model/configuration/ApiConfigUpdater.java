/*
 * Fetches the cloud SDK configuration for the primary label and keeps the latest answer in
 * configInfo, which the carrier-detail getters read. The constructor seeds configInfo with the
 * SDK's default config. retrieveConfig turns the SDK's asynchronous callback into a blocking call
 * and, on success, tells every registered listener that carrier and client config changed.
 * Alongside this it manages the config files on disk and the location URIs stored in the ch_prefs
 * preferences.
 */
package com.bridato.syncdrive.android.model.configuration;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.util.Converter;
import com.bridato.syncdrive.android.model.util.PreferenceManager;
import com.minonia.cloudsdk.api.CloudSDK;
import com.minonia.cloudsdk.api.configuration.ConfigurationException;
import com.minonia.cloudsdk.api.configuration.EConfigInfoKey;
import com.minonia.cloudsdk.api.configuration.IConfigInfo;
import com.minonia.cloudsdk.api.configuration.IConfigurationManager;
import com.minonia.cloudsdk.api.configuration.IConfigurationManager.IConfigurationCallback;
import com.minonia.configs.Config;
import com.minonia.configs.carrier.CarrierDetails;
import com.minonia.storage.DataStorage;
import com.minonia.storage.factory.FileFactory;
import com.minonia.util.Log;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.inject.Singleton;

@Singleton
public class ApiConfigUpdater {

    public enum ConfigChangedType {
        CARRIER_AND_CLIENT,
        CLIENT
    }

    public interface SncConfigurationChangeListener {
        void onConfigChanged(ConfigChangedType configChangedType);
    }
    /**
     * Guarded by its own monitor both when adding and when notifying, so registration from other
     * threads does not race the callback's loop.
     */
    final List<SncConfigurationChangeListener> listeners =
            new ArrayList<SncConfigurationChangeListener>();
    private final Log log;
    /**
     * Null when the SDK or its manager is absent, when loading the default config fails, or after
     * an onError callback, so callers of the getters must allow for null.
     */
    IConfigInfo configInfo = null;
    private final Provider<Config> configProvider;
    private final Context context;
    private final Converter converter;
    private final DataStorage dataStorage;
    private final FileFactory fileFactory;
    private final PreferenceManager preferenceManager;
    private final DebugProperties debugProperties;
    private final LabConfigHelper labConfigHelper;
    /**
     * Null when CloudSDK had no instance or manager at construction; retrieveConfig then fetches
     * nothing and configInfo keeps its constructed value.
     */
    private IConfigurationManager configurationManager;
    /**
     * True only while loadConfigForOpCo is inside retrieveConfig; isLoading reports it.
     */
    private boolean fetching = false;

    @Inject
    public ApiConfigUpdater(Log log,
                            Context context,
                            Provider<Config> configProvider,
                            Converter converter,
                            DataStorage dataStorage,
                            FileFactory fileFactory,
                            PreferenceManager preferenceManager,
                            DebugProperties debugProperties,
                            LabConfigHelper labConfigHelper) {
        this.log = log;
        this.context = context;
        this.configProvider = configProvider;
        this.converter = converter;
        this.dataStorage = dataStorage;
        this.fileFactory = fileFactory;
        this.preferenceManager = preferenceManager;
        this.debugProperties = debugProperties;
        this.labConfigHelper = labConfigHelper;

        CloudSDK cloudSdk = CloudSDK.getInstance();
        if (cloudSdk != null) {
            this.configurationManager = cloudSdk.getConfigurationManager();
            if (configurationManager != null) {
                // A RuntimeException from the default config is swallowed, which leaves configInfo
                // null instead of failing injection.
                try {
                    this.configInfo = configurationManager.retrieveDefaultConfig();
                } catch (RuntimeException e) {
                }
            }
        }
    }

    /**
     * Retrieves the configuration and returns the global carrier details. Blocks until the
     * configuration manager has answered, so it must not be called on the UI thread.
     */
    public final synchronized CarrierDetails getCarrierDetails(boolean flag) {
        // The boolean argument has no effect; the result depends only on what retrieveConfig
        // stored.
        retrieveConfig();

        if (configInfo != null) {
            return (CarrierDetails) configInfo.getValue(EConfigInfoKey.SNCR_CLOUD_SDK_GLOBAL_CONFIG);
        }
        return null;
    }

    public final synchronized CarrierDetails getCarrierDetails() {
        return getCarrierDetails(false);
    }

    public final synchronized void updateFromManager(final ApiConfigManager apiConfigManager) throws ModelException {
        loadConfigForOpCo(apiConfigManager.getCarrierOpco());
    }

    /**
     * Behaves the same as the one-argument form, because unsecured is not read.
     */
    public final synchronized void updateFromManager(final ApiConfigManager apiConfigManager, boolean unsecured)
            throws ModelException {
        loadConfigForOpCo(apiConfigManager.getCarrierOpco());
    }

    private synchronized void loadConfigForOpCo(String opco) throws ModelException {
        // Rejects a null or empty opco, or the literal "default", before any fetch, so fetching is
        // never set for an invalid value.
        if (TextUtils.isEmpty(opco) || "default".equals(opco)) {
            final String s = String.format("Invalid OpCo (%s) - Can not download local config", opco);
            throw new ModelException("err_illegalargument", s);
        }

        // Marks the fetch for isLoading; retrieveConfig blocks, so the flag covers the whole round
        // trip.
        fetching = true;
        retrieveConfig();
        fetching = false;
    }

    public final boolean isLoading() {
        return fetching;
    }

    public final boolean hasConfigFile() {
        boolean ret = false;
        try {
            // Only the backup config path is checked; any exception while building or testing the
            // file counts as no file.
            ret = fileFactory.createFile(dataStorage.getBackupConfigPath()).exists();
        } catch (Exception e) {
        }

        return ret;
    }

    public final void setLocationUri(String locationUri) {
        // commit writes synchronously; a null or empty URI removes the key instead of storing an
        // empty string.
        SharedPreferences pref = context.getSharedPreferences("ch_prefs", Context.MODE_PRIVATE);
        if (TextUtils.isEmpty(locationUri)) {
            pref.edit().remove("location.uri").commit();
        } else {
            pref.edit().putString("location.uri", locationUri).commit();
        }
    }

    public final void setPrevLocationUri(String prevLocationUri) {
        SharedPreferences pref = context.getSharedPreferences("ch_prefs", Context.MODE_PRIVATE);
        if (TextUtils.isEmpty(prevLocationUri)) {
            pref.edit().remove("prev_location.uri").commit();
        } else {
            pref.edit().putString("prev_location.uri", prevLocationUri).commit();
        }
    }

    public final void deleteConfigFiles() {
        // Deletes whichever of the primary, backup and alternate config files exist. A
        // SecurityException on delete is ignored, so the loop goes on to the remaining paths.
        String[] ret = new String[]{
                dataStorage.getConfigPath(),
                dataStorage.getBackupConfigPath(),
                dataStorage.getAltConfigPath()
        };

        for (int i = 0; i < ret.length; i++) {
            String t = ret[i];
            boolean e = fileFactory.createFile(t).exists();

            if (e) {
                try {
                    fileFactory.createFile(t).delete();
                } catch (SecurityException se) {
                }
            }
        }
    }

    /**
     * @param listener add a listener to be notified about config changes.
     */
    public final void addConfigChangedListener(final SncConfigurationChangeListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    /**
     * Unlike getCarrierDetails, this reads the stored configInfo without fetching, so it returns
     * whatever the last retrieval or the default config left.
     */
    public final CarrierDetails getGlobalCarrierDetails() {
        if (configInfo != null) {
            return (CarrierDetails) configInfo.getValue(EConfigInfoKey.SNCR_CLOUD_SDK_GLOBAL_CONFIG);
        }else {
            return null;
        }
    }

    public final IConfigInfo getConfigInfo() {
        return configInfo;
    }

    public final boolean retrieveConfig() {
        try {
            if (this.configurationManager != null) {
                // A new lock is made for each call, so this wait pairs only with the callback of
                // this request.
                final Object lock = new Object();
                // Set with the notify, so that an answer that comes before the wait is not lost.
                final boolean[] answered = {false};
                configurationManager.retrieveConfig(labConfigHelper.getPrimaryLabel(), new
                                                IConfigurationCallback() {
                    @Override
                    public void onError(ConfigurationException exception) {
                        // An error clears any earlier config, so the method then returns false.
                        configInfo = null;
                        synchronized (lock) {
                            answered[0] = true;
                            lock.notify();
                        }
                    }

                    @Override
                    public void onSuccess(final IConfigInfo configInfo1) {
                        configInfo = configInfo1;
                        synchronized (lock) {
                            answered[0] = true;
                            lock.notify();
                        }


                        // Listeners run only on success, on the callback's thread, after the
                        // waiter has been released, and each one gets CARRIER_AND_CLIENT.
                        synchronized (listeners) {
                            for (final SncConfigurationChangeListener listener : listeners) {
                                listener.onConfigChanged(ConfigChangedType.CARRIER_AND_CLIENT);
                            }
                        }
                    }
                });
                synchronized (lock) {
                    try{
                        // Loops on the flag to survive spurious wakeups; if the callback already
                        // ran, the flag is set and no wait happens.
                        while (!answered[0]) {
                            lock.wait();
                        }
                    }catch (InterruptedException e){
                        // On interrupt the interrupt flag is restored and the method returns with
                        // whatever configInfo holds at that moment.
                        Thread.currentThread().interrupt();
                    }
                }
            }
        } catch (ConfigurationException e) {
        }
        // True when a config is held, e.g. after onSuccess. A ConfigurationException thrown by the
        // request itself is swallowed and leaves configInfo unchanged.
        return configInfo != null;
    }

}
