/*
 * Serializable pair of a status code and an optional Error. CsDtoBuilder fills it from a wire
 * response and leaves error null when the source error or its code is missing.
 */
package com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.dto;

import java.io.Serializable;

public class NotificationResponse implements Serializable {

    private static final long serialVersionUID = 1321267970485565163L;

    private int status;
    private Error error;

    public NotificationResponse() {
    }

    public NotificationResponse(int status, Error error) {
        this.status = status;
        this.error = error;
    }

    public int getStatus() {
        return status;
    }

    public Error getError() {
        return error;
    }
}
