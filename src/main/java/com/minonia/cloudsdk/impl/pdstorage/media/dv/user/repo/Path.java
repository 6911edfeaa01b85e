package com.minonia.cloudsdk.impl.pdstorage.media.dv.user.repo;

import java.io.Serializable;

/**
 * Wraps a path or request string. The accessors below pull the file path out of a "path=" or
 * "uri=" parameter.
 */
public class Path implements Serializable {
    private static final long serialVersionUID = -6144630553335464893L;

    public static final String SYS_DIR_SEPARATOR = "/";

    public static final String ENCODED_PATH = "path=%2F";

    public static final String PATH = "path=/";

    /*
     * The path string representation.
     */
    protected String mPath = "";

    /**
     * Stores the argument as given. hashCode and equals need a non-null path on this instance.
     */
    public Path(String path) {
        mPath = path;
    }
    
    public String toString() {
        return mPath;
    }
    
    public int getLength() {
        return mPath == null ? 0 : mPath.length();
    }
    
    public String getFileName() {
        String path = getFilePath();
        return path == null ? null : retrieveFileNameFromPath(path);
    }
    
    public String getParentPath() {
        String path = getFilePath();
        return path == null ? null : retrieveParentFromPath(path);
    }

    /**
     * Takes everything after the first "path=" (5 chars), otherwise after the first "uri=" (4
     * chars), and turns each %2F into "/". Other escapes stay encoded. For example,
     * "/file?path=%2Fmusic%2Fa.mp3" gives "/music/a.mp3". Returns null when mPath is null or
     * neither marker occurs.
     */
    public String getFilePath() {
        if(mPath != null) {
            int indx = mPath.indexOf("path=");
            if(indx != -1) {
                return mPath.substring(indx + 5).replace("%2F", "/");
            }
            indx = mPath.indexOf("uri=");
            if(indx != -1) {
                return mPath.substring(indx + 4).replace("%2F", "/");
            }  
        }
        return null; 
    }

    public String getContentPath() {
        // .../file?path=... => .../file/content?path=...
        String path = mPath;
        if(mPath != null) {
            // replaceAll takes a regex, hence the escaped question mark; every occurrence is
            // rewritten.
            path = mPath.replaceAll("file\\?path", "file/content?path");
        }
        return path;
    }
    
    /** Returns the path of the file or folder.
     * @return string The path to the file or folder
     * @see #setPath
     */
    public String getPath() {
        return mPath;
    }

    /** Sets the path of the file or folder.
     *  Refer to <code>getPath()</code> for definition of path.
     *  
     * @param path The path to set
     * @see #getPath
     */
    public void setPath(String path) {
        mPath = path;
    }

    /*
     * Returns the hashcode of the path string.
     *
     * @return int The hashcode value.
     */
    public int hashCode() {
        return mPath.hashCode();
    }

    public boolean equals(Object object) {
        if(object != null && object instanceof Path) {
            Path path = (Path) object;
            return this.getPath().equals(path.getPath());
        }
        return false;
    }

    /*
     * Helper method to retrieve the file name, i.e. the part after the last separator.
     * @return String The file name.
     */
    public static String retrieveFileNameFromPath(String path) {
        // Null or empty input comes back unchanged, and so does a string with no separator.
        // "/a/b.mp3" gives "b.mp3", and "/a/" gives "".
        String root = path;
        if(path != null && path.length() != 0) {
            int lindx = path.lastIndexOf(SYS_DIR_SEPARATOR);
            if(lindx != -1)
                root = path.substring(lindx + 1);
        }
        return root;
    }
  
    /**
     * Return a parent path.
     * @param path
     * @return String the part before the last separator, or null if there is none
     */
    public static String retrieveParentFromPath(String path) {
        // "/a/b" gives "/a", and "/b" gives "". Null or empty input comes back unchanged.
        String parent = path;
        if(path != null && path.length() != 0) {
            int lindx = path.lastIndexOf(SYS_DIR_SEPARATOR);
            if(lindx == -1) {
                parent = null;
            } else {
                parent = path.substring(0, lindx);
            }
        }
        return parent;
    }
    
    /**
     * Returns a parent path.
     * @param path
     * @return String the part before the last separator, "/" if that is empty, or null if there is no separator
     */
    public static String retrieveParentFromPathEx(String path) {
        // Same as retrieveParentFromPath, except "/b" gives "/" instead of "".
        String parent = path;
        if(path != null && path.length() != 0) {
            int lindx = path.lastIndexOf(SYS_DIR_SEPARATOR);
            if(lindx == -1) {
                parent = null;
            } else {
                parent = path.substring(0, lindx);
                if(parent.length() == 0){
                    parent = SYS_DIR_SEPARATOR;
                }
            }
        }
        return parent;
    }
    
    /**
     * Text after the last dot: "a.tar.gz" gives "gz". A name without a dot, or null, gives "".
     */
    public static String retrieveExtension(String fileName) {
        if(fileName != null) {
            int indx = fileName.lastIndexOf('.');
            if(indx >= 0) {
                return fileName.substring(indx+1, fileName.length());
            }
        }
        return "";
    }


    /**
     * ".../repository/music/x" gives "music". Returns "" when the marker is absent; mPath must not
     * be null.
     */
    public String getRepositoryName() {
        int startIndx = 0;
        String repositoryName= "";
        final String startMark = "/repository/";
        final String endMark = "/";
        final int length = startMark.length();
        startIndx = mPath.indexOf(startMark);
        if (startIndx >= 0) {
            int endIndx = mPath.indexOf(endMark, startIndx + length);
            if (endIndx == -1) {
                endIndx = mPath.length();
            }
            repositoryName = mPath.substring(startIndx + length, endIndx);
        }
        return repositoryName;
    }

}
