/*
 * Resolves app directory paths, preferring shared external storage when it is mounted and falling
 * back to the app's internal files directory, and creates the chosen directory before returning
 * its path.
 */
package com.bytedance.android.everfilter.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public final class StorageUtils {
    private static String appDirName = "/Everfilter";
    /**
     * Computed once at class load from the external storage root, e.g. a root of
     * /storage/emulated/0 gives /storage/emulated/0/Everfilter.
     */
    private static String externalAppDir = Environment.getExternalStorageDirectory() + appDirName;
    private static String tempDirName = "/.temp";
    private static String tempDir = externalAppDir + tempDirName;

    private static boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    private static boolean ensureDirectory(String dir) {
        File file = new File(dir);
        return file.exists() || file.mkdirs();
    }

    public static String getTempDir(Context context) {
        String outDir;
        if (isExternalStorageMounted()) {
            outDir = tempDir;
        } else {
            outDir = context.getFilesDir().getAbsolutePath() + tempDirName;
        }
        // The path is returned whether or not the directory could be created, so callers get no
        // failure signal here.
        ensureDirectory(outDir);
        return outDir;
    }

    public static String getAppDir(Context context) {
        String outDir;
        if (isExternalStorageMounted()) {
            outDir = externalAppDir;
        } else {
            outDir = context.getFilesDir().getAbsolutePath();
        }
        ensureDirectory(outDir);
        return outDir;
    }

    public static File getCacheDirectory(Context context) {
        File appCacheDir = null;
        try {
            // External cache is chosen when storage is mounted or not removable, otherwise
            // internal cache; null is returned if the chosen directory is unavailable or any call
            // throws.
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
                if (context.getExternalCacheDir() != null) {
                    appCacheDir = context.getExternalCacheDir();
                }
            } else if (context.getCacheDir() != null) {
                appCacheDir = context.getCacheDir();
            }
        } catch (Throwable e) {
            if (LogUtils.isForceLog()) {
                e.printStackTrace();
            }
        }
        return appCacheDir;
    }
}
