/*
 * Decides whether the current mobile network may be used for content transfer. It compares the
 * operator code from TelephonyManager with an allowed country code and a list of allowed network
 * codes, both taken from resources. If either resource is empty, no restriction applies.
 */
package com.bridato.syncdrive.android.model.p2p.contenttransfer.mct;

import android.content.res.Resources;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.bridato.syncdrive.android.model.R;
import com.minonia.util.Log;

import java.util.Arrays;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class NetworkValidatorImpl implements NetworkValidator {

    private final Log log;
    private final Resources resources;
    private final TelephonyManager telephonyManager;

    @Inject
    public NetworkValidatorImpl(Log log, Resources resources, TelephonyManager telephonyManager) {
        this.log = log;
        this.resources = resources;
        this.telephonyManager = telephonyManager;
    }

    @Override
    public final boolean isNetworkAllowed(String url) {
        boolean result;
        final String allowedCc = resources.getString(R.string.mct_allowed_mcc);
        final String[] allowedOps = resources.getStringArray(R.array.mct_allowed_mncs);
        // With no country code or no network codes configured, every network is allowed, even one
        // with no operator string.
        if (TextUtils.isEmpty(allowedCc) || allowedOps.length <= 0) {
            result = true;
        } else {
            // binarySearch below needs a sorted array, so the resource array is sorted before it
            // is searched.
            Arrays.sort(allowedOps);
            final String op = telephonyManager.getNetworkOperator();
            if (!TextUtils.isEmpty(op) && op.length() >= 5) {
                // operator string is the 3-digit country code followed by a 2- or 3-digit network code
                final String cc = op.substring(0, 3);
                // For "310260" this gives cc "310" and mnc "260". For "26201" it gives "262" and
                // "01". Characters after the sixth are ignored.
                final String mnc = op.length() >= 6 ? op.substring(3, 6) : op.substring(3);
                result = allowedCc.equals(cc) && Arrays.binarySearch(allowedOps, mnc) >= 0;
            } else {
                // An empty operator string, or one shorter than five characters, means the network
                // is refused.
                result = false;
            }
        }
        return result;
    }

}
