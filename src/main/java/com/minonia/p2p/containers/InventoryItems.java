package com.minonia.p2p.containers;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Represents Client's Inventory
 */
public class InventoryItems extends ArrayList<InventoryItem> {

    public InventoryItems()
    {
       
    }

    public InventoryItems(String[] itemNames)
    {
   
    }
    
    public InventoryItems(JSONObject json) {
    
    }

    
    public JSONObject asJson() {
        return null;
    }

    /**
     * Get inventory item by name
     * @param name
     * @return
     */
    public InventoryItem get(String name) {
        // Passing an int instead selects ArrayList.get(int), a lookup by index rather than by
        // name.
        return null;
    }
    
}
