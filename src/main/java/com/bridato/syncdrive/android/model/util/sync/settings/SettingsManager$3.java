package com.bridato.syncdrive.android.model.util.sync.settings;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

/**
 * Removes every directory named subFolderName found below <external storage>/<folderName>/. For
 * example, with folderName "backup" and subFolderName "FavIcons", each FavIcons directory under
 * backup is removed.
 */
class SettingsManager$3 implements Runnable {
    final String folderName;
    final SettingsManager manager;
    final String subFolderName;
    
    SettingsManager$3(SettingsManager manager, String folderName, String subFolderName) {
        this.manager = manager;
        this.folderName = folderName;
        this.subFolderName = subFolderName;
    }
    
    @Override
    public void run() {
        String root;
        StringBuilder append = new StringBuilder();
        root = append.append(Environment.getExternalStorageDirectory()).append("/").append(this.folderName).append("/").toString();
        new StringBuilder().append("deleteTempBookmarkContents root path ").append(root);
        this.deleteRecursively(new File(root));
    }
    
    /**
     * Files outside a directory named subFolderName are never deleted. Children are visited first,
     * so nested matches go before outer ones.
     */
    private void deleteRecursively(File f) {
        if(f != null) {
            if(f.isDirectory()) {
                // listFiles is null when the directory cannot be listed.
                File[] listFiles = f.listFiles();
        
                int len = listFiles == null ? 0 : listFiles.length;
                int i = 0;
                while(i < len) {
                    File file = listFiles[i];
	        
					if(file != null) {
						this.deleteRecursively(file);
					}
	        
					++i;
                }
                if(!TextUtils.isEmpty(f.getName()) && f.getName().equals(this.subFolderName)) {
                    StringBuilder message = new StringBuilder();
                    message.append("deleteTempRestoreFolder deleting ").append(f.getAbsolutePath());
                    // The listing is taken again because the first pass may already have removed
                    // matching subdirectories.
                    File[] listFiles2 = f.listFiles();
    	        
                    int len1 = listFiles2 == null ? 0 : listFiles2.length;
                    int i1 = 0;
                    while(i1 < len1) {
                        File file2 = listFiles2[i1];
        	        
						if(file2 != null) {
							if(file2.isDirectory()) {
								this.manager.deleteRecursively(file2);
							}
							else {
								file2.delete();
							}
						}
        	        
						++i1;
                    }
                    // f is removed only if it is now empty.
                    boolean deleted = f.delete();
                    StringBuilder message2 = new StringBuilder();
                    message2.append("deleteTempRestoreFolder deleted ").append(deleted);
                }
            }
        }
        
    }
}
