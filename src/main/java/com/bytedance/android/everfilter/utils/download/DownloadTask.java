/*
 * Fetches one URL with a blocking OkHttp call off the main thread and streams it to a file,
 * reporting through DownloadListener on the main thread. onPreExecute calls preDownload, and each
 * written chunk publishes progress. onPostExecute then picks finishDownload or errorDownload,
 * depending on whether doInBackground returned a file. errorCode is set only on the paths that
 * return null, so it is meaningful only after a failure.
 */
package com.bytedance.android.everfilter.utils.download;

import android.content.Context;
import android.os.AsyncTask;

import com.bytedance.android.everfilter.api.error.EPErrorCode;
import com.bytedance.android.everfilter.utils.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads one URL into filePath/fileName, telling the listener before, while bytes arrive, and
 * at the end with the file or an EPErrorCode.
 */
public final class DownloadTask extends AsyncTask<Void, Long, File> {
    private final URL url;
    private final File file;
    private final DownloadListener listener;
    private final OkHttpClient client;
    private long downloadSize;
    /**
     * Stays -1 until a response arrives; OkHttp's contentLength also gives -1 when the server
     * sends no length.
     */
    private long totalSize = -1;
    private int errorCode;

    public DownloadTask(Context context, String url, String filePath, String fileName,
                        DownloadListener listener, OkHttpClient client)
            throws MalformedURLException, FileNotFoundException {
        this.url = new URL(url);
        // The directory must exist or be creatable. Otherwise the constructor throws, and the
        // listener never hears anything.
        if (!FileUtils.createDirectory(filePath)) {
            throw new FileNotFoundException(filePath);
        }
        // The name goes through toSafeFileName, so the saved name can differ from fileName.
        this.file = new File(filePath, FileUtils.toSafeFileName(fileName));
        this.listener = listener;
        this.client = client;
    }

    /**
     * Bytes written so far.
     */
    public long getDownloadSize() {
        return downloadSize;
    }

    /**
     * The length the server gave, or -1 when it gave none.
     */
    public long getTotalSize() {
        return totalSize;
    }

    @Override
    protected void onPreExecute() {
        listener.preDownload();
    }

    @Override
    protected File doInBackground(Void... params) {
        Request request = new Request.Builder().url(url).build();
        try (Response response = client.newCall(request).execute()) {
            ResponseBody body = response.body();
            // A non-2xx status, such as 500, gets the same network code as a thrown IOException.
            if (!response.isSuccessful() || body == null) {
                errorCode = EPErrorCode.CLIENT_NETWORK;
                return null;
            }
            totalSize = body.contentLength();
            // An unknown length of -1 cannot exceed a non-negative free space, so downloads of
            // unknown size skip this check.
            if (totalSize > FileUtils.getAvailableStorage()) {
                errorCode = EPErrorCode.CLIENT_IO_NOT_ENOUGH_SPACE;
                return null;
            }
            byte[] buffer = new byte[8192];
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                int length;
                while ((length = in.read(buffer)) != -1) {
                    out.write(buffer, 0, length);
                    downloadSize += length;
                    // Publishes the running total; after two full 8192-byte reads it is 16384.
                    // onProgressUpdate ignores the value and reads getDownloadSize instead.
                    publishProgress(downloadSize);
                }
            }
            return file;
        } catch (IOException e) {
            errorCode = EPErrorCode.CLIENT_NETWORK;
            return null;
        }
    }

    @Override
    protected void onProgressUpdate(Long... values) {
        listener.updateProcess(this);
    }

    @Override
    protected void onPostExecute(File result) {
        // null means a failure path ran, so errorCode holds that path's code.
        if (result == null) {
            listener.errorDownload(errorCode);
        } else {
            listener.finishDownload(this, result);
        }
    }
}
