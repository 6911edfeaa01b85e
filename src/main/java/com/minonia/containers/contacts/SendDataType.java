package com.minonia.containers.contacts;

/** Which address of a contact a share is sent to. */
public enum SendDataType {
    EMAIL, NUMBER
}
