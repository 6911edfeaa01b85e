/*
 * Holds the shared date patterns and the enum vocabularies (engine, transfer direction, network
 * type and API variant) used to label performance records.
 */
package com.bridato.syncdrive.android.model.util;

import java.text.SimpleDateFormat;

public class PerformanceRecoder {

    private static SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd");
    /**
     * Colons separate the date parts as well as the time parts.
     */
    private static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");

    public enum Engine {
        WITH_CLOUDSDK, WITHOUT_CLOUDSDK
    }

    public enum Direction {
        UPLOAD, DOWNLOAD
    }

    public enum Network {
        WIFI, CELLULAR, UNKNOWN
    }

    public enum API {
        DV, DV_MULTI, DV_SINGLE, OSG
    }
}
