package com.minonia.p2p.containers.datacollector;

/**
 *
 * DataCollector Column Types
 */
public enum DcColumnTypes {
    /**
     * Ordinals follow declaration order; reordering changes ordinal() and values() indexes.
     */
    STRING, TIMESTAMP, LONG, INTEGER
}
