package com.minonia.cloudshare.api.dto;

import com.minonia.cloudshare.containers.ShareResourceDescriptionItem;

import java.io.Serializable;

/**
 * The count is a primitive, so a group built from a source without a count reports 0.
 */
public class ResourceSummaryGroup implements ResourceGroup, Serializable {

    private static final long serialVersionUID = -7477064741106487833L;

    private String type;
    private String subType;
    private int count;
    private ShareResourceDescriptionItem sample;

    public ResourceSummaryGroup() {
    }

    /**
     * This constructor leaves subType null; set it separately when needed.
     */
    public ResourceSummaryGroup(String type, int count, ShareResourceDescriptionItem sample) {
        this.type = type;
        this.count = count;
        this.sample = sample;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSubType() {
        return subType;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setSample(ShareResourceDescriptionItem itemSample) {
        sample = itemSample;
    }

    public ShareResourceDescriptionItem getSample() {
        return sample;
    }
}
