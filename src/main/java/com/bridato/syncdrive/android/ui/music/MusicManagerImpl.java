package com.bridato.syncdrive.android.ui.music;

import android.app.Activity;

import com.bridato.syncdrive.android.ui.gui.activities.MusicViewPager;
import com.bridato.syncdrive.android.ui.gui.activities.PickerSongsActivity;

import javax.inject.Inject;

/**
 * Music is browsed in the tabbed music screen; songs are picked, for upload too, in the song
 * picker.
 */
public class MusicManagerImpl implements MusicManager {

    @Inject
    public MusicManagerImpl() {
    }

    @Override
    public Class<? extends Activity> getMusicActivityClass() {
        return MusicViewPager.class;
    }

    @Override
    public Class<? extends Activity> getPickerActivityClass() {
        return PickerSongsActivity.class;
    }

    @Override
    public Class<? extends Activity> getMusicUploadActivityClass() {
        return PickerSongsActivity.class;
    }
}
