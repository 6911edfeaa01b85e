package com.minonia.cloudsdk.api;

/**
 * The perf and debug log switches have setters only, with no getters declared. The authentication
 * manager is given as a class name string.
 */
public interface IPDPreferences {
	
	EPDPreferencesBattery getBatteryUsage();

    void setBatteryUsage(EPDPreferencesBattery usage);
	
	EPDPreferencesNetwork getNetworkUsage();

    void setNetworkUsage(EPDPreferencesNetwork usage);
	
	boolean getRepoFolderAuto();

    void setRepoFolderAuto(boolean active);
	
	boolean getSyncUsage();

    void setSyncUsage(boolean active);
	
	boolean getCacheManagement();

    void setCacheManagement(boolean enabled);

    /**
     * Declared separately from getRepoFolderAuto; each flag has its own setter.
     */
    boolean isRepoFolderAutoNewModeEnabled();

    void setRepoFolderAutoNewModeEnabled(boolean active);

    boolean getOSGOptimisation();

    void setOSGOptimisation(boolean active);

    /*
     * Set User-Agent
     * @ param userAgent- User agent
     */
    public void setUserAgent(String userAgent);

    /*
     * Get User-Agent
     */

    public String getUserAgent();

    /*
     * Set Perf logs
     */

    public void setPerfLog(boolean isEnabled);

    /*
     * Set debug logs.
     */

    public void setDebugLog(boolean isEnabled);

    /*
     * Set authentication manager class name passed by user. @ param
     * authenticationManagerClass -Name of the authentication manager class.
     */
    public void setAuthenticationManagerClass(String authenticationManagerClass);

    /*
     * Get authentication manager class name
     */
    public String getAuthenticationManagerClass();

}
