package com.bridato.syncdrive.android.model.nab.model;

import java.util.HashMap;
import java.util.Map;

/**
 * A storage plan the account can take, as the account summary lists it: its code and its
 * attributes (the "size" attribute, in bytes, orders the plans).
 */
public class Feature implements Comparable<Feature> {

    public String featureCode;
    public Map<String, String> attributes = new HashMap<String, String>();

    public Feature() {
    }

    public Feature(String featureCode, Map<String, String> attributes) {
        this.featureCode = featureCode;
        if (attributes != null) {
            this.attributes.putAll(attributes);
        }
    }

    /** The plan's size, 0 when the summary gave none or not a number. */
    public long getSize() {
        try {
            return Long.parseLong(attributes.get("size"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public int compareTo(Feature other) {
        int bySize = Long.compare(getSize(), other.getSize());
        if (bySize != 0) {
            return bySize;
        }
        return String.valueOf(featureCode).compareTo(String.valueOf(other.featureCode));
    }
}
