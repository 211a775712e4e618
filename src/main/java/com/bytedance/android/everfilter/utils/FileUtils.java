package com.bytedance.android.everfilter.utils;

import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.system.Os;
import android.system.StructStatVfs;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class FileUtils {
    /**
     * Defaults to 255. From API 21 it is replaced by the external storage file system's limit; if
     * statvfs throws, the default stays.
     */
    private static long maxFileNameLength;

    static {
        // Headers of GIF (87a and 89a), JPEG, PNG and WebP files.
        byte[] gifHeader87a = {0x47, 0x49, 0x46, 0x38, 0x37, 0x61};
        byte[] gifHeader89a = {0x47, 0x49, 0x46, 0x38, 0x39, 0x61};
        byte[] jpegHeader = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF};
        byte[] pngHeader = {(byte) 0x89, (byte) 0x50, (byte) 0x4E, (byte) 0x47,
                (byte) 0x0D, (byte) 0x0A, (byte) 0x1A, (byte) 0x0A};
        byte[] webpHeader = {0x52, 0x49, 0x46, 0x46, 0x57, 0x45, 0x42, 0x50};
        maxFileNameLength = 255;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            String storagePath = Environment.getExternalStorageDirectory().toString();
            try {
                StructStatVfs vfs = Os.statvfs(storagePath);
                maxFileNameLength = vfs.f_namemax;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Generate a safe file name.
     * Returns the file name as is, or a name derived from it when it is empty or longer than
     * the maximum file name length of the file system.
     */
    public static String toSafeFileName(String fileName) {
        // A null name counts as empty here.
        if (TextUtils.isEmpty(fileName) || fileName.length() > maxFileNameLength) {
            return android.support.a.a_2.md5(fileName);
        }
        return fileName;
    }

    /**
     * Create the directory.
     */
    public static boolean createDirectory(String path) {
        File file = new File(path);
        // Also returns true when the path exists as a plain file rather than a directory.
        return file.exists() || file.mkdirs();
    }

    /**
     * @return The current available storage.
     */
    public static long getAvailableStorage() {
        // Stays 0 when StatFs throws.
        long availableSize = 0;
        // Get SD card storage size.
        String storageDirectory = Environment.getExternalStorageDirectory().toString();
        LogUtils.logDebug("FileUtils", "getAvailableStorage. storageDirectory : " + storageDirectory);

        try {
            StatFs storageStatFs = new StatFs(storageDirectory);
            // The long getters exist from API 18.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                long blockSize =  storageStatFs.getBlockSizeLong();
                long availableBlocks = storageStatFs.getAvailableBlocksLong();
                // Example: 4096-byte blocks times 1,000,000 available blocks gives 4,096,000,000
                // bytes.
                availableSize = availableBlocks * blockSize;
            } else {
                long blockSize = storageStatFs.getBlockSize();
                long blockCount = storageStatFs.getAvailableBlocks();
                availableSize = blockSize * blockCount;
            }
            LogUtils.logDebug("FileUtils", "getAvailableStorage. availableSize : " + availableSize);
        } catch (RuntimeException e) {
            LogUtils.logError("FileUtils", "getAvailableStorage - exception. return 0");
            availableSize = 0;
        }
        return availableSize;
    }

    /**
     * Copy a file to the dest file.
     */
    public static boolean copyFile(File inFile, File outFile) {
        boolean result = false;
        // The target is created first. If that fails, false is returned and nothing is copied.
        if (!outFile.exists()) {
            try {
                outFile.createNewFile();
            } catch (Throwable t) {
                t.printStackTrace();
                return result;
            }
        }
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(inFile);
            FileOutputStream outputStream = new FileOutputStream(outFile);
            // copyStream closes both streams once it has them, whether or not the copy succeeds.
            result = copyStream(inputStream, outputStream);
        } catch (Exception e) {
            e.printStackTrace();
            // The output could not be opened: the input is closed here.
            android.support.a.a_2.closeInputStream(inputStream);
        }
        return result;
    }

    /**
     * Copy data from an input stream to an output stream.
     * Will close the streams automatically after finish copying.
     *
     * @param in The input stream.
     * @param out The output stream.
     *
     * @return true if succeeded, false otherwise.
     */
    public static boolean copyStream(InputStream in, OutputStream out) {
        boolean result = false;
        byte[] buff = null;
        try {
            // A 32 KB buffer (32,768 bytes). If it can't be allocated, false is returned and
            // nothing is read.
            buff = new byte[1024 * 32];
        } catch (OutOfMemoryError error) {
            error.printStackTrace();
            return result;
        }
        try {
            int length = 0;
            // read returns -1 at end of stream. Each pass writes only the bytes actually read.
            while ((length = in.read(buff)) != -1) {
                out.write(buff, 0, length);
            }
            out.flush();
            result = true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            android.support.a.a_2.closeInputStream(in);
            android.support.a.a_2.closeOutputStream(out);
        }
        return result;
    }
}
