package com.bridato.syncdrive.android.ui.nab.util;

/**
 * Process-wide flags in unsynchronized static fields; they reset only when the process restarts.
 */
public class UndoUtil{

    private static boolean showUndoButton = false;
    private static boolean undoRequest = false;

    /**
     * @return the showUndoButton
     */
    public static boolean isShowUndoButton() {
        return showUndoButton;
    }
    /**
     * @param showUndoButton the showUndoButton to set
     */
    public static void setShowUndoButton(boolean showUndoButton) {
        UndoUtil.showUndoButton = showUndoButton;
    }
    /**
     * @param undoRequest the undoRequest to set
     */
    public static void setUndoRequest(boolean undoRequest) {
        UndoUtil.undoRequest = undoRequest;
    }
}
