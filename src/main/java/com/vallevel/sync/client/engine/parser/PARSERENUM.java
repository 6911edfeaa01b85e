/*
 * Holds the parser's numeric enumerations; SyncMode gives the seven sync types with their device
 * information numbers and a range check on them.
 */
package com.vallevel.sync.client.engine.parser;

/**
 * Enumerations of the SyncML parser.
 */
public final class PARSERENUM {

    private PARSERENUM() {
    }

    /**
     * Sync types, numbered as in the device information (SyncCap SyncType).
     */
    public static final class SyncMode {

        public static final int TWO_WAY = 1;
        public static final int SLOW = 2;
        public static final int ONE_WAY_FROM_CLIENT = 3;
        public static final int REFRESH_FROM_CLIENT = 4;
        public static final int ONE_WAY_FROM_SERVER = 5;
        public static final int REFRESH_FROM_SERVER = 6;
        public static final int SERVER_ALERTED = 7;

        private SyncMode() {
        }

        /**
         * Accepts exactly 1 through 7, so 0, 8 or any number outside the listed constants is
         * rejected.
         */
        public static boolean isValid(int mode) {
            return mode >= TWO_WAY && mode <= SERVER_ALERTED;
        }
    }
}
