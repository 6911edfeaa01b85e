/*
 * Listable holder for AlarmClock settings, backed by a private list that starts empty.
 */
package com.minonia.p2p.containers.settings;

import java.util.ArrayList;
import java.util.List;

/**
 * Alarm Clocks
 *
 */
public class AlarmClocks implements Settings$Listable<AlarmClock> {

    private List<AlarmClock> alarmClocks = new ArrayList<AlarmClock>();

}
