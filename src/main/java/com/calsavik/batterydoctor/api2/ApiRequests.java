/*
 * Implemented by ApiClient. Every method returns void, so answers reach callers only through the
 * observer or callback they pass. The @NotNull marks make these parameters non-null types for
 * Kotlin implementers and callers.
 */
package com.calsavik.batterydoctor.api2;

import org.jetbrains.annotations.NotNull;

import com.calsavik.batterydoctor.net.AdRequestObserver;
import com.calsavik.batterydoctor.net.StringResponseObserver;
import com.calsavik.batterydoctor.net.progress.ProgressCallback;

/**
 * The app's server requests: one call starts a download, each other call sends one request and
 * hands its answer to the given observer.
 */
public interface ApiRequests {

    /**
     * Progress for copying url into localPath is reported through callback.
     */
    void startDownload(long timestamp, @NotNull String url, @NotNull String localPath, @NotNull ProgressCallback callback);

    /**
     * The only request answered to an AdRequestObserver; all the others use
     * StringResponseObserver.
     */
    void requestParameters(@NotNull AdRequestObserver networkBodyObserver);

    void requestAdList(@NotNull StringResponseObserver stringResponseObserver);

    /**
     * One of two weather requests; this one takes a location string, and requestWeatherByIp takes
     * an IP string.
     */
    void requestWeather(@NotNull String location, @NotNull StringResponseObserver stringResponseObserver);

    void requestConfigParam(@NotNull StringResponseObserver stringResponseObserver);

    void requestWeatherByIp(@NotNull String ip, @NotNull StringResponseObserver stringResponseObserver);

    void requestPushMessage(@NotNull StringResponseObserver stringResponseObserver);

    void requestAppUpdate(@NotNull StringResponseObserver stringResponseObserver);
}
