/*
 * Serializable progress entry for one category, holding processed and total counts for both items
 * and bytes, with a JSONObject constructor and asJson. The five package-private constants are its
 * JSON key names and can be read anywhere in the containers package.
 */
package com.minonia.p2p.containers;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Represents progress bar
 */
public class Progress$Item implements Serializable {
        
        static final String CATEGORY = "category";
        static final String PROCESSED_ITEMS = "processedItems";
        static final String TOTAL_ITEMS = "totalItems";
        static final String PROCESSED_BYTES = "processedBytes";
        static final String TOTAL_BYTES = "totalBytes";

        /**
         * Item counts are ints and byte counts are longs, so byte totals beyond the int range fit.
         */
        public Progress$Item(String category, int processedItems, int totalItems, long processedBytes, long totalBytes) {
        }

        public Progress$Item(JSONObject json) {
        }

        public String getCategory() {
            return null;
        }

        public int getProcessedItems() {
            return -1;
        }

        public int getTotalItems() {
            return -1;
        }

        public long getProcessedBytes() {
            return -1;
        }

        public long getTotalBytes() {
            return -1;
        }
        
        public JSONObject asJson() {
            return null;
        }

    }
