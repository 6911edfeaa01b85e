package com.bridato.syncdrive.android.model.nab.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * What the account summary told of the user's plan, kept in the complex preferences: the email,
 * the code of the current plan, the plans on offer, and the storage used (sizeSelected).
 */
public class SignUpObject {

    public String email;
    public String featureCode;
    public ArrayList<Feature> features = new ArrayList<Feature>();
    public long sizeSelected;

    /** The plans from the smallest to the largest. */
    public List<Feature> getSortedFeatures() {
        List<Feature> sorted = new ArrayList<Feature>(features);
        Collections.sort(sorted);
        return sorted;
    }

    /** The plan the account has now, null when it is not among the plans on offer. */
    public Feature getExistingFeature() {
        for (Feature feature : features) {
            if (feature.featureCode != null && feature.featureCode.equals(featureCode)) {
                return feature;
            }
        }
        return null;
    }
}
