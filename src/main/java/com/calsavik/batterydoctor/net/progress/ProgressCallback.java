/*
 * Receives progress as current, total and a done flag, or connection loss.
 */
package com.calsavik.batterydoctor.net.progress;

public interface ProgressCallback {

    void onConnectionLost();

    void onProgress(long current, long total, boolean done);
}
