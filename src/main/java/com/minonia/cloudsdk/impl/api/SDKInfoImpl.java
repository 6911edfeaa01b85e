/*
 * Reports SDK details: the version and supported data classes come from their setters, while the
 * application identifier is looked up from the SDK's configuration first and falls back to the
 * stored field.
 */
package com.minonia.cloudsdk.impl.api;

import com.minonia.cloudsdk.api.CloudSDK;
import com.minonia.cloudsdk.api.EDataClassKey;
import com.minonia.cloudsdk.api.ISDKInfo;
import com.minonia.cloudsdk.impl.configuration.CloudSDKConfigurationManager;

import java.util.List;

/**
 * SDKInfoImpl class.
 */
public class SDKInfoImpl implements ISDKInfo {
    
    private String version;
    private String applicationIdentifier;
    private List<EDataClassKey> supportedDataClasses;
    
    @Override
    public String getVersion() {
        return this.version;
    }
    
    @Override
    public String getApplicationIdentifier() {
        // Prefers the value stored by the config manager whenever the SDK instance, its
        // configuration manager and that config manager all exist; otherwise returns the field set
        // by setApplicationIdentifier. The cast throws ClassCastException if the configuration
        // manager is of another type.
        if (CloudSDK.getInstance() != null) {
            CloudSDKConfigurationManager configurationManager =
                    (CloudSDKConfigurationManager) CloudSDK.getInstance().getConfigurationManager();
            if (configurationManager != null && configurationManager.getConfigManager() != null) {
                return configurationManager.getConfigManager().getStoredValue();
            }
        }
        return this.applicationIdentifier;
    }
    
    @Override
    public List<EDataClassKey> getSupportedDataClasses() {
        return this.supportedDataClasses;
    }
    
    public final void setVersion(String version) {
        this.version = version;
    }
    
    public final void setApplicationIdentifier(String applicationIdentifier) {
        this.applicationIdentifier = applicationIdentifier;
    }
    
    public final void setSupportedDataClasses(List<EDataClassKey> supportedDataClasses) {
        this.supportedDataClasses = supportedDataClasses;
    }

    @Override
    public Object getValue(String param) {
        return null;
    }
}
