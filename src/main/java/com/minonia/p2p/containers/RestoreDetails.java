package com.minonia.p2p.containers;

/**
 * Represents details of a restore, sent along with a transfer event
 */
public class RestoreDetails {

}
