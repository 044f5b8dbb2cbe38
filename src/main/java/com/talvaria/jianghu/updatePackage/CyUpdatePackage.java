/*
 * Keeps the activity, runtime and preload folder given to init until clear sets them back to null.
 * Separately, it deletes a cache folder tree on request.
 */
package com.talvaria.jianghu.updatePackage;

import android.app.Activity;

import org.egret.egretnativeandroid.EgretNativeAndroid;

import java.io.File;

public class CyUpdatePackage {
    private Activity activity;
    private EgretNativeAndroid nativeAndroid;
    private String preloadFolder;

    public void init(Activity activity, EgretNativeAndroid nativeAndroid, String preloadFolder) {
        this.activity = activity;
        this.nativeAndroid = nativeAndroid;
        this.preloadFolder = preloadFolder;
    }

    //删除旧的缓存目录
    public void nativeClearPreloadFolder(String folder) {
        delete(new File(folder));
    }

    /**
     * Depth first, because File.delete removes only an empty folder, so children must go before
     * their parent. listFiles gives null for a plain file or a missing path, which ends the
     * recursion there.
     */
    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    public void clear() {
        activity = null;
        nativeAndroid = null;
        preloadFolder = null;
    }
}
