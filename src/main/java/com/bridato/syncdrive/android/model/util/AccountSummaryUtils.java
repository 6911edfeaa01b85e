package com.bridato.syncdrive.android.model.util;

import com.bridato.syncdrive.android.model.nab.model.Feature;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/** Reads the plans of the contacts backup account summary. */
public final class AccountSummaryUtils {

    private AccountSummaryUtils() {
    }

    /** Adds one Feature per entry of "available_feature_codes": code to its attributes. */
    public static void addAvailableFeatures(List<Feature> features, Hashtable<String, Hashtable> available) {
        for (Map.Entry<String, Hashtable> entry : available.entrySet()) {
            Map<String, String> attributes = new HashMap<String, String>();
            if (entry.getValue() != null) {
                for (Object key : entry.getValue().keySet()) {
                    attributes.put(String.valueOf(key), String.valueOf(entry.getValue().get(key)));
                }
            }
            features.add(new Feature(entry.getKey(), attributes));
        }
    }

    /** The code of the account's current plan ("existing_feature_code"), null when absent. */
    public static String getFeatureCode(Map<String, Object> summary) {
        Object code = summary == null ? null : summary.get("existing_feature_code");
        return code == null ? null : code.toString();
    }
}
