package com.bridato.syncdrive.android.ui.music;

import android.app.Activity;

/**
 * Tells the screens which activities show, pick and upload music.
 */
public interface MusicManager {

    Class<? extends Activity> getMusicActivityClass();

    Class<? extends Activity> getPickerActivityClass();

    Class<? extends Activity> getMusicUploadActivityClass();
}
