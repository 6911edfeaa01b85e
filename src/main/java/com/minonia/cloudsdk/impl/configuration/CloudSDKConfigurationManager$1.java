package com.minonia.cloudsdk.impl.configuration;

import com.minonia.cloudsdk.api.CloudSDKException;
import com.minonia.cloudsdk.api.configuration.ConfigurationException;

/**
 * Background body of retrieveConfig. identifier holds the token passed there.
 */
class CloudSDKConfigurationManager$1 implements java.lang.Runnable {

	final CloudSDKConfigurationManager owner;
	
	final String identifier;
	
	CloudSDKConfigurationManager$1(CloudSDKConfigurationManager mgr, String s){
		super();
		
		this.owner = mgr;
		
		this.identifier = s;
		
	}

	@Override
	public void run() {
		try {
            // The token and key are set before refreshCarrierSettings is queried.
            this.owner.configManager.setConfigToken(this.identifier);
            this.owner.configManager.applyCarrierKey(this.identifier);

            boolean refreshed = this.owner.configManager.refreshCarrierSettings();
            if (refreshed) {

                // With no stored carrier config, carrier details are fetched. Otherwise the global
                // config is downloaded. A null from either is reported as ERR_ILLEGAL.
                if (!(this.owner.configUpdater.carrierConfigExists())) {
                    if (this.owner.configUpdater.refreshCarrierDetails() == null) {
                        this.owner.callOnErrorConfigurationCallback(new ConfigurationException(
                                CloudSDKException.ErrorCode.ERR_ILLEGAL));
                        return;
                    }
                } else if (this.owner.configUpdater
                        .downloadGlobalConfig(false) == null) {
                    this.owner.callOnErrorConfigurationCallback(new ConfigurationException(
                            CloudSDKException.ErrorCode.ERR_ILLEGAL));
                    return;
                }
            }

            this.owner.applyOpCo();

            this.owner.callOnSuccessConfigurationCallback(this.owner.configInfo);
        } catch (Exception e) {
            if (e instanceof ConfigurationException) {
                this.owner.callOnErrorConfigurationCallback((ConfigurationException) e);
                return;
            }
            this.owner.callOnErrorConfigurationCallback(new ConfigurationException(
                    CloudSDKException.ErrorCode.OPERATION_FAILED));
            return;
        } finally {
            // Cleared only after callbacks were notified, so the next retrieveConfig starts a new
            // thread.
            this.owner.retrieving.set(false);
        }
	}
}
