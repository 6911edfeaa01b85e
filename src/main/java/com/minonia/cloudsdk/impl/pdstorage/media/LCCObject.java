package com.minonia.cloudsdk.impl.pdstorage.media;

import java.util.Hashtable;

public class LCCObject {

    final private static String[] EMPTY_STRINGS = new String[0];

    /**
     * The table that contains all the property values
     */
    private Hashtable properties = new Hashtable();
}
