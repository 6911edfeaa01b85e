package com.minonia.p2p.containers;

/**
 * Constants shared by the containers that are read from and written to JSON.
 */
public interface IJSONConstants {

}
