package com.talvaria.jianghu.util;

public class CyGameUtil {
    /**
     * The folder, relative to the runtime's preloadPath, that holds a game's files: the URL up to
     * and including its last '/', with "://" as "/" and ":" as "#0A".
     */
    public static String getFileDirByUrl(String url) {
        String dir = url.substring(0, url.lastIndexOf('/') + 1);
        return dir.replace("://", "/").replace(":", "#0A");
    }
}
