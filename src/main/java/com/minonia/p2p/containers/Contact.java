/*
 * Serializable contact container with three constructors of five, six and seven arguments. Each
 * longer one delegates to the next shorter one, so every construction ends in the five-string
 * constructor. The phone and email data are typed as String-to-String HashMaps.
 */
package com.minonia.p2p.containers;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Represents a contact
 */
public class Contact implements Serializable {

    public Contact(String id, String accountName, String accountType,
                   String group, String displayName)
    {
    }

    public Contact(String id, String accountName, String accountType,
                   String group, String displayName, HashMap<String, String> phone)
    {
    	// Chains to the five-argument constructor, so that constructor's body runs for this form
    	// as well.
    	this(id, accountName, accountType, group, displayName);
    }

    public Contact(String id, String accountName, String accountType,
                   String group, String displayName, HashMap<String, String> phone,
                   HashMap<String, String> email)
    {
    	// Chains to the six-argument form, which in turn reaches the five-argument constructor.
    	this(id, accountName, accountType, group, displayName, phone);
    }

    public String getId() {
        return null;
    }

    public String getAccountName() {
        return null;
    }

    public String getAccountType() {
        return null;
    }

    public String getGroup() {
        return null;
    }

    public String getDisplayName() {
        return null;
    }

    public HashMap<String, String> getPhone() {
        return null;
    }

    public HashMap<String, String> getEmail() {
        return null;
    }
}
