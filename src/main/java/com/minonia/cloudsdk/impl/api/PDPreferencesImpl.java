/*
 * Keeps the SDK's user settings in fields backed by a preferences endpoint. The constructor loads
 * each setting once, using a built-in default for any key not yet stored; each setter then updates
 * its field and writes the same key straight back, while getters only read the field. saveSettings
 * writes the battery, network and sync values again together. A user agent string is built from
 * the app version, locale, Android release and device names, serves as the default, and is also
 * passed to the Client when it changes.
 */
package com.minonia.cloudsdk.impl.api;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.minonia.cloudsdk.api.EPDPreferencesBattery;
import com.minonia.cloudsdk.api.EPDPreferencesNetwork;
import com.minonia.cloudsdk.api.IPDPreferences;
import com.minonia.cloudsdk.impl.configuration.Client;
import com.minonia.storage.preferences.PreferencesEndPoint;

import java.util.Locale;

/**
 * PDPreferencesImpl class.
 */
public class PDPreferencesImpl implements IPDPreferences {
    
    private EPDPreferencesBattery batteryUsage;
    private EPDPreferencesNetwork networkUsage;
    private boolean syncUsage;
    private boolean osgOptimisation;

    private boolean repoFolderAuto;
    private boolean debugLog;
    private boolean perfLog;
    private String userAgent;
    private boolean cacheManagement;
    private boolean repoFolderAutoNewMode;

    
    
    
    /**
     * Static and not final, so a subclass or same-package code can change it for every instance at
     * once; getDefaultLimit reads it.
     */
    protected static int defaultLimit = 1000;
    
    /**
     * Positional placeholders: 1 is the app version, 2 the locale, 3 the OS text and 4 the maker
     * and model.
     */
    protected final String userAgentFormat = "SyncDrive/%1$s (%2$s; %3$s) %4$s";
    
    private final Context context;
    protected PreferencesEndPoint preferences;
    private final Client client;
    private String authenticationManagerClass;

    
    /**
     * Constructor.
     * 
     * @param context
     *            the context
     * @param preferencesEndPoint
     *            the preference
     * @param client
     *            the client
     */
    public PDPreferencesImpl(Context context, PreferencesEndPoint preferencesEndPoint, Client client) {
        this.context = context;
        this.client = client;
        this.preferences = preferencesEndPoint;
        // With a null endpoint nothing is loaded: the enum and string fields stay null and every
        // boolean stays false rather than taking the defaults below, and each setter then throws
        // NullPointerException because it writes to the endpoint.
        if (this.preferences != null) {
            // valueOf needs the stored text to match an enum constant name exactly, otherwise it
            // throws IllegalArgumentException and construction fails.
            this.batteryUsage = EPDPreferencesBattery.valueOf(this.preferences
                    .getStringOrDefault("BATTERY_USAGE",
                    EPDPreferencesBattery.BATTERY_USAGE_CHARGING_ONLY.toString()));
            this.networkUsage = EPDPreferencesNetwork.valueOf(this.preferences
                    .getStringOrDefault("NETWORK_USAGE",
                            EPDPreferencesNetwork.NETWORK_WIFI_ONLY.toString()));
            this.syncUsage = this.preferences.getSharedPreferences().getBoolean("SYNC_USAGE", true);
            
            this.osgOptimisation = this.preferences.getSharedPreferences().getBoolean("OSG_OPTIMISATION", false);
            
            this.repoFolderAuto = this.preferences.getSharedPreferences().getBoolean("REPOFOLDER_AUTO_CREATION", true);
            this.debugLog = this.preferences.getSharedPreferences().getBoolean("DEBUG_LOG", false);
            this.perfLog = this.preferences.getSharedPreferences().getBoolean("PERF_LOG", false);
            // buildUserAgent runs on every construction, even when a user agent is already stored,
            // because Java evaluates the default argument before the call.
            this.userAgent = this.preferences.getStringOrDefault("USER_AGENT", buildUserAgent());
            this.cacheManagement = this.preferences.getSharedPreferences().getBoolean("CACHE_MANAGEMENT", true);
            this.repoFolderAutoNewMode = this.preferences.getSharedPreferences().getBoolean("REPOFOLDER_AUTO_CREATION_NEWMODE", false);
            // Defaults to null, so getAuthenticationManagerClass returns null until a class name
            // is stored.
            this.authenticationManagerClass = this.preferences.getStringOrDefault("AUTHENTICATION_CLASS", null);
        }
    }
    
    @Override
    public void setBatteryUsage(EPDPreferencesBattery batteryUsage) {
        this.batteryUsage = batteryUsage;
        // Writes the enum's toString, the form the constructor parses back with valueOf; a null
        // argument throws here after the field has already been set.
        this.preferences.putString("BATTERY_USAGE", this.batteryUsage.toString());
    }
    
    @Override
    public EPDPreferencesBattery getBatteryUsage() {
        return this.batteryUsage;
    }
    
    @Override
    public void setNetworkUsage(EPDPreferencesNetwork networkUsage) {
        this.networkUsage = networkUsage;
        this.preferences.putString("NETWORK_USAGE", this.networkUsage.toString());
    }
    
