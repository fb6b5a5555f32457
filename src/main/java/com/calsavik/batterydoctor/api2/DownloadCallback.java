package com.calsavik.batterydoctor.api2;

import d.b.a.d_2;

import com.calsavik.batterydoctor.net.NetworkBodyObserver;
import com.calsavik.batterydoctor.net.StringResponseObserver;
import com.calsavik.batterydoctor.net.progress.ProgressCallback;

/**
 * Contract for a download service: one call starts a download, the others register, unregister,
 * pause or resume observers, optionally grouped under a key.
 */
public interface DownloadCallback {

    /**
     * Progress for copying url into localPath is reported through callback.
     */
    void startDownload(long timestamp, @d_2 String url, @d_2 String localPath, @d_2 ProgressCallback callback);

    void addTaskInfo(@d_2 NetworkBodyObserver networkBodyObserver);

    void addTask(@d_2 StringResponseObserver stringResponseObserver);

    void addTaskForKey(@d_2 String key, @d_2 StringResponseObserver stringResponseObserver);

    void removeTask(@d_2 StringResponseObserver stringResponseObserver);

    void removeTaskForKey(@d_2 String key, @d_2 StringResponseObserver stringResponseObserver);

    void pauseTask(@d_2 StringResponseObserver stringResponseObserver);

    void resumeTask(@d_2 StringResponseObserver stringResponseObserver);
}
