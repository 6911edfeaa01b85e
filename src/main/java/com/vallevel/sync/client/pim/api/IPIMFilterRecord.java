package com.vallevel.sync.client.pim.api;

/**
 * Filter on the records of a PIM list that the server asked for; the lists here enumerate all
 * their records and take none.
 */
public interface IPIMFilterRecord {
}
