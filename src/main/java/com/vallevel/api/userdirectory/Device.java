package com.vallevel.api.userdirectory;

/**
 * A device of the user, as the server knows it.
 */
public class Device {

    public String _id;
    public String _name;
    public String _model;

    public Device(String id, String name, String model) {
        _id = id;
        _name = name;
        _model = model;
    }
}
