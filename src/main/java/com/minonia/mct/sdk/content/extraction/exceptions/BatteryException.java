package com.minonia.mct.sdk.content.extraction.exceptions;

/**
 * A message transfer stopped because the battery is too low.
 */
public class BatteryException extends MessageException {

    public BatteryException(String message) {
        super(message);
    }
}
