/*
 * Lists the nine transfer states, whose names match Status's string constants exactly, including
 * the case of userFinished.
 */
package com.minonia.p2p.containers;

public enum Status$Statuses {
        error, started, paused, resumed, complete, cancelled, progress, userFinished, none
    }
