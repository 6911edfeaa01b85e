package com.bridato.syncdrive.android.ui.util;

import android.app.Activity;

/**
 * Makes the helper that creates albums and adds items to them for one screen.
 */
public interface NewAlbumHelperFactory {
    NewAlbumHelper create(Activity activity);
}
