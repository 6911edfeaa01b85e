package com.torsavio.android.wsgmodel.contactscommonobjects;

public class Im {

    private String service;
    private String username;

    /**
     * Retrieves the Im username.
     */
    public final String getUsername() {
        return username;
    }

    /**
     * Sets the Im username.
     */
    public final void setUsername(String address) {
        this.username = address;
    }

    /**
     * Retrieves the Im service.
     */
    public final String getService() {
        return service;
    }

    /**
     * Sets the Im service.
     */
    public final void setService(String service) {
        this.service = service;
    }

}
