/*
 * Serializable overall-progress container that exposes a list of Progress$Item entries. It can be
 * created empty or from a JSONObject, offers asJson, and declares progressItems as its JSON key.
 */
package com.minonia.p2p.containers;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

/**
 * Represents overall progress data
 */
public class Progress implements Serializable {
    
    static final String PROGRESS_ITEMS = "progressItems";

    public Progress()
    {
    }
    
    public Progress(JSONObject json) {
    }
    public List<Progress$Item> getProgressList() {
        return null;
    }
    
    public JSONObject asJson() {
        return null;
    }

}
