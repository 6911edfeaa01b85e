/*
 * Serializable vCard container built from a contact string or a JSONObject. It offers asJson for
 * one card and toJSON for an array, and reads card arrays from an InputStream or a JSONArray.
 */
package com.minonia.p2p.containers;

import java.io.InputStream;
import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Represents vCard
 */
public class VCard implements Serializable {

    static final String NAME = "VCard";

    public VCard(String contact) {
	}

	public String getVCard() {
        return null;
    }
    
    public VCard(JSONObject json)
    {
    }
    
    public JSONObject asJson() {
    	return null;
    }
    public static JSONArray toJSON(VCard[] contacts) {
        return null;
    }
    
    /**
     * Takes a raw InputStream rather than a parsed value, and declares no checked exception.
     */
    public static VCard[] fromInputStream(InputStream is)
    {
    	return null;
    }
    
    public static VCard[] fromJson(JSONArray contacts) {
    	return null;
    }
}
