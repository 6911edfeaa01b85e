package com.vallevel.sync.client.devices.android;

import com.vallevel.tools.VersionTools;

/**
 * What the Android contacts of the device can hold.
 */
public class AndroidDevice {

    /**
     * The contact fields whose values may carry a label of their own (TYPE_CUSTOM with a LABEL,
     * from the ContactsContract API, level 5): address, email, phone, URL, relation, event, IM.
     */
    private static final int[] LABELLED_FIELDS = { 100, 103, 114, 117, 125, 126, 1100 };

    /** True when the values of the field can be grouped under a label of their own. */
    public static boolean isFeatureSupported(int field) {
        if (VersionTools.getSdkVersion() < 5)
            return false;
        for (int labelled : LABELLED_FIELDS) {
            if (labelled == field)
                return true;
        }
        return false;
    }
}
