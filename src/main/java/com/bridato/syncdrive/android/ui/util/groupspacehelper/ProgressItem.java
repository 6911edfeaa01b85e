/*
 * Byte progress for one keyed operation. The size constructor sets IN_PROGRESS, and the state
 * constructor leaves done and total at zero.
 */
package com.bridato.syncdrive.android.ui.util.groupspacehelper;

public class ProgressItem {
    String key;

    public ProgressItem(String key, long done, long total) {
        this.key = key;
        this.total = total;
        this.done = done;
        operation = OperationType.IN_PROGRESS;
    }

    public ProgressItem(String key, OperationType operation) {
        this.key = key;
        this.operation = operation;
    }

    long total;
    long done;
    OperationType operation = OperationType.START;
}
