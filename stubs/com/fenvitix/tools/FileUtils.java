package com.fenvitix.tools;

import java.io.File;

/** Stand-in for the INTL SDK core, the host program that loads the com.fenvitix plug-ins (not rebuilt here): file helpers. */
public class FileUtils {
    /** Deletes the folder and all it holds. */
    public boolean deleteDir(String path) {
        File dir = new File(path);
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDir(child.getPath());
            }
        }
        return dir.delete();
    }
}
