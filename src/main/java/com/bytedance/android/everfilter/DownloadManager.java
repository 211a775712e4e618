/*
 * Tracks downloads by URL: enqueue builds a DownloadTask whose listener forwards progress to the
 * caller's listener and, on finish or error, calls onFinished. onFinished drops the URL from the
 * map and queue, lowers the active count and starts queued tasks that are still pending while
 * fewer than five run. The active count and scheduling are changed under the instance lock in
 * schedule and onFinished.
 */
package com.bytedance.android.everfilter;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.util.ArrayMap;

import com.bytedance.android.everfilter.utils.download.DownloadListener;
import com.bytedance.android.everfilter.utils.download.DownloadTask;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.MalformedURLException;
import java.util.LinkedList;
import java.util.Map;

import okhttp3.OkHttpClient;

/**
 * 下载管理器，用于管理下载列表
 */
public final class DownloadManager {
    /**
     * Set by getInstance from the context's application context, then handed to each task enqueue
     * creates.
     */
    private static Context appContext;
    private static DownloadManager instance = new DownloadManager();

    private Map<String, DownloadTask> downloads = new ArrayMap<>();

    private LinkedList<String> queue = new LinkedList<>();

    private DownloadManager() {}

    /**
     * A null context leaves the previously stored context in place and still returns the shared
     * instance.
     */
    public static DownloadManager getInstance(Context context) {
        if (context != null) {
            appContext = context.getApplicationContext();
        }
        return instance;
    }

    private int activeCount = 0;

    /**
     * 下载文件
     */
    public final boolean enqueue(OkHttpClient client, final String url, String filePath,
                                 String fileName, final DownloadListener listener, boolean async) {
        try {
            final DownloadManager manager = this;
            DownloadTask task = new DownloadTask(appContext, url, filePath,
                    fileName, new DownloadListener() {
                @Override
                public final void updateProcess(DownloadTask task) {
                    listener.updateProcess(task);
                }

                @Override
                public final void finishDownload(DownloadTask task, File file) {
                    try {
                        listener.finishDownload(task, file);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Runs even when the caller's finishDownload throws, because that call has its
                    // own try, so a failing callback does not keep its slot counted as active.
                    manager.onFinished(url);
                }

                @Override
                public final void preDownload() {
                    listener.preDownload();
                }

                @Override
                public final void errorDownload(int errorCode) {
                    // Here the slot is released before the caller hears of the error, the reverse
                    // of the order on the finish path.
                    manager.onFinished(url);
                    listener.errorDownload(errorCode);
                }
            }, client);
            // A repeated URL replaces the earlier map entry but adds a second queue entry;
            // onFinished removes only the first matching queue entry.
            downloads.put(url, task);
            queue.add(url);
            // force is true, so a new task starts at once whatever the active count; the limit of
            // five applies only when onFinished reschedules queued tasks.
            schedule(task, true);
            return true;
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    private synchronized void schedule(DownloadTask task, boolean force) {
        if (activeCount < 5 || force) {
            activeCount++;
            task.execute();
        }
    }

    private synchronized void onFinished(String url) {
        queue.remove(url);
        downloads.remove(url);
        activeCount--;
        // Try to schedule more
        for (String s : queue) {
            DownloadTask task = downloads.get(s);
            // Only PENDING tasks are started; running or finished ones are skipped, and schedule
            // starts nothing once five are active.
            if (task != null && task.getStatus() == AsyncTask.Status.PENDING) {
                schedule(task, false);
            }
        }
    }
}
