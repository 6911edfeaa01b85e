package com.vallevel.sync.client.engine.parser;

/**
 * Enumerations of the SyncML WBXML encoding.
 */
public final class SYNCMLENUM {

    private SYNCMLENUM() {
    }

    /**
     * Tag ids: a WBXML tag token on a code page has the id page * 256 + token - 1 (the first
     * tag token, 0x05, of page 1 is 260).
     */
    public static final class TagTable {

        /** Code pages in use: 0 SyncML, 1 MetInf, 2 DevInf. */
        public static final int PAGE_COUNT = 3;

        private TagTable() {
        }

        /** The tag id of a token on a page, 0 when it's no tag token of a known page. */
        public static int getTagId(int page, int token) {
            if (page < 0 || page >= PAGE_COUNT || token < 0x05 || token > 0x3F)
                return 0;
            return page * 256 + token - 1;
        }

        public static int getPage(int tagId) {
            return tagId >> 8;
        }

        public static int getToken(int tagId) {
            return (tagId & 0xFF) + 1;
        }
    }
}
