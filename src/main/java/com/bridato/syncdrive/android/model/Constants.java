package com.bridato.syncdrive.android.model;

/**
 * Values shared by the model and the screens; classes implement this interface to use them unqualified.
 */
public interface Constants {

    /** Result code an activity sets when it deleted the item it was showing. */
    int RESULT_CODE_DELETED = 2;

    /** Id of the progress dialog shown while the contacts backup signs in. */
    int ID_DIALOG_PROGRESS_NAB = 1001;

    /** Intent extra holding the intent to carry on with once signed in. */
    String EXTRA_DATA = "extra_data";

    /** Most thumbnail links kept in memory by the ad hoc downloader. */
    int THUMBNAIL_LINK_CACHE_MAX_SIZE = 100;

    /** What the sign-in answer allows the app to do. */
    enum AuthResponseStage {
        ALL_PASS,
        OFFLINE_MODE_ONLY,
        ALL_BLOCKED
    }

    /** The action a copyright notice is shown for. */
    enum CopyRightActionType {
        SEND,
        SHARE
    }
}
