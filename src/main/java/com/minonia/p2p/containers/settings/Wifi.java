/*
 * Wifi setting that only inherits from SettingsBase.
 */
package com.minonia.p2p.containers.settings;

public class Wifi extends SettingsBase {

}
