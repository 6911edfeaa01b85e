package com.minonia.p2p.containers.settings;

/**
 * <b>Table</b>: AlarmClock
 * <br>
 * <p>
 *
 * <br>
 * <br>
 *
 */
public class AlarmClock extends SettingsBase {



}
