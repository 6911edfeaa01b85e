package com.minonia.p2p.containers;

/**
 * Represents feedback score
 */
public class FeedbackScore extends NpValues {
}
