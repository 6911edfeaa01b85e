/*
 * Supplies device identity details. It returns an Android ID that falls back to the installation
 * ID, a readable model name built from Build data, and a mobile country code. getMobileCountryCode
 * first asks getCarrierIdOverride and reads the SIM operator only when that returns the -2
 * sentinel.
 */
package com.bridato.syncdrive.android.model.device;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.bridato.syncdrive.android.model.configuration.DebugProperties;
import com.minonia.cloudsdk.utils.Installation;
import com.minonia.util.Log;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class DeviceDetails
{
    private final Log log;
    
    private final Context context;

    private final DebugProperties debugProperties;

    @Inject
    public DeviceDetails(Context context, Log log, DebugProperties debugProperties) {
        this.context = context;
        this.log = log;
        this.debugProperties = debugProperties;
    }

    /**
     * Retrieves the Android ID for this device, falling back to the
     * installation ID when none is available.
     * 
     * @return the Android ID
     */
    public final String getAndroidId() {
        String androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        // TextUtils.isEmpty treats null and "" alike, so both switch to the installation ID.
        if (TextUtils.isEmpty(androidId)) {
            androidId = Installation.getInstallationId(context);
        }
        return androidId;
    }

    public final String getDeviceModel() {
        String ret;
        final String manufacturer = Build.MANUFACTURER;
        final String model = Build.MODEL;
        // Avoids repeating the maker when the model already contains it, compared
        // case-insensitively. Maker "acme" with model "X1" gives "Acme X1", while model "ACME X1"
        // stays "ACME X1".
        if (model.toUpperCase().contains(manufacturer.toUpperCase())) {
            ret = capitalize(model);
        } else {
            ret = String.format("%s %s", capitalize(manufacturer), capitalize(model));
        }
        return ret;
    }

    /**
     * @param s
     *            A piece of text.
     * @return A capitalized (first character upper case) version of the piece
     *         of text provided.
     */
    private static String capitalize(final String s) {
        if (TextUtils.isEmpty(s)) {
            return s;
        }
        // Only the first character changes, so "phone" becomes "Phone" and a string that already
        // starts upper case is returned unchanged.
        final char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    private int getCarrierIdOverride()
    {
        // -2 is the sentinel for no override, and getMobileCountryCode checks for it.
        int mnc = -2;
        String corporate = null;

        if (!TextUtils.isEmpty(corporate))
        {
            try
            {
                mnc = Integer.parseInt(corporate);
            }
            catch (final NumberFormatException e)
            {
                ;
            }
        }

        return mnc;
    }

    public final int getMobileCountryCode()
    {
        int mcc = getCarrierIdOverride();

        if (-2 == mcc)
        {
            TelephonyManager tm = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null)
            {
                final String networkOperator = tm.getSimOperator();

                // The first three digits of the SIM operator code are the mobile country code. A
                // missing telephony service, a short or empty operator string, or non-numeric
                // digits leave the result at -2.
                if (!TextUtils.isEmpty(networkOperator) && networkOperator.length() >= 3)
                {
                    final String tempMcc = networkOperator.substring(0, 3);

                    try
                    {
                        mcc = Integer.valueOf(tempMcc);
                    }
                    catch (final NumberFormatException e)
                    {
                        ;
                    }
                }
            }
        }

        return mcc;
    }
}
