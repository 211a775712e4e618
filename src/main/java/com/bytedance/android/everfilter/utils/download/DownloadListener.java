package com.bytedance.android.everfilter.utils.download;

import java.io.File;

/**
 * finishDownload receives both the task and the saved file. Errors arrive only as an int code.
 */
public interface DownloadListener {
    /**
     * Invoked before a download request is started.
     */
    void preDownload();

    /**
     * Invoked when download finished without errors.
     */
    void finishDownload(DownloadTask task, File savedFile);

    /**
     * Invoked when an error happens during download.
     */
    void errorDownload(int errorCode);

    /**
     * Invoke to update the download progress
     */
    void updateProcess(DownloadTask task);
}
