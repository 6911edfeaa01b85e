/*
 * Serializable inventory entry with one constructor taking a name and a process flag, another
 * taking a JSONObject, and asJson, which returns a JSONObject.
 */
package com.minonia.p2p.containers;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Represents Client's Inventory item
 */
public class InventoryItem implements Serializable {

    public InventoryItem(String name, boolean process) {
    }

    public InventoryItem(JSONObject json) {
    }

    public String getName() {
        return null;
    }

    public boolean isProcess() {
        return false;
    }
    
    public JSONObject asJson() {
    	return null;
    }

}
