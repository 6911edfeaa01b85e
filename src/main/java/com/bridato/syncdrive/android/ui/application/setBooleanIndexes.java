package com.bridato.syncdrive.android.ui.application;

import java.io.Serializable;

/**
 * One checked entry of the old version's settings file: the group of the setting (0 sync mode,
 * 1 sync types, 2 sync on/off) and the child checked in it.
 */
class setBooleanIndexes implements Serializable {
    private static final long serialVersionUID = 1L;

    int group;
    int child;
}
