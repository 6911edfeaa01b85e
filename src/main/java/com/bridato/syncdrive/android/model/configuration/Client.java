/*
 * Builds the X-Client-Platform and X-Client-Identifier header values once, at construction, from
 * the tablet_ui resource and Build fields. It also carries a client id that stays null until
 * setClientId is called.
 */
package com.bridato.syncdrive.android.model.configuration;

import android.content.res.Resources;
import android.os.Build;

import com.bridato.syncdrive.android.model.R;
import com.minonia.syncdrive.android.nab.INabParameter;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Wrapper class for the X-Client headers
 */
@Singleton
public class Client implements INabParameter {
	private final String platform;
    private final String identifier;
	private String clientId;

    @Inject
    public Client(Resources resources) {
		boolean tabletUi = resources.getBoolean(R.bool.tablet_ui);
		// TABLET when the tablet_ui resource is true, otherwise HANDSET.
		platform = tabletUi ? "TABLET" : "HANDSET";
        StringBuilder id = new StringBuilder();
        id.append(Build.MANUFACTURER).append("/");
        String model = Build.MODEL;
        // Falls back from MODEL to DEVICE to PRODUCT whenever the earlier one is null or empty,
        // giving e.g. maker/device. PRODUCT is used even if it is also empty.
        if (model == null || model.length() == 0) {
            model = Build.DEVICE;
            if (model == null || model.length() == 0) {
                model = Build.PRODUCT;
            }
        }
        id.append(model);
		identifier = id.toString();
	}

    @Override 
    public final String getPlatformHeader() {
        return "X-Client-Platform";
    }

    @Override 
    public final String getIdentifierHeader() {
        return "X-Client-Identifier";
    }

    @Override 
    public final String getPlatform() {
        return platform;
    }

    @Override 
    public final String getIdentifier() {
        return identifier;
    }

	public final String getClientId() {
		return clientId;
	}

	public final void setClientId(final String clientId) {
		this.clientId = clientId;
	}
}
