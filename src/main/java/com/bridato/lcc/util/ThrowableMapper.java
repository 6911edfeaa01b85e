package com.bridato.lcc.util;

import com.bridato.lcc.LCCException;
import com.bridato.rest.RESTException;

/**
 * Turns REST layer failures into LCCExceptions; any other throwable is returned as it is.
 */
public final class ThrowableMapper {

    private ThrowableMapper() {
    }

    public static Throwable map(Throwable t) {
        if (t instanceof RESTException) {
            RESTException e = (RESTException) t;
            return new LCCException(e.getStatusCode(), e.getHeaders(), e.getObject(), e.getMessage(), e);
        }
        return t;
    }
}
