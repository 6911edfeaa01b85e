package com.minonia.cloudsdk.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.minonia.cloudsdk.api.CloudSDK;
import com.minonia.util.Log;

public class DeviceDetails {

	private final Context context;
	private final Log log;

	public DeviceDetails(Context context, Log log) {
		this.context = context;
		this.log = log;
	}

	public final String getDeviceModelName() {
		String manufacturer = capitalize(Build.MANUFACTURER);
		String model = capitalize(Build.MODEL);
		String name = null;
		// If the model already contains the manufacturer (case-insensitive), the model is used
		// alone to avoid repeating the brand. Manufacturer "acme" with model "Acme X1" gives "Acme
		// X1", and "acme" with "X1" gives "Acme X1".
		if (Build.MODEL.toUpperCase().contains(Build.MANUFACTURER.toUpperCase())) {
			name = model;
		} else {
			name = String.format("%s %s", manufacturer, model);
		}
		// The "My " prefix is added only when the SDK instance exists and the automatic new repo
		// folder mode is off.
		if (CloudSDK.getInstance() != null && !CloudSDK.getInstance().getPreference().isRepoFolderAutoNewModeEnabled()) {
			name = String.format("My %s", name);
		}
		return name;

	}

	public final String getDeviceIdentifier() {
		String macAddress = getDeviceId(context);
		String packageName = context.getPackageName();
		String buildSignature = getBuildSignature();
		// Format is "v1|<device id>|<package>|<build signature>". The device id part reads "null"
		// when none was found.
		return "v1|" + macAddress + "|" + packageName + "|" + buildSignature;
	}

	public final String getAndroidId() {
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// When the system value is empty, falls back to a per-installation UUID persisted in app
		// storage.
		if (TextUtils.isEmpty(androidId)) {
			androidId = Installation.getInstallationId(context);
		}
		return androidId;
	}

	/**
	 * Method to check if the current device is a tablet or not.
	 *
	 * @return true if tablet
	 */

	public static boolean isTablet(Context context) {
		// smallestScreenWidthDp, which hasTabletScreen reads, exists only from API 13.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2 && hasTabletScreen(context);
	}

	/**
	 * Gets a signature representing the build of the device.
	 */

	private static String getBuildSignature() {
		StringBuilder buf = new StringBuilder();
		// Brand "Acme", product "acme-x1" and model "X 1.0" give "acme_acme_x1_x_1_0". A null
		// field appends "null".
		buf.append(normalizeBuildField(Build.BRAND)).append('_');
		buf.append(normalizeBuildField(Build.PRODUCT)).append('_');
		buf.append(normalizeBuildField(Build.MODEL));
		return buf.toString();
	}

	/**
	 * Gets the device identifier from the telephony manager. The permission
	 * READ_PHONE_STATE is required.
	 *
	 * @param context
	 *            The context.
	 * @return the device identifier, or null if none can be found.
	 */
	private String getDeviceId(Context context) {
		String mac = null;
		if (context != null) {
			String prefix = null;

			TelephonyManager telephonyManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			if (telephonyManager != null) {
				boolean emulator = Build.MODEL != null
						&& (Build.MODEL.equalsIgnoreCase("google_sdk") || Build.MODEL
						.equalsIgnoreCase("sdk"));
				if (!emulator && !isTablet(context)) {
					// Read the IMEI in case of device has a telephony feature
					try {
						// Throws without the phone-state permission. That case is treated as
						// having no id.
						mac = telephonyManager.getDeviceId();
					} catch (Exception e) {
						// no permission
					}
					if (!TextUtils.isEmpty(mac)) {
						prefix = "imei_";
					} else {
						// An empty value is normalised to null so that no prefix is added.
						mac = null;
					}
				} else {
					if (emulator) {
						StringBuilder pseudoId = new StringBuilder();
						pseudoId.append(getBuildSignature()).append('_')
								.append(Long.toString(System.currentTimeMillis()));
						// Emulators get a hash of the build signature plus the current time. The
						// value therefore changes on every call and has no prefix.
						mac = Integer.toString(pseudoId.toString().hashCode());
					} else {
						mac = Settings.Secure.getString(context.getContentResolver(),
								Settings.Secure.ANDROID_ID);
						prefix = "mac_";
					}
				}
			} else {
				mac = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
				prefix = "mac_";
			}

			if (prefix != null) {
				mac = prefix + mac;
			}
		}
		return mac;
	}

	private static String normalizeBuildField(String buildField) {
		return buildField == null ? null : buildField.replace('.', '_').replace(' ', '_').replace('-', '_').toLowerCase();
	}

	private static boolean hasTabletScreen(Context context) {
		try {
			// 600dp smallest width is the usual tablet threshold.
			return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
		} catch (ClassCastException e) {
			return false;
		}
	}

	/**
	 * Capitalize the first letter of a word.
	 *
	 * @param text the text to capitalize
	 * @return the capitalized text
	 */
	private static String capitalize(String text) {
		if (!TextUtils.isEmpty(text)) {
			return Character.toUpperCase(text.charAt(0)) + text.substring(1);
		}
		return text;
	}
}
