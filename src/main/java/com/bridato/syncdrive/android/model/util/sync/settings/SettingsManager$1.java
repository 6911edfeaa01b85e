package com.bridato.syncdrive.android.model.util.sync.settings;

import android.os.Environment;

import java.io.File;

class SettingsManager$1 implements Runnable {
    final SettingsManager manager;
    
    SettingsManager$1(SettingsManager manager) {
        this.manager = manager;
    }
    
    @Override
    public void run() {
        // Targets the FavIcons and ApplicationIcons folders directly under the external storage
        // root.
        File tmpBookmark = new File(new StringBuilder().append(Environment.getExternalStorageDirectory()).append("/FavIcons").toString());
        this.manager.deleteRecursively(tmpBookmark);
        // deleteRecursively already removed the directory. This second delete only matters if that
        // attempt failed.
        tmpBookmark.delete();
        File tmpAppIcon = new File(new StringBuilder().append(Environment.getExternalStorageDirectory()).append("/ApplicationIcons").toString());
        this.manager.deleteRecursively(tmpAppIcon);
        tmpAppIcon.delete();
    }
}
