package com.vallevel.sync.client.engine.engineclient;

/**
 * Device information the engine sends in its SyncML DevInf.
 */
public class TDeviceInfo {
    public String manufacturer;
    public String model;
    public String oem;
    public String firmware;
    public String software;
}
