package com.att.eds.digitallocker.bsca.model;

/**
 * Corresponds to DeviceInfoType object defined in an API JSON: the kind and version of the client
 * that sends a request.
 */
public class DeviceInfo {

    String clientType;
    String clientVersion;

    public String getClientType() {
        return clientType;
    }

    public void setClientType(String clientType) {
        this.clientType = clientType;
    }

    public String getClientVersion() {
        return clientVersion;
    }

    public void setClientVersion(String clientVersion) {
        this.clientVersion = clientVersion;
    }
}
