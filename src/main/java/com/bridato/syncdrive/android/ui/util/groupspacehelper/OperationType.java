/*
 * States of a progress item; END marks the item finished when completion is checked.
 */
package com.bridato.syncdrive.android.ui.util.groupspacehelper;

public enum OperationType {
    START,
    IN_PROGRESS,
    END;
}
