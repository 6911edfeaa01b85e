/*
 * Builds a device description when constructed and adds it, with an optional user agent, as
 * headers on outgoing Retrofit requests. The identifier is the manufacturer, a slash, then the
 * model, with the device name used when the model is null or empty, and the product name when both
 * are. applyHeaders skips a null facade and adds each header only when its value is non-empty.
 */
package com.minonia.cloudsdk.impl.configuration;

import android.os.Build;
import android.text.TextUtils;

import retrofit.RequestInterceptor;

public class Client {
	
	private final String platform = "HANDSET";
	
	private final String identifier;
	
	private String userAgent;
	
	public Client() {
		
		String model = Build.MODEL;
		if (model == null || model.length() == 0) {
			model = Build.DEVICE;
			if (model == null || model.length() == 0) {
				model = Build.PRODUCT;
			}
		}
		identifier = Build.MANUFACTURER + "/" + model;
	}
	
	/**
	 * @return the platform
	 */
	public final String getPlatform() {
		return this.platform;
	}

	/**
	 * @return the identifier
	 */
	public final String getIdentifier() {
		return this.identifier;
	}

	/**
	 * @return the userAgent
	 */
	public final String getUserAgent() {
		return this.userAgent;
	}

	/**
	 * @param userAgent the userAgent to set
	 */
	public final void setUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}

	/**
     * Apply headers to a given request.
     * 
     * @param facade The RequestFacade instance.
     */
    public final void applyHeaders(RequestInterceptor.RequestFacade facade) {
        if (facade != null) {
	        // Headers
	        if (!TextUtils.isEmpty(platform)) {
	        	facade.addHeader("X-Client-Platform", this.platform);
	        }
	        if (!TextUtils.isEmpty(identifier)) {
	        	facade.addHeader("X-Client-Identifier", this.identifier);
	        }
	        // userAgent is null until setUserAgent is called, so requests made before that carry
	        // no User-Agent header from this class.
	        if (!TextUtils.isEmpty(userAgent)) {
	        	facade.addHeader("User-Agent", this.userAgent);
	        }
        }
    }

}
