package com.calsavik.batterydoctor.api2;

import org.jetbrains.annotations.NotNull;

import com.calsavik.batterydoctor.net.AdRequestObserver;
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
    void startDownload(long timestamp, @NotNull String url, @NotNull String localPath, @NotNull ProgressCallback callback);

    void addTaskInfo(@NotNull AdRequestObserver networkBodyObserver);

    void addTask(@NotNull StringResponseObserver stringResponseObserver);

    void addTaskForKey(@NotNull String key, @NotNull StringResponseObserver stringResponseObserver);

    void removeTask(@NotNull StringResponseObserver stringResponseObserver);

    void removeTaskForKey(@NotNull String key, @NotNull StringResponseObserver stringResponseObserver);

    void pauseTask(@NotNull StringResponseObserver stringResponseObserver);

    void resumeTask(@NotNull StringResponseObserver stringResponseObserver);
}
