/*
 * Immutable holder of five device description strings. Each getter returns its field unchanged.
 */
package com.vallevel.api.sync.launcher;

/**
 * The device, as the SyncML device information describes it.
 */
public class DeviceInfo {

    private final String manufacturer;
    private final String model;
    private final String oem;
    private final String firmware;
    private final String software;

    /**
     * The arguments come in the order manufacturer, model, OEM, firmware, software. All five are
     * String, so passing two of them in swapped order still compiles. They are stored as given,
     * null or empty included.
     */
    public DeviceInfo(String manufacturer, String model, String oem, String firmware, String software) {
        this.manufacturer = manufacturer;
        this.model = model;
        this.oem = oem;
        this.firmware = firmware;
        this.software = software;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public String getModel() {
        return model;
    }

    public String getOem() {
        return oem;
    }

    public String getFirmware() {
        return firmware;
    }

    public String getSoftware() {
        return software;
    }
}
