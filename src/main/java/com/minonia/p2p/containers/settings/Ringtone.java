/*
 * Ringtone setting that adds no members to SettingsBase.
 */
package com.minonia.p2p.containers.settings;

public class Ringtone extends SettingsBase {



}