    @Override
    public EPDPreferencesNetwork getNetworkUsage() {
        return this.networkUsage;
    }
    
    @Override
    public void setSyncUsage(boolean allow) {
        this.syncUsage = allow;
        this.preferences.putBoolean("SYNC_USAGE", this.syncUsage);
    }
    
    @Override
    public boolean getSyncUsage() {
        return this.syncUsage;
    }

    /**
     * Saves the settings of the user preferences.
     */
    public final void saveSettings() {
        // Rewrites only these three keys; every other setting is already written by its own
        // setter.
        preferences.putString("NETWORK_USAGE", networkUsage.toString());
        preferences.putString("BATTERY_USAGE", batteryUsage.toString());
        preferences.putBoolean("SYNC_USAGE", syncUsage);
    }

    
    @Override
    public void setOSGOptimisation(boolean checked) {
        this.osgOptimisation = checked;
        this.preferences.putBoolean("OSG_OPTIMISATION", this.osgOptimisation);
    }
    
    @Override
    public boolean getOSGOptimisation() {
        return this.osgOptimisation;
    }
    
    @Override
    public void setRepoFolderAuto(boolean allow) {
        this.repoFolderAuto = allow;
        this.preferences.putBoolean("REPOFOLDER_AUTO_CREATION", this.repoFolderAuto);
    }
    
    @Override
    public boolean getRepoFolderAuto() {
        return this.repoFolderAuto;
    }
    
    @Override
    public void setDebugLog(boolean activate) {
        this.debugLog = activate;
        this.preferences.putBoolean("DEBUG_LOG", this.debugLog);
        if (CloudSDKShareObjectImpl.getInstance() != null
                && CloudSDKShareObjectImpl.getInstance().getLog() != null) {
            CloudSDKShareObjectImpl.getInstance().getLog();
        }
        
    }
    
    @Override
    public void setPerfLog(boolean activate) {
        this.perfLog = activate;
        this.preferences.putBoolean("PERF_LOG", this.perfLog);
    }
    
    /**
     * @return the Performance log.
     */
    public final boolean isPerfLog() {
        return this.perfLog;
    }
    
    @Override
    public String getUserAgent() {
        return this.userAgent;
    }
    
    @Override
    public void setUserAgent(String value) {
        this.userAgent = value;
        // Calling toString on the value means a null user agent throws NullPointerException after
        // the field is set and before the Client is updated.
        this.preferences.putString("USER_AGENT", this.userAgent.toString());
        // The Client is optional; when present it gets the new value too, so it holds the same
        // user agent as these preferences.
        if (this.client != null) { 
            this.client.setUserAgent(this.userAgent);
        }
    }
    
    @Override
    public void setCacheManagement(boolean activate) {
        this.cacheManagement = activate;
        this.preferences.putBoolean("CACHE_MANAGEMENT", this.cacheManagement);
    }
    
    @Override
    public boolean getCacheManagement() {
        return this.cacheManagement;
    }
    
    @Override
    public void setRepoFolderAutoNewModeEnabled(boolean allow) {
        this.repoFolderAutoNewMode = allow;
        this.preferences.putBoolean(
                "REPOFOLDER_AUTO_CREATION_NEWMODE", this.repoFolderAutoNewMode);
    }
    
    @Override
    public boolean isRepoFolderAutoNewModeEnabled() {
        return this.repoFolderAutoNewMode;
    }
    
    @Override
    public String getAuthenticationManagerClass() {
       return this.authenticationManagerClass;
    }
    
    @Override
    public void setAuthenticationManagerClass(String value) {
        this.authenticationManagerClass = value;
        this.preferences.putString("AUTHENTICATION_CLASS",
                this.authenticationManagerClass);
    }
    
    public static int getDefaultLimit() {
        return defaultLimit;
    }

    /**
     * Call to build userAgent.
     * 
     * @return String user agent.
     */
    private String buildUserAgent() {
        // Application version name
        String version = null;
        // A failed package lookup is swallowed, leaving version null, which the format prints as
        // "null".
        try {
            PackageManager manager = this.context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.context.getPackageName(), 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // ignore
        }
        // Locale
        String lang = Locale.getDefault().toString();
        // Android version, app
        StringBuilder os = new StringBuilder("Android");
        os.append(" ").append(android.os.Build.VERSION.RELEASE);
        // Build device info
        StringBuilder deviceDetail = new StringBuilder();
        deviceDetail.append(android.os.Build.MANUFACTURER).append("/");
        String deviceName = android.os.Build.MODEL;
        
        // Set default device name if none is available
        if (deviceName != null && deviceName.length() == 0) {
            deviceName = android.os.Build.DEVICE;
            if (deviceName != null && deviceName.length() == 0) {
                deviceName = android.os.Build.PRODUCT;
            }
        }
        deviceDetail.append(deviceName);
        
        // Example: version "2.1", locale en_US, release "12", maker "Maker" and model "Model" give
        // "SyncDrive/2.1 (en_US; Android 12) Maker/Model".
        String userAgentValue =
                String.format(this.userAgentFormat, version, lang, os.toString(), deviceDetail.toString());
        return userAgentValue;
    }
}
