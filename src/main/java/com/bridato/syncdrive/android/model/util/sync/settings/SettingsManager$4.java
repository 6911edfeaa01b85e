package com.bridato.syncdrive.android.model.util.sync.settings;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

/**
 * Same walk as SettingsManager$3, applied to application icons.
 */
class SettingsManager$4 implements Runnable {
    final String folderName;
    final SettingsManager manager;
    final String subFolderName;
    
    SettingsManager$4(SettingsManager manager, String folderName, String subFolderName) {
        this.manager = manager;
        this.folderName = folderName;
        this.subFolderName = subFolderName;
    }
    
    @Override
    public void run() {
        String root;
        StringBuilder append = new StringBuilder();
        root = append.append(Environment.getExternalStorageDirectory()).append("/").append(this.folderName).append("/").toString();
        new StringBuilder().append("deleteTempApplicationContents root path ").append(root);
        this.deleteRecursively(new File(root));
    }
    
    /**
     * Only directories named subFolderName are emptied and removed. Any other file is kept unless
     * it lies inside such a directory.
     */
    private void deleteRecursively(File f) {
        if(f != null) {
            if(f.isDirectory()) {
                File[] listFiles = f.listFiles();
        
                // listFiles returns null when a directory can't be listed. Such a directory's
                // children are then skipped, not failed on.
                if (listFiles != null) {
        	        int len1 = listFiles.length;
        	        int i1 = 0;
        	        while (i1 < len1) {
						File file = listFiles[i1];
		
						if (file != null) {
							this.deleteRecursively(file);
						}
		
						++i1;
        	        }
                }
                if(!TextUtils.isEmpty(f.getName()) && (f.getName().equals(this.subFolderName))) {
                    StringBuilder message = new StringBuilder();
                    message.append("deleteTempApplicationContents deleting ").append(f.getAbsolutePath());
                    // The listing is taken again because the pass above may already have removed
                    // matching subdirectories.
                    File[] listFiles2 = f.listFiles();
    	        
                    int len2;
                    int i2;
                    if(listFiles2 != null) {
        	        	len2 = listFiles2.length;
        	        	i2 = 0;
        	        	while (i2 < len2) {
							File file2 = listFiles2[i2];
			
							if (file2 != null) {
								if (file2.isDirectory()) {
									this.manager.deleteRecursively(file2);
								}
								else {
									file2.delete();
								}
							}
			
							++i2;
                    	}
                    }
                    // Succeeds only if f is now empty. The result goes only into an unused
                    // message.
                    boolean deleted = f.delete();
                    new StringBuilder().append("deleteTempApplicationContents deleted ").append(deleted);
                }
            }
        }
        
    }
}
